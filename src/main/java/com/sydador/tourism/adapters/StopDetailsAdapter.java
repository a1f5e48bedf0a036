/*
 * Builds one of two stop detail lists, chosen by detailType: an info list (info card, optional
 * opening hours, description, map) or a media list (scratch photos, audio guide, photos, videos,
 * cover image). The constructor stores the stop and the media lists in inherited fields and works
 * out whether opening hours exist; initItemTypes then records the row types in display order in
 * itemTypes. onCreateViewHolder builds each row. Media rows get their nested list adapter when
 * they are created, while info, opening-hours, description and map rows are filled in
 * onBindViewHolder. getCountForItemsAtPosition reports how many entries each row holds.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearSnapHelper;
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
import com.sydador.tourism.viewHolders.DescriptionViewHolder;
import com.sydador.tourism.viewHolders.InfosItemViewHolder;
import com.sydador.tourism.viewHolders.ListItemListViewHolder;
import com.sydador.tourism.viewHolders.MapListItemViewHolder;
import com.sydador.tourism.viewHolders.MediaItemClickListener;
import com.sydador.tourism.viewHolders.OpeningHoursViewHolder;
import com.sydador.tourism.viewHolders.PhotoItemViewHolder;
import com.sydador.tourism.viewHolders.ScratchItemViewHolder;
import com.sydador.tourism.viewHolders.VideoItemViewHolder;

import java.util.ArrayList;

/**
 * RecyclerView Adapter for building the {@link Stop} details
 */
public class StopDetailsAdapter extends DataDetailsAdapter {

    public static final String TAG = "StopDetailsAdapter";

    /**
     * Values for detailType: TYPE_INFOS selects the info list, and any other value selects the
     * media list.
     */
    public static final int TYPE_INFOS = 0;
    public static final int TYPE_MEDIA = 1;

    /**
     * Row type codes stored in itemTypes and matched in onCreateViewHolder, onBindViewHolder and
     * getCountForItemsAtPosition.
     */
    public static final int INFOS         = 0;
    public static final int OPENING_HOURS = 1;
    public static final int DESCRIPTION   = 2;
    public static final int AUDIOS        = 3;
    public static final int PHOTOS        = 4;
    public static final int VIDEOS        = 5;
    public static final int SCRATCHES     = 6;
    public static final int MAP           = 7;
    public static final int COVER_IMAGE   = 8;

    /**
     * The same stop as the inherited data field, kept with its concrete type so it needs no cast.
     */
    private Stop stop;

    /**
     * Either 0 or 1, computed once in the constructor; it decides whether the opening-hours row is
     * listed and is also that row's item count.
     */
    private int hasOpeningHourSection;

    /**
     * Constructor , we link our adapter with the underlying data source
     *
     * @param activity
     * @param data
     * @param dataId
     * @param mutedColor
     * @param images
     * @param audios
     * @param videos
     * @param scratches
     * @param listener
     */
    public StopDetailsAdapter(Activity activity, Stop data, String dataId, int mutedColor, ArrayList<IImage> images, ArrayList<IAudio> audios, ArrayList<IVideo> videos, ArrayList<IScratch> scratches,
                              MediaItemClickListener listener, Bundle savedInstanceState, int detailType) {
        this.activity = activity;
        this.stop = data;
        // Using the inflater service is required to inflate our views
        mLayoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.data = data;
        this.images = images;
        this.audios = audios;
        this.videos = videos;
        this.scratches = scratches;
        this.dataId = dataId;
        this.mutedColor = mutedColor;
        this.listener = listener;
        this.savedInstanceState = savedInstanceState;
        this.type = detailType;

        // isEmpty is called directly on the result, so setOpeningHours must return a non-null
        // collection here.
        this.hasOpeningHourSection = data.setOpeningHours(this.activity).isEmpty() ? 0 : 1;

        // Runs only after every field is set, because the row list depends on the type, the media
        // lists and the cover image URL.
        initItemTypes();
    }

