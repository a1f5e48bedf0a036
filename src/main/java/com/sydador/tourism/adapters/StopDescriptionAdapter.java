/*
 * Builds the vertical list that describes one stop: icon headers for Infos, Description and Map,
 * an info card, an optional opening-hours card, a text card and a lite-mode map card. The
 * constructor decides once whether opening hours exist and builds an ordered list of ViewSection
 * entries, each with a fixed adapter position. getItemCount, getItemViewType and the header title
 * and icon lookups all answer by scanning that list for a matching position. onCreateViewHolder
 * inflates a holder for each view type, and onBindViewHolder fills it from the stop according to
 * the holder's class.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.viewHolders.InfosViewHolder;
import com.sydador.tourism.viewHolders.ListItemListViewHolder;
import com.sydador.tourism.viewHolders.MapViewHolder;
import com.sydador.tourism.viewHolders.OpeningHoursViewHolder;
import com.sydador.tourism.viewHolders.TextViewHolder;

import java.util.ArrayList;

/**
 * RecyclerView Adapter for building the {@link Stop} description
 */
public class StopDescriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes stored in each ViewSection and returned by getItemViewType; TYPE_HEADER is
     * also the fallback type for a position that has no section.
     */
    private static final int TYPE_HEADER    = 0;
    private static final int TYPE_ITEM_INFOS    = 1;
    private static final int TYPE_ITEM_DESCRITPION    = 2;
    private static final int TYPE_ITEM_MAP      = 3;
    private static final int TYPE_OPENING_HOURS  = 4;

    private Context context;
    private Stop stop;

    private Bundle savedInstanceState;

    private LayoutInflater mLayoutInflater;

    /**
     * Either 0 or 1; used as an offset that moves every section after the info card down by one
     * when the opening-hours card is present.
     */
    private int hasOpeningHourSection;
    /**
     * Adapter positions of header rows, filled from the sections by initNonItems.
     */
    protected ArrayList<Integer> nonItemPositions = new ArrayList<>();
    /**
     * Ordered row descriptors; the list size is the item count, and each entry's position equals
     * its index in the list.
     */
    ArrayList<ViewSection> sections;

    /**
     * Constructor , we link our adapter with the underlying data source
     *
     * @param context
     * @param data
     */
    public StopDescriptionAdapter(Context context, Stop data, Bundle savedInstanceState) {
        this.context = context;
        this.stop = data;

        // Using the inflater service is required to inflate our views
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.savedInstanceState = savedInstanceState;

        // isEmpty is called directly on the result, so setOpeningHours must return a non-null
        // collection here; the answer becomes the 0-or-1 offset that createSections uses.
        this.hasOpeningHourSection = data.setOpeningHours(context).isEmpty() ? 0 : 1;

        // Sections can only be built once the offset is known, and header positions can only be
        // collected once the sections exist.
        sections = createSections();
        initNonItems(sections);
    }


    /**
     * Records the position of every header section, giving 0, 3 and 5 with opening hours and 0, 2
     * and 4 without them.
     */
    private void initNonItems(ArrayList<ViewSection> sections) {
        for (ViewSection section : sections) {
            if (section.viewType == TYPE_HEADER) {
                addNonItemPosition(section.position);
            }
        }
    }

    /**
     * Create items sections
     *
     * @return
     */
    private ArrayList<ViewSection> createSections() {
        // Positions are fixed by the offset. With opening hours the rows are 0 Infos header, 1
        // info card, 2 hours card, 3 Description header, 4 text card, 5 Map header and 6 map card,
        // seven rows in all. Without opening hours the hours section is built but never added, and
        // the later rows move to positions 2 through 5, six rows in all.
        ArrayList<ViewSection> sections = new ArrayList<>();
        ViewSection titleInfos = new ViewSection("Infos", 0, TYPE_HEADER, R.drawable.ic_info_black_24dp);
        ViewSection itemInfos = new ViewSection("", 1, TYPE_ITEM_INFOS, 0);
        // Position 2 is only correct when the offset is 1, and that is the only case in which this
        // section is added below.
        ViewSection openingHours = new ViewSection("", 2, TYPE_OPENING_HOURS, 0);
        ViewSection titleDesc = new ViewSection("Description", 2+hasOpeningHourSection, TYPE_HEADER, R.drawable.ic_description_black_24dp);
        ViewSection itemDesc = new ViewSection("", 3+hasOpeningHourSection, TYPE_ITEM_DESCRITPION, 0);
        ViewSection titleMap = new ViewSection("Map", 4+hasOpeningHourSection, TYPE_HEADER, R.drawable.ic_map_24dp_black);
        ViewSection itemMap = new ViewSection("", 5+hasOpeningHourSection, TYPE_ITEM_MAP, 0);

        sections.add(titleInfos);
        sections.add(itemInfos);
        if (hasOpeningHourSection==1) {
            sections.add(openingHours);
        }
        sections.add(titleDesc);
        sections.add(itemDesc);
        sections.add(titleMap);
        sections.add(itemMap);
        return sections;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the field changes here; the section positions computed in the constructor are not
        // rebuilt, so the row layout stays as it was created.
        hasOpeningHourSection = stop.setOpeningHours(context) == null ? 0 : 1;

        View v = null;
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_HEADER:
                v = mLayoutInflater.inflate(R.layout.listview_sectionheader,parent,false);
                holder = new HeaderViewHolder(v);
                break;
            case TYPE_ITEM_INFOS:
                v = mLayoutInflater.inflate(R.layout.card_stop_infos,parent,false);
                // The info holder receives the stop and the saved state when it is created; the
                // date and time fields are hidden on every info card this adapter creates.
                holder = new InfosViewHolder(v, stop, savedInstanceState);

                ((InfosViewHolder) holder).dateTextView.setVisibility(View.GONE);
                ((InfosViewHolder) holder).timeTextView.setVisibility(View.GONE);
                break;
            case TYPE_OPENING_HOURS:
                // When setOpeningHours returns null, nothing is inflated and the holder returned
                // is null.
                if (stop.setOpeningHours(context)!=null) {
                    v = mLayoutInflater.inflate(R.layout.list_item_card_list, parent, false);
                    holder = new ListItemListViewHolder(v, R.drawable.ic_access_time_default_24dp, R.string.opening_Hours, true);
                }
                break;
            case TYPE_ITEM_DESCRITPION:
                v = mLayoutInflater.inflate(R.layout.card_stop_about,parent,false);
                holder = new TextViewHolder(v);
                break;
            case TYPE_ITEM_MAP:
                v = mLayoutInflater.inflate(R.layout.card_map,parent,false);
                CardView cv = (CardView) v.findViewById(R.id.card_view);

                // The camera centres on the stop's coordinates at the zoom level taken from the
                // application config; lite mode renders a static map image instead of an
                // interactive map.
                CameraPosition cp = new CameraPosition.Builder()
                        .target(stop.getCoordinates())
                        .zoom(TourismApplication.config.getDefaultStaticZoomLevel())
                        .build();
                GoogleMapOptions options = new GoogleMapOptions().liteMode(true)
                        .camera(cp);
                MapView mapView = new MapView(v.getContext(), options);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // setMargins takes pixel values, so the map is inset by 8 pixels on every side
                // whatever the screen density.
                params.setMargins(8, 8, 8, 8);
                cv.addView(mapView, params);

                holder = new MapViewHolder(mapView, v, stop, savedInstanceState);
                break;
        }

        if (v != null) {
            // The holder is attached to its root view as a tag so it can be reached from the view.
            v.setTag(holder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Binding dispatches on the holder's class, not on the view type; the map holder has no
        // branch here and keeps what it received when it was created.
        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).setData(getHeaderByPosition(position), getHeaderDrawableByPosition(position));
        }
        else if (viewHolder instanceof InfosViewHolder) {
            // The website link is shown only for a non-null, non-empty URL; the click listener
            // reads the URL again when the click happens.
            if (stop.getWebsiteURL() != null && !stop.getWebsiteURL().isEmpty()) {
                ((InfosViewHolder) viewHolder).websiteTextView.setVisibility(View.VISIBLE);
                ((InfosViewHolder) viewHolder).websiteTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = stop.getWebsiteURL();
                        if (url == null) return;

                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }

                        // Facebook links are rewritten as the page URL prefix from AppLauncher
                        // plus the last path segment of the raw value, slash included. For a value
                        // ending in /somepage, the result is that prefix followed by /somepage.
                        if (url.indexOf("facebook.com") > -1 && stop.getWebsiteURL().lastIndexOf("/") > -1) {

                            url = AppLauncher.getFacebookPageURL(context) +
                                    stop.getWebsiteURL().substring(stop.getWebsiteURL().lastIndexOf("/"), stop.getWebsiteURL().length());
                        }

                        Uri webpage = Uri.parse(url);
                        if (webpage != null) {
                            AppLauncher.launchWebPage(context, webpage);
                        } else {
                            Log.e("TAG", "URL is null");
                        }

                    }
                });

            } else {
                ((InfosViewHolder) viewHolder).websiteTextView.setVisibility(View.GONE);
            }
            // Falls back to the stop's localized title when there is no street.
            if (stop.getStreet() != null && !stop.getStreet().isEmpty()) {
                ((InfosViewHolder) viewHolder).addressTextView.setText(stop.getStreet());
            }
            else {
                ((InfosViewHolder) viewHolder).addressTextView.setText(stop.getLocalizedTitle());
            }
        }
        else if (viewHolder instanceof TextViewHolder) {
            ((TextViewHolder) viewHolder).textView.setText(stop.getLocalizedText());
        }
        else if (viewHolder instanceof ListItemListViewHolder) {
            // Opening Hours
            OpeningHoursAdapter hoursAdapter = new OpeningHoursAdapter(R.layout.list_item_opening_hours, stop.setOpeningHours(context), OpeningHoursViewHolder.class);
            ((ListItemListViewHolder) viewHolder).setData(hoursAdapter);
        }
    }

    /**
     * Returns the title of the section at this position, or null when no section matches; only
     * header sections have a non-empty title.
     */
    private String getHeaderByPosition(int position) {
        for(ViewSection section : sections) {
            if (section.position == position) {
                return section.title;
            }
        }
        return null;
    }

    /**
     * Returns the header icon resource for this position, or 0 when no section matches.
     */
    private int getHeaderDrawableByPosition(int position) {
        for(ViewSection section : sections) {
            if (section.position == position) {
                return section.drawable;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Six or seven rows, depending on whether the opening-hours section was added.
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Linear scan; a position with no section reports 0, which is TYPE_HEADER.
        for(ViewSection section : sections) {
            if (section.position == position) {
                return section.viewType;
            }
        }
        return 0;
    }


    protected void addNonItemPosition(int position) {
        nonItemPositions.add(position);
    }

    protected void clearNonItemPositions() {
        nonItemPositions.clear();
    }

    /**
     * Describes one row. Header rows use the title and drawable, while content rows are built with
     * an empty title and a 0 drawable and are told apart by viewType alone.
     */
    class ViewSection {
        String title;
        Integer position;
        int viewType;
        int drawable;

        public ViewSection(String title, Integer position, int type, int drawable) {
            this.title = title;
            this.position = position;
            this.viewType = type;
            this.drawable = drawable;
        }
    }
}
