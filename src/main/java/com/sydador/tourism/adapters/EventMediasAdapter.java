/*
 * Builds a vertical list of media sections for one event: audio, then photos, then videos, each
 * shown only when its list is non-empty, followed by a cover image section that is always present.
 * Every section takes two rows, a header at an even position and a row holding a nested list right
 * after it, so a row's section is the integer half of its position. getItemCount, getItemViewType,
 * getHeaderByPosition and getDrawableByPosition each work out on their own which section sits at a
 * position by checking which lists are empty, so the four must stay in step if sections are added
 * or reordered. The nested lists are driven by four child adapters built once in the constructor
 * and attached on bind.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.EventImage;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.viewHolders.AudioItemViewHolder;
import com.sydador.tourism.viewHolders.CoverPhotoViewHolder;
import com.sydador.tourism.viewHolders.EmptyMediaViewHolder;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.viewHolders.MediaItemClickListener;
import com.sydador.tourism.viewHolders.MediaListViewHolder;
import com.sydador.tourism.viewHolders.PhotoItemViewHolder;
import com.sydador.tourism.viewHolders.VideoItemViewHolder;

import java.util.ArrayList;

public class EventMediasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: TYPE_HEADER is used for every even position, and the other codes name which
     * child list a list row holds, with TYPE_ITEM_COVER filling the last list row.
     */
    private static final int TYPE_ITEM_AUDIO = 1;
    private static final int TYPE_ITEM_PHOTO = 2;
    private static final int TYPE_ITEM_VIDEO = 3;
    private static final int TYPE_ITEM_EMPTY = 4; //used for showing an empty view if there is no content at all
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_COVER = 5;
    /**
     * Gets one entry per header row: one for each non-empty media list plus one for the cover
     * section; within this class only its size is read, by getItemCount.
     */
    protected ArrayList<Integer> nonItemPositions = new ArrayList<>(); //this array can hold positions in the RV that has no other types of contents besides headers
    private ArrayList<IAudio> audios;

    private Event event;
    private Context context;
    private int pageColor;
    private MediaItemClickListener listener;
    private ArrayList<IImage> images;
    private ArrayList<IVideo> videos;
    private LayoutInflater mLayoutInflater;

    /**
     * Each child adapter is created once and shared, so every list row of the same type is bound
     * to the same adapter instance.
     */
    private PhotoListAdapter photoListAdapter;
    private AudioListAdapter audioListAdapter;
    private VideoListAdapter videoListAdapter;
    private CoverPhotoAdapter coverListAdapter;

    public EventMediasAdapter(Context context, Event event, ArrayList<IAudio> audios, ArrayList<IImage> images, ArrayList<IVideo> videos, int pageColor, MediaItemClickListener clickListener) {
        this.context = context;
        this.event = event;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // audio items are only shown from Lollipop on
        this.audios = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new ArrayList<IAudio>() : audios;
        this.images = images;
        this.videos = videos;
        this.pageColor = pageColor;
        this.listener = clickListener;
        // initAdapters reads the filtered audio list, so it must run after the fields above are
        // assigned.
        initAdapters();
        initNonItems();
    }

    private void initAdapters() {
        audioListAdapter = new AudioListAdapter(R.layout.listview_audio_item, this.audios, AudioItemViewHolder.class, this.pageColor, listener);
        photoListAdapter = new PhotoListAdapter(R.layout.listview_thumb_item, this.images, PhotoItemViewHolder.class, listener);
        videoListAdapter = new VideoListAdapter(R.layout.listview_thumb_item, this.videos, VideoItemViewHolder.class, listener);
        // The cover section always shows exactly one image, built from the event itself.
        ArrayList<IImage> coverImageList = new ArrayList<>();
        coverImageList.add(EventImage.coverFromEvent(this.event));
        coverListAdapter = new CoverPhotoAdapter(R.layout.listview_thumb_item, coverImageList, CoverPhotoViewHolder.class, listener);
    }

    //fill the array with non-item list indexes
    private void initNonItems() {
        // Clearing first keeps the count right if this runs again, instead of appending a second
        // set of entries.
        clearNonItemPositions();
        if (this.audios != null && this.audios.size() > 0)
            addNonItemPosition(0);
        if (this.images != null && this.images.size() > 0) {
            addNonItemPosition(
                this.audios.size() > 0 ? this.audios.size() + 1 : 0
            );
        }
        if (this.videos != null && this.videos.size() > 0) {
            addNonItemPosition(
                this.audios.size() + this.images.size() > 0 ? this.audios.size() + this.images.size() + 1 : 0
            );
        }

        // The cover header is added unconditionally, so the list holds one more entry than the
        // number of non-empty media lists; with audio, photos and videos all empty it holds just
        // this one entry.
        addNonItemPosition(
            this.audios.size() + this.images.size() + this.videos.size() > 0 ? this.audios.size() + this.images.size() + this.videos.size() + 1 : 0
        );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;

        // Audio and video rows share the audio card layout and pass true to the holder, while
        // photo and cover rows share the photo card layout and pass false; a type outside these
        // cases leaves view and holder null.
        switch (viewType) {
            case TYPE_HEADER:
                view = mLayoutInflater.inflate(R.layout.listview_sectionheader, parent, false);
                holder = new HeaderViewHolder(view);
                break;

            case TYPE_ITEM_EMPTY:
                view = mLayoutInflater.inflate(R.layout.listview_empty_item, parent, false);
                holder = new EmptyMediaViewHolder(view);
                break;

            case TYPE_ITEM_AUDIO:
                view = mLayoutInflater.inflate(R.layout.card_stop_audios, parent, false);
                holder = new MediaListViewHolder(view, viewType, true);
                break;

            case TYPE_ITEM_COVER:
            case TYPE_ITEM_PHOTO:
                view = mLayoutInflater.inflate(R.layout.card_stop_photos, parent, false);
                holder = new MediaListViewHolder(view, viewType, false);
                break;

            case TYPE_ITEM_VIDEO:
                view = mLayoutInflater.inflate(R.layout.card_stop_audios, parent, false);
                holder = new MediaListViewHolder(view, viewType, true);
                break;
        }


        if (view != null) {
            // The tag lets code that only has the row view get back to its holder.
            view.setTag(holder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).setData(getHeaderByPosition(position), getDrawableByPosition(position));
        } else if (holder instanceof MediaListViewHolder) {
            MediaListViewHolder mlHolder = (MediaListViewHolder) holder;
            // Nested scrolling is turned off so the inner list does not scroll on its own inside
            // the outer list.
            mlHolder.listView.setNestedScrollingEnabled(false);

            // The holder's type is the view type it was created with, and it picks which shared
            // child adapter to attach.
            switch (mlHolder.getType()) {
                case TYPE_ITEM_AUDIO:
                    mlHolder.listView.setAdapter(audioListAdapter);
                    break;
                case TYPE_ITEM_PHOTO:
                    mlHolder.listView.setAdapter(photoListAdapter);
                    break;
                case TYPE_ITEM_VIDEO:
                    mlHolder.listView.setAdapter(videoListAdapter);
                    break;
                case TYPE_ITEM_COVER:
                    mlHolder.listView.setAdapter(coverListAdapter);
                    break;
            }
        }
    }

    // get the title of the list (Photos, Videos, Audio Guides) by its position in the RV at the section header
    private String getHeaderByPosition(int position) {
        if (position == 0) { //the first header always follows audio > pictures > videos
            if (this.audios.size() > 0)
                return context.getResources().getString(R.string.audio_guide);
            else if (this.images.size() > 0)
                return context.getResources().getString(R.string.photos);
            else if (this.videos.size() > 0)
                return context.getResources().getString(R.string.videos);
            else
                return context.getResources().getString(R.string.cover_image);
        } else if (position == 2) {
            // Position 2 is the second header: with audio present it is the first non-empty of
            // photos, videos, cover; without audio, photos must have taken position 0, so it is
            // videos if both exist and otherwise cover. Example: no audio, 3 photos and 2 videos
            // give Photos at 0, Videos at 2 and the cover at 4.
            if (this.audios.size() > 0) {
                if (this.images.size() > 0)
                    return context.getResources().getString(R.string.photos);
                else if (this.videos.size() > 0)
                    return context.getResources().getString(R.string.videos);
                else
                    return context.getResources().getString(R.string.cover_image);
            } else {
                if (this.images.size() > 0 && this.videos.size() > 0)
                    return context.getResources().getString(R.string.videos);
                else
                    return context.getResources().getString(R.string.cover_image);
            }
        } else if (position == 4) {
            // A fourth header at position 6 exists only when all three media lists are non-empty;
            // otherwise position 4 is already the cover header.
            if (this.audios.size() > 0 && this.images.size() > 0 && this.videos.size() > 0)
                return context.getResources().getString(R.string.videos);
            else
                return context.getResources().getString(R.string.cover_image);
        } else if (position == 6) {
            return context.getResources().getString(R.string.cover_image);
        }

        // Odd positions and positions past the cover header get no title.
        return null;
    }

    /**
     * Chooses the header icon with the same position checks as getHeaderByPosition, so both must
     * change together; the cover section uses the photo library icon, and 0 is returned for
     * positions with no header.
     */
    private int getDrawableByPosition(int position) {
        if (position == 0) { //the first header always follows audio > pictures > videos
            if (this.audios.size() > 0)
                return R.drawable.ic_library_music_default_24dp;
            else if (this.images.size() > 0)
                return R.drawable.ic_photo_library_default_24dp;
            else if (this.videos.size() > 0)
                return R.drawable.ic_video_library_default_24dp;
            else
                return R.drawable.ic_photo_library_default_24dp;
        } else if (position == 2) {
            if (this.audios.size() > 0) {
                if (this.images.size() > 0)
                    return R.drawable.ic_photo_library_default_24dp;
                else if (this.videos.size() > 0)
                    return R.drawable.ic_video_library_default_24dp;
                else
                    return R.drawable.ic_photo_library_default_24dp;
            } else {
                if (this.images.size() > 0 && this.videos.size() > 0)
                    return R.drawable.ic_video_library_default_24dp;
                else
                    return R.drawable.ic_photo_library_default_24dp;
            }
        } else if (position == 4) {
            if (this.audios.size() > 0 && this.images.size() > 0 && this.videos.size() > 0)
                return R.drawable.ic_video_library_default_24dp;
            else
                return R.drawable.ic_photo_library_default_24dp;
        } else if (position == 6) {
            return R.drawable.ic_photo_library_default_24dp;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        // Counts the non-empty media lists; with no audio, 3 photos and 2 videos this is 2,
        // nonItemPositions holds 3 entries, and the total is 2 + 1 + 3 = 6 rows, positions 0 to 5.
        int sections = (this.audios != null && this.audios.size() > 0 ? 1 : 0) + (this.images != null && this.images.size() > 0 ? 1 : 0) + (this.videos != null && this.videos.size() > 0 ? 1 : 0);
        if (sections == 0) {
            //if there is no section, show only the cover image section
            return 2; //header + list
        } else {
            //sections, +1 for the cover image section, plus the non item positions
            return sections + 1 + nonItemPositions.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getItemCount() == 1) { //if this is the only item, it means that its the empty list item
            return TYPE_ITEM_EMPTY;
        } else {
            // Even positions are always headers; the odd branches below pick the list row that
            // follows the header at position minus one, in the same order as getHeaderByPosition.
            if (position % 2 == 0) {
                return TYPE_HEADER;
            } else {
                if (position == 1) {
                    if (this.audios.size() > 0) {
                        return TYPE_ITEM_AUDIO;
                    } else if (this.images.size() > 0) {
                        return TYPE_ITEM_PHOTO;
                    } else if (this.videos.size() > 0) {
                        return TYPE_ITEM_VIDEO;
                    } else {
                        return TYPE_ITEM_COVER;
                    }
                } else if (position == 3) {
                    if (this.audios.size() > 0) {
                        if (this.images.size() > 0) {
                            return TYPE_ITEM_PHOTO;
                        } else if (this.videos.size() > 0) {
                            return TYPE_ITEM_VIDEO;
                        } else {
                            return TYPE_ITEM_COVER;
                        }
                    } else {
                        if (this.images.size() > 0 && this.videos.size() > 0) {
                            return TYPE_ITEM_VIDEO;
                        } else {
                            return TYPE_ITEM_COVER;
                        }
                    }
                } else if (position == 5) {
                    // Position 5 is a video list only when all three sections are present, which
                    // makes position 7 the cover list.
                    if (this.audios.size() > 0 && this.images.size() > 0 && this.videos.size() > 0) {
                        return TYPE_ITEM_VIDEO;
                    } else {
                        return TYPE_ITEM_COVER;
                    }
                } else if (position == 7) {
                    return TYPE_ITEM_COVER;
                }
            }
        }

        return -1;
    }

    protected void addNonItemPosition(int position) {
        nonItemPositions.add(position);
    }

    protected void clearNonItemPositions() {
        nonItemPositions.clear();
    }

    public ArrayList<IImage> getImages() {
        return images;
    }

    /**
     * Finds the image with indexOf, so matching uses the image's equals; gives -1 when the image
     * is null, the list is null or the image is not found.
     */
    public int getImageIndex(IImage img) {
        if (img != null && images != null)
            return images.indexOf(img);

        return -1;
    }
}
