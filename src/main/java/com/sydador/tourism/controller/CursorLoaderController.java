/*
 * Runs a set of content-provider queries for an activity, one loader at a time, and hands the
 * gathered results to a single ICursorLoaderCallback. load marks each requested id as unfinished
 * and starts the first one. When a loader finishes, its cursor is either stored in dataMap at once
 * or passed to a posted runnable, whose delegate reply (an on...Loaded method) stores the
 * processed result. After each store, onDataLoaded either notifies the callback with dataMap or
 * starts another unfinished loader, so loaders run in sequence. cursorLoadedMap and dataMap are
 * shared by every callback and delegate method, and load must run before any loader finishes.
 */
package com.sydador.tourism.controller;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.contentProviders.CircuitContentProvider;
import com.sydador.tourism.contentProviders.CircuitPathPointContentProvider;
import com.sydador.tourism.contentProviders.CircuitStopContentProvider;
import com.sydador.tourism.contentProviders.ClientConfigurationContentProvider;
import com.sydador.tourism.contentProviders.EventContentProvider;
import com.sydador.tourism.contentProviders.FilterContentProvider;
import com.sydador.tourism.contentProviders.FilterStopContentProvider;
import com.sydador.tourism.contentProviders.MetaDataContentProvider;
import com.sydador.tourism.contentProviders.NotificationContentProvider;
import com.sydador.tourism.contentProviders.PartnersContentProvider;
import com.sydador.tourism.contentProviders.StopContentProvider;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitPathPoint;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.ClientConfiguration;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.Filter;
import com.sydador.tourism.model.vo.FilterStop;
import com.sydador.tourism.model.vo.Message;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.model.vo.Partner;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.runnable.ClientConfigurationRunnable;
import com.sydador.tourism.runnable.HomeCircuitRunnable;
import com.sydador.tourism.runnable.HomeEventRunnable;
import com.sydador.tourism.runnable.HomeStopRunnable;
import com.sydador.tourism.runnable.MetaDataRunnable;
import com.sydador.tourism.services.RegistrationIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the delegate interfaces of the home runnables, so their processed results come back
 * here and count toward completing the current load.
 */
