/*
 * Keeps a local SQLite copy of server content tables in step with a mobile-services backend and
 * reports progress through a DataSyncListener. The constructor defines the local tables for the
 * features enabled in the app config, initialises the sync context and registers which sync tables
 * make up the content. syncDataIfNeeded starts SyncDataTask. It either pulls the DataSyncTracker
 * table first and then the content, or pulls only the tracker, whose rows are compared with the
 * stored last-success date to decide on NewContent. Content pulls run one thread per table, and
 * their outcome sets Success or Failed and writes or clears the last-success date. syncingState is
 * shared by main-thread callbacks, AsyncTask bodies and pull worker threads.
 */
package com.sydador.tourism.net.dataSync;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.config.ServerConfig;
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.data.model.LastDataSyncItem;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitPathPoint;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.ClientConfiguration;
import com.sydador.tourism.model.vo.DataSyncTracker;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.EventAudio;
import com.sydador.tourism.model.vo.EventImage;
import com.sydador.tourism.model.vo.EventVideo;
import com.sydador.tourism.model.vo.Filter;
import com.sydador.tourism.model.vo.FilterStop;
import com.sydador.tourism.model.vo.Message;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.model.vo.OpeningHours;
import com.sydador.tourism.model.vo.Partner;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class DataSyncher {

    /**
     * Supplies the mobile service client with OkHttp clients whose connect, read and write
     * timeouts are each 10 minutes. The constructor installs it only on Android API levels up to
     * KitKat.
     */
    public class MyOkHttpClientFactory implements OkHttpClientFactory {
        @Override
        public OkHttpClient createOkHttpClient() {
            TimeUnit unit = TimeUnit.MINUTES;
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(10, unit);
            client.setReadTimeout(10, unit);
            client.setWriteTimeout(10, unit);
            return client;
        }
    }

    /**
     * Integer codes kept in syncingState. Passing any of them except Initial through
     * setSyncingState notifies the listener.
     */
    public static class State {
        public static final int Initial = 0;// Initial state after starting the app
        public static final int Success = 1;// Data has been successfully synced with the server and is stored in the local db
        public static final int Failed = 2; // Sync has failed
        public static final int Syncing = 3; // Sync is in progress
        public static final int NewContent = 4; // New content available
    }
    private final static String TAG = "DataSyncher";
    private TourismApplication application;
    private MobileServiceClient mClient;
    // Tracks if there are any updates in the content
    private MobileServiceSyncTable<DataSyncTracker> updateTrackerTable;
    // Holds the tables used for pulling content data
    private HashMap<MobileServiceSyncTable, Class> contentTables;

    /**
     * Receives every state notification. It is assigned before the constructor's try block, so a
     * setup failure can still report Failed through it.
     */
    private DataSyncListener dataSyncListener;

    /**
     * Written from onPostExecute on the main thread and from TablePullRunnable worker threads. It
     * is read inside SyncDataTask.doInBackground on a background thread.
     */
    private int syncingState = State.Initial;


    /**
     * Static, so it is shared by all instances. Within this class it is only ever set to true,
     * through setNewMessages.
     */
    public static boolean newMessages = false;
    /**
     * Any exception during setup is caught and turns the state into Failed. Fields assigned later
     * in the try block, such as mClient or contentTables, then stay null.
     */
    public DataSyncher(TourismApplication application, DataSyncListener dataSyncListener ) {

        this.application = application;
        this.dataSyncListener = dataSyncListener;
        try {
            // TourismApplication.config must already be loaded, because every step below reads its
            // server settings and feature flags.
            ServerConfig serverConfig = TourismApplication.config.getServerConfig();
            Log.d(TAG,"Server API URL '" + serverConfig.getApiURL()+"'");
            mClient = new MobileServiceClient(
                    serverConfig.getApiURL(),
                    this.application.getApplicationContext());
			// Use longer timeouts on older devices
            if (Build.VERSION.SDK_INT  <= Build.VERSION_CODES.KITKAT) {
                mClient.setAndroidHttpClientFactory(new MyOkHttpClientFactory());
            }

            // Create a local store to house the data definition
            // (if necessary) and to store any local information.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), DBHelper.getDbName(), null, 8);
            // Define the table used for storing the update tracker info
            localStore.defineTable("DataSyncTracker", DataSyncTracker.getColumns());
            // The tracker and ClientConfiguration tables are defined whatever the feature flags
            // say.
            localStore.defineTable("ClientConfiguration", ClientConfiguration.getColumns());

            // Define table used for storing content data
            localStore.defineTable("metadata", MetaData.getColumns());
            localStore.defineTable("partner", Partner.getColumns());

            // Feature flags from the app config decide which entity tables exist locally. The stop
            // and calendar flags are each checked twice so that media tables are defined before
            // their parent tables.
            if (TourismApplication.config.usesStopFeature()) {
                localStore.defineTable("stopscratch", StopScratch.getColumns());
                localStore.defineTable("stopaudio", StopAudio.getColumns());
                localStore.defineTable("stopvideo", StopVideo.getColumns());
                localStore.defineTable("stopimage", StopImage.getColumns());
            }
            if (TourismApplication.config.usesCalendarFeature()) {
                localStore.defineTable("eventaudio", EventAudio.getColumns());
                localStore.defineTable("eventvideo", EventVideo.getColumns());
                localStore.defineTable("eventimage", EventImage.getColumns());
            }
            if (TourismApplication.config.usesStopFeature()) {
                localStore.defineTable("stop", Stop.getColumns());
                localStore.defineTable("openingHours", OpeningHours.getColumns());
            }
            if (TourismApplication.config.usesCalendarFeature()) {
                localStore.defineTable("event", Event.getColumns());
            }
            if (TourismApplication.config.usesNotificationFeature()) {
                localStore.defineTable("message", Message.getColumns());
            }
            if (TourismApplication.config.usesCircuitFeature()) {
                localStore.defineTable("circuit", Circuit.getColumns());
                localStore.defineTable("CircuitStop", CircuitStop.getColumns());
                if (TourismApplication.config.usesCircuitPathFeature()) {
                    localStore.defineTable("CircuitPathPoint", CircuitPathPoint.getColumns());
                }

            }
            localStore.defineTable("filter",Filter.getColumns());
            localStore.defineTable("FilterStop",FilterStop.getColumns());
            // Create an MobileServiceSyncContext and initialize it using the
            // MobileServiceLocalStore.
            ConflictResolvingSyncHandler handler = new ConflictResolvingSyncHandler();
            // initialize returns a future, and get() blocks the constructing thread until the
            // local store and the conflict handler are in place. A failure here surfaces as an
            // exception and sends the constructor into its catch block.
            mClient.getSyncContext().initialize(localStore, handler).get();
            localStore.close();
            updateTrackerTable = mClient.getSyncTable(DataSyncTracker.class);
            // The map is a HashMap keyed by sync table, so its iteration order is unspecified. The
            // parallel pull does not depend on order, but the sequential one visits entries in
            // that same unspecified order.
            contentTables = new HashMap<MobileServiceSyncTable,Class>();
			// Add content tables to be pulled below
            contentTables.put(mClient.getSyncTable(MetaData.class), MetaData.class);
            contentTables.put(mClient.getSyncTable(Partner.class), Partner.class);
            contentTables.put(mClient.getSyncTable(ClientConfiguration.class), ClientConfiguration.class);
            if (TourismApplication.config.usesStopFeature()) {
                contentTables.put(mClient.getSyncTable(StopScratch.class), StopScratch.class);
                contentTables.put(mClient.getSyncTable(StopAudio.class), StopAudio.class);
                contentTables.put(mClient.getSyncTable(StopVideo.class), StopVideo.class);
                contentTables.put(mClient.getSyncTable(StopImage.class), StopImage.class);
                contentTables.put(mClient.getSyncTable(Stop.class), Stop.class);
                contentTables.put(mClient.getSyncTable(OpeningHours.class), OpeningHours.class);
            }
            if (TourismApplication.config.usesCircuitFeature()) {
                contentTables.put(mClient.getSyncTable(Circuit.class), Circuit.class);
                contentTables.put(mClient.getSyncTable(CircuitStop.class), CircuitStop.class);
            }
            if (TourismApplication.config.usesCircuitPathFeature()) {
                contentTables.put(mClient.getSyncTable(CircuitPathPoint.class), CircuitPathPoint.class);
            }
            if (TourismApplication.config.usesCalendarFeature()) {
                contentTables.put(mClient.getSyncTable(EventAudio.class), EventAudio.class);
                contentTables.put(mClient.getSyncTable(EventVideo.class), EventVideo.class);
                contentTables.put(mClient.getSyncTable(EventImage.class), EventImage.class);
                contentTables.put(mClient.getSyncTable(Event.class), Event.class);
            }
            if (TourismApplication.config.usesNotificationFeature()) {
                contentTables.put(mClient.getSyncTable(Message.class), Message.class);

            }
            // Filter tables are registered for every configuration, like metadata, partner and
            // ClientConfiguration.
            contentTables.put(mClient.getSyncTable(Filter.class), Filter.class);
            contentTables.put(mClient.getSyncTable(FilterStop.class), FilterStop.class);

        } catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error instiating DataSyncher ! " +e.getMessage() );
            setSyncingState(State.Failed);
        }

    }

    public int getSyncingState() {
        return syncingState;
    }

    /**
     * When online, it always runs SyncDataTask. When offline with no recorded success, it still
     * runs SyncDataTask. When offline with a recorded success, it reports Success so the stored
     * data is used, and the listener is notified twice: once by setSyncingState and once by the
     * explicit call.
     */
    public void syncDataIfNeeded() {
        Log.d(TAG, "Sync data if need needed called");
        if ( NetworkUtils.isConnected(application)) {
            new SyncDataTask().execute();
        } else {
            Date lastSuccessfulDate  = getLastSuccessfulDate();
            if ( lastSuccessfulDate == null ) {
                Log.e(TAG, "No connection and data was never synced!");
                new SyncDataTask().execute();
            } else {
                Log.e(TAG, "No connection ! Will try to get whats saved on the device");
                setSyncingState(State.Success);
                dataSyncListener.handleDataSynchingState();
            }
        }
    }

    /**
     * Runs the message-only pull on an AsyncTask. It is also triggered from
     * processDataSyncTrackerResult when messages are newer than the last success.
     */
    public void forceSyncNotifications(){
        ForceSyncNotificationsTask task = new ForceSyncNotificationsTask();
        task.execute();
    }

    /**
     * Retries only after a failed sync and only once the network is back. Other states are left
     * for the next syncDataIfNeeded call.
     */
    public void onNetworkStatusChange() {
        if ( NetworkUtils.isConnected(application)) {
            if ( syncingState == DataSyncher.State.Failed) {
                syncDataIfNeeded();
            }
        }
    }

    /**
     * Updates the shared flag and then asks the listener to refresh its badge, so the flag is
     * already set when the listener reads it.
     */
    private void setNewMessages(boolean value) {
        newMessages = value;
        this.dataSyncListener.handleNotificatioBadge();
    }
    /**
     * Stores the state first, then notifies the listener for every known code except Initial. An
     * unrecognised code is stored but produces no notification.
     */
    private void setSyncingState(int state) {
        this.syncingState = state;

        switch (state) {
            case State.Initial: break;
            case State.Success: {
                this.dataSyncListener.handleDataSynchingState();
                break;
            }

            case State.Failed: {
                this.dataSyncListener.handleDataSynchingState();
                break;
            }

            case State.Syncing: {
                this.dataSyncListener.handleDataSynchingState();
                break;
            }
            case State.NewContent: {
                this.dataSyncListener.handleDataSynchingState();
                break;
            }
        }

    }


    /**
     * Skips the pull when a sync is already Syncing or the device is offline. In SyncDataTask's
     * full-sync branch, syncUpdateTrackerTable(true) has already set Syncing, so the following
     * call here returns at once, and the content pull is then started by readDataSyncTracker
     * through the Boolean overload, which has no such guard.
     */
    private void syncContentData() {
        if (syncingState != State.Syncing && NetworkUtils.isConnected(application)) {
            syncContentData(true);
        }
    }

    /**
     * The last-success date is cleared before anything is pulled, so a sync that fails or never
     * finishes leaves no date. The next SyncDataTask then takes the full-sync branch.
     */
    private void syncContentData(Boolean showSyncing) {
        setLastSuccessfulDate(null);
        if (showSyncing) setSyncingState(State.Syncing);

        // The body blocks in parallelPullFromTables until every table thread has ended. Its
        // outcome is then judged on the main thread in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            private String errorMessage = null;
            private Date start;
            @Override
            protected Void doInBackground(Void... voids) {
                start = new Date();
                try {
                    // Pull data from all tables
                    parallelPullFromTables(contentTables);
                } catch (Exception exception) {
                    errorMessage = "Error pulling data from the content tables";
                    exception.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A table that failed inside TablePullRunnable has set the state to Failed.
                if (errorMessage != null || syncingState == State.Failed) {
                    Log.e(TAG, "Sync failed. Error : " + errorMessage);
                    // Sync Failed

                   syncingState = DataSyncher.State.Failed;
                    setSyncingState(syncingState);
                   setLastSuccessfulDate(null);

                } else {
                    // Elapsed time is integer milliseconds divided by 1000, so 12,800 ms is logged
                    // as 12 seconds.
                    Log.d(TAG, "All content synched and pulled from content tables in " + (new Date().getTime() - start.getTime())/1000+" seconds");
                    // Everything completed, lets saved values

                    setSyncingState(State.Success);
                    // The stored date is the local completion time. processDataSyncTrackerResult
                    // compares it later with the server's per-table update times.
                    Date now = Calendar.getInstance().getTime();
                    setLastSuccessfulDate(now);
                    // setSyncingState(Success) has already notified the listener, so it is
                    // notified a second time here.
                    dataSyncListener.handleDataSynchingState();

                }
            }
        }.execute();
    }

    /**
     * Starts one thread per entry, then joins each one in turn, so the caller blocks until all
     * pulls end. An interrupted join moves on to the next thread without waiting further. Pull
     * errors are not thrown back; they show up only through syncingState.
     */
    private void parallelPullFromTables(HashMap<MobileServiceSyncTable, Class> tables) {
        ArrayList<Thread> threads = new ArrayList<Thread>();
        for(Map.Entry<MobileServiceSyncTable, Class> pair : tables.entrySet()) {
            Thread thread = new Thread( new TablePullRunnable(pair));
            threads.add(thread);
            thread.start();
        }
        for(Thread t : threads) {
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Pulls a single table on a worker thread. Any state change it makes, and the listener
     * callback that follows, therefore run on that worker thread.
     */
    private class TablePullRunnable implements Runnable {
        private Map.Entry pair ;
        public TablePullRunnable(Map.Entry pair) {
            this.pair = pair;
        }

        @Override
        public void run() {
            MobileServiceSyncTable table = (MobileServiceSyncTable)pair.getKey();
            Class tableClass = (Class)pair.getValue();
            Log.d(TAG, "Requesting pull for Content Table " + tableClass.getSimpleName().toString());
            ServerConfig serverConfig = TourismApplication.config.getServerConfig();

            try {

                Query query;

                // OpeningHours is pulled without a clientId filter; every other content table is
                // limited to the configured client.
                if( tableClass == OpeningHours.class ) {
                    query = mClient.getTable(tableClass).where();
                } else {
                    query = mClient.getTable(tableClass).where().field("clientId").eq(serverConfig.getClientId());
                }

                // purge deletes the local rows that match the same query, so after the pull the
                // local CircuitStop table holds only what the server returned for this client.
                if( tableClass == CircuitStop.class ) {
                    // empty all locally stored circuit stops
                    table.purge(query).get();
                }

                // Pull up to 500 rows, starting from the first one
                table.pull(query.top(500).skip(0)).get();



            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "Error : " + exception.getMessage());
                // A failure whose cause's cause is an ArrayIndexOutOfBoundsException is logged but
                // does not mark the sync as Failed. Any other failure sets Failed, and
                // onPostExecute then treats the whole sync as failed.
                if (!(exception.getCause().getCause() instanceof ArrayIndexOutOfBoundsException)) {
                    setSyncingState(State.Failed);
                }
            }
        }
    }

    /**
     * Perform a sequential pull on a request basis for each content table
     */

    private void sequentialPullFromTables(HashMap<MobileServiceSyncTable, Class> tables) throws ExecutionException, InterruptedException {

        Log.d(TAG, "Will pull content " + tables.entrySet().size() + "tables ");
        pullTable(tables.entrySet().iterator());
    }

    /**
     * Each call takes one entry and recurses for the next, so the recursion depth equals the
     * number of tables. A failed pull is logged and the recursion still goes on, so one table's
     * failure does not stop the tables after it.
     */
    private void pullTable(Iterator<Map.Entry<MobileServiceSyncTable, Class>> it) throws ExecutionException, InterruptedException {
        if (it.hasNext()) {
            Map.Entry<MobileServiceSyncTable, Class> pair = it.next();

                MobileServiceSyncTable table = pair.getKey();
                Class tableClass = pair.getValue();
                Log.d(TAG, "Requesting pull for Content Table " + tableClass.getSimpleName().toString());
                ServerConfig serverConfig = TourismApplication.config.getServerConfig();

            try {

                // Unlike TablePullRunnable, this query applies no top/skip limit and makes no
                // exception for OpeningHours.
                table.pull(mClient.getTable(tableClass).where().field("clientId").eq(serverConfig.getClientId())).get();
                    pullTable(it);

            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "Error : " + exception.getMessage());
                if (!(exception.getCause().getCause() instanceof ArrayIndexOutOfBoundsException)) {
                    setSyncingState(State.Failed);
                }
                pullTable(it);
            }
        }

    }


    /**
     * Synchronize the DataSyncTracker with server and store in local db
     */


    public void syncUpdateTrackerTable(final Boolean syncContentDataAfterSync) {

        // Setting Syncing here happens synchronously on the caller's thread, before the pull task
        // starts. That is what makes the later syncContentData() guard in SyncDataTask see
        // Syncing.
        if ( syncContentDataAfterSync  ) setSyncingState(State.Syncing);

        ServerConfig serverConfig = TourismApplication.config.getServerConfig();
        // The query is built on the calling thread; in SyncDataTask's calls that is the
        // AsyncTask's background thread.
        final Query updateTrackerQuery = mClient.getTable(DataSyncTracker.class).where().field("clientId").eq(serverConfig.getClientId());

        new AsyncTask<Void, Void, Void>() {
            private Exception pullException;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Log.d(TAG, "Requesting sync for table named : "+updateTrackerQuery.getTableName());
                    updateTrackerTable.pull(updateTrackerQuery).get();
                } catch (Exception exception) {
                    pullException = exception;

                    exception.printStackTrace();
                    Log.e(TAG, "Error : " + exception.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                Log.d(TAG, "Did sync update tracker table");
                // In full-sync mode a failed tracker pull ends the sync as Failed. In tracker-only
                // mode it falls back to reading whatever tracker rows are already stored locally.
                if ( pullException != null ) {
                    pullException.printStackTrace();
                    Log.e(TAG, "Error : " + pullException.getMessage());

                    if ( syncContentDataAfterSync ) {
                        setSyncingState(DataSyncher.State.Failed);
                    } else {
                        readDataSyncTracker(syncContentDataAfterSync);
                    }
                } else {

                    readDataSyncTracker(syncContentDataAfterSync);
                }
            }
        }.execute();

    }


    private void setLastSuccessfulDate( Date date ) {

        if ( date != null ) {
            LastDataSyncItem item = new LastDataSyncItem(date) ;
            TourismApplication.dbHelper.upsertLastDataSyncItem(item);
        } else {
            TourismApplication.dbHelper.deleteLastDataSyncItem();
        }

    }

    public Date getLastSuccessfulDate( ) {

        LastDataSyncItem item = TourismApplication.dbHelper.getLastDataSyncItem();
        if ( item != null ) {
            return item.getDataLastSavedDate();
        } else {
            return null;
        }
    }


    /**
     * Read result from locally stored DataTracker
     */

    private void readDataSyncTracker(final Boolean syncContentDataAfterSync) {

        ServerConfig serverConfig = TourismApplication.config.getServerConfig();
        // This query uses the same clientId filter as the pull in syncUpdateTrackerTable, so only
        // this client's tracker rows are read.
        final Query updateTrackerQuery = mClient.getTable(DataSyncTracker.class).where().field("clientId").eq(serverConfig.getClientId());

        new AsyncTask<Void, Void, Void>() {
            private Exception readException;
            private MobileServiceList<DataSyncTracker> results;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // read queries the local store that the preceding pull filled, rather than the
                    // server.
                    results = updateTrackerTable.read(updateTrackerQuery).get();
                } catch (Exception exception) {
                    readException = exception;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Success needs both no exception and a non-null list. An empty list still counts
                // as success and simply leads to no state change.
                Boolean success = readException == null && results != null;
                if (success) {
                    // Compare fetched results from DateSyncTracker table with last kept client side date
                    processDataSyncTrackerResult(results);
                    // Pull content data
                    if (syncContentDataAfterSync) {

                        // The Boolean overload is used on purpose, because the guarded overload
                        // would refuse to run while the state is Syncing.
                        syncContentData(syncContentDataAfterSync);
                    } else {
                        // In tracker-only mode the listener is told to refresh even when no newer
                        // content was found and the state is unchanged.
                        dataSyncListener.handleDataSynchingState();
                    }
                } else {
                    // A failed read in tracker-only mode changes no state and sends no
                    // notification.
                    if ( syncContentDataAfterSync ) {
                        setSyncingState(DataSyncher.State.Failed);
                    }
                }
            }
        }.execute();
    }

    /**
     * Process DataSyncTracker update tracking results and check if an update is required
     */

    private void processDataSyncTrackerResult(MobileServiceList<DataSyncTracker> results) {
        // With no recorded success date nothing is compared and the state stays as it was. For
        // example, a last success at 10:00 and partnersUpdatedAt at 10:05 give compareTo > 0, so
        // the state becomes NewContent. The return then skips the remaining checks and any
        // remaining rows.
        Date lastSavedDate = getLastSuccessfulDate();
        if (lastSavedDate != null) {
            for(DataSyncTracker item : results) {
                // The message check comes before the content checks, so new messages still raise
                // the badge and start a message pull even when a content check later returns
                // early.
                if ( TourismApplication.config.usesNotificationFeature() ) {
                    if (item.getMessagesUpdatedAt().compareTo(lastSavedDate) > 0) {
                        setNewMessages(true);
                        // Pulled as a push does, so the list holds the messages the badge announces.
                        forceSyncNotifications();

                    }
                }
                if ( item.getPartnersUpdatedAt().compareTo(lastSavedDate) > 0 ||
                        item.getMetaDataUpdatedAt().compareTo(lastSavedDate) > 0) {
                    setSyncingState(State.NewContent);
                    return;
                }
                if ( TourismApplication.config.usesStopFeature() ) {
                    if ( item.getStopVideosUpdatedAt().compareTo(lastSavedDate) > 0 ||
                            item.getStopScratchesUpdatedAt().compareTo(lastSavedDate) > 0 ||
                            item.getStopImagesUpdatedAt().compareTo(lastSavedDate) > 0 ||
                            item.getStopAudiosUpdatedAt().compareTo(lastSavedDate) > 0 ||
                            item.getOpeningHoursUpdatedAt().compareTo(lastSavedDate) > 0 ||
                            item.getStopsUpdatedAt().compareTo(lastSavedDate) > 0) {
                        setSyncingState(State.NewContent);
                        return;
                    }
                }
                if ( TourismApplication.config.usesCalendarFeature() ) {
                    if (item.getEventVideosUpdatedAt().compareTo(lastSavedDate) > 0 ||
                            item.getEventImagesUpdatedAt().compareTo(lastSavedDate) > 0 ||
                            item.getEventAudiosUpdatedAt().compareTo(lastSavedDate) > 0 ||
                            item.getEventsUpdatedAt().compareTo(lastSavedDate) > 0) {
                        setSyncingState(State.NewContent);
                        return;
                    }
                }
                if ( TourismApplication.config.usesCircuitFeature() ) {
                    if (item.getCircuitStopsUpdatedAt().compareTo(lastSavedDate) > 0 ||
                            item.getCircuitPathPointsUpdatedAt().compareTo(lastSavedDate) > 0 ||
                            item.getCircuitLastUpdatedAt().compareTo(lastSavedDate) > 0 ) {
                        setSyncingState(State.NewContent);
                        return;
                    }
                }
                // Path points are also checked under the circuit flag above. This separate check
                // covers configurations that enable the path feature without the circuit feature.
                if ( TourismApplication.config.usesCircuitPathFeature() ) {
                    if (item.getCircuitPathPointsUpdatedAt().compareTo(lastSavedDate) > 0  ) {
                        setSyncingState(State.NewContent);
                        return;
                    }
                }

            }
        }
    }


    /**
     * Pulls only the Message table, one table at a time. Per-table errors are caught inside
     * pullTable, which sets the Failed state; errorMessage is set only if building the request
     * throws. A success keeps the last successful sync date of the last full content sync; a
     * failure clears it, so the next sync is a full one. A success leaves a pending new-content
     * offer or a running content sync in its state, so the full sync still comes.
     */
    private class ForceSyncNotificationsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set only when building the table map or starting the sequential pull throws. Failures of
         * the pull itself are reported through syncingState by pullTable.
         */
        private String errorMessage = null;

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG, "Force Syncing");
            try {
                // Pull only the message table
                HashMap<MobileServiceSyncTable, Class> tables = new HashMap<MobileServiceSyncTable, Class>();
                tables.put(mClient.getSyncTable(Message.class), Message.class);
                // The single table is pulled on this task's own thread through the recursive
                // sequential path, not through worker threads.
                sequentialPullFromTables(tables);
            } catch (Exception exception) {
                errorMessage = "Error pulling data from the content tables";
                exception.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A Failed state left by any earlier sync also lands here, so a message pull that
            // started after a failed sync reports Failed again and clears the date.
            if (errorMessage != null || syncingState == State.Failed) {
                Log.e(TAG, "Sync failed. Error : " + errorMessage);
                setSyncingState(State.Failed);
                setLastSuccessfulDate(null);
            } else if (syncingState != State.NewContent && syncingState != State.Syncing) {
                Log.d(TAG, "Notifications pulled");
                setSyncingState(State.Success);
                dataSyncListener.handleDataSynchingState();
            }
        }
    }


    /**
     * Decides which sync path to take from the stored date and syncingState. The methods it calls
     * start further AsyncTasks, so doInBackground returns before any pull finishes.
     */
    private class SyncDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            Date lastSavedDate = getLastSuccessfulDate();
            // Last data sync is never or it failed, so lets perform a full sync
            if (lastSavedDate == null || syncingState == State.Failed) {
                syncUpdateTrackerTable(true);
                syncContentData();
                Log.d(TAG, "Syncing content");
            } else {
                switch ( syncingState ) {
                    case State.NewContent: {
                        syncContentData();
                        Log.d(TAG, "Syncing content");
                        break;
                    }
                    case State.Syncing: {
                        Log.i(TAG, "Tracker already synching");
                        break;
                    }
                    case State.Initial:
                    case State.Success:
                    default: {
                        Log.d(TAG, "Syncing update tracker");
                        // From Initial the tracker is pulled and the content follows. From Success
                        // only the tracker is pulled; it may set NewContent, and the next
                        // syncDataIfNeeded then takes the NewContent branch and pulls the content.
                        syncUpdateTrackerTable(syncingState == State.Initial);
                        break;
                    }
                }
            }


            return null;
        }
    }



    /**
     * Returns the field itself, so callers share the same client and sync context.
     */
    public MobileServiceClient getClient() {
        return mClient;
    }

    /**
     * Returns the map that the parallel pull iterates over, without a copy. Changes made by a
     * caller affect later content syncs.
     */
    public HashMap<MobileServiceSyncTable, Class> getContentTables() {
        return contentTables;
    }

}
