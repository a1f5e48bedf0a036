/*
 * Builds a sectioned list of media for either a Stop or a circuit id. Each non-empty section
 * becomes a header row followed by one row that hosts a nested list, and that nested list's
 * adapter holds the section's items. Sections appear in the order scratch, audio, photos, videos,
 * cover. The constructors store the lists, build the nested adapters and then compute positions.
 * Headers sit at even positions, section rows sit at odd positions, and each section row's type is
 * read from itemPositions. When no section has content, a single empty row is shown instead.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IScratch;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.viewHolders.AudioItemViewHolder;
import com.sydador.tourism.viewHolders.CoverPhotoViewHolder;
import com.sydador.tourism.viewHolders.EmptyMediaViewHolder;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.viewHolders.MediaItemClickListener;
import com.sydador.tourism.viewHolders.MediaListViewHolder;
import com.sydador.tourism.viewHolders.PhotoItemViewHolder;
import com.sydador.tourism.viewHolders.ScratchItemViewHolder;
import com.sydador.tourism.viewHolders.VideoItemViewHolder;

import java.util.ArrayList;

public class StopMediasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Flat list of (0, item type) pairs, one pair per non-empty section in display order, so index
     * p holds the type of the row at odd position p. For example, scratches and images only give
     * [0,4,0,2]: position 1 is scratch and position 3 is photo.
     */
    protected ArrayList<Integer> itemPositions = new ArrayList<>();
    /**
     * Header positions 0, 2, 4 and so on, one per non-empty section; its size is the header count
     * added in getItemCount.
     */
    protected ArrayList<Integer> nonItemPositions = new ArrayList<>();
    private MediaItemClickListener listener;

    /**
     * Item types 1 to 5 match the second value of each pair stored in itemPositions.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM_AUDIO = 1;
    public static final int TYPE_ITEM_PHOTO = 2;
    public static final int TYPE_ITEM_VIDEO = 3;
    public static final int TYPE_ITEM_SCRATCH = 4;
    public static final int TYPE_ITEM_COVER = 5;
    public static final int TYPE_ITEM_EMPTY= 6;
    private Context context;
    private LayoutInflater mLayoutInflater;

    /**
     * Sizes are rechecked on every getItemCount call. itemPositions and nonItemPositions are
     * computed only once, in the constructors, so they reflect the sizes at construction time.
     */
    private ArrayList<IAudio> audios;
    private ArrayList<IImage> images;
    private ArrayList<IVideo> videos;
    private ArrayList<IScratch> scratches;

    private AudioListAdapter audioListAdapter;
    private CoverPhotoAdapter coverListAdapter;
    private PhotoListAdapter photoListAdapter;
    private VideoListAdapter videoListAdapter;
    private ScratchListAdapter scratchListAdapter;
    private Stop stop;
    private String circuitId;
    private int pageColor;

    /**
     * Constructor for a stop: it allows a cover section and keys the scratch adapter by the stop's
     * unique id.
     */
    public StopMediasAdapter(Context context, Stop stop, ArrayList<IAudio> audios, ArrayList<IImage> images, ArrayList<IVideo> videos, ArrayList<IScratch> scratches, int pageColor, MediaItemClickListener listener) {
        this.context = context;
        this.stop = stop;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Below API 21 the caller's audio list is replaced by an empty one, so no audio section is
        // shown.
        if (Build.VERSION.SDK_INT < 21) {
            audios = new ArrayList<>();
        }

        this.audios = audios;
        this.images = images;
        this.videos = videos;
        this.scratches = scratches;
        this.pageColor = pageColor;
        this.listener = listener;

        initAdapters();
        initItems();
    }

    /**
     * Constructor for a circuit: stop stays null, so there is no cover section and no cover
     * adapter.
     */
    public StopMediasAdapter(Context context, String circuitId, ArrayList<IAudio> audios, ArrayList<IImage> images, ArrayList<IVideo> videos, ArrayList<IScratch> scratches, int pageColor, MediaItemClickListener listener) {
        this.context = context;
        this.circuitId = circuitId;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (Build.VERSION.SDK_INT < 21) {
            audios = new ArrayList<>();
        }

        this.audios = audios;
        this.images = images;
        this.videos = videos;
        this.scratches = scratches;
        this.pageColor = pageColor;
        this.listener = listener;

        initAdapters();
        initItems();
    }

    /**
     * Must run after every field is assigned, since each nested adapter receives the lists,
     * pageColor and the shared listener.
     */
    private void initAdapters() {
        this.audioListAdapter = new AudioListAdapter(R.layout.listview_audio_item, this.audios, AudioItemViewHolder.class, pageColor, listener);
        this.photoListAdapter = new PhotoListAdapter(R.layout.listview_thumb_item, this.images, PhotoItemViewHolder.class, listener);
        this.videoListAdapter = new VideoListAdapter(R.layout.listview_thumb_item, this.videos, VideoItemViewHolder.class, listener);

        if (stop == null) {
            this.scratchListAdapter = new ScratchListAdapter(R.layout.listview_scratch_item, this.scratches, ScratchItemViewHolder.class, circuitId, listener);
        } else {
            this.scratchListAdapter = new ScratchListAdapter(R.layout.listview_scratch_item, this.scratches, ScratchItemViewHolder.class, stop.getUniqueId(), listener);
            //Create a Cover Photo Adapter from stop Object
            ArrayList<IImage> imageList = new ArrayList<>();
            // The cover adapter holds a single image built from the stop's cover.
            imageList.add(StopImage.coverFromStop(this.stop));
            this.coverListAdapter = new CoverPhotoAdapter(R.layout.listview_thumb_item, imageList, CoverPhotoViewHolder.class, listener);
        }
    }

    /**
     * Each call clears nonItemPositions but appends to itemPositions, so it is only run once per
     * instance.
     */
    private void initItems() {

        clearNonItemPositions();

        Boolean countScratch = scratches.size() > 0;
        Boolean countAudios = audios.size() > 0;
        Boolean countImages = images.size() > 0;
        Boolean countVideos = videos.size() > 0;
        Boolean countCover = (stop != null && !TextUtils.isEmpty(stop.getCoverImageURL()));
        // Flag order matches the section order: scratch, audio, photos, videos, cover.
        Boolean[] valid = {countScratch, countAudios, countImages, countVideos, countCover};
        // Pairs of (header type, item type) per section
        int[] preSaveNonItemPosition = {0, 4, 0, 1, 0, 2, 0, 3, 0, 5};

        //Create to account for the items positions after headers are added.
        int newPosition = 0;

        // One header per valid section, at 0, 2, 4; for example, three valid sections give headers
        // at 0, 2 and 4.
        for (int i = 0; i < 5; i++) {
            if (valid[i]) {
                addNonItemPosition(newPosition);
                (newPosition) += 2;
            }
        }

        ArrayList[] preSaveItemPosition = {scratches, audios, images, videos};

        // Only the first four pairs correspond to lists. The cover pair is appended afterwards, so
        // cover always comes last.
        for (int j = 0; j < 4; j++) {
            if (preSaveItemPosition[j].size() > 0) {
                itemPositions.add(preSaveNonItemPosition[2*j]);
                itemPositions.add(preSaveNonItemPosition[1+(2*j)]);
            }
        }

        if (countCover) {
            itemPositions.add(0);
            itemPositions.add(5);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for a view type not listed below.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        switch (viewType) {
            case TYPE_HEADER:
                view = mLayoutInflater.inflate(R.layout.listview_sectionheader,parent,false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case TYPE_ITEM_PHOTO:
            case TYPE_ITEM_COVER:
                // Photo, cover and scratch rows share the photos card layout. Video and audio rows
                // use the audios card, and only audio passes true.
                view = mLayoutInflater.inflate(R.layout.card_stop_photos,parent,false);
                viewHolder = new MediaListViewHolder(view, viewType, false);
                break;
            case TYPE_ITEM_SCRATCH:
                view = mLayoutInflater.inflate(R.layout.card_stop_photos,parent,false);
                viewHolder = new MediaListViewHolder(view, viewType, false);
                break;
            case TYPE_ITEM_VIDEO:
                view = mLayoutInflater.inflate(R.layout.card_stop_audios,parent,false);
                viewHolder = new MediaListViewHolder(view, viewType, false);
                break;
            case TYPE_ITEM_AUDIO:
                view = mLayoutInflater.inflate(R.layout.card_stop_audios,parent,false);
                viewHolder=new MediaListViewHolder(view, viewType, true);
                break;
            case TYPE_ITEM_EMPTY:
                view = mLayoutInflater.inflate(R.layout.listview_empty_item,parent,false);
                viewHolder=new EmptyMediaViewHolder(view);
                break;
        }
        if (view != null) {
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder mHolderHeader = (HeaderViewHolder) holder;
            // A header's title and icon are chosen from the type of the section row directly after
            // it.
            mHolderHeader.setData(getHeaderByPosition(position), getDrawableByPosition(position));
        } else if (holder instanceof MediaListViewHolder) {
            MediaListViewHolder mHolderList = (MediaListViewHolder) holder;
            // Nested scrolling is disabled so the outer list does the scrolling.
            mHolderList.listView.setNestedScrollingEnabled(false);
            // The type stored in the holder at creation picks the nested adapter. All holders of
            // one type share the same adapter instance.
            switch(mHolderList.getType()) {
                case TYPE_ITEM_PHOTO:
                    mHolderList.listView.setAdapter(this.photoListAdapter);
                    break;
                case TYPE_ITEM_VIDEO:
                    mHolderList.listView.setAdapter(this.videoListAdapter);
                    break;
                case TYPE_ITEM_AUDIO:
                    mHolderList.listView.setAdapter(this.audioListAdapter);
                    break;
                case TYPE_ITEM_SCRATCH:
                    mHolderList.listView.setAdapter(this.scratchListAdapter);
                    break;
                case TYPE_ITEM_COVER:
                    mHolderList.listView.setAdapter(this.coverListAdapter);
                    break;
            }
        }
    }

    /**
     * Header rows sit at even positions, so position + 1 is their section row. Any other type
     * returns null.
     */
    private String getHeaderByPosition(int position) {
        switch (getItemViewType(position + 1)) {
            case TYPE_ITEM_PHOTO:
                return context.getResources().getString(R.string.photos);
            case TYPE_ITEM_VIDEO:
                return context.getResources().getString(R.string.videos);
            case TYPE_ITEM_AUDIO:
                return context.getResources().getString(R.string.audio_guide);
            case TYPE_ITEM_SCRATCH:
                return context.getResources().getString(R.string.before_after);
            case TYPE_ITEM_COVER:
                return context.getResources().getString(R.string.cover_image);
            default:
                return null;
        }
    }

    /**
     * Uses the same lookup as getHeaderByPosition; the cover section reuses the photo icon, and
     * unknown types give 0.
     */
    private int getDrawableByPosition(int position) {
        switch (getItemViewType(position + 1)) {
            case TYPE_ITEM_PHOTO:
                return R.drawable.ic_photo_library_default_24dp;
            case TYPE_ITEM_VIDEO:
                return R.drawable.ic_video_library_default_24dp;
            case TYPE_ITEM_AUDIO:
                return R.drawable.ic_library_music_default_24dp;
            case TYPE_ITEM_SCRATCH:
                return R.drawable.ic_compare_default_24dp;
            case TYPE_ITEM_COVER:
                return R.drawable.ic_photo_library_default_24dp;
            default:
                return 0;
        }
    }

    /**
     * Sections are counted afresh on every call, and the result is sections plus headers. For
     * example, audio and videos give 2 + 2 = 4. With zero sections it returns 1, so the empty row
     * appears.
     */
    @Override
    public int getItemCount() {
        int returnCount = 0;

        boolean scratchBoolean = scratches.size() > 0;
        boolean audiosBoolean = audios.size() > 0;
        boolean imagesBoolean = images.size() > 0;
        boolean videosBoolean = videos.size() > 0;
        boolean coverBoolean =  (stop != null && !TextUtils.isEmpty(stop.getCoverImageURL()));

        if (scratchBoolean) {
            returnCount++;
        }
        if (audiosBoolean) {
            returnCount++;
        }
        if (imagesBoolean) {
            returnCount++;
        }
        if (videosBoolean) {
            returnCount++;
        }
        if (coverBoolean) {
            returnCount++;
        }
        if (returnCount == 0) {
            return 1;
        }
        return (returnCount + nonItemPositions.size());
    }

    @Override
    public int getItemViewType(int position) {
        // A count of 1 only occurs with no sections, since otherwise the count is twice the
        // section count.
        if (getItemCount() == 1) {
            return TYPE_ITEM_EMPTY;
        } else if (position % 2 == 0) {
            return TYPE_HEADER;
        } else {
            return itemPositions.get(position);
        }
    }

    protected void addNonItemPosition(int position) {
        this.nonItemPositions.add(position);
    }

    protected void clearNonItemPositions() {
        this.nonItemPositions.clear();
    }

    public ArrayList<IImage> getImages() {
        return this.images;
    }

    /**
     * Returns -1 for a null image or null list. Otherwise it returns indexOf, which matches by
     * equals and also gives -1 when the image is absent. The cover image is not in this list.
     */
    public int getImageIndex(IImage image) {
        if (image == null || images == null) {
            return -1;
        }
        return images.indexOf(image);
    }
}
