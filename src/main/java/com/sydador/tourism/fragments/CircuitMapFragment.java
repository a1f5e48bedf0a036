/*
 * Shows a circuit's stops as markers on a Google map, optionally narrowed by a filter dialog, and
 * can draw the circuit's path between its path points. initMap asks for the map asynchronously;
 * once the map is ready, the callback stores it, hands it to the marker helper, wires the buttons
 * and listeners, and draws markers from the hosting CircuitActivity's stops cursor.
 * initializeStopMarkers and the filter listener share filterActive and filteredStopIds, and
 * onCircuitStopsLoaded redraws from the same cursor. After markers are drawn, the MarkerUtils
 * drawn event zooms to them and adds the path. The MapView is handed the fragment's create,
 * resume, pause and destroy calls, and the host activity must be a CircuitActivity because it is
 * cast to one.
 */
package com.sydador.tourism.fragments;

import android.Manifest;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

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
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitPathPoint;
import com.sydador.tourism.model.vo.FilterStop;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.MapUtils;
import com.sydador.tourism.utils.MarkerUtils;
import com.sydador.tourism.views.LoadingView;
import com.sydador.tourism.views.MarkerPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircuitMapFragment extends Fragment implements IContentFragment {

    private static final String TAG = "CircuitMapFragment";
    private static final int SCROLL_ANIMATION_DURATION = 500;
    /**
     * Becomes true only in onMapLoaded, so each onResume before the map has finished loading calls
     * initMap again.
     */
    private Boolean mapInitialized = false;
    private GoogleMap googleMap;
    private MapView mMapView;
    private ImageButton markerButton;
    private ImageButton myPositionButton;
    private CardView circuitMapCard;
    private ImageButton mapTypeButton;
    private ImageButton filterButton;
    private LoadingView loadingView;
    private MarkerUtils markerUtils;
    /**
     * Replaced on every marker click; it carries what the popup does when that click's camera
     * scroll ends or is cancelled.
     */
    private GoogleMap.CancelableCallback mapScrollCallback;
    private static int STATE_ALL = 0;
    private static int STATE_FAVORITES = 1;
    /**
     * Records which stops query was last requested, so that choosing the already active menu
     * option does not restart the loader.
     */
    private int currentState = STATE_ALL;
    private MarkerPopup markerPopup;
    /**
     * Created once per fragment, so every click of the filter button shows this same dialog, and
     * each initMap call replaces its listener.
     */
    private final FiltersDialogFragment dialog = FiltersDialogFragment.newInstance();
    private Circuit circuit;
    /**
     * Stop IDs that pass the current filter. When no filter is active, every stop gets a marker.
     */
    private List<String> filteredStopIds = new ArrayList<>();
    /**
     * While false, initializeStopMarkers ignores filteredStopIds; it is set true only after a
     * filter load succeeds.
     */
    private boolean filterActive = false;

    /**
     * The circuit travels in the arguments bundle, which the framework keeps when it re-creates
     * the fragment.
     */
    public static CircuitMapFragment newInstance(Circuit circuit) {
        CircuitMapFragment fragment = new CircuitMapFragment();
        Bundle args = new Bundle();
        args.putParcelable("circuit", circuit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The circuit read here is used later by initCircuitPath to choose the path colours.
        circuit = getArguments().getParcelable(getString(R.string.circuit));
        Log.e("circuit", "Value " + circuit.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circuit_map, container, false);
        Log.e(TAG, "oncreateee");
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        mMapView = (MapView) view.findViewById(R.id.mapfragment);
        // The MapView must be handed the saved state before getMapAsync or any other use.
        mMapView.onCreate(savedInstanceState);

        markerButton = (ImageButton) view.findViewById(R.id.marker_button);
        myPositionButton = (ImageButton) view.findViewById(R.id.my_position_button);
        mapTypeButton = (ImageButton) view.findViewById(R.id.map_type_button);
        circuitMapCard = (CardView) view.findViewById(R.id.circuit_map_card);
        filterButton = (ImageButton) view.findViewById(R.id.map_filter_button);

        // Without this call, the framework would not deliver onCreateOptionsMenu or
        // onOptionsItemSelected to this fragment.
        setHasOptionsMenu(true);
        markerPopup = (MarkerPopup) view.findViewById(R.id.customized_markerinterface);

        // The request is not awaited, so onMapReady reads whatever permission state holds when the
        // map becomes ready.
        if (!PermissionManager.getInstance(getContext())
                .isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))
            PermissionManager.getInstance(getContext())
                    .requestPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        initMap();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A popup still open when the user comes back refreshes its text and its offline media
        // state.
        if (markerPopup.getVisibility() == View.VISIBLE) {
            markerPopup.showText();
            markerPopup.checkOfflineMediaStatus();
        }
        if (!mapInitialized) {
            initMap();
        }
        // Forwarded on every resume; showMapView also resumes the MapView when the map loads or
        // stops arrive.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the mMapView.onCreate call in onCreateView, since the MapView lives only as
        // long as the view.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (TourismApplication.config.usesCircuitFeature()) {
            inflater.inflate(R.menu.menu_stop_list_view, menu);
        }
        // The view item is hidden when favorites are off, so the all/favorites switch appears only
        // when both features are on.
        if (TourismApplication.config.usesCircuitFeature()
                && !TourismApplication.config.usesFavoritesFeature()) {
            menu.findItem(R.id.action_view).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Picking the option that is already active still consumes the event but starts no reload.
        if (id == R.id.action_list_all) {
            if (currentState != STATE_ALL) {
                currentState = STATE_ALL;
                setListState(STATE_ALL);
            }
            return true;
        } else if (id == R.id.action_list_favs) {
            if (currentState != STATE_FAVORITES) {
                currentState = STATE_FAVORITES;
                setListState(STATE_FAVORITES);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initMap() {
        // Gets to GoogleMap from the MapView and does initialization stuff
        MapsInitializer.initialize(getActivity().getApplicationContext());
        // The callback can run after onCreateView returns, so googleMap stays null until then and
        // map work is skipped in the meantime.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            // Holds the last clicked stop, which mapScrollCallback reads when the scroll finishes;
            // a later click overwrites it.
            private Stop stop;

            @Override
            public void onMapReady(final GoogleMap googleMap) {
                if (googleMap != null) {
                    CircuitMapFragment.this.googleMap = googleMap;

                    if (markerUtils == null) {
                        markerUtils = new MarkerUtils(getActivity());
                    }
                    // The helper is rebound each time the map becomes ready, because initMap can
                    // run again from onResume.
                    markerUtils.setGoogleMap(googleMap);
                    // Stops that arrived before the map was ready are drawn now.
                    initializeStopMarkers();

                    // The my-location layer and its button follow the permission state at this
                    // moment; a grant given later does not change them here.
                    googleMap.setMyLocationEnabled(PermissionManager.getInstance(getContext())
                            .isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
                    googleMap.getUiSettings().setMyLocationButtonEnabled(PermissionManager.getInstance(getActivity())
                            .isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));

                    googleMap.setMapType(TourismApplication.config.getMapType());

                    // A tap on the map or any camera move closes an open popup.
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            if (markerPopup.isShown()) {
                                markerPopup.hide();
                            }
                        }
                    });

                    googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {
                            if (markerPopup.isShown()) {
                                markerPopup.hide();
                            }
                        }
                    });

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Markers with no matching stop are ignored, and returning true stops
                            // the map's default marker handling of info window and camera
                            // centring.
                            stop = markerUtils.stopForMarker(marker);
                            if (stop != null) {
                                // The popup opens only when the camera finishes moving to the
                                // stop, and a cancelled move, for example by another gesture,
                                // hides it.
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
                                MapUtils.scrollMapToStopSelected(googleMap,
                                        stop, mapScrollCallback);
                            }
                            return true;
                        }
                    });

                    //always start with Default center/zoom
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TourismApplication.config.getDefaultCoordinates(),
                            TourismApplication.config.getDefaultZoomLevel())
                    );

                    // The loading view stays up until the map's first load completes.
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            mapInitialized = true;
                            showMapView();
                        }
                    });

                    // The map type button appears only when the config allows several map styles,
                    // and each click switches the layer through MapUtils.
                    if (TourismApplication.config.usesMultipleMapStyles()) {
                        mapTypeButton.setVisibility(View.VISIBLE);
                        mapTypeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MapUtils.toggleMapLayer(googleMap);
                            }
                        });
                    } else {
                        mapTypeButton.setVisibility(View.GONE);
                    }

                    markerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markerUtils.zoomOnMarkers(20);
                        }
                    });

                    myPositionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the map's own location fix first, then the API controller's
                            // last known position; if both are null, the click does nothing.
                            Location loc = googleMap.getMyLocation();
                            if (loc != null) {
                                CameraUpdate camUpd = CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude()));
                                googleMap.animateCamera(camUpd);
                            } else if (TourismApplication.apiController.getLastLatLng() != null) {
                                CameraUpdate
                                        camUpd =
                                        CameraUpdateFactory.newLatLng(TourismApplication.apiController.getLastLatLng());
                                googleMap.animateCamera(camUpd);
                            }

                        }
                    });

                    filterButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The user's choices come back through the FilterUpdateListener set
                            // below.
                            dialog.show(getFragmentManager(), "FiltersDialogFragment");
                        }
                    });

                }
            }
        });

        // One controller is created per initMap call and captured by the filter listener for its
        // loads.
        final CursorLoaderController cursorLoaderController = new CursorLoaderController((CircuitActivity) getActivity());

        // The listener is attached right away rather than in onMapReady, so a filter result can
        // arrive before googleMap exists, in which case initializeStopMarkers draws nothing.
        dialog.setFilterUpdateListener(new FiltersDialogFragment.FilterUpdateListener() {
            @Override
            public void onFilterUpdate(final List<String> selectedFilterIds, boolean filterCleared) {
                Log.e("onFilterUpdate", "called");

                // A null or empty selection, or a cleared filter, goes back to all published stops
                // and then simulates a marker-button click to zoom over them.
                if (selectedFilterIds == null || selectedFilterIds.size() == 0 || filterCleared) {
                    filteredStopIds.clear();
                    filteredStopIds = new ArrayList<>();
                    filterActive = false;
                    initializeStopMarkers();
                    if (TourismApplication.config.usesCircuitPathFeature()) {
                        initCircuitPath();
                    }
                    markerButton.performClick();
                    return;
                }

                // Loads the filter-to-stop rows and keeps the stop ID of each row whose filter is
                // selected; for selected ["a"] and rows (a,s1), (b,s2), (a,s3), filteredStopIds
                // becomes [s1, s3].
                cursorLoaderController.load(
                        new CursorLoaderController.ICursorLoaderCallback() {
                            @Override
                            public void onDataLoaded(SparseArrayCompat<Object> loaderData) {
                                final Cursor filterStopsCursor =
                                        (Cursor) loaderData.get(CursorLoaderController.FILTERSTOP_LOADER_ID);
                                // Cleared first so that stops from an earlier selection do not
                                // stay in the list.
                                filteredStopIds.clear();
                                while (filterStopsCursor.moveToNext()) {
                                    final FilterStop filterStop = new FilterStop(filterStopsCursor);
                                    if (selectedFilterIds.contains(filterStop.getFilterId())) {
                                        filteredStopIds.add(filterStop.getStopId());
                                    }
                                }
                                // The flag is set only after the list is complete, so the redraw
                                // below uses the new set.
                                filterActive = true;
                                initializeStopMarkers();
                                markerUtils.zoomOnMarkers();
                                if (TourismApplication.config.usesCircuitPathFeature()) {
                                    initCircuitPath();
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                // On failure, the filter is dropped and the camera moves to the
                                // user's position, while the markers already on the map are left
                                // as they are.
                                filteredStopIds = new ArrayList<>();
                                filterActive = false;
                                myPositionButton.performClick();
                            }
                        },
                        new int[]{CursorLoaderController.FILTERSTOP_LOADER_ID}
                );

            }
        });

    }

    /**
     * Does nothing until the map is ready and the activity has a stops cursor, and it rebuilds
     * every marker from scratch on each call.
     */
    public void initializeStopMarkers() {
        ArrayList<Stop> stops = new ArrayList<Stop>();
        Cursor stopCursor = ((CircuitActivity) getActivity()).getStopsCursor();
        // An empty cursor clears the map too: no stop is left marked.
        if (googleMap != null && stopCursor != null) {
            // The cursor is shared with the activity, so it is rewound before reading in case an
            // earlier pass left it past the last row.
            stopCursor.moveToPosition(-1);
            while (stopCursor.moveToNext()) {
                Stop stop = new Stop(stopCursor);
                if (stop.getIsPublished() && (!filterActive
                        || filteredStopIds.contains(stop.getUniqueId()))) stops.add(stop);
            }
            markerUtils.clearMarkers();
            // Clearing the map also removes any drawn circuit path, which is why the path is
            // redrawn after markers are rebuilt.
            googleMap.clear();
            // Tells MarkerUtils how many stops to expect before it reports that markers are drawn.
            // This count is the published stops that pass the filter.
            markerUtils.setStopMarkersToDraw(stops.size());
            // The list above already holds only the stops that pass the filter.
            for (Stop stop : stops) {
                markerUtils.createMarkerFromStop(stop);
            }
            Log.d(TAG, "initialize " + stops.size() + " stop markers");
        }
    }

    /**
     * Builds the polyline from the path-point cursor in row order, using the circuit's chosen
     * colours when it asks for them and the defaults from MapUtils otherwise; a null or empty
     * cursor draws nothing.
     */
    private void initCircuitPath() {
        Log.e(TAG, "initCircuitPath");
        ArrayList<LatLng> latLngList = new ArrayList<>();
        Cursor cursor = ((CircuitActivity) getActivity()).getStopsPathPointsCursor();
        if (cursor != null && cursor.getCount() > 0) {
            Log.e(TAG, "cursor not null");
            Log.d(TAG, "will draw " + cursor.getCount() + " points for circuit path");
            // The first row is read before the loop, because moveToNext would otherwise skip it.
            cursor.moveToFirst();
            latLngList.add(new CircuitPathPoint(cursor).getCoordinates());
            while (cursor.moveToNext()) {
                CircuitPathPoint point = new CircuitPathPoint(cursor);
                latLngList.add(point.getCoordinates());
            }
            if (latLngList.size() > 0) {
                Log.e("circuit", circuit.toString());
                if (circuit.getDisplayShouldUseChosenPathColor())
                    MapUtils.drawCircuitPath(googleMap, latLngList, circuit.getDisplayAccentColor(), circuit.getDisplayChosenPathColor());
                else MapUtils.drawCircuitPath(getContext(), googleMap, latLngList);
            }
        } else {
            Log.e(TAG, "cursor is null");
        }

    }

    private void showMapView() {
        // The MapView is resumed here after the map loads or after the stops arrive, and by
        // onResume after each pause.
        mMapView.onResume();
        // Focus moves to the map once it is shown, and then the loading overlay is removed.
        mMapView.requestFocus();
        loadingView.hide();
    }

    /**
     * The favorites state passes the saved favorite IDs under the key "favorites", while the all
     * state passes null arguments to the activity's loader.
     */
    private void setListState(int state) {
        Bundle args = null;
        if (state == STATE_FAVORITES) { //only load favorites
            ArrayList<String> favoritesList = TourismApplication.dbHelper.getFavoriteIDsList();
            args = new Bundle();
            args.putStringArrayList("favorites", favoritesList);
        }
        ((CircuitActivity) getActivity()).restartStopsLoader(args);
    }

    public void zoomOnMarkersAndPosition() {
        // Zooming only happens when at least one stop marker exists.
        if (markerUtils.getStopMarkers().size() > 0) markerUtils.zoomOnMarkersAndPosition();
    }

    @Override
    public void hideContentView() {
        // Slides the map card out of view, and showContentView below slides it back in.
        circuitMapCard.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_down));
    }

    @Override
    public void showContentView() {
        circuitMapCard.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_up));
    }

    public void onCircuitStopsLoaded() {
        // A detached fragment has no activity to cast, so the call is ignored in that case.
        if (getActivity() != null) {
            initializeStopMarkers();
            showMapView();
        }
    }

    public Boolean isMarkerShown() {
        // Returns false before the view exists, because markerPopup is still null then.
        return markerPopup != null && markerPopup.isShown();
    }

    public void hideMarkerPopup() {
        markerPopup.hide();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a drawn event posted while the fragment
        // is stopped is not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it works on the map; it zooms to the new markers and redraws
     * the path that googleMap.clear removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopMarkersDrawnEvent(MarkerUtils.OnStopMarkersDrawnEvent event) {
        markerUtils.zoomOnMarkers();
        if (TourismApplication.config.usesCircuitPathFeature()) {
            initCircuitPath();
        }
    }

}
