/*
 * Downloads a circuit's own media files into the app's external files under circuits/<circuitId>
 * and runs them alongside the per-stop media downloads handled by StopMediaDownloadManager.
 * startDownloadingMedia loads the circuit's CircuitStop rows, then each referenced Stop through a
 * shared StopLoader. Once every stop is loaded, processResults hands each stop to the stop
 * manager, queues missing circuit files with the system DownloadManager, and collects stale files
 * for deletion. Two flags, one for circuit files and one for stop files, must both be true before
 * notifyDownloadSuccess records a sync date and informs delegates; until then it reports progress.
 * Static helpers map remote URLs to local paths so callers can prefer a downloaded copy.
 */
package com.sydador.tourism.mediaDownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.Toast;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.data.model.CircuitMediaSyncTracker;
import com.sydador.tourism.managers.data.CircuitStopDataSource;
import com.sydador.tourism.managers.data.StopDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CircuitMediaDownloader extends BaseMediaDownloader implements StopMediaDownloadManager.Delegate {
    private static final String TAG = "CircuitMediaDwldr";
    /**
     * Loader ids passed to registerListener; StopLoader accepts a result only when the loader's id
     * equals STOPS_LOADER_ID.
     */
    public final int CIRCUIT_STOPS_LOADER_ID = 20;
    public final int STOPS_LOADER_ID = 21;
    private Circuit mCircuit;
    /**
     * Completion flags for the two halves of a sync. Both are reset in startDownloadingMedia, and
     * success is reported only once both are true.
     */
    private Boolean circuitMediaDownloaded=false, stopMediaDownloaded = false;
    private ArrayList<Delegate> delegates = new ArrayList<>();
    /**
     * Counts notifyDownloadSuccess calls that arrive before both halves are done; it only feeds
     * the progress log.
     */
    private int stopMediaLoadCount = 0;
    /**
     * Filled by StopLoader as stop queries finish, then read by processResults.
     */
    private ArrayList<Stop> stops;

    /**
     * Registered in downloadFiles for ACTION_DOWNLOAD_COMPLETE and unregistered after the last
     * success or the first failure. Completions whose id is not in downloadReferences are ignored.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadReferences.contains(downloadId)) {
                //request the download status
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = mDownloadManager.query(query);

                //check the download status
                if (cursor.moveToFirst()) {
                    // Reads the status column of the single matching row through the base class
                    // helper.
                    int mediaDownloadingState = getDownloadManagerStatus(cursor);

                    switch (mediaDownloadingState) {
                        // One failed file fails the whole circuit: DownloadManager.remove cancels
                        // every queued reference and deletes files already fetched, then the
                        // receiver stops listening.
                        case DownloadManager.STATUS_FAILED:
                            //remove all files that were downloaded
                            for (Long downloadReference : downloadReferences) {
                                mDownloadManager.remove(downloadReference);
                            }
                            setDownloadingState(DownloadingState.Failed);
                            mContext.unregisterReceiver(this);
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // Example: with two queued files, the first success gives 1/2 and
                            // reports progress, and the second gives 2/2, which completes the
                            // circuit half.
                            mNumberOfDownloadedFiles++;
                            Log.d(TAG, "Number Downloaded Circuit Medias " + mNumberOfDownloadedFiles + "/" + downloadReferences.size());

                            if (mNumberOfDownloadedFiles == downloadReferences.size()) {
                                mContext.unregisterReceiver(this);
                                circuitMediaDownloaded = true;
                                notifyDownloadSuccess();

                            } else {
                                notifyOnDownloadProgressUpdate();
                            }
                            break;
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }

        }
    };


    public CircuitMediaDownloader(Context pContext, Circuit pCircuit) {
        super(pContext, pCircuit);
        mCircuit = pCircuit;
    }

    /**
     * True when a sync tracker row exists for the id; within this class such a row is written only
     * after a full success.
     */
    public static boolean mediaDownloadedOnce(String pCircuitID) {
        return TourismApplication.dbHelper.getMediaSyncTrackerForCircuitId(pCircuitID) != null;
    }

    /*
    * check if circuit media's updated_at date is greater than when it was last downloaded
    * */

    public static boolean needsUpdateMediaForCircuit(Circuit pCircuit) {
        CircuitMediaSyncTracker syncTracker = TourismApplication.dbHelper.getMediaSyncTrackerForCircuitId(pCircuit.getUniqueId());
        return syncTracker == null || pCircuit.getMediaUpdatedAt().compareTo(syncTracker.getLastUpdatedDate()) >= 0;
    }

    /**
     * Resolves the same folder as getCircuitDirectory and checks only for existence, not file size
     * or content.
     */
    public static boolean fileExists(Context pContext, String pFilename, String pCircuitID) {
        File circuitDirectory = new File(pContext.getExternalFilesDir(null) + "/circuits/" + pCircuitID);
        File file = new File(circuitDirectory, pFilename);  // (path of the file, filename with extension)
        return file.exists();
    }

    public static File getCircuitsDirectory(Context pContext) {
        return new File(pContext.getExternalFilesDir(null) + "/circuits/");
    }

    public static File getCircuitDirectory(Context pContext, String pCircuitID) {
        return new File(pContext.getExternalFilesDir(null) + "/circuits/" + pCircuitID);
    }

    /**
     * getLocalFilename from the base class turns the URL into the file name used both when
     * downloading and when looking files up.
     */
    public static String getLocalMediaPath(Context pContext, String pUrl, String pCircuitID) {
        File circuitDirectory = getCircuitDirectory(pContext, pCircuitID);
        return new File(circuitDirectory, getLocalFilename(pUrl)).getAbsolutePath();
    }

    /**
     * listFiles returns null when the folder is missing or is not a directory, which yields an
     * empty list here.
     */
    public static ArrayList<String> getPathsOnDisk(Context pContext, String pCircuitID) {
        File circuitDirectory = getCircuitDirectory(pContext, pCircuitID);

        ArrayList<String> localPaths = new ArrayList<>();

        File[] files = circuitDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                localPaths.add(file.getAbsolutePath());
            }
        }
        return localPaths;
    }

    public static String getMediaURL(Context pContext, String pUrl, String pCircuitID) {
        if (pCircuitID == null) {
            return pUrl;
        }

        String filename = getLocalFilename(pUrl);

        if (filename == null) {
            return pUrl;
        }

        File circuitDirectory = getCircuitDirectory(pContext, pCircuitID);

        File file = new File(circuitDirectory, filename);
        if (file.exists()) {
            Log.d(TAG, "file from disk: file://" + file.getAbsolutePath());
            return "file://" + file.getAbsolutePath();
        } else {
            Log.d(TAG, "file from server: " + pUrl);
            return pUrl;
        }
    }

    /**
     * Resets both flags, the counter and the stop list, so the same instance can run a fresh sync.
     * Work continues asynchronously in loader callbacks.
     */
    public void startDownloadingMedia() {
        Log.d(TAG, "************************** Synching Circuit Medias **************************\n");
        stopMediaLoadCount = 0;
        circuitMediaDownloaded = false;
        stopMediaDownloaded = false;
        stops = new ArrayList<>();
        setDownloadingState(DownloadingState.Downloading);
        final ArrayList<CircuitStop> circuitStops = new ArrayList<>();
        CircuitStopDataSource dataSource = new CircuitStopDataSource(TourismApplication.dbHelper.getReadableDatabase());
        String selection = "circuitid=?";
        String[] selectionArgs = new String[]{mCircuit.getUniqueId()};
        Log.e(TAG, "selection " + mCircuit.getUniqueId());
        // Queries CircuitStop rows whose circuitid matches this circuit; the remaining null
        // arguments leave projection-style options unset.
        EntityLoader loader = new EntityLoader(mContext, dataSource, selection, selectionArgs, null, null, null);
        loader.registerListener(CIRCUIT_STOPS_LOADER_ID, new Loader.OnLoadCompleteListener<List<Entity>>() {
            @Override
            public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> entities) {

                ArrayList<CircuitStop> newPois = CircuitStop.getPoiListFromEntityList(entities);
                circuitStops.addAll(newPois);
                Log.d(TAG, "Circuit " + mCircuit.getLocalizedTitle() + " has " + circuitStops.size() + " stops");

                // One StopLoader instance is shared by every stop query so it can count
                // completions against stopsToLoad and call processResults once.
                StopLoader stopLoader = new StopLoader();
                stopLoader.stopsToLoad = newPois.size();
                if (newPois.size() > 0) {

                    // Each loaded entity is cast to CircuitStop, so this data source must return
                    // only CircuitStop rows.
                    for (Entity entity : entities) {
                        CircuitStop circuitStop = (CircuitStop) entity;

                        StopDataSource dataSource = new StopDataSource(TourismApplication.dbHelper.getReadableDatabase());

                        String selection = "id=?";

                        String[] selectionArgs = new String[]{circuitStop.getStopId()};

                        EntityLoader stopsLoader = new EntityLoader(mContext, dataSource, selection, selectionArgs, null, null, null);

                        stopsLoader.registerListener(STOPS_LOADER_ID, stopLoader);

                        stopsLoader.startLoading();
                    }
                } else {
                    // With no stops, the stop half counts as done immediately and processing moves
                    // straight on to the circuit files.
                    stops = new ArrayList<>();
                    stopMediaDownloaded = true;
                    processResults();
                }
            }
        });

        loader.startLoading();
    }

    @Override
    public void onStopMediaDownloadComplete(String stopId) {
        // The stop manager reports only once none of its downloads is left, so the stop side is
        // done.
        Log.d(TAG, "All stop medias were downloaded!");
        stopMediaDownloaded = true;
        notifyDownloadSuccess();
    }

    @Override
    public void onStopMediaDownloadFailed(String stopId) {
        // Only records the Failed state; no delegate callback is made from here.
        setDownloadingState(DownloadingState.Failed);
    }

    @Override
    public void onStopMediaDownloadStarted(String stopId) {
        notifyOnDownloadStart();
    }

    @Override
    public void onStopMediaUnsyncComplete(String stopId) {
        Log.d(TAG, "onStopMediaUnsyncComplete");
        notifyUnsyncComplete();
    }

    @Override
    public void onStopMediaUnsyncFailed(String stopId) {
        Log.d(TAG, "onStopMediaUnsyncFailed");
        notifyUnsyncFailed();
    }

    /**
     * Runs once per sync after all stops are loaded. It starts stop downloads, decides which
     * circuit files to fetch or delete, then downloads or completes the circuit half.
     */
    private void processResults() {
        Log.d(TAG, "Processing Medias for " + stops.size() + " stops");


        Iterator<Stop> i = stops.iterator();
        // Registered before any stop download starts so that early stop callbacks reach this
        // downloader.
        StopMediaDownloadManager.get(mContext).registerDelegate(this);
        while (i.hasNext()) {

            Stop stop = i.next();

            StopMediaDownloadManager.get(mContext).startDownloadForStop(stop);
        }

        // The tracker is read before processCircuit because its last sync date decides which files
        // count as new.
        CircuitMediaSyncTracker circuitSyncTracker = TourismApplication.dbHelper.getMediaSyncTrackerForCircuitId(mCircuit.getUniqueId());
        // A fresh map each run keeps URLs queued by an earlier sync from being fetched again.
        mRemoteUrlsToDownload = new HashMap<>();
        processCircuit(mCircuit, circuitSyncTracker);

        // remove old content
        ArrayList<String> pathsOnDisk = getPathsOnDisk(mContext, mCircuit.getUniqueId());
        // Any file in the circuit folder other than the current cover path is queued for deletion,
        // e.g. an old cover saved under a different name.
        ArrayList<String> localPaths = getLocalPathsForCircuit(mCircuit);

        for (String path : pathsOnDisk) {
            if (!localPaths.contains(path)) {
                mLocalUrlsToDelete.add(path);
            }
        }

        // The destination folders must exist before enqueueing, because downloads are written
        // inside them.
        if (createCircuitFolderIfNeeded()) {

            Log.d(TAG, "Number of circuit media files to download " + mRemoteUrlsToDownload.size() + " for circuit " + mCircuit.getLocalizedTitle());

            if (mRemoteUrlsToDownload.size() > 0) {
                downloadFiles(mRemoteUrlsToDownload);
            } else {
                // With nothing to fetch, the circuit half is done at once; the sync still waits
                // for the stop half if that is unfinished.
                circuitMediaDownloaded = true;
                notifyDownloadSuccess();
            }
        } else {
            notifyDownloadFailed();
        }

    }

    /**
     * Only the cover image path counts as content to keep in the circuit folder.
     */
    private ArrayList<String> getLocalPathsForCircuit(Circuit pCircuit) {
        ArrayList<String> localPaths = new ArrayList<>();
        String coverURL = getLocalMediaPath(mContext, pCircuit.getCoverImageURL(), mCircuit.getUniqueId());
        localPaths.add(coverURL);
        return localPaths;

    }


    /**
     * Returns true only when the URL is non-null, the entity is not deleted, its media date is not
     * older than the last sync (or there is no tracker), and the file is not already on disk.
     * Example: synced on day 5 with media updated on day 3 gives false; media updated on day 7
     * with no local file gives true.
     */
    private boolean shouldAddURLToDownloads(String pUrl, Entity pEntity, CircuitMediaSyncTracker pSyncTracker) {
        if (pUrl == null || pEntity.isDeleted())
            return false;

        if (pSyncTracker != null) {
            Date syncDate = pSyncTracker.getLastUpdatedDate();
            syncDate.getTime();
            // The entity must implement IMediaUpdatedData for this cast to succeed.
            Date entityDate = ((IMediaUpdatedData) pEntity).getMediaUpdatedAt();
            if (entityDate.compareTo(syncDate) < 0) {
                return false;
            }

        }

        String fileName = getLocalFilename(pUrl);
        return !fileExists(mContext, fileName, mCircuit.getUniqueId());
    }

    private void processCircuit(Circuit pCircuit, CircuitMediaSyncTracker pSyncTracker) {
        Log.d(TAG, "Processing circuit " + pCircuit.getLocalizedTitle());
        // For a deleted circuit, both the profile and cover files are queued for deletion and
        // nothing is downloaded.
        if (pCircuit.isDeleted()) {

            if (pCircuit.getProfileImageURL() != null) {
                String localPath = getLocalMediaPath(mContext, pCircuit.getProfileImageURL(), mCircuit.getUniqueId());
                mLocalUrlsToDelete.add(localPath);

            }

            if (pCircuit.getCoverImageURL() != null) {
                String localPath = getLocalMediaPath(mContext, pCircuit.getCoverImageURL(), mCircuit.getUniqueId());
                mLocalUrlsToDelete.add(localPath);
            }

        } else if (shouldAddURLToDownloads(pCircuit.getCoverImageURL(), pCircuit, pSyncTracker)) {
            // The key combines title and "cover image"; it only labels the log line and the
            // download notification title.
            mRemoteUrlsToDownload.put(pCircuit.getLocalizedTitle() + " cover image", pCircuit.getCoverImageURL());
        }
    }

    private void downloadFiles(HashMap<String, String> mediasToDownload) {
        // The receiver is registered before any enqueue so that no completion broadcast is missed.
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(downloadReceiver, filter);

        Iterator it = mediasToDownload.keySet().iterator();

        while (it.hasNext()) {
            String key = (String) it.next();
            String url = mediasToDownload.get(key);

            Log.d(TAG, "Starting download for circuit " + key);

            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Downloads may run over Wi-Fi or mobile data, including roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);
            String fileName = getLocalFilename(url);
            // Relative to the external files dir, which matches getCircuitDirectory, so
            // getMediaURL later finds the file under the same name.
            String path = "/circuits/" + mCircuit.getUniqueId() + "/" + fileName;
            request.setTitle(mContext.getString(R.string.synching_file, key));
            request.setDestinationInExternalFilesDir(mContext, null, path);
            Long reference = mDownloadManager.enqueue(request);
            // Each reference is stored for the receiver's id filter, success count and failure
            // cleanup.
            downloadReferences.add(reference);

        }
    }

    @Override
    protected void notifyDownloadSuccess() {
        // Called from both halves; only the call that finds both flags set completes the sync.
        if (circuitMediaDownloaded && stopMediaDownloaded) {
            // Later stop downloads elsewhere no longer reach this finished downloader.
            StopMediaDownloadManager.get(mContext).unregisterDelegate(this);
            // Stored as the last sync date, so a later needsUpdateMediaForCircuit compares the
            // circuit's media date against this moment.
            Date today = Calendar.getInstance().getTime();

            //update sync tracker
            CircuitMediaSyncTracker syncTracker = new CircuitMediaSyncTracker(mCircuit.getUniqueId(), today);
            TourismApplication.dbHelper.upsertMediaSyncTracker(syncTracker);
            deletePaths();
            Log.d(TAG, "Circuit Media Download Success");
            //display toast
            Toast.makeText(mContext, mContext.getString(R.string.syncing_complete), Toast.LENGTH_SHORT).show();
            for (Delegate delegate : delegates) {
                if (delegate != null) {
                    delegate.onCircuitMediaDownloadSuccess(mCircuit.getUniqueId());
                }
            }
        } else {
            // Progress path. The log compares this counter with the number of queued circuit URLs,
            // which need not match.
            stopMediaLoadCount++;
            Log.d(TAG, "Loaded media files of " + stopMediaLoadCount + "/" + mRemoteUrlsToDownload.size() + " for " + stops.size() + " stops");
            for (Delegate delegate : delegates) {
                if (delegate != null) {
                    delegate.onCircuitMediaDownloadProgress(mCircuit.getUniqueId());
                }
            }
        }
    }

    @Override
    protected void notifyDownloadFailed() {
        Log.d(TAG, "Circuit Media Download Failed");
        // Unregisters from the stop manager so that no further stop callbacks reach this
        // downloader after a failure.
        StopMediaDownloadManager.get(mContext).unregisterDelegate(this);
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onCircuitMediaDownloadFailed(mCircuit.getUniqueId());
            }
        }
    }

    @Override
    protected void notifyOnDownloadStart() {
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onCircuitMediaDownloadStarted(mCircuit.getUniqueId());
            }
        }
    }

    private void notifyUnsyncComplete() {
        Log.d(TAG, "notifyUnsyncComplete");
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onCircuitMediaUnsyncComplete(mCircuit.getUniqueId());
            }
        }
    }

    private void notifyUnsyncFailed() {
        Log.d(TAG, "notifyUnsyncFailed");
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onCircuitMediaUnsyncFailed(mCircuit.getUniqueId());
            }
        }
    }

    private void notifyOnDownloadProgressUpdate() {
        Log.d(TAG, "notifyOnDownloadProgressUpdate");
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onCircuitMediaDownloadProgress(mCircuit.getUniqueId());
            }
        }
    }

    /**
     * Uses mkdir, not mkdirs, so the parent circuits folder is created first. The result is that
     * of the last mkdir attempted, or true if both folders already existed.
     */
    private Boolean createCircuitFolderIfNeeded() {
        File folder = getCircuitsDirectory(mContext);
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdir();
        }

        folder = getCircuitDirectory(mContext, mCircuit.getUniqueId());
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        return success;
    }


    /**
     * Ignores a delegate that is already registered, so each callback fires at most once per
     * delegate.
     */
    public void registerDelegate(Delegate pDelegate) {
        if (!delegates.contains(pDelegate)) {
            delegates.add(pDelegate);
        }
    }

    public void unregisterDelegate(Delegate pDelegate) {
        if (delegates.contains(pDelegate)) {
            delegates.remove(pDelegate);
        }
    }

    @Override
    public int getDownloadingState() {
        return mDownloadingState;
    }

    public Circuit getCircuit() {
        return mCircuit;
    }

    /**
     * Every callback receives this circuit's unique id, so one listener can follow several
     * downloaders.
     */
    public interface Delegate {
        void onCircuitMediaDownloadSuccess(String pResultID);
        void onCircuitMediaDownloadFailed(String pResultID);
        void onCircuitMediaDownloadStarted(String pResultID);
        void onCircuitMediaDownloadProgress(String pResultID);
        void onCircuitMediaUnsyncComplete(String pResultID);
        void onCircuitMediaUnsyncFailed(String pResultID);
    }

    /**
     * Collects Stop rows from the per-stop queries and triggers processResults exactly once, after
     * all of them have completed.
     */
    private class StopLoader implements Loader.OnLoadCompleteListener<List<Entity>> {

        /**
         * processed guards against a second processResults if more callbacks arrive after
         * completion.
         */
        private boolean processed = false, stopsLoaded;
        public int stopsToLoad = 0;
        private int stopsLoadCount = 0;

        @Override
        public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> entities) {
            // Results from loaders with other ids are not counted.
            if (loader.getId() == STOPS_LOADER_ID) {
                ArrayList<Stop> newStops = Stop.getPoiListFromEntityList(entities);
                // Guards against stops being null, since the field starts unset until
                // startDownloadingMedia assigns it.
                if (stops == null) {
                    stops = new ArrayList<Stop>();
                }
                stops.addAll(newStops);

                stopsLoadCount++;

                // Example: with three circuit stops, the third completed query makes 3 == 3 and
                // marks loading done.
                if (stopsLoadCount == stopsToLoad) {
                    Log.d(TAG, "Loaded " + stopsLoadCount + " stops with data source");
                    stopsLoaded = true;
                }
            }

            if (stopsLoaded && !processed) {
                processed = true;
                processResults();

            }
        }
    }

}
