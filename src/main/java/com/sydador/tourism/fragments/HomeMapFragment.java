/*
 * Shows tour stops as markers on a Google map, with a popup for the tapped stop and buttons for
 * zooming, the user's position, the map type and filters. Stop data comes in as a cursor under
 * STOPS_LOADER_ID through onDataLoaded, either from the hosting HomeActivity or from a loader
 * callback. fillData then posts a runnable that redraws the markers only once the map is ready and
 * the initialized flag is false. A filter (stop ids taken from the filter-stop cursor) and the
 * favourites state (ids in the extras bundle) both narrow which stops get markers, and changing
 * either one clears initialized and calls fillData again. When MarkerUtils reports the markers
 * drawn through an EventBus event, the camera zooms to fit them in the all-stops state.
 */
package com.sydador.tourism.fragments;

import android.Manifest;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.sydador.skutils.permissions.PermissionManager;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.FilterStop;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.MapUtils;
import com.sydador.tourism.utils.MarkerUtils;
import com.sydador.tourism.views.MarkerPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMapFragment extends BaseHomeFragment implements CursorLoaderController.ICursorLoaderCallback {

    private static final String TAG = "HomeMapFragment";

    private static final int SCROLL_ANIMATION_DURATION = 500;

    /**
     * The two marker views chosen from the options menu. currentState holds one of them, and
     * onStopMarkersDrawnEvent auto-zooms only in STATE_ALL.
     */
    private static int STATE_ALL = 0;
    private static int STATE_FAVORITES = 1;

    private int currentState = STATE_ALL;

    public MarkerPopup markerPopup;
    public GoogleMap googleMap;
    private ImageButton markerButton;
    private ImageButton markerPositionButton;
    private ImageButton myPositionButton;
    private ImageButton mapTypeButton;
    private ImageButton filterButton;
    public MapView mMapView;
    private MarkerUtils markerUtils;

    /**
     * Set to true at the end of onMapReady and back to false in onPause. fillData draws nothing
     * while it is false, and onResume uses it to decide whether to request the map again.
     */
    private Boolean isMapReady = false;

    /**
     * Replaced on every marker tap. When the camera scroll finishes, the popup shows that stop;
     * when the scroll is cancelled, the popup is hidden.
     */
    private GoogleMap.CancelableCallback mapScrollCallback;

    /**
     * One filter dialog is kept for the fragment's whole life. Its listener is set in onMapReady,
     * so filter updates are handled only after the map has been obtained.
     */
    private final FiltersDialogFragment dialog = FiltersDialogFragment.newInstance();
    /**
     * Null means no filter, so every stop gets a marker; otherwise only stops whose unique id is
     * listed are drawn.
     */
    private List<String> filteredStopIds = null;
    /**
     * Stays false until the first fillData runnable has run, so the filter button does nothing
     * before the stops have been processed.
     */
    private boolean enableClick = false;
    /**
     * Holds the favourite stop ids under "favorites" in the favourites state; fillData then draws
     * only those stops.
     */
    private Bundle extras = new Bundle();

    public static HomeMapFragment newInstance() {
        return new HomeMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // On re-creation the existing view is returned as is. Because of setRetainInstance below,
        // the fragment object and this field survive configuration changes, so inflation and
        // MapView.onCreate run once per instance.
        if (rootView != null) { return rootView; }

        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        initView(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);

        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    private void initView(Bundle savedInstance) {
        markerButton = rootView.findViewById(R.id.marker_button);
        myPositionButton = rootView.findViewById(R.id.my_position_button);
        markerPositionButton = rootView.findViewById(R.id.group_button);
        mapTypeButton = rootView.findViewById(R.id.map_type_button);
        filterButton = rootView.findViewById(R.id.filter_button);
        markerPopup = rootView.findViewById(R.id.customized_markerinterface);
        mMapView = (MapView) rootView.findViewById(R.id.mapfragment);
        // A MapView needs its host's lifecycle calls forwarded to it. onCreate comes first, and
        // the later callbacks below pass on onStart, onResume, onPause, onStop and onDestroy.
        mMapView.onCreate(savedInstance);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // The all/favourites menu appears only when the app config enables both the circuit and
        // the favourites features. Without it, onOptionsItemSelected never receives these ids.
        if (TourismApplication.config.usesCircuitFeature() && TourismApplication.config.usesFavoritesFeature()) {
            inflater.inflate(R.menu.menu_stop_map_view, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_map_view_all:
                // Choosing the state already shown does nothing, which avoids a full marker
                // redraw.
                if (currentState != STATE_ALL) {
                    currentState = STATE_ALL;
                    setListState(currentState);
                }
                return true;
            case R.id.action_map_view_favs:
                if (currentState != STATE_FAVORITES) {
                    currentState = STATE_FAVORITES;
                    setListState(currentState);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A popup still open from before the pause re-reads its text and its offline media status.
        if (markerPopup.getVisibility() == View.VISIBLE) {
            markerPopup.showText();
            markerPopup.checkOfflineMediaStatus();
        }

        if (mMapView != null) {
            mMapView.onResume();
            // The location layer follows the permission as it stands now, because onStop switched
            // it off and the permission may have changed in the meantime.
            if (googleMap != null) {
                googleMap
                        .setMyLocationEnabled(PermissionManager.getInstance(getActivity()).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
            }
        }

        // onPause clears isMapReady, so every resume builds a new MarkerUtils and asks for the map
        // again, which re-runs all of the onMapReady setup.
        if(!isMapReady){
            markerUtils = new MarkerUtils(getActivity());
            initializeMap();
        }

        // onPause also clears initialized, so every resume reloads the stops from the activity's
        // current data. fillData still waits for the map before drawing.
        if (!initialized) {
            onDataLoaded(((HomeActivity)getActivity()).getData());
        }
    }

    @Override
    public void onPause(){
        // Clearing both flags makes the next onResume set up the map and the markers again. After
        // the super call, the controller's pending loader callback is cancelled.
        initialized = isMapReady = false;
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
        if (getCursorLoaderController()!= null) {
            getCursorLoaderController().cancelCallback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so OnStopMarkersDrawnEvent is received only
        // between start and stop.
        EventBus.getDefault().unregister(this);
        if (mMapView != null) {
            mMapView.onStop();
        }
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        initialized = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    private void initializeMap() {
        // Initialising the Maps SDK first lets factories such as CameraUpdateFactory be used in
        // the callback below.
        MapsInitializer.initialize(getActivity().getApplicationContext());

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                if (googleMap == null) {
                    return;
                }

                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                if (TourismApplication.config.usesCustomMapStyle()) {
                    try {
                        // setMapStyle returns false when the JSON does not parse, while a missing
                        // resource throws NotFoundException. In both cases the map keeps its
                        // default style.
                        boolean success = googleMap.setMapStyle(
                                MapStyleOptions.loadRawResourceStyle(
                                        getContext(), R.raw.map_style));

                        if (!success) {
                            Log.e(TAG, "Style parsing failed.");
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Can't find style. Error: ", e);
                    }
                }

                // The parameter shadows the field. Storing it here lets scrollMapToStopSelected,
                // fillData and the position button use the map outside this callback.
                HomeMapFragment.this.googleMap = googleMap;

                markerUtils.setGoogleMap(googleMap);

                googleMap.setMyLocationEnabled(PermissionManager.getInstance(getActivity()).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));

                googleMap.setMapType(TourismApplication.config.getMapType());

                if (TourismApplication.config.usesMultipleMapStyles()) {
                    mapTypeButton.setVisibility(View.VISIBLE);
                    mapTypeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MapUtils.toggleMapLayer(googleMap);
                        }
                    });
                } else {
                    mapTypeButton.setVisibility(View.GONE);
                }

                // A tap on empty map area closes the popup.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (markerPopup.isShown())
                            markerPopup.hide();
                    }
                });

                // Any camera move closes the popup, including the animation that
                // scrollMapToStopSelected starts. The popup is therefore shown again only from
                // that animation's onFinish.
                googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        if (markerPopup.isShown())
                            markerPopup.hide();
                    }
                });

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    // The tapped stop is kept in a field that the callback reads when it runs. A
                    // new tap starts a new animateCamera, which cancels the running animation, and
                    // that animation's onCancel hides the popup.
                    private Stop stop;

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        stop = markerUtils.stopForMarker(marker);
                        if (stop != null) {
                            mapScrollCallback = new GoogleMap.CancelableCallback() {
                                @Override public void onFinish() { markerPopup.show(stop); }
                                @Override public void onCancel() { markerPopup.hide(); }
                            };
                            scrollMapToStopSelected(stop, mapScrollCallback);
                        }
                        // Returning true consumes every marker click, so the map's default
                        // centring and info window never run, even for markers that have no stop.
                        return true;
                    }
                });

                // The default centre and zoom from the config are applied only while no stop popup
                // is open.
                if (!isMarkerShown()) {
                    googleMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    TourismApplication.config.getDefaultCoordinates(),
                                    TourismApplication.config.getDefaultZoomLevel()));
                }

                markerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        markerUtils.zoomOnMarkers();
                    }
                });

                markerPositionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        markerUtils.zoomOnMarkersAndPosition();
                    }
                });

                myPositionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Without the fine-location permission, a tap only requests it. With the
                        // permission, the camera animates to the last known location, or, when
                        // none is known yet, the app's API controller is asked to connect.
                        if (!PermissionManager.getInstance(getContext()).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            PermissionManager.getInstance(getContext()).requestPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                        } else {
                            Location location = HomeMapFragment.this.googleMap.getMyLocation();
                            if (location != null) {
                                CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                                HomeMapFragment.this.googleMap.animateCamera(update);
                            } else {
                                TourismApplication app = (TourismApplication) getActivity().getApplication();
                                TourismApplication.apiController.connect(getActivity());
                            }
                        }
                    }
                });

                dialog.setFilterUpdateListener(new FiltersDialogFragment.FilterUpdateListener() {
                    @Override
                    public void onFilterUpdate(final List<String> selectedFilterIds, boolean clearFilters) {
                        // A non-empty selection without clearFilters loads the filter-stop cursor
                        // and keeps the stop id of each row whose filter id is selected. For
                        // example, selecting [f1] with rows (f1,s1), (f2,s2), (f1,s3) gives
                        // [s1,s3]. Any other case, or a failed load, drops the filter. Each path
                        // clears initialized first, because fillData redraws only while it is
                        // false.
                        if (selectedFilterIds!=null && selectedFilterIds.size()!=0 && !clearFilters) {
                            getCursorLoaderController().load(new CursorLoaderController.ICursorLoaderCallback() {
                                @Override
                                public void onDataLoaded(final SparseArrayCompat<Object> data) {
                                    filteredStopIds = new ArrayList<>();
                                    // The filter-stop cursor comes back under FILTERSTOP_LOADER_ID, the
                                    // key requested below. Each row pairs a filter id with a stop id.
                                    Cursor filteredCursor = (Cursor) data.get(CursorLoaderController.FILTERSTOP_LOADER_ID);
                                    while (filteredCursor.moveToNext()) {
                                        FilterStop filterStop = new FilterStop(filteredCursor);
                                        if (selectedFilterIds.contains(filterStop.getFilterId())) {
                                            filteredStopIds.add(filterStop.getStopId());
                                        }
                                    }
                                    initialized = false;
                                    HomeMapFragment.this.fillData();
                                }

                                @Override
                                public void onLoadFailed() {
                                    filteredStopIds = null;
                                    initialized = false;
                                    HomeMapFragment.this.fillData();
                                }
                            }, new int[]{CursorLoaderController.FILTERSTOP_LOADER_ID});
                        } else {
                            initialized = false;
                            filteredStopIds = null;
                            HomeMapFragment.this.fillData();
                        }
                    }
                });

                filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (enableClick) {
                            dialog.show(getFragmentManager(), "FiltersDialogFragment");
                        }
                    }
                });

                // Covers data that arrived before the map was ready: fillData skipped drawing
                // then, so the stops are loaded again now.
                if (!initialized) {
                    onDataLoaded(((HomeActivity) getActivity()).getData());
                }

                isMapReady = true;
            }
        });
    }

    @Override
    protected void fillData(){
        // The Handler is created on first use and bound to the calling thread's looper. Posting
        // lets the caller return before the markers are built.
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Drawing happens at most once for each time initialized is cleared, and only
                // after onMapReady. When the map is not ready, the runnable still hides the
                // loading view and enables the filter button.
                if (isMapReady && !initialized) {
                    initialized = true;
                    try {
                        // Any exception from clearMarkers is ignored, and googleMap.clear() below
                        // removes every marker regardless.
                        markerUtils.clearMarkers();
                    } catch (Exception e) {

                    }
                    googleMap.clear();
                    // Featured restarts the stop loader as the position changes, which closes the
                    // cursor handed over earlier; the activity's data holds the new one.
                    if (cursor != null && cursor.isClosed()) cursor = (Cursor) ((HomeActivity) getActivity()).getData().get(CursorLoaderController.STOPS_LOADER_ID);
                    Log.e(TAG, "initialize stop markers " + (cursor != null ? cursor.getCount() : 0));
                    if (cursor != null && !cursor.isClosed()) {
                        // moveToFirst followed by moveToPrevious puts the cursor before the first
                        // row. The loop's moveToNext then visits every row, whatever position an
                        // earlier draw left the cursor in.
                        cursor.moveToFirst();
                        cursor.moveToPrevious();
                        // Only the stops passing the filter and the favourites state are counted.
                        // The workers wait for this runnable to end, so the count is set in time.
                        List<String> favoriteStopIDs = extras.getStringArrayList("favorites");
                        int stopMarkersToDraw = 0;
                        while (cursor.moveToNext()) {
                            Stop stop = new Stop(cursor);

                            // A null list lets every stop through that check. For example, a
                            // filter of [s1,s3] with favourites [s3,s4] draws only s3, and
                            // stopMarkersToDraw is 1.
                            if ((filteredStopIds == null || filteredStopIds.contains(stop.getUniqueId()))
                                    && (favoriteStopIDs == null || favoriteStopIDs.contains(stop.getUniqueId()))) {
                                markerUtils.createMarkerFromStop(stop);
                                stopMarkersToDraw++;
                            }
                        }
                        markerUtils.setStopMarkersToDraw(stopMarkersToDraw);
                    }
                }
                // This runs even when nothing was drawn, so the loading view always disappears
                // once a fillData runnable has run.
                enableClick = true;
                showMapView();
            }
        });
    }

    private void scrollMapToStopSelected(Stop stop, GoogleMap.CancelableCallback callback){
        CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(stop.getLatitude(), stop.getLongitude()));
        // The animation lasts SCROLL_ANIMATION_DURATION, which is 500 ms. The callback gets
        // onFinish when the animation completes or onCancel when it is interrupted.
        googleMap.animateCamera(update, SCROLL_ANIMATION_DURATION, callback);
    }

    private void showMapView() {
        loadingView.hide();
    }

    @Override
    public void onNewContent() {
        showMapView();
    }

    @Override
    public void onNewNotification() {}

    @Override
    protected void onNotifyDataChanged(){}

    private void setListState(int state){
        // A fresh bundle drops any earlier favourites list. In STATE_ALL, "favorites" is absent,
        // so fillData reads null and draws every stop that passes the filter. The favourite ids
        // are read from the database at the moment of switching.
        extras = new Bundle();
        if(state == STATE_FAVORITES){
            ArrayList<String> favoriteStopIDs = TourismApplication.dbHelper.getFavoriteIDsList();

            extras.putStringArrayList("favorites", favoriteStopIDs);
        }
        // Makes fillData redraw the markers.
        initialized = false;
        fillData();
    }

    public Boolean isMarkerShown() {
        // This is also false while the popup view has not been found yet.
        return markerPopup != null && markerPopup.isShown();
    }

    public void hideMarkerPopup() {
        markerPopup.hide();
    }

    @Override
    public void onDataLoaded(final SparseArrayCompat<Object> data) {
        // Null data shows the error view instead of drawing.
        if (data != null) {
            // The stop cursor arrives under STOPS_LOADER_ID and is read later by fillData from
            // the field.
            cursor = (Cursor) data.get(CursorLoaderController.STOPS_LOADER_ID);
            // Stop markers are created after the map is initialized and the stop's data are fetched.
            fillData();
        } else {
            loadingView.showErrorView();
       }
    }

    @Override
    public void onLoadFailed() {
        Log.d(TAG, "Data loading failed");
        loadingView.showErrorView();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopMarkersDrawnEvent(MarkerUtils.OnStopMarkersDrawnEvent event) {
        // The camera fits all markers only in the all-stops state and only when no popup is open,
        // so a popup's stop stays where the tap's scroll put it.
        if(currentState==STATE_ALL && !isMarkerShown()){
            markerUtils.zoomOnMarkers();
        }
    }
}
