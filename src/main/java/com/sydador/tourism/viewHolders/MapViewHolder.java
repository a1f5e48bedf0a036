/*
 * Drives a MapView handed in by the caller so it shows one stop or event as a static,
 * non-interactive map. The constructor stores the view and the item, forwards the saved state to
 * onCreate and requests the map. When the map is ready, location features and gestures are turned
 * off, the map type is set and the single marker is created straight away. The loaded callback
 * only focuses and resumes the view.
 */
package com.sydador.tourism.viewHolders;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.MarkerUtils;

public class MapViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = "MapViewHolder";

    /**
     * The chosen constructor sets one of stop and event; the other stays null.
     */
    protected Stop stop;
    protected Event event;
    protected GoogleMap mGoogleMap;
    protected MarkerUtils markerUtils;
    public MapView mapView;

    public MapViewHolder(MapView mapView, View v, Stop stop, Bundle savedInstanceState) {
        super(v);
        this.stop = stop;
        // The map view must be assigned before initViews, which calls onCreate on it.
        this.mapView = mapView;
        initViews(savedInstanceState);
    }

    public MapViewHolder(MapView mapView, View v, Event event, Bundle savedInstanceState) {
        super(v);
        this.event = event;
        this.mapView = mapView;
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    protected void initMap() {
        try {
            MapsInitializer.initialize(itemView.getContext());
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mGoogleMap) {
                    MapViewHolder.this.mGoogleMap = mGoogleMap;
                    if (markerUtils == null) {
                        markerUtils = new MarkerUtils(itemView.getContext());
                    }
                    markerUtils.setGoogleMap(mGoogleMap);
                    mGoogleMap.setMyLocationEnabled(false);
                    mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
                    mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
                    mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                    mGoogleMap.setMapType(TourismApplication.config.getMapType());

                    // Unlike the marker below, focus and resume wait for the map to finish
                    // loading.
                    mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            mapView.requestFocus();
                            mapView.onResume();
                        }
                    });

                    // The marker is added as soon as the map is ready, with the helper limited to
                    // one marker of the matching type; stop is checked first.
                    if (stop != null) {
                        markerUtils.setStopMarkersToDraw(1);
                        markerUtils.createMarkerFromStop(stop);
                    } else if (event != null) {
                        markerUtils.setEventMarkersToDraw(1);
                        markerUtils.createMarkerFromEvent(event);
                    }

                    // On large screens with a row at most 336 pixels tall the height is kept. In
                    // every other case the map view's layout height becomes match-parent.
                    if(DeviceUtils.isScreenLarge(itemView.getResources()) &&
                            itemView.getHeight() <= 336){

                    }else {
                        Log.d(TAG,"changing mapview height");
                        mapView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                    }
                }
            });
        } catch (Exception e) {
            // Failures to initialize or request the map are only logged.
            Log.e(TAG, "Error initializing google map in stop description adapter: " + e.getMessage());
        }
    }
}
