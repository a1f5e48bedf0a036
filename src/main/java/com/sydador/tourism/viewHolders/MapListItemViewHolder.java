/*
 * Shows a non-interactive lite-mode Google map for one stop or event inside a card, centred on
 * that item's coordinates. Each constructor stores its item and coordinates, then builds a MapView
 * whose camera already sits at the default static zoom, adds it to the card and forwards the saved
 * state. initMap requests the map asynchronously. When the map is ready, location features and
 * gestures are turned off and the map type is set. Once tiles have loaded, the loaded callback
 * places the single marker and resumes the view.
 */
package com.sydador.tourism.viewHolders;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.MarkerUtils;

public class MapListItemViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = "MapViewHolder";

    /**
     * Only one of stop and event is set, depending on the constructor; the loaded callback checks
     * stop first.
     */
    protected Stop stop;
    protected Event event;
    protected GoogleMap mGoogleMap;
    protected MarkerUtils markerUtils;
    public MapView mapView;
    public TextView title;

    /**
     * Used by initViews to build the starting camera, so it must be assigned before initViews
     * runs, as both constructors do.
     */
    private LatLng initialCoordinates;

    public MapListItemViewHolder(View v, Stop stop, Bundle savedInstanceState) {
        super(v);
        this.stop = stop;
        initialCoordinates = stop.getCoordinates();
        initViews(v, savedInstanceState);
    }

    public MapListItemViewHolder(View v, Event event, Bundle savedInstanceState) {
        super(v);
        this.event = event;
        this.initialCoordinates = event.getCoordinates();
        initViews(v, savedInstanceState);
    }

    private void initViews(View v, Bundle savedInstanceState) {
        title = (TextView) v.findViewById(R.id.title);
        CardView cardView = (CardView) v.findViewById(R.id.card_view);
        CameraPosition camera = new CameraPosition.Builder()
                .target(initialCoordinates)
                .zoom(TourismApplication.config.getDefaultStaticZoomLevel())
                .build();

        GoogleMapOptions options = new GoogleMapOptions()
                .liteMode(true)
                .camera(camera);

        mapView = new MapView(v.getContext(), options);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // These margins are raw pixels, not density-independent units, so the inset around the map
        // changes with screen density.
        params.setMargins(8, 8, 8, 8);
        cardView.addView(mapView, params);
        // onCreate has to run before initMap calls getMapAsync, and it receives the saved state
        // passed to the constructor.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    protected void initMap() {
        try {
            // Any exception while initializing or requesting the map is caught and logged, so the
            // card is left without a map instead of failing.
            MapsInitializer.initialize(itemView.getContext());
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mGoogleMap) {
                    MapListItemViewHolder.this.mGoogleMap = mGoogleMap;
                    // The marker helper is created on the first ready callback and reused
                    // afterwards, always pointed at the current map.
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
                    mGoogleMap.setOnMapLoadedCallback(mapLoadedCallback);

                    // The empty branch leaves the height alone on large screens when the row is at
                    // most 336 pixels tall. Otherwise the map is stretched to match its parent and
                    // redrawn.
                    if(DeviceUtils.isScreenLarge(itemView.getResources()) &&
                            itemView.getHeight() <= 336){

                    }else {
                        Log.d(TAG,"changing mapview height");
                        mapView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                        mapView.invalidate();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error initializing google map in stop description adapter: " + e.getMessage());
        }
    }

    /**
     * Marker placement waits until the map has loaded. Each branch limits the helper to one marker
     * of its kind before creating it from the stop or event.
     */
    private final GoogleMap.OnMapLoadedCallback mapLoadedCallback = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            mapView.requestFocus();
            if (stop != null) {
                markerUtils.setStopMarkersToDraw(1);
                markerUtils.createMarkerFromStop(stop);
            } else if (event != null) {
                markerUtils.setEventMarkersToDraw(1);
                markerUtils.createMarkerFromEvent(event);
            }

            mapView.onResume();
        }
    };
}