public class CursorLoaderController implements HomeCircuitRunnable.HomeCircuitRunnableDelegate,
                                                HomeStopRunnable.HomeStopRunnableDelegate,
                                                MetaDataRunnable.MetaDataRunnableDelegate,
                                                HomeEventRunnable.Delegate, ClientConfigurationRunnable.ClientConfigurationRunnableDelegate
{
    /**
     * Maps each loader id to whether it has finished in the current load. It is created in load,
     * so it is null until load is called, and each load call replaces it rather than merging into
     * it.
     */
    private HashMap<Integer, Boolean> cursorLoadedMap;
    /**
     * Holds results keyed by loader id, plus FEATURED_STOPS_LOADER_ID and NEARBY_STOPS_LOADER_ID
     * written by onStopLoaded. Values are Cursors, or MetaData and ClientConfiguration objects.
     * This same instance is passed to the client callback. It is never cleared between load calls,
     * so entries from earlier loads remain.
     */
    private SparseArrayCompat<Object> dataMap = new SparseArrayCompat<>();
    /**
     * initLoader reads this flag to pick the CursorLoaderCallback constructor, which decides
     * whether the stops query is limited to one circuit's stops.
     */
    private boolean loadCircuitStops = false;
    private Circuit circuit;
    public final String TAG = "CursorLoaderController";
    private AppCompatActivity activity;
    /**
     * Leaves loadCircuitStops false and circuit null, so the stops loader returns all published
     * stops.
     */
    public CursorLoaderController(AppCompatActivity activity)
    {
        this.activity = activity;
    }

    /**
     * A null circuit behaves the same as the activity-only constructor.
     */
    public CursorLoaderController(AppCompatActivity activity, Circuit circuit)
    {
        this.activity = activity;
        this.circuit = circuit;
        loadCircuitStops = (circuit != null);
    }

    /**
     * Sets the flag without a circuit. initLoader then builds callbacks whose circuit is null, so
     * the circuit stops query gets no circuit filter.
     */
    public CursorLoaderController(AppCompatActivity activity, boolean loadCircuitStops)
    {
        this.activity = activity;
        this.loadCircuitStops = loadCircuitStops;
    }

    /**
     * Builds the query for each loader id and routes each finished cursor. initLoader makes a new
     * instance on every call, and the instance keeps the client callback so every path can report
     * back with it. Its circuit and loadCircuitStops shadow the controller fields of the same
     * names; onCreateLoader reads these copies, but dataMap and cursorLoadedMap are the
     * controller's.
     */
    private class CursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor>
    {

        public final String TAG = "CursorLoaderCallback";
        private final ICursorLoaderCallback callback;
        private boolean loadCircuitStops = false;
        private Circuit circuit;

        public CursorLoaderCallback(ICursorLoaderCallback callback, Circuit circuit)
        {
            this.callback = callback;
            this.circuit = circuit;
            loadCircuitStops = (circuit != null);
        }

        public CursorLoaderCallback(ICursorLoaderCallback callback, boolean loadCircuitStops)
        {
            this.callback = callback;
            this.loadCircuitStops = loadCircuitStops;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // These stay null unless a case sets them. A null projection, selection, selection
            // args or sort order means all columns, no filter and the provider's default order.
            Uri contentURI   = null;
            String[] projection = null;
            String where = null;

            String[] whereArgs = null;
            String orderBy  = null;

            switch (id) {
                case META_DATA_LOADER_ID:
                    Log.d(TAG, "Loading metadata cursor");
                    projection = MetaData.projection;
                    contentURI = MetaDataContentProvider.getContentURI(activity);
                    break;
                case CLIENT_CONFIG_LOADER_ID:
                    Log.d(TAG, "Loading client config cursor");
                    projection = ClientConfiguration.projection;
                    contentURI = ClientConfigurationContentProvider.getContentURI(activity);
                    break;
                case PARTNERS_LOADER_ID:
                    Log.d(TAG, "Loading partners cursor");
                    projection = Partner.projection;
                    contentURI = PartnersContentProvider.getContentURI(activity);
                    orderBy = "priority ASC, orderingvalue ASC";
                    break;
                case FEATURED_CIRCUIT_LOADER_ID:
                    Log.d(TAG, "Loading featured circuits cursor");
                    where =  "featured=? AND published=?";
                    whereArgs = new String[]{"1", "1"};
                    projection = Circuit.projection;
                    contentURI = CircuitContentProvider.getHomeContentURI(activity);
                    orderBy = "orderingvalue ASC";
                    break;
                case CIRCUIT_LOADER_ID:
                    Log.d(TAG, "Loading circuits cursor");
                    where =  "published=?";
                    whereArgs = new String[]{"1"};
                    projection = Circuit.projection;
                    contentURI = CircuitContentProvider.getContentURI(activity);
                    orderBy = "orderingvalue ASC";
                    break;
                case CIRCUIT_STOPS_LOADER_ID:
                    Log.d(TAG, "Loading circuit stops cursor");
                    projection = CircuitStop.projection;
                    contentURI = CircuitStopContentProvider.getContentURI(activity);
                    orderBy = null;
                    // Without a circuit, no selection is set and every circuit stop row is
                    // returned.
                    if (circuit != null){
                        where =  "circuitid = ?";
                        whereArgs = new String[]{circuit.getUniqueId()};
                    }
                    break;
                case CIRCUIT_PATHS_LOADER_ID:
                    Log.d(TAG, "Loading circuit stop paths cursor");
                    where =  "circuitid=?";
                    whereArgs = new String[]{circuit.getUniqueId()};
                    projection = CircuitPathPoint.projection;
                    contentURI = CircuitPathPointContentProvider.getContentURI(activity);
                    orderBy = "orderingvalue";
                    break;
                case EVENTS_LOADER_ID:
                    Log.d(TAG, "Loading events cursor");
                    where = "published=?";
                    whereArgs = new String[]{"1"};
                    projection = Event.projection;
                    contentURI = EventContentProvider.getContentURI(activity);
                    break;
                case UPCOMING_EVENTS_LOADER_ID:
                    Log.d(TAG, "Loading upcoming events cursor");
                    where = "published=? AND datetime(enddatetime,'utc') > datetime('now')  AND datetime(startdatetime,'utc') > datetime('now')";
                    whereArgs = new String[]{"1"};
                    projection = Event.projection;
                    contentURI = EventContentProvider.getHomeContentURI(activity);
                    break;
                case STOPS_LOADER_ID:
                    Log.d(TAG, "Loading stops cursor");
                    where =  "published=?";
                    projection = Stop.projection;
                    contentURI = StopContentProvider.getContentURI(activity);

                    ArrayList<String> stopIds = new ArrayList<>();
                    if (loadCircuitStops)
                    {
                        Log.d(TAG, "Will load circuit stops");
                        // Reads the circuit stops cursor that a CIRCUIT_STOPS_LOADER_ID load
                        // stored earlier in the shared dataMap. If that loader has not finished
                        // before this one starts, c is null and the fallback branch runs instead.
                        Cursor c = (Cursor) dataMap.get(CIRCUIT_STOPS_LOADER_ID);
                        if(c != null && c.getCount() > 0) {

                            // Walks every row from the first. A CircuitStop is built for each row
                            // only to read its stop id, which becomes one selection argument. The
                            // loop moves the shared cursor's position, and the cursor stays in
                            // dataMap afterwards.
                            c.moveToFirst();
                            CircuitStop circuitStop = new CircuitStop(c);
                            stopIds.add(circuitStop.getStopId());
                            while (c.moveToNext()) {
                                circuitStop = new CircuitStop(c);
                                stopIds.add(circuitStop.getStopId());
                            }
                            whereArgs = stopIds.toArray(new String[stopIds.size()]);
                        }
                        else{
                            Log.d(TAG, "No stops for this circuit !");
                            //add a phony constraint
                            stopIds.add(circuit.getUniqueId());
                            whereArgs = stopIds.toArray(new String[stopIds.size()]);
                        }

                        // one placeholder per stop id
                        where = "";
                        for(int i = 0; i < stopIds.size(); ++i){
                            if (i == 0){
                                where += "id = ?";
                            }
                            else{
                                where += " OR id= ? ";
                            }
                        }
                        // Circuit stops are sorted by title, while the unrestricted stops query
                        // uses the provider's default order.
                        orderBy = "title ASC";
                    }
                    else{
                        whereArgs = new String[]{"1"};
                    }
                    break;
                case FILTER_LOADER_ID:
                    Log.d(TAG, "Loading Filter cursor");
                    where =  "published=?";
                    whereArgs = new String[]{"1"};
                    projection = Filter.projection;
                    contentURI = FilterContentProvider.getFiltersURI(activity);
                    orderBy = "orderingvalue ASC, title ASC";
                    break;
                case FILTERSTOP_LOADER_ID:
                    Log.d(TAG, "Loading FilterStop cursor");

                    projection = FilterStop.projection;
                    contentURI = FilterStopContentProvider.getFiltersURI(activity);
                    break;

                case NOTIFICATIONS_LOADER_ID:
                    Log.d(TAG, "Loading notifications cursor");
                    where = "published=?";
                    whereArgs = new String[]{"1"};
                    projection = Message.projection;
                    contentURI = NotificationContentProvider.getContentURI(activity);

                    break;
            }
            Log.d(TAG, "Loading cursor with id : " + id);
            return new CursorLoader(activity,
                                    contentURI,
                                    projection,
                                    where,
                                    whereArgs,
                                    orderBy);

        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
        {
            // A null cursor is not recorded, so this id stays unmarked. onDataLoaded then picks an
            // unfinished id again, which may be this same loader.
            if(cursor == null){
                onDataLoaded(callback);
                return;
            }
            Log.d(TAG, "Cursor Load Finished on cursor with id : " + cursorLoader.getId() + ". Loaded " + cursor.getCount() + " items");

            // Ids that need more processing get a runnable. The rest are stored and counted here
            // at once.
            Runnable runnableTask = null;
            switch (cursorLoader.getId()) {
                case META_DATA_LOADER_ID:
                    runnableTask = new MetaDataRunnable(cursor, CursorLoaderController.this, callback);
                    break;
                case CLIENT_CONFIG_LOADER_ID:
                    runnableTask = new ClientConfigurationRunnable(cursor, CursorLoaderController.this, callback);
                    break;
                case PARTNERS_LOADER_ID:
                    // The flag must be set before onDataLoaded runs. Otherwise onDataLoaded would
                    // still see this id as unfinished and start it again.
                    cursorLoadedMap.put(PARTNERS_LOADER_ID,true);
                    dataMap.put(PARTNERS_LOADER_ID,cursor);
                    onDataLoaded(callback);
                    break;
                case FILTER_LOADER_ID:
                    Log.d(TAG, "Loaded " + cursor.getCount() + " filters");
                    cursorLoadedMap.put(FILTER_LOADER_ID,true);
                    dataMap.put(FILTER_LOADER_ID,cursor);
                    onDataLoaded(callback);
                    break;
                case FILTERSTOP_LOADER_ID:
                    Log.d(TAG, "Loaded " + cursor.getCount() + " filter stop");
                    cursorLoadedMap.put(FILTERSTOP_LOADER_ID,true);
                    dataMap.put(FILTERSTOP_LOADER_ID,cursor);
                    onDataLoaded(callback);
                    break;
                case FEATURED_CIRCUIT_LOADER_ID:
                    // Left unmarked here. onCircuitLoaded marks it once the runnable's result
                    // comes back.
                    runnableTask = new HomeCircuitRunnable(cursor, CursorLoaderController.this, callback);
                    break;
                case CIRCUIT_LOADER_ID:
                    cursorLoadedMap.put(CIRCUIT_LOADER_ID,true);
                    dataMap.put(CIRCUIT_LOADER_ID, cursor);
                    onDataLoaded(callback);
                    break;
                case CIRCUIT_STOPS_LOADER_ID:
                    Log.d(TAG, "Loaded " + cursor.getCount() + " circuit stops");
                    cursorLoadedMap.put(CIRCUIT_STOPS_LOADER_ID,true);
                    dataMap.put(CIRCUIT_STOPS_LOADER_ID,cursor);
                    onDataLoaded(callback);
                    break;
                case CIRCUIT_PATHS_LOADER_ID:
                    Log.d(TAG, "Loaded " + cursor.getCount() + " circuit paths");
                    cursorLoadedMap.put(CIRCUIT_PATHS_LOADER_ID, true);
                    dataMap.put(CIRCUIT_PATHS_LOADER_ID, cursor);
                    onDataLoaded(callback);
                    break;
                // The raw stops cursor is stored and marked before processing. onStopLoaded later
                // adds the featured and nearby cursors under their own keys. Completion is not
                // checked here; it is checked only when that delegate call arrives.
                case STOPS_LOADER_ID:
                    cursorLoadedMap.put(STOPS_LOADER_ID, true);
                    dataMap.put(STOPS_LOADER_ID, cursor);
                    runnableTask = new HomeStopRunnable(cursor, CursorLoaderController.this, callback);
                    break;
                case EVENTS_LOADER_ID:
                    Log.d(TAG, "Loaded " + cursor.getCount() + " events");
                    cursorLoadedMap.put(EVENTS_LOADER_ID,true);
                    dataMap.put(EVENTS_LOADER_ID,cursor);
                    onDataLoaded(callback);
                    break;
                case UPCOMING_EVENTS_LOADER_ID:
                    runnableTask = new HomeEventRunnable(cursor, CursorLoaderController.this, callback);
                    break;
                case NOTIFICATIONS_LOADER_ID:
                    Log.d(TAG, "Loaded " + cursor.getCount() + " notifications");
                    cursorLoadedMap.put(NOTIFICATIONS_LOADER_ID, true);
                    dataMap.put(NOTIFICATIONS_LOADER_ID, cursor);
                    onDataLoaded(callback);
                    break;
            }

            if(runnableTask != null)
            {
                // The Handler is bound to the looper of the thread delivering onLoadFinished, so
                // the runnable runs later on that thread, after this callback has returned.
                Handler handler = new Handler();
                handler.post(runnableTask);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader)
        {
            Log.d(TAG, "Loader reset");
            // Resetting a CursorLoader stops it and closes the cursor it delivered.
            cursorLoader.reset();
        }
    }



    /**
     * Completion is all-or-nothing: the callback fires only when every id given to load is marked
     * true. Otherwise the first unmarked id in HashMap iteration order, not the order passed to
     * load, is started and the method returns. Each finished loader or delegate reply calls back
     * here, which chains the loads.
     */
    private void onDataLoaded(ICursorLoaderCallback callback)
    {
        Boolean allLoaded = true;
        for (Map.Entry<Integer, Boolean> entry : cursorLoadedMap.entrySet()) {
            if(!entry.getValue()){
                allLoaded = false;
                Log.e(TAG, "all data not loaded yet : " + entry.getKey());
            }
        }

        // When the last id is marked, the whole shared dataMap goes to the callback, including
        // entries left from earlier loads.
        if(allLoaded)
        {
            if (callback != null)
            {
                Log.d(TAG, "all data loaded, callback is " + callback.toString() + " " + callback.getClass().getSimpleName());
                callback.onDataLoaded(dataMap);
            }
            else{
                // With a null callback, results are gathered but nobody is told.
                Log.e(TAG, "all data loaded but callback is null");
            }
        }
        else
        {
            // For example, load(cb, 4, 2) starts loader 4 first. When 4 is marked, this loop finds
            // 2 still false and starts it. Once 2 is marked, the allLoaded branch fires.
            for (Map.Entry<Integer, Boolean> entry : cursorLoadedMap.entrySet()) {
                if(!entry.getValue()){
                    initLoader(entry.getKey(), callback);
                    return;
                }
            }
            Log.d(TAG, "Data Loading Error !");
        }
    }

    /**
     * Marks the featured circuit id, which onLoadFinished left unmarked when it posted
     * HomeCircuitRunnable, stores the cursor passed here, then continues the chain.
     */
    @Override
    public void onCircuitLoaded(Cursor cursor, ICursorLoaderCallback callback)
    {
        Log.d(TAG, "onCircuitLoaded");
        cursorLoadedMap.put(FEATURED_CIRCUIT_LOADER_ID, true);
        dataMap.put(FEATURED_CIRCUIT_LOADER_ID, cursor);
        Log.d(TAG, cursor.getCount() + " featured Circuits Loaded");
        onDataLoaded(callback);
    }

    /**
     * Marks STOPS_LOADER_ID but stores the results under two derived keys. Clients read featured
     * and nearby stops from FEATURED_STOPS_LOADER_ID and NEARBY_STOPS_LOADER_ID, while the raw
     * stops cursor stays under STOPS_LOADER_ID. Both cursors are used for logging, so neither may
     * be null.
     */
    @Override
    public void onStopLoaded(Cursor featuredStops, Cursor nearbyStops, ICursorLoaderCallback callback)
    {
        Log.d(TAG, "onStopLoaded");
        cursorLoadedMap.put(STOPS_LOADER_ID, true);
        dataMap.put(FEATURED_STOPS_LOADER_ID, featuredStops);
        dataMap.put(NEARBY_STOPS_LOADER_ID, nearbyStops);
        Log.d(TAG, featuredStops.getCount() + " featured Stops Loaded");
        Log.d(TAG, nearbyStops.getCount() + " nearby Stops Loaded");
        onDataLoaded(callback);
    }

    /**
     * Completes UPCOMING_EVENTS_LOADER_ID with the cursor passed to this delegate method rather
     * than the one onLoadFinished received.
     */
    @Override
    public void onUpcomingEventsLoaded(Cursor upcomingEvents, ICursorLoaderCallback callback)
    {
        Log.d(TAG, "Loaded " + upcomingEvents.getCount() + " upcoming events");
        cursorLoadedMap.put(UPCOMING_EVENTS_LOADER_ID,true);
        dataMap.put(UPCOMING_EVENTS_LOADER_ID,upcomingEvents);
        onDataLoaded(callback);
    }

    /**
     * Stores a MetaData object rather than a cursor, so clients must cast the META_DATA_LOADER_ID
     * entry accordingly.
     */
    @Override
    public void onMetaDataLoaded(MetaData metaData, ICursorLoaderCallback callback)
    {
        Log.d(TAG, "MetaDataLoaded");
        cursorLoadedMap.put(META_DATA_LOADER_ID,true);
        dataMap.put(META_DATA_LOADER_ID,metaData);
        onDataLoaded(callback);
    }

    /**
     * Publishes the configuration to TourismApplication.clientConfig before geofences are set up
     * and before the client is notified, so both can read it. The registration service starts only
     * after onDataLoaded returns, by which time the next loader may have started or the client may
     * already have been notified.
     */
    @Override
    public void onClientConfigurationLoaded(ClientConfiguration clientConfig, ICursorLoaderCallback callback)
    {
        Log.d(TAG, "ClientConfiguration Loaded");
        cursorLoadedMap.put(CLIENT_CONFIG_LOADER_ID,true);
        dataMap.put(CLIENT_CONFIG_LOADER_ID,clientConfig);
        TourismApplication.clientConfig = clientConfig;

        if(TourismApplication.config.usesGeofenceFeature() && TourismApplication.geofencingManager != null)
        {
            TourismApplication.geofencingManager.initGeofences();
        }

        onDataLoaded(callback);
        Intent intent = new Intent(activity, RegistrationIntentService.class);
        activity.startService(intent);
    }

    /**
     * These ids are both LoaderManager ids and dataMap keys, so they must stay distinct. In the
     * code shown, FEATURED_STOPS_LOADER_ID and NEARBY_STOPS_LOADER_ID serve only as dataMap keys.
     */
    public static final int META_DATA_LOADER_ID          = 1;
    public static final int CLIENT_CONFIG_LOADER_ID      = 0;
    public static final int FEATURED_CIRCUIT_LOADER_ID   = 3;
    public static final int CIRCUIT_LOADER_ID            = 2;
    public static final int CIRCUIT_STOPS_LOADER_ID      = 10;
    public static final int CIRCUIT_PATHS_LOADER_ID      = 12;
    public static final int FEATURED_STOPS_LOADER_ID     = 7;
    public static final int NEARBY_STOPS_LOADER_ID       = 6;
    public static final int STOP_CIRCUIT_STOPS_LOADER_ID = 11;
    public static final int STOPS_LOADER_ID              = 4;
    public static final int EVENTS_LOADER_ID             = 8;
    public static final int UPCOMING_EVENTS_LOADER_ID    = 13;
    public static final int NOTIFICATIONS_LOADER_ID      = 9;
    public static final int PARTNERS_LOADER_ID           = 5;
    public static final int FILTER_LOADER_ID             = 15;
    public static final int FILTERSTOP_LOADER_ID         = 16;
    public static final int OPENING_HOURS_LOADER_ID      = 14;

    /**
     * Needs at least one id: an empty argument list makes loaderIds[0] throw
     * ArrayIndexOutOfBoundsException. Duplicate ids collapse into one map entry. Only the first id
     * starts here; onDataLoaded starts the rest one by one.
     */
    public void load(ICursorLoaderCallback callback, int... loaderIds)
    {
        Log.d(TAG, "initLoader with ids " + loaderIds);
        cursorLoadedMap = new HashMap<>();
        for (int id: loaderIds) {
            cursorLoadedMap.put(id, false);
        }
        initLoader(loaderIds[0], callback);
    }

    /**
     * Same contract as the varargs form. An empty list makes get(0) throw
     * IndexOutOfBoundsException, and a null element fails when unboxed into id.
     */
    public void load(ICursorLoaderCallback callback, ArrayList<Integer> loaderIds)
    {
        Log.e(TAG, "initLoader with ids " + loaderIds);
        cursorLoadedMap = new HashMap<>();
        for (int id: loaderIds) {
            cursorLoadedMap.put(id, false);
        }
        initLoader(loaderIds.get(0), callback);
    }

    /**
     * Makes a fresh CursorLoaderCallback carrying the client callback on every call. An existing
     * loader is restarted rather than reused, so it runs a new query; this matters because the
     * stops selection depends on the current dataMap and circuit.
     */
    protected void initLoader(int id, ICursorLoaderCallback callback)
    {
        Log.d(TAG, "initLoader with id " + id);
        CursorLoaderCallback  cursorCallback;
        if(loadCircuitStops){
            cursorCallback = new CursorLoaderCallback(callback, circuit);
        }
        else{
            cursorCallback = new CursorLoaderCallback(callback, loadCircuitStops);
        }

        if(activity.getSupportLoaderManager().getLoader(id) == null)
        {
            activity.getSupportLoaderManager().initLoader(id, null, cursorCallback);
        }
        else{
            activity.getSupportLoaderManager().restartLoader(id, null, cursorCallback);
        }
    }

    /**
     * onDataLoaded receives the shared dataMap once every requested id is marked loaded; entries
     * are keyed by loader id.
     */
    public interface ICursorLoaderCallback
    {
        void onDataLoaded(SparseArrayCompat<Object> dataMap);
        void onLoadFailed();
    }

    public android.content.Loader getLoader(int id){
        return activity.getLoaderManager().getLoader(id);
    }

    public void cancelCallback(){
        Log.d(TAG, " supposed to cancel callback");
    }
}
