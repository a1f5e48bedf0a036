/*
 * Keeps one media downloader per stop id and relays its lifecycle to registered delegates, as a
 * single shared instance reached through get. startDownloadForStop creates a StopMediaDownloader,
 * records it in mMediaDownloaders under the stop's unique id and subscribes to it, ignoring repeat
 * calls while one is live. When a downloader reports success or failure its entry is removed, and
 * delegates hear complete or failed only once the map is empty, with the id of the stop that ended
 * last. deleteStopFolder removes a stop's files and sync tracker rows and reports the unsync
 * result.
 */
package com.sydador.tourism.mediaDownloader;

import android.content.Context;
import android.util.Log;

import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Stop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StopMediaDownloadManager implements StopMediaDownloader.Delegate {
    private static final String TAG = "StopDwldMan";
    private Context mContext;
    private HashMap<String, StopMediaDownloader> mMediaDownloaders;
    /**
     * Holds each registered delegate at most once, because registerDelegate checks before adding.
     */
    private ArrayList<Delegate> delegates = new ArrayList<>();

    /**
     * Created lazily by the first call to get and kept for the life of the process.
     */
    private static StopMediaDownloadManager sStopMediaDownloadManager;

    private StopMediaDownloadManager(Context context) {
        mContext = context;
        mMediaDownloaders = new HashMap<>();

    }

    public static StopMediaDownloadManager get(Context context) {
        if (sStopMediaDownloadManager == null) {
            // Storing the application context rather than the caller's keeps a short-lived
            // context, such as an activity, from being held by this long-lived instance.
            sStopMediaDownloadManager = new StopMediaDownloadManager(context.getApplicationContext());
        }

        return sStopMediaDownloadManager;
    }

    public void startDownloadForStop(Stop stop) {
        Log.d(TAG, "Starting media download for stop " + stop.getLocalizedTitle());
        String stopId = stop.getUniqueId();
        StopMediaDownloader mLastDownloader = mMediaDownloaders.get(stopId);
        // A live entry means this stop is already downloading, so a second call starts nothing and
        // sends no started notification.
        if (mLastDownloader != null) {
            Log.d(TAG, "already loading medias for this ?");
        } else {
            mLastDownloader = new StopMediaDownloader(mContext, stop);
            // The entry is stored before starting, so a completion callback arriving during
            // startDownloadingMedia still finds and removes it.
            mMediaDownloaders.put(stopId, mLastDownloader);
            mLastDownloader.registerDelegate(this);
            mLastDownloader.startDownloadingMedia();
            notifyDownloadStarted(stopId);
        }
    }

    public Boolean deleteStopFolder(Stop stop) {
        File folder = StopMediaDownloader.getStopDirectory(mContext, stop.getUniqueId());
        // Starts true so a missing folder counts as success; only a failed delete of the directory
        // itself gives false.
        boolean mExists = true;
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                // The contents go first because File.delete does not remove a non-empty directory;
                // each file's result is ignored and any leftover shows up as a failed folder
                // delete.
                for (File f : files) {
                    f.delete();
                }
            }
            mExists = folder.delete();
        }
        // Tracker rows are removed whether or not the folder existed.
        int deletedTrackerNum = TourismApplication.dbHelper.deleteMediaSyncTrackerForStopId(stop.getUniqueId());
        Log.d(TAG, deletedTrackerNum + " sync trackers deleted");
        if (mExists) {
            notifyUnsynced(stop.getUniqueId());
        } else {
            notifyUnsyncFailed(stop.getUniqueId());
        }

        return mExists;
    }

    public Boolean deleteStopFolder(CircuitStop stop) {
        // Directory and tracker rows are looked up by getStopId, while delegates are told
        // getUniqueId.
        File folder = StopMediaDownloader.getStopDirectory(mContext, stop.getStopId());
        boolean mExists = true;
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            mExists = folder.delete();
        } else {
            Log.d(TAG, "Folder does not exist or is not directory : " + folder.getPath());
        }
        int deletedTrackerNum = TourismApplication.dbHelper.deleteMediaSyncTrackerForStopId(stop.getStopId());
        Log.d(TAG, deletedTrackerNum + " sync trackers deleted");
        if (mExists) {
            notifyUnsynced(stop.getUniqueId());
        } else {
            notifyUnsyncFailed(stop.getUniqueId());
        }
        return mExists;
    }

    /**
     * Returns Initial for any stop without a live downloader, including finished ones, because
     * they are removed on completion.
     */
    public int getDownloadStateForStop(String stopId) {
        StopMediaDownloader mLastDownloader = mMediaDownloaders.get(stopId);
        if (mLastDownloader != null) {
            return mLastDownloader.getDownloadingState();
        } else {
            return BaseMediaDownloader.DownloadingState.Initial;
        }
    }

    @Override
    public void onStopMediaDownloadSuccess(String stopId) {
        Log.d(TAG, "StopMediaDownloadSuccess for stop with id " + stopId);
        if (mMediaDownloaders.get(stopId) != null) {
            mMediaDownloaders.remove(stopId);
        }
        if (mMediaDownloaders.size() == 0) {
            notifyDownloadSuccess(stopId);
        } else {
            Log.d(TAG, "Still " + mMediaDownloaders.size() + " stops to load");
        }
    }

    @Override
    public void onStopMediaDownloadFailed(String stopId) {
        Log.d(TAG, "onStopMediaDownloadFailed");
        if (mMediaDownloaders.get(stopId) != null) {
            mMediaDownloaders.remove(stopId);
        }
        if (mMediaDownloaders.size() == 0) {
            notifyDownloadFailed(stopId);
        }
    }

    @Override
    public void onStopMediaDownloadStarted(String stopId) {

    }

    @Override
    public void onStopMediaDownloadProgress(String stopId) {

    }

    private void updateDownloadProgress(String stopId) {
        Log.d(TAG, "Stop media download finished, still " + mMediaDownloaders.size() + " medias to load");
        if (mMediaDownloaders.size() == 0) {
            StopMediaDownloader downloader = mMediaDownloaders.get(stopId);
        }
    }

    /**
     * Implemented by callers of registerDelegate to follow downloads and folder deletions.
     */
    public interface Delegate {
        void onStopMediaDownloadComplete(String session_id);

        /**
         * A delegate that does not tell the two apart hears a failure as the end of the download.
         */
        default void onStopMediaDownloadFailed(String stopId) {
            onStopMediaDownloadComplete(stopId);
        }

        void onStopMediaDownloadStarted(String session_id);

        void onStopMediaUnsyncComplete(String stopId);

        void onStopMediaUnsyncFailed(String stopId);
    }

    public void registerDelegate(Delegate delegate) {
        Log.d(TAG, "Registering delegate");
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void unregisterDelegate(Delegate delegate) {
        Log.d(TAG, "Unregistering delegate");
        if (delegates.contains(delegate)) {
            delegates.remove(delegate);
        }
    }

    /**
     * Runs over a copy, so delegates may unregister from inside a callback.
     */
    private void notifyDownloadSuccess(String session_id) {
        for (Delegate delegate : new ArrayList<>(delegates)) {
            if (delegate != null) {
                delegate.onStopMediaDownloadComplete(session_id);
            }
        }
    }

    private void notifyDownloadFailed(String session_id) {
        for (Delegate delegate : new ArrayList<>(delegates)) {
            Log.d(TAG, "notifyDownloadFailed");
            if (delegate != null) {
                delegate.onStopMediaDownloadFailed(session_id);
            }
        }
    }


    /**
     * Iterates the live list rather than a copy, so delegates must not register or unregister from
     * inside unsync or started callbacks.
     */
    private void notifyUnsynced(String stopId) {
        Log.d(TAG, "notifyUnsynced");
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onStopMediaUnsyncComplete(stopId);
            }
        }
    }

    private void notifyUnsyncFailed(String stopId) {
        Log.d(TAG, "notifyUnsyncFailed");
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onStopMediaUnsyncFailed(stopId);
            }
        }
    }

    private void notifyDownloadStarted(String stopId) {
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onStopMediaDownloadStarted(stopId);
            }
        }
    }
}
