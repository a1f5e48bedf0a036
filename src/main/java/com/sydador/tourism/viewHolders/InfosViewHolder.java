/*
 * Finds the text views of an info card for either a Stop or an Event; each constructor sets only
 * one of the two, leaving the other null. Only the street-view entry is set up here. It is shown,
 * and opens street view at the item's coordinates, when the application config enables street view
 * and coordinates exist. In every other case it is hidden.
 */
package com.sydador.tourism.viewHolders;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sydador.skutils.geo.utils.StreetViewUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.views.FontTextView;

public class InfosViewHolder extends RecyclerView.ViewHolder {
    public final static String TAG = "InfosViewHolder";
    private final static int MAP_ZOOM_LEVEL = 16;
    protected Stop stop;
    protected Event event;

    public TextView websiteTextView;
    public TextView addressTextView;
    public TextView dateTextView;
    public TextView timeTextView;
    public TextView streetViewTextView;


    //To start display item from a stop
    public InfosViewHolder(View itemView, Stop stop, Bundle extras){
        super(itemView);
        this.stop = stop;
        initViews(extras);
    }

    //To start display item from an event
    public InfosViewHolder(View itemView, Event event, Bundle extras){
        super(itemView);
        this.event = event;
        initViews(extras);
    }

    private void initViews(Bundle extras) {
        //TextViews
        websiteTextView = (FontTextView) itemView.findViewById(R.id.website_text);
        addressTextView = (FontTextView) itemView.findViewById(R.id.address_text);
        dateTextView = (FontTextView) itemView.findViewById(R.id.date_text);
        timeTextView = (FontTextView) itemView.findViewById(R.id.time_text);
        streetViewTextView = (FontTextView) itemView.findViewById(R.id.streetview_text);

        initStreetView();

    }

    //region // PRIVATE

    private void initStreetView() {
        if (TourismApplication.config.isUsesStreetView()) {

            LatLng coordinates = null;
            // A null event means this holder was built from a stop, so the stop must be non-null
            // whenever street view is enabled.
            if (event == null) {
                coordinates = stop.getCoordinates();
            } else {
                coordinates = event.getCoordinates();
            }
            if (coordinates!=null) {
                streetViewTextView.setVisibility(View.VISIBLE);
                // A final copy is taken so the anonymous click listener can capture the
                // coordinates.
                final LatLng location = coordinates;
                streetViewTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StreetViewUtils.launchStreetView(itemView.getContext(), location.latitude, location.longitude);
                    }
                });
            } else {
                // The entry is hidden both when there are no coordinates and when the feature is
                // off, so no link is shown that has nowhere to go.
                streetViewTextView.setVisibility(View.GONE);
            }
        } else {
            streetViewTextView.setVisibility(View.GONE);
        }
    }

    //endregion

}