    /**
     * Initialize the different element and their positions in the list
     */
    private void initItemTypes() {
        this.itemTypes = new ArrayList<>();

        // Info rows appear in the order info, opening hours when present, description, map;
        // without opening hours, itemTypes is INFOS, DESCRIPTION, MAP.
        if (type==TYPE_INFOS) {
            itemTypes.add(INFOS);

            if (hasOpeningHourSection==1) {
                itemTypes.add(OPENING_HOURS);
            }
            itemTypes.add(DESCRIPTION);
            itemTypes.add(MAP);
        }
        else {
            // Each media row is added only when its list is non-null and non-empty, in a fixed
            // order. With two audios, no photos, one video, no scratches and a cover URL,
            // itemTypes becomes AUDIOS, VIDEOS, COVER_IMAGE.
            if (scratches != null && scratches.size() > 0) {
                itemTypes.add(SCRATCHES);
            }
            if (audios != null && audios.size() > 0) {
                itemTypes.add(AUDIOS);
            }
            if (images != null && images.size() > 0) {
                itemTypes.add(PHOTOS);
            }
            if (videos != null && videos.size() > 0) {
                itemTypes.add(VIDEOS);
            }
            // The cover row needs a non-null data object, cast to Stop, with a non-empty cover
            // image URL.
            if (data != null && !TextUtils.isEmpty(((Stop)data).getCoverImageURL())) {
                itemTypes.add(COVER_IMAGE);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        ListItemListViewHolder listItemHolder = null;
        RecyclerView.ViewHolder holder = null;
        int headerDrawable;
        int headerTitle;
        // headerDrawable and headerTitle are the resource ids of the icon and title shown above
        // each list card.
        switch (viewType) {
            case INFOS:
                v = mLayoutInflater.inflate(R.layout.list_item_stop_infos,parent,false);
                holder = new InfosItemViewHolder(v, (Stop)data, savedInstanceState);
                break;
            case OPENING_HOURS:
                // When setOpeningHours returns null, nothing is inflated and the holder returned
                // is null; otherwise the hours adapter is attached later, in onBindViewHolder.
                if (stop.setOpeningHours(activity)!=null) {
                    v = mLayoutInflater.inflate(R.layout.list_item_card_list, parent, false);
                    headerDrawable = R.drawable.ic_access_time_default_24dp;
                    headerTitle = R.string.opening_Hours;
                    holder = new ListItemListViewHolder(v, headerDrawable, headerTitle, true);
                }
                break;
            case DESCRIPTION:
                v = mLayoutInflater.inflate(R.layout.list_item_circuit_details,parent,false);
                holder = new DescriptionViewHolder(v);
                break;
            case AUDIOS:
                v = mLayoutInflater.inflate(R.layout.list_item_card_list,parent,false);

                headerDrawable = R.drawable.ic_library_music_black_24dp;
                headerTitle = R.string.audio_guide;
                // The audio card uses the four-argument holder constructor, as the opening-hours
                // card does, while the photo, video, scratch and cover cards use three arguments.
                listItemHolder = new ListItemListViewHolder(v, headerDrawable, headerTitle, true);
                // Audio entries also receive the muted colour and the click listener.
                AudioListAdapter audioAdapter = new AudioListAdapter(R.layout.listview_audio_item, audios, AudioItemViewHolder.class, mutedColor, listener);
                listItemHolder.setData(audioAdapter);
                v.setTag(listItemHolder);

                holder = listItemHolder;
                break;
            case PHOTOS:
                v = mLayoutInflater.inflate(R.layout.list_item_card_list,parent,false);

                headerDrawable = R.drawable.ic_photo_library_black_24dp;
                headerTitle = R.string.photos;
                listItemHolder = new ListItemListViewHolder(v, headerDrawable, headerTitle);
                PhotoListAdapter imageAdapter = new PhotoListAdapter(R.layout.listview_thumb_item, images, PhotoItemViewHolder.class, listener);
                listItemHolder.setData(imageAdapter);
                // LinearSnapHelper makes the nested list settle on the item nearest its centre
                // after scrolling.
                new LinearSnapHelper().attachToRecyclerView(listItemHolder.listView);
                v.setTag(listItemHolder);

                holder = listItemHolder;
                break;
            case VIDEOS:
                v = mLayoutInflater.inflate(R.layout.list_item_card_list,parent,false);

                headerDrawable = R.drawable.ic_video_library_black_24dp;
                headerTitle = R.string.videos;
                listItemHolder = new ListItemListViewHolder(v, headerDrawable, headerTitle);
                VideoListAdapter videoAdapter = new VideoListAdapter(R.layout.listview_thumb_item, videos, VideoItemViewHolder.class, listener);
                listItemHolder.setData(videoAdapter);
                new LinearSnapHelper().attachToRecyclerView(listItemHolder.listView);
                v.setTag(listItemHolder);

                holder = listItemHolder;
                break;
            case SCRATCHES:
                v = mLayoutInflater.inflate(R.layout.list_item_card_list,parent,false);

                headerDrawable = R.drawable.ic_photo_library_black_24dp;
                headerTitle = R.string.scratch_photo;
                listItemHolder = new ListItemListViewHolder(v, headerDrawable, headerTitle);
                // Scratch entries also receive dataId.
                ScratchListAdapter scratchAdapter = new ScratchListAdapter(R.layout.listview_scratch_item, scratches, ScratchItemViewHolder.class, dataId, listener);
                listItemHolder.setData(scratchAdapter);
                new LinearSnapHelper().attachToRecyclerView(listItemHolder.listView);

                holder = listItemHolder;
                break;
            case MAP:
                v = mLayoutInflater.inflate(R.layout.list_item_stop_map,parent,false);
                MapListItemViewHolder mapHolder = new MapListItemViewHolder(v, (Stop)data, savedInstanceState);
                mapHolder.title.setText(R.string.map);
                mapHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map_24dp_black,0,0,0);
                holder = mapHolder;
                // The inherited mapView field keeps the most recently created map view.
                mapView = ((MapListItemViewHolder)holder).mapView;
                break;
            case COVER_IMAGE:
                v = mLayoutInflater.inflate(R.layout.list_item_card_list, parent,false);
                headerDrawable = R.drawable.ic_photo_library_black_24dp;
                headerTitle = R.string.cover_image;
                listItemHolder = new ListItemListViewHolder(v, headerDrawable, headerTitle);
                // This local list hides the images field and holds only the cover entry built from
                // the stop.
                ArrayList<IImage> images = new ArrayList<>();
                images.add(StopImage.coverFromStop((Stop) data));
                CoverPhotoAdapter coverAdapter = new CoverPhotoAdapter(R.layout.listview_thumb_item, images, CoverPhotoViewHolder.class, listener);
                listItemHolder.setData(coverAdapter);
                v.setTag(listItemHolder);
                holder = listItemHolder;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The row type is found from the position, not from the holder's class.
        int viewType = getItemViewType(position);
        switch (viewType){
            case OPENING_HOURS:
            // The hours adapter is rebuilt from setOpeningHours on every bind.
            OpeningHoursAdapter hoursAdapter = new OpeningHoursAdapter(R.layout.list_item_opening_hours, stop.setOpeningHours(activity), OpeningHoursViewHolder.class);
            ((ListItemListViewHolder) viewHolder).setData(hoursAdapter);
            break;
            case DESCRIPTION:
                ((DescriptionViewHolder)viewHolder).text.setText(((Stop)data).getLocalizedText());
                ((DescriptionViewHolder)viewHolder).title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_description_black_24dp,0,0,0);
                break;
            case INFOS:

                // The website row is visible only for a non-null, non-empty URL.
                if (((Stop)data).getWebsiteURL() != null && !((Stop)data).getWebsiteURL().isEmpty()) {
                    ((InfosItemViewHolder) viewHolder).websiteTextView.setVisibility(View.VISIBLE);
                } else {
                    ((InfosItemViewHolder) viewHolder).websiteTextView.setVisibility(View.GONE);
                }
                // Shows the street, or the localized title when there is no street; the time and
                // date fields are always hidden in this row.
                if (((Stop)data).getStreet() != null && !((Stop)data).getStreet().isEmpty()) {
                    ((InfosItemViewHolder) viewHolder).addressTextView.setText(((Stop)data).getStreet());
                }
                else {
                    ((InfosItemViewHolder) viewHolder).addressTextView.setText(((Stop)data).getLocalizedTitle());
                }
                ((InfosItemViewHolder)viewHolder).title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_black_24dp,0,0,0);
                ((InfosItemViewHolder)viewHolder).timeTextView.setVisibility(View.GONE);
                ((InfosItemViewHolder) viewHolder).dateTextView.setVisibility(View.GONE);
                break;
            case MAP:
                // The bound map view replaces the stored one, and it is resumed and given focus
                // each time the row is bound.
                mapView = ((MapListItemViewHolder) viewHolder).mapView;
                ((MapListItemViewHolder) viewHolder).mapView.onResume();
                ((MapListItemViewHolder) viewHolder).mapView.requestFocus();
        }
    }

    /**
     * Returns how many entries the row at this position holds: the list size for media rows, 1 for
     * info and description, 0 or 1 for opening hours, and 0 for map and cover image rows, which
     * fall to the default.
     */
    public int getCountForItemsAtPosition(int position) {
        // Starts at 1 so that INFOS and DESCRIPTION, which only break, report one entry.
        int count = 1;
        switch (getItemViewType(position)) {
            case PHOTOS:
                count = images.size();
                break;
            case AUDIOS:
                count = audios.size();
                break;
            case VIDEOS:
                count = videos.size();
                break;
            case SCRATCHES:
                count = scratches.size();
                break;
            case INFOS:
            case DESCRIPTION:
                break;
            case OPENING_HOURS:
                count = hasOpeningHourSection;
                break;
            default:
                count = 0;
                break;
        }

        return count;
    }

}
