/*
 * Shows the home tab's featured list, a RecyclerView backed by a HomeListAdapter that is fed the
 * nearby-stop, featured-stop, featured-circuit and upcoming-event cursors plus metadata in
 * onDataLoaded. The first load builds the adapter and slides the list in. Later loads hand the new
 * cursors to the same adapter. onSynching hides the list and clears isListShown, so the next load
 * animates it again. While resumed, the fragment is registered with the application-wide location
 * controller, and position callbacks reload only the stops loader, and only after a first load has
 * set initialized. Card and event callbacks delete or download circuit media, share content, or
 * open the calendar and maps.
 */
package com.sydador.tourism.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.skutils.utils.ShareContentUtility;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.adapters.CircuitListCursorAdapter;
import com.sydador.tourism.adapters.EventCursorAdapter;
import com.sydador.tourism.adapters.HomeListAdapter;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.controller.GoogleApiController;
import com.sydador.tourism.managers.data.CircuitStopDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.ClientConfiguration;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.utils.CalculHandler;
import com.sydador.tourism.views.PreCachingLinearLayoutManager;
import com.sydador.tourism.views.SyncButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeaturedFragment extends BaseHomeFragment implements CursorLoaderController.ICursorLoaderCallback, CircuitListCursorAdapter.ICircuitCardHandler, GoogleApiController.Delegate, EventCursorAdapter.CalendarEventListener {

    public final String TAG = FeaturedFragment.class.getSimpleName();

    /**
     * Cursors from the most recent load, read by loader id in onDataLoaded; any of them is null
     * when its entry is absent from the delivered map.
     */
    private Cursor nearbyStops;
    private Cursor featuredStops;
    private Cursor featuredCircuits;
    private Cursor upcomingEvents;

    private MetaData metaData;
    private HomeListAdapter adapter;
    private RecyclerView mHomeListView;

    /**
     * Position recorded at the last location-triggered reload; it stays null until the first
     * onLocationChanged after loading, which always reloads and records it.
     */
    private LatLng lastPosition;

    /**
     * True once the slide-in has run; onSynching resets it so the next onDataLoaded animates the
     * list again.
     */
    private Boolean isListShown = false;

    public static FeaturedFragment newInstance() {
        return new FeaturedFragment();
    }

    public FeaturedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the existing view once the data has been loaded
        if (rootView != null && adapter != null) {
            // With setRetainInstance(true) below, the fragment keeps its fields across activity
            // re-creation, so the inflated view and its adapter are handed back instead of being
            // inflated again.
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.fragment_featured, container, false);

            mHomeListView = (RecyclerView) rootView.findViewById(R.id.homefragment_listview);

            final PreCachingLinearLayoutManager layoutManager = new PreCachingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mHomeListView.setLayoutManager(layoutManager);

            int navBarHeight = DeviceUtils.getNavBarHeight(getContext());
            // Bottom padding equal to the navigation bar height lets the last row scroll clear of
            // the bar.
            mHomeListView.setPadding(0, 0, 0, navBarHeight);
            mHomeListView.setHasFixedSize(true);
            mHomeListView.setNestedScrollingEnabled(true);

            setHasOptionsMenu(true);
            setRetainInstance(true);

            // The base class call comes after rootView is set, and its returned view is ignored in
            // favour of rootView.
            super.onCreateView(inflater, container, savedInstanceState);
            return rootView;
        }
    }

    @Override
    protected void onNotifyDataChanged() {
        // The adapter is null before the first load, so there is nothing to refresh yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregistration in onPause, so positions reach the tab again after the
        // screen comes back (the location permission prompt pauses it too).
        registerLocationListeners();
    }

    /**
     * Registers with the controller held on the application class, so this fragment receives
     * onLocationAvailable and onLocationChanged until onPause unregisters it.
     */
    private void registerLocationListeners() {
        TourismApplication.apiController.registerDelegate(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the fragment gets no location callbacks, so no stops reload is started for
        // a screen that is off view.
        TourismApplication.apiController.unregisterDelegate(this);
    }

    private void showListView() {
        Log.d(TAG, "Showing list view");

        loadingView.hide();

        // The list is placed at the display's bottom edge and animated back to its laid-out top,
        // fading to full alpha after a 250 ms delay over 500 ms; on a 1920 px tall display with
        // the list's top at 200, it moves from y=1920 to y=200.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Read before setY moves the view, so it holds the layout position to return to.
        int y = mHomeListView.getTop();
        Point size = new Point();
        display.getSize(size);
        mHomeListView.setY(size.y);
        mHomeListView.setVisibility(View.VISIBLE);
        mHomeListView.animate().y(y).setStartDelay(250).setDuration(500).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());

        // The slide-in runs once per sync. Later loads only hand the new cursors to the adapter.
        isListShown = true;
    }

    /**
     * Called with every load result. It stores each cursor, publishes the client configuration,
     * then either creates the adapter or swaps data into the existing one, and shows the list only
     * when it is not already shown.
     */
    public void onDataLoaded(SparseArrayCompat<Object> data) {
        Log.d(TAG, "onDataLoaded");

        // This flag also lets location callbacks trigger reloads.
        initialized = true;
        nearbyStops = (Cursor) data.get(CursorLoaderController.NEARBY_STOPS_LOADER_ID);
        featuredStops = (Cursor) data.get(CursorLoaderController.FEATURED_STOPS_LOADER_ID);
        featuredCircuits = (Cursor) data.get(CursorLoaderController.FEATURED_CIRCUIT_LOADER_ID);
        upcomingEvents = (Cursor) data.get(CursorLoaderController.UPCOMING_EVENTS_LOADER_ID);
        metaData = (MetaData) data.get(CursorLoaderController.META_DATA_LOADER_ID);
        ClientConfiguration config = (ClientConfiguration) data.get(CursorLoaderController.CLIENT_CONFIG_LOADER_ID);

        // Initialize client configuration
        TourismApplication.clientConfig = config;

        if (adapter == null) {
            // The fragment passes itself twice, once for the circuit card callbacks and once for
            // the event callbacks it implements.
            adapter = new HomeListAdapter(getActivity(), nearbyStops, featuredCircuits, featuredStops, upcomingEvents, metaData, this, this);
            mHomeListView.setItemViewCacheSize(5);
            mHomeListView.setAdapter(adapter);
        } else {
            adapter.setData(nearbyStops, featuredCircuits, featuredStops, upcomingEvents, metaData);
        }

        if (!isListShown) {
            showListView();
            // Asks the parent to lay out again once the list has become visible.
            mHomeListView.getParent().requestLayout();
        }
    }

    /**
     * Only logs; the list is filled by onDataLoaded.
     */
    protected void fillData() {
        Log.d(TAG, "fillData");
    }

    @Override
    public void onSynching() {
        super.onSynching();
        Log.d(TAG, "Hiding list view");
        // INVISIBLE rather than GONE keeps the list in the layout while the sync runs.
        mHomeListView.setVisibility(View.INVISIBLE);
        isListShown = false;
    }

    @Override
    public void onLoadFailed() {
        Log.d(TAG, "Data loading failed");
    }

    /**
     * Acts as a toggle. If the circuit's media was downloaded before, its stops are loaded in the
     * background and the circuit folder is deleted. Otherwise a download starts, preceded by a
     * one-time warning dialog when that warning has not yet been shown.
     */
    public void onSyncCircuit(Circuit circuit, SyncButton button) {
        Boolean mediaDownloadedOnce = CircuitMediaDownloader.mediaDownloadedOnce(circuit.getUniqueId());
        if (mediaDownloadedOnce) {
            // Delete media
            CircuitStopDataSource dataSourceCircuitStop = new CircuitStopDataSource(TourismApplication.dbHelper.getReadableDatabase());
            String[] where = {circuit.getUniqueId()};
            // Selects the stops whose circuitid equals this circuit's unique id.
            EntityLoader loader = new EntityLoader(getContext(), dataSourceCircuitStop, "circuitid=?", where, null, null, null);
            loader.registerListener(0, new Loader.OnLoadCompleteListener<java.util.List<Entity>>() {
                @Override
                public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> entityList) {
                    if (entityList.size() > 0)
                        Log.d(TAG, "Loaded " + entityList.size() + " circuit stops with data source");
                    // The folder is deleted even when no stops were loaded; the stop list is only
                    // passed along to deleteCircuitFolder.
                    ArrayList<CircuitStop> pois = CircuitStop.getPoiListFromEntityList(entityList);
                    boolean result = CircuitMediaDownloadManager.get(getActivity()).deleteCircuitFolder(circuit, pois);
                    if (result) {
                        Log.d(TAG, "Deleted folders");
                    } else {
                        Log.d(TAG, "Error deleting folders");
                    }
                }
            });
            // Nothing is queried until startLoading; the listener registered above then receives
            // the result.
            loader.startLoading();
        } else {
            // Check whether the first download warning was already shown
            Boolean firstDownloadWarningShowed = getFirstDownloadWarningShowed();
            if (firstDownloadWarningShowed) {
                downloadCircuitConnectionCheck(circuit);
            } else {
                showFirstDownloadAlertDialog(circuit, button);
            }
        }
    }

    @Override
    public void onShareCircuit(Circuit circuit, ImageView imageView) {
        // The card image's drawing cache becomes the bitmap attached to the share.
        imageView.buildDrawingCache();
        Bitmap bitmap = imageView.getDrawingCache();
        String storeUrlPrefix = getResources().getString(R.string.google_play_store_app_url_prefix);
        String packageName = getActivity().getApplicationContext().getPackageName();
        // The shared link is the store URL prefix resource followed by the app's runtime package
        // name.
        String shareUrl = storeUrlPrefix + packageName;
        String preSharedText = getResources().getString(R.string.share_circuit);
        String message = preSharedText + "\n" + shareUrl;
        String chooserTitle = getResources().getString(R.string.share_message_title);
        String circuitTitle = circuit.getLocalizedTitle();
        String appTitle = getResources().getString(R.string.app_name);
        // The subject reads "circuit title - app name".
        String subject = circuitTitle + " - " + appTitle;

        ShareContentUtility.navigateToSharingContent(getActivity(), bitmap, message, chooserTitle, shareUrl, subject);
    }

    @Override
    public void onLocationAvailable(Location location) {
        // Before the first load there is nothing to refresh, and onDataLoaded sets this flag.
        if (!initialized) return;
        CursorLoaderController cursorLoaderController = getCursorLoaderController();
        // Only the stops loader is reloaded; circuits, events and metadata keep their current
        // cursors.
        cursorLoaderController.load(this, new int[]{CursorLoaderController.STOPS_LOADER_ID});
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!initialized) return;
        if (lastPosition != null) {
            // The distance is measured from the controller's latest position, not from the
            // location argument. Because lastPosition moves only when a reload happens, three
            // moves of 5 units each trigger a reload once their total from lastPosition passes 10,
            // not on each step.
            float distance = CalculHandler.distanceBetweenLatLng(TourismApplication.apiController.getLastLatLng(), lastPosition);
            if (distance > 10) {
                Log.e(TAG, "Refreshing featured fragment stops because distance was > 10 : " + distance);
                lastPosition = TourismApplication.apiController.getLastLatLng();
                CursorLoaderController cursorLoaderController = getCursorLoaderController();
                cursorLoaderController.load(this, new int[]{CursorLoaderController.STOPS_LOADER_ID});
            }
        } else {
            // The first position update after loading always reloads and becomes the reference
            // point for later distance checks.
            Log.e(TAG, "Refreshing featured fragment because last position was null");
            lastPosition = TourismApplication.apiController.getLastLatLng();
            CursorLoaderController cursorLoaderController = getCursorLoaderController();
            cursorLoaderController.load(this, new int[]{CursorLoaderController.STOPS_LOADER_ID});
        }
    }

    @Override
    public void onNewNotification() {

    }


    @Override
    public void onShareEvent(Event event, Bitmap bitmap) {
        Log.d(TAG, "Share Event !");
        String storeUrlPrefix = getResources().getString(R.string.google_play_store_app_url_prefix);
        String packageName = getActivity().getApplicationContext().getPackageName();
        String shareUrl = storeUrlPrefix + packageName;
        // Dates use day, full month name and year in the device locale; times use 24-hour hours
        // and minutes joined by a literal h, so 14:30 becomes 14h30.
        String formatDateInterval = "d MMMM yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatDateInterval, Locale.getDefault());
        String formatTimeInterval = "HH'h'mm";
        SimpleDateFormat timeFormat = new SimpleDateFormat(formatTimeInterval, Locale.getDefault());
        String date = dateFormat.format(event.getStartDate()) + " " + getResources().getString(R.string.to) + " " + dateFormat.format(event.getEndDate());
        String time = timeFormat.format(event.getStartDate()) + " - " + timeFormat.format(event.getEndDate());

        String preSharedText = getResources().getString(R.string.share_event);

        // The message lists, one per line: title, date range, time range, share text, store link,
        // then street, city, province and postal code.
        String message = event.getTitle() + "\n" + date + "\n" + time + "\n" + preSharedText + "\n" + shareUrl + "\n" + event.getStreet() + "\n" + event.getCity() + "\n" + event.getProvince() + "\n" + event.getPostalCode();

        String eventTitle = event.getLocalizedTitle();
        String appTitle = getResources().getString(R.string.app_name);
        String subject = eventTitle + " - " + appTitle;
        String chooserTitle = getResources().getString(R.string.share_message_title);
        ShareContentUtility.navigateToSharingContent(getActivity(), bitmap, message, chooserTitle, shareUrl, subject);
    }

    @Override
    public void onAddEventToCalendar(Event event) {
        Log.d(TAG, "Add Event to Calendar!");
        // Both map and calendar actions are handed to ActivityNavigation with this fragment's
        // context.
        ActivityNavigation.addEventToCalendar(getContext(), event);
    }

    @Override
    public void onOpenInMaps(Event event) {
        Log.d(TAG, "Open Event in Maps!");
        ActivityNavigation.navigateToEventInMapsApp(getContext(), event);
    }
}
