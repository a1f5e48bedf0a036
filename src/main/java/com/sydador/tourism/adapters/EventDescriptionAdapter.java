/*
 * Lays out the detail screen of one Event as a fixed six-row list: a header, the infos card, a
 * header, the description card, a header and the map card, at positions 0 to 5. getItemViewType
 * maps positions to types, and onCreateViewHolder inflates the matching card, building a lite-mode
 * MapView centred on the event for the map row. onBindViewHolder fills header titles and icons,
 * the infos card (website, address, dates, times) and the description text from the event. Header
 * positions 0, 2 and 4 are written as literals in several methods and in nonItemPositions, so
 * changing the layout means updating all of them together with getItemCount.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.sydador.skutils.utils.AppLauncher;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.utils.DateUtil;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.viewHolders.InfosViewHolder;
import com.sydador.tourism.viewHolders.MapViewHolder;
import com.sydador.tourism.viewHolders.TextViewHolder;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EventDescriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_INFOS = 1;
    private static final int TYPE_ITEM_DESCRITPION = 2;
    private static final int TYPE_ITEM_MAP = 3;



    private static final String TAG = "EventDescAdapter";
    private LayoutInflater mLayoutInflater;
    private Context context;
    private Event event;
    private Bundle savedInstanceState;
    /**
     * Filled with 0, 2 and 4 by the constructor; getItemViewType tests the literal positions
     * instead, so the two must agree.
     */
    protected ArrayList<Integer> nonItemPositions = new ArrayList<>();

    /**
     * Instantiates a new event description adapter.
     *  @param context the context
     * @param event the event
     * @param savedInstanceState
     */
    public EventDescriptionAdapter(Context context, Event event, Bundle savedInstanceState) {
        this.context = context;
        this.event = event;

        this.mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.savedInstanceState = savedInstanceState;
        initNonItems();


    }

    private void initNonItems() {
        addNonItemPosition(0);
        addNonItemPosition(2);
        addNonItemPosition(4);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v = null;
        switch (viewType) {
            case TYPE_HEADER:
                v = mLayoutInflater.inflate(R.layout.listview_sectionheader, parent, false);
                viewHolder = new HeaderViewHolder(v);
                break;
            case TYPE_ITEM_DESCRITPION:
                v = mLayoutInflater.inflate(R.layout.card_stop_about, parent, false);
                viewHolder = new TextViewHolder(v);
                break;
            case TYPE_ITEM_MAP:
                v = mLayoutInflater.inflate(R.layout.card_map, parent, false);
                CardView cardView = (CardView) v.findViewById(R.id.card_view);

                // The camera targets the event's coordinates at the configured static zoom; lite
                // mode renders the map as a non-interactive image.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(event.getCoordinates()).zoom(TourismApplication.config.getDefaultStaticZoomLevel()).build();
                GoogleMapOptions googleMapOptions = new GoogleMapOptions().liteMode(true).camera(cameraPosition);
                MapView mapView = new MapView(v.getContext(), googleMapOptions);
                FrameLayout.LayoutParams frameLayoutParams= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                // setMargins takes pixel values, so this margin does not scale with screen
                // density.
                frameLayoutParams.setMargins(8,8,8,8);
                cardView.addView(mapView, frameLayoutParams);
                // The map view and the saved state bundle are handed to the holder; nothing else
                // is done for this row at bind time.
                viewHolder = new MapViewHolder(mapView, v, event, savedInstanceState);
                break;
            case TYPE_ITEM_INFOS:
                //Inflating the layout
                v = mLayoutInflater.inflate(R.layout.card_stop_infos, parent, false);
                viewHolder = new InfosViewHolder(v, event, savedInstanceState);
                break;


            default:
                viewHolder = null;
                break;
        }
        // Every inflated view gets its holder as tag; a null holder only arises for an unknown
        // type.
        if (v != null) {
            v.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof HeaderViewHolder){
            String title =  getHeaderByPosition(position);
            ( (HeaderViewHolder) holder).title.setText(title);
            ( (HeaderViewHolder) holder).setData(title, getHeaderDrawableByPosition(position));
        }
        else if(holder instanceof InfosViewHolder){
            // The website row is shown only when the URL is non-null and non-empty; otherwise it
            // is hidden entirely.
            if (event.getWebsiteURL() != null && !event.getWebsiteURL().isEmpty()) {
                ((InfosViewHolder) holder).websiteTextView.setVisibility(View.VISIBLE);
                ((InfosViewHolder) holder).websiteTextView.setOnClickListener(new View.OnClickListener() {
                    // On click, a URL containing facebook.com and a slash has its tail from the
                    // last "/" (for example "/mypage") appended to
                    // AppLauncher.getFacebookPageURL(context). Any other URL is opened unchanged
                    // with an ACTION_VIEW intent.
                    @Override
                    public void onClick(View view) {

                        // open in browser
                        String url = event.getWebsiteURL().indexOf("facebook.com") > -1 && event.getWebsiteURL().lastIndexOf("/") > -1 ? AppLauncher.getFacebookPageURL(context) + event.getWebsiteURL().substring(event.getWebsiteURL().lastIndexOf("/"), event.getWebsiteURL().length()) : event.getWebsiteURL();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i);

                    }
                });
            } else {
                ((InfosViewHolder) holder).websiteTextView.setVisibility(View.GONE);
            }
            // Falls back to the event's localized title when no street is set.
            if (event.getStreet() != null && !event.getStreet().isEmpty()) {
                ((InfosViewHolder) holder).addressTextView.setText(event.getStreet());
            } else {
                ((InfosViewHolder) holder).addressTextView.setText(event.getLocalizedTitle());
            }

            // A same-day event shows one full date. Otherwise the start shows its year only when
            // the years differ, and the end always shows day, month and year.
            if (DateUtil.AreSameDay(event.getStartDate(), event.getEndDate())) {

                SimpleDateFormat minutes = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
                String startMinutes = minutes.format(event.getStartDate());
                ((InfosViewHolder) holder).dateTextView.setText(startMinutes);

            } else {
                String layoutFull = "d MMMM yyyy";
                String layout = "d MMMM";
                String pattern;
                if (!DateUtil.AreSameYear(event.getStartDate(), event.getEndDate())) {
                    pattern = layoutFull;
                } else {
                    pattern = layout;
                }

                SimpleDateFormat simpleStartDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                String startDate = simpleStartDateFormat.format(event.getStartDate());

                SimpleDateFormat simpleEndDateFormat = new SimpleDateFormat(layoutFull, Locale.getDefault());
                String endDate = simpleEndDateFormat.format(event.getEndDate());
                // Joins start, the localized "to" word and end with single spaces, for example "d
                // MMMM" then "to" then "d MMMM yyyy" within one year.
                String formatedDate = MessageFormat.format("{0} {1} {2}", startDate, context.getString(R.string.to), endDate);
                ((InfosViewHolder) holder).dateTextView.setText(formatedDate);


            }


            // The time row is hidden when the event asks for it; otherwise it shows start and end
            // times.
            if (event.getHideTimeInViews()) {
                ((InfosViewHolder) holder).timeTextView.setVisibility(View.GONE);
            } else {
                ((InfosViewHolder) holder).timeTextView.setVisibility(View.VISIBLE);
                // 24-hour time with a literal h, so 14:05 prints as "14h05"; the row reads start
                // time, a dash, then end time.
                SimpleDateFormat format = new SimpleDateFormat("HH'h'mm", Locale.getDefault());

                String formatedTime = format.format(event.getStartDate()) + " - " + format.format(event.getEndDate());
                ((InfosViewHolder) holder).timeTextView.setText(formatedTime);


            }

        }



        else if(holder instanceof TextViewHolder){
            ((TextViewHolder) holder).textView.setMovementMethod(LinkMovementMethod.getInstance());
            // truncated text: the trailing "[...]" links to the website
            if (event.getLocalizedText().endsWith("[...]") && event.getWebsiteURL() != null && !event.getWebsiteURL().isEmpty()) {
                ((TextViewHolder) holder).textView.setText(event.getLocalizedText().replace("[...]", ""));
                ((TextViewHolder) holder).textView.append(Html.fromHtml("<a href=\"" + event.getWebsiteURL() + "\">[...]</a>"));
            } else {
                ((TextViewHolder) holder).textView.setText(event.getLocalizedText());
            }


        }
        else if(holder instanceof MapViewHolder){
            // The map holder is fully built at creation, so binding has nothing to fill.
            Log.d(TAG, "Bind!");

        }
    }


    /**
     * Returns null for non-header positions; it is only called for header holders, which exist
     * only at 0, 2 and 4.
     */
    private String getHeaderByPosition(int adapterPositon) {
        if (adapterPositon == 0) {
            return context.getResources().getString(R.string.information);

        } else if (adapterPositon == 2) {
            return context.getResources().getString(R.string.description);

        } else if (adapterPositon == 4) {
            return context.getResources().getString(R.string.map);

        }
        return null;
    }

    protected void addNonItemPosition(int adapterPosition) {
        nonItemPositions.add(adapterPosition);
    }

    protected void clearNonItemPositions() {
        nonItemPositions.clear();
    }


    /**
     * Returns 0 for positions that are not headers; like getHeaderByPosition it is only reached
     * for headers.
     */
    private int getHeaderDrawableByPosition(int position) {
        if (position == 0) {
            return R.drawable.ic_info_black_24dp;
        } else if (position == 2) {
            return R.drawable.ic_description_black_24dp;
        } else if (position == 4) {
            return R.drawable.ic_map_24dp_black;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not listed falls through to the description type; with six rows only
        // position 3 does.
        if (position == 0 || position == 2 || position==4) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_ITEM_INFOS;
        } else if (position == 5) {
            return TYPE_ITEM_MAP;
        }
        return TYPE_ITEM_DESCRITPION;
    }

    @Override
    public int getItemCount() {
        // Fixed at six rows to match the positions used in getItemViewType and the header lookups.
        return 6;
    }
}
