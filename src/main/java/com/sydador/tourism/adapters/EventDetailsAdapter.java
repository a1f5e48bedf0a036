/*
 * Builds the list of detail cards for one event in a RecyclerView, in one of two modes chosen by
 * the constructor's type argument: an info mode with infos, description and map cards, or a media
 * mode with audio, photo, video and cover-image cards. The constructor copies its arguments into
 * inherited fields and then calls initItemTypes, which fills itemTypes with the card kinds in
 * display order. onCreateViewHolder inflates a layout per card kind and gives each media card a
 * nested list adapter, so media cards get their content at creation. onBindViewHolder fills only
 * the description, infos and map cards from the event. The mapView field holds the map of the card
 * created or bound most recently, and that map is resumed and focused each time.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.skutils.utils.AppLauncher;
import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.EventImage;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.utils.DateUtil;
import com.sydador.tourism.viewHolders.AudioItemViewHolder;
import com.sydador.tourism.viewHolders.CoverPhotoViewHolder;
import com.sydador.tourism.viewHolders.DescriptionViewHolder;
import com.sydador.tourism.viewHolders.InfosItemViewHolder;
import com.sydador.tourism.viewHolders.InfosViewHolder;
import com.sydador.tourism.viewHolders.ListItemListViewHolder;
import com.sydador.tourism.viewHolders.MapListItemViewHolder;
import com.sydador.tourism.viewHolders.MediaItemClickListener;
import com.sydador.tourism.viewHolders.PhotoItemViewHolder;
import com.sydador.tourism.viewHolders.VideoItemViewHolder;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EventDetailsAdapter extends DataDetailsAdapter {
    public static final String TAG = "EventDetailsAdapter";

    /**
     * Selects which card set initItemTypes builds; any value other than TYPE_INFOS gives the media
     * set.
     */
    public static final int TYPE_INFOS = 0;
    public static final int TYPE_MEDIA = 1;

    /**
     * Card kind codes, used both as entries of itemTypes and as the viewType switched on when
     * creating, binding and counting cards.
     */
    public static final int DESCRIPTION = 0;
    public static final int INFOS = 1;
    public static final int AUDIOS = 2;
    public static final int PHOTOS = 3;
    public static final int VIDEOS = 4;
    public static final int MAP = 5;
    public static final int COVER_IMAGE = 6;

    public EventDetailsAdapter(Activity context, Event event, int mutedColor,
                               ArrayList<IImage> images, ArrayList<IAudio> audios,
                               ArrayList<IVideo> videos,
                               MediaItemClickListener clickListener,
                               Bundle savedInstanceState, int type) {
        // Fills fields declared in DataDetailsAdapter; data holds the Event and is cast back to
        // Event wherever it is read.
        activity = context;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = event;
        this.images = images;
        this.audios = audios;
        this.videos = videos;
        this.mutedColor = mutedColor;
        listener = clickListener;
        this.savedInstanceState = savedInstanceState;
        this.type = type;
        // Must run after the assignments above, because it reads type, data and the three media
        // lists.
        initItemTypes();
    }

    private void initItemTypes() {
        itemTypes = new ArrayList<>();
        // Info mode always adds its three cards in a fixed order, with no check on the event's
        // content.
        if (type == TYPE_INFOS) {
            itemTypes.add(INFOS);
            itemTypes.add(DESCRIPTION);
            itemTypes.add(MAP);
        } else {
            // In media mode each card kind is added only when its list is non-null and non-empty,
            // in the order audio, photos, videos, cover; for example no audios, three images, null
            // videos and a cover URL give [PHOTOS, COVER_IMAGE].
            if (audios != null && audios.size() > 0)
                itemTypes.add(AUDIOS);
            if (images != null && images.size() > 0)
                itemTypes.add(PHOTOS);
            if (videos != null && videos.size() > 0)
                itemTypes.add(VIDEOS);
            // TextUtils.isEmpty is true for both null and "", so a missing cover URL and an empty
            // one both leave out the cover card.
            if (data != null && !TextUtils.isEmpty(((Event) data).getCoverImageURL())) {
                itemTypes.add(COVER_IMAGE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType matches none of the cases.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case DESCRIPTION:
                view = mLayoutInflater.inflate(R.layout.list_item_circuit_details, parent, false);
                holder = new DescriptionViewHolder(view);
                break;
            case INFOS:
                view = mLayoutInflater.inflate(R.layout.list_item_stop_infos, parent, false);
                holder = new InfosItemViewHolder(view, (Event) data, savedInstanceState);
                break;
            case MAP:
                view = mLayoutInflater.inflate(R.layout.list_item_stop_map, parent, false);
                holder = new MapListItemViewHolder(view, (Event) data, savedInstanceState);
                ((MapListItemViewHolder) holder).title.setText(R.string.map);
                ((MapListItemViewHolder) holder).title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map_default_24dp, 0, 0, 0);
                // Keeps this map in the field so later binds can reach it; it is resumed and
                // focused at once after creation.
                mapView = ((MapListItemViewHolder) holder).mapView;
                mapView.onResume();
                mapView.requestFocus();
                break;
            case PHOTOS:
                view = mLayoutInflater.inflate(R.layout.list_item_card_list, parent, false);
                holder = new ListItemListViewHolder(view, R.drawable.ic_photo_library_default_24dp, R.string.photos);
                // One photo card holds the whole images list through a nested adapter, and item
                // clicks go to the shared listener.
                PhotoListAdapter photoAdapter = new PhotoListAdapter(R.layout.listview_thumb_item, images, PhotoItemViewHolder.class, listener);
                ((ListItemListViewHolder) holder).setData(photoAdapter);
                view.setTag(holder);
                break;
            case AUDIOS:
                view = mLayoutInflater.inflate(R.layout.list_item_card_list, parent, false);
                holder = new ListItemListViewHolder(view, R.drawable.ic_library_music_default_24dp, R.string.audio_guide);
                // The audio list also gets mutedColor, unlike the other media lists.
                AudioListAdapter audioAdapter = new AudioListAdapter(R.layout.listview_audio_item, audios, AudioItemViewHolder.class, mutedColor, listener);
                ((ListItemListViewHolder) holder).setData(audioAdapter);
                view.setTag(holder);
                break;
            case VIDEOS:
                view = mLayoutInflater.inflate(R.layout.list_item_card_list, parent, false);
                holder = new ListItemListViewHolder(view, R.drawable.ic_video_library_default_24dp, R.string.videos);
                VideoListAdapter videoAdapter = new VideoListAdapter(R.layout.listview_thumb_item, videos, VideoItemViewHolder.class, listener);
                ((ListItemListViewHolder) holder).setData(videoAdapter);
                break;
            case COVER_IMAGE:
                view = mLayoutInflater.inflate(R.layout.list_item_card_list, parent, false);
                holder = new ListItemListViewHolder(view, R.drawable.ic_photo_library_default_24dp, R.string.cover_image);
                // The single cover image is wrapped in a one-element list so it can reuse the same
                // list-card layout as the other media.
                ArrayList<IImage> coverPhotos = new ArrayList<>();
                coverPhotos.add(EventImage.coverFromEvent((Event) data));
                CoverPhotoAdapter coverAdapter = new CoverPhotoAdapter(R.layout.listview_thumb_item, coverPhotos, CoverPhotoViewHolder.class, listener);
                ((ListItemListViewHolder) holder).setData(coverAdapter);
                view.setTag(holder);
                break;
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Media cards need no binding here because their nested adapters were set when they were
        // created.
        switch (getItemViewType(position)) {
            case DESCRIPTION:
                ((DescriptionViewHolder) holder).text.setText(((Event) data).getLocalizedText());
                ((DescriptionViewHolder) holder).title.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_description_default_24dp, 0, 0, 0);
                break;
            // The title icon is set twice in this case; the info icon set last is the one that
            // shows.
            case INFOS:
                // The website row shows only when the URL is non-null and non-empty; the click
                // handler reads the URL again when it is clicked.
                if (((Event) data).getWebsiteURL() != null && !((Event) data).getWebsiteURL().isEmpty()) {
                    ((InfosItemViewHolder) holder).websiteTextView.setVisibility(View.VISIBLE);
                    ((InfosItemViewHolder) holder).websiteTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = ((Event) data).getWebsiteURL();
                            Uri uri = Uri.parse(url.indexOf("http://") == -1 && url.indexOf("https://") == -1 ? "http://" + url : url);
                            AppLauncher.launchWebPage(activity, uri);
                        }
                    });
                } else {
                    ((InfosItemViewHolder) holder).websiteTextView.setVisibility(View.GONE);
                }
                // Falls back to the localized title when the street is null or empty.
                if (((Event) data).getStreet() != null && !((Event) data).getStreet().isEmpty()) {
                    ((InfosItemViewHolder) holder).addressTextView.setText(((Event) data).getStreet());
                } else {
                    ((InfosItemViewHolder) holder).addressTextView.setText(((Event) data).getLocalizedTitle());
                }
                ((InfosItemViewHolder) holder).title.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_map_default_24dp, 0, 0, 0);

                ((InfosItemViewHolder) holder).dateTextView.setVisibility(View.VISIBLE);

                // The time row is hidden when the event asks for times to be hidden, and shown
                // otherwise.
                if (((Event) data).getHideTimeInViews()) {
                    ((InfosItemViewHolder) holder).timeTextView.setVisibility(View.GONE);
                } else {
                    ((InfosItemViewHolder) holder).timeTextView.setVisibility(View.VISIBLE);
                }
                if (((Event) data).getWebsiteURL() != null && !((Event) data).getWebsiteURL().isEmpty()) {
                    ((InfosViewHolder) holder).websiteTextView.setVisibility(View.VISIBLE);
                } else {
                    ((InfosViewHolder) holder).websiteTextView.setVisibility(View.GONE);
                }


                if (((Event) data).getStreet() != null && !((Event) data).getStreet().isEmpty()) {
                    ((InfosViewHolder) holder).addressTextView.setText(((Event) data).getStreet());
                } else {
                    ((InfosViewHolder) holder).addressTextView.setText(((Event) data).getLocalizedTitle());
                }

                // A one-day event shows a single date: day, full month name and year in the device
                // locale.
                if (DateUtil.AreSameDay(((Event) data).getStartDate(), ((Event) data).getEndDate())) { // same day
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
                    ((InfosViewHolder) holder).dateTextView.setText(dateFormat.format(((Event) data).getStartDate()));
                } else { // different day
                    String pattern = "d MMMM yyyy";
                    // For a span within one year the start date drops its year, so the text reads
                    // start day and month, the localized "to" word, then the end day, month and
                    // year; a span across years gives both dates their years.
                    if (DateUtil.AreSameYear(((Event) data).getStartDate(), ((Event) data).getEndDate())) {
                        pattern = "d MMMM";
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                    String startDate = dateFormat.format(((Event) data).getStartDate());
                    dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
                    String endDate = dateFormat.format(((Event) data).getEndDate());
                    String infos = MessageFormat.format("{0} {1} {2}", startDate, activity.getString(R.string.to), endDate);
                    ((InfosViewHolder) holder).dateTextView.setText(infos);
                }

                // Hidden times clear the text instead of formatting it.
                if (((Event) data).getHideTimeInViews()) {
                    ((InfosViewHolder) holder).timeTextView.setText("");
                } else {
                    // Formats 24-hour time with a literal "h" between hours and minutes, so a
                    // start at 9:05 and an end at 17:30 read "09h05 - 17h30".
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH'h'mm", Locale.getDefault());
                    String time = timeFormat.format(((Event) data).getStartDate()) + " - " + timeFormat.format(((Event) data).getEndDate());


                    ((InfosViewHolder) holder).timeTextView.setText(time);
                }
                ((InfosItemViewHolder) holder).title.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_info_default_24dp, 0, 0, 0);
                break;
            case MAP:
                // Points the field at this holder's map and resumes it again on every bind.
                mapView = ((MapListItemViewHolder) holder).mapView;
                mapView.onResume();

                mapView.requestFocus();
                break;
        }
    }


    /**
     * Returns 1 for the description and infos cards, the matching list's size for audio, photo and
     * video cards, and 0 for map, cover image and any other kind.
     */
    public int getCountForItemsAtPosition(int position) {
        int count = 0;
        switch (getItemViewType(position)) {
            case DESCRIPTION:
                count = 1;
                break;
            case INFOS:
                count = 1;
                break;
            case AUDIOS:
                count = audios.size();
                break;
            case PHOTOS:
                count = images.size();
                break;
            case VIDEOS:
                count = videos.size();
                break;
        }
        return count;
    }

}
