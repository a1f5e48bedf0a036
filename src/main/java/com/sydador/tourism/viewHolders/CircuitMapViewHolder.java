/*
 * Shows a circuit's stops as markers on a map embedded in a list row, with a popup for the
 * selected stop and, optionally, a drawn path. The constructor stores the stop and path cursors,
 * finds the views and starts map setup. When the map is ready, it installs click and button
 * handlers. Once the map has loaded, every stop is read from the cursor and handed to the marker
 * helper. When the helper posts OnStopMarkersDrawnEvent on the default event bus, the holder fits
 * the camera to the markers and, if the configuration enables it, draws the circuit path.
 */
package com.sydador.tourism.viewHolders;

import android.Manifest;
import android.database.Cursor;
import android.location.Location;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sydador.skutils.permissions.PermissionManager;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.CircuitPathPoint;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.MapUtils;
import com.sydador.tourism.utils.MarkerUtils;
import com.sydador.tourism.views.LoadingView;
import com.sydador.tourism.views.MarkerPopup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircuitMapViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "CircuitMapFragment";
    private static final int SCROLL_ANIMATION_DURATION = 500;
    private static int STATE_ALL = 0;
    private static int STATE_FAVORITES = 1;


    /**
     * Both cursors belong to the caller; this holder only reads them and does not close them.
     */
    private Cursor stops;
    private Cursor stopsPathCursor;
    private MapView mMapView;
    private ImageButton markerButton;
    private ImageButton myPositionButton;

    private GoogleMap googleMap;
    private MarkerUtils markerUtils;
    private MarkerPopup markerPopup;
    private GoogleMap.CancelableCallback mapScrollCallback;
    private Boolean mapInitialized = false;
    private CardView circuitMapCard;
    private LoadingView loadingView;

    public TextView title;
    public ImageView icon;
    public TextView text;

    private int currentState = STATE_ALL;


    public CircuitMapViewHolder(View rootView, Cursor stops, Cursor stopsPathCursor) {
        super(rootView);
        // Registration happens at construction and follows the item view's attachment to the
        // window afterwards. Every OnStopMarkersDrawnEvent on the default bus
        // reaches every registered holder, not only the one whose markers were drawn.
        EventBus.getDefault().register(this);
        // The attach listener registers only when not already registered, because EventBus rejects
        // registering the same subscriber twice. Detaching unregisters, so a row that leaves the
        // window stops receiving events.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(CircuitMapViewHolder.this)) {
                    EventBus.getDefault().register(CircuitMapViewHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(CircuitMapViewHolder.this);
            }
        });

        this.stops = stops;
        this.stopsPathCursor = stopsPathCursor;

        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        mMapView = (MapView) rootView.findViewById(R.id.mapfragment);
        // A MapView used without a fragment needs its lifecycle calls forwarded by hand. onCreate
        // gets no saved state here, and onResume comes later, in the map-loaded callback.
        mMapView.onCreate(null);
        markerButton = (ImageButton) rootView.findViewById(R.id.marker_button);
        myPositionButton = (ImageButton) rootView.findViewById(R.id.my_position_button);
        circuitMapCard = (CardView) rootView.findViewById(R.id.circuit_map_card);
        markerPopup = (MarkerPopup) rootView.findViewById(R.id.customized_markerinterface);

        title = (TextView) rootView.findViewById(R.id.title);
        text = (TextView) rootView.findViewById(R.id.textView);

        title.setText(R.string.map);
        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map_24dp_black,0,0,0);

        // Runs last so every view the map callbacks touch has already been looked up.
        initMap();

    }



    private void initMap(){
        // Prepares the Maps classes, such as CameraUpdateFactory, before the callbacks below use
        // them.
        MapsInitializer.initialize(itemView.getContext());
        mMapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The loading view is hidden only when a map actually arrives.
                if (googleMap != null) {
                    showMapView();
                    CircuitMapViewHolder.this.googleMap = googleMap;
                    // The marker helper is created once and reused, then pointed at whichever map
                    // instance is current.
                    if(markerUtils == null) {
                        markerUtils = new MarkerUtils(itemView.getContext());
                    }
                    markerUtils.setGoogleMap(googleMap);

                    // The my-location layer is turned on only if fine location permission was
                    // already granted; this holder never asks for it.
                    googleMap.setMyLocationEnabled(PermissionManager.getInstance(itemView.getContext()).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.setMapType(TourismApplication.config.getMapType());

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            if(markerPopup.isShown()){
                                markerPopup.hide();
                            }
                        }
                    });

                    // Returning true consumes the click, so the map's default marker behaviour
                    // does not run. The popup appears only after the camera scroll finishes, and a
                    // cancelled scroll hides it instead. The stop field keeps the last clicked
                    // stop for that callback.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        Stop stop;

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            stop = markerUtils.stopForMarker(marker);
                            if(stop != null) {
                                mapScrollCallback = new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        markerPopup.show(stop);
                                    }

                                    @Override
                                    public void onCancel() {
                                        markerPopup.hide();
                                    }
                                };
                                MapUtils.scrollMapToStopSelected(googleMap, stop, mapScrollCallback);
                            }
                            return true;
                        }
                    });

                    // Markers are drawn only after the map has loaded. The view then takes focus
                    // and receives the onResume it needs to keep rendering.
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            mapInitialized = true;
                            initializeStopMarkers();
                            mMapView.requestFocus();
                            mMapView.onResume();
                        }
                    });

                    // The starting camera uses the configured default centre and zoom. The
                    // fit-to-markers zoom replaces it once drawing finishes.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TourismApplication.config.getDefaultCoordinates(), TourismApplication.config.getDefaultZoomLevel()));

                    markerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-fits the camera to the drawn markers with the same call used
                            // after drawing.
                            markerUtils.zoomOnMarkers(50);
                        }
                    });

                    myPositionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getMyLocation is null when no location fix is available; the tap is
                            // then ignored.
                            Location location = googleMap.getMyLocation();
                            if (location == null) {
                                return;
                            }
                            LatLng myPosition = new LatLng(location.getLatitude(), location.getLongitude());
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(myPosition);

                            googleMap.animateCamera(cameraUpdate);
                        }
                    });
                }
            }
        });
    }

    /**
     * Walks the cursor from its first row, so a cursor read on an earlier load is read again in
     * full, and turns each row into a Stop. It then clears the helper's markers and everything on
     * the map, tells the helper how many markers are to be drawn, and creates one per stop. With a
     * null or empty cursor, nothing is cleared or drawn.
     */
    private void initializeStopMarkers() {
        ArrayList<Stop> stopArrayList = new ArrayList<>();
        if (stops != null && stops.getCount() > 0) {
            stops.moveToFirst();
            stopArrayList.add(new Stop(stops));
            while (stops.moveToNext()) {
                stopArrayList.add(new Stop(stops));
            }

            markerUtils.clearMarkers();
            // Clearing the map also removes a path drawn on an earlier pass.
            googleMap.clear();
            markerUtils.setStopMarkersToDraw(stopArrayList.size());

            for(Stop stop : stopArrayList) {
                markerUtils.createMarkerFromStop(stop);
            }

            Log.d(TAG, "initialize " + stopArrayList.size() + " stop markers" );
        }
    }

    private void initCircuitPath(Cursor pathPointCursor) {
        ArrayList<LatLng> pathPointsArrayList = new ArrayList<>();
        // Uses the same cursor walk as the stops: each row becomes a CircuitPathPoint, and the
        // coordinates are collected in cursor order and drawn as one path.
        if (pathPointCursor != null && pathPointCursor.getCount() > 0) {
            Log.d(TAG, "will draw " + pathPointCursor.getCount() + " points for circuit path");
            pathPointCursor.moveToFirst();
            pathPointsArrayList.add(new CircuitPathPoint(pathPointCursor).getCoordinates());
            while (pathPointCursor.moveToNext()) {
                pathPointsArrayList.add(new CircuitPathPoint(pathPointCursor).getCoordinates());
            }

            if(pathPointsArrayList.size() > 0) {
                MapUtils.drawCircuitPath(itemView.getContext(), googleMap, pathPointsArrayList);
            }
        }
    }



    private void showMapView(){
        loadingView.hide();
        mMapView.requestFocus();
    }

    public MapView getMapView() {
        return mMapView;
    }

    public Boolean isPopupShown(){
        return markerPopup.isShown();
    }

    public void hidePopup(){
        markerPopup.hide();
    }

    //EVENT BUS
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopMarkersDrawnEvent (MarkerUtils.OnStopMarkersDrawnEvent event) {
        // Delivered on the main thread, so the map can be changed directly. markerUtils is set
        // only after this holder's map was ready.
        markerUtils.zoomOnMarkers(50);
        if(TourismApplication.config.usesCircuitPathFeature()) {
            initCircuitPath(stopsPathCursor);
        }
    }

}
