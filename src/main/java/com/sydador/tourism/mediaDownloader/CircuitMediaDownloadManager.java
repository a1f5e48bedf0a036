/*
 * Keeps one downloader per circuit unique id while its download runs, and fans the downloaders'
 * results out to registered delegates. It is a lazily created singleton holding the application
 * context, and it registers itself as each downloader's delegate; success or failure removes the
 * downloader from the map before delegates hear of it. Deleting a circuit's media clears its
 * folder, its sync trackers and each stop folder, then reports the outcome to delegates. Progress
 * and state queries read only the live map, so they fall back to zero and Initial for circuits
 * without a running downloader.
 */
package com.sydador.tourism.mediaDownloader;

import android.content.Context;
import android.util.Log;

import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitStop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CircuitMediaDownloadManager implements CircuitMediaDownloader.Delegate
{
    private static final String TAG = "CircuitMedDwldMan";

    private static CircuitMediaDownloadManager sCircuitMediaDownloadManager;
    /**
     * Holds a downloader only from startDownloadForCircuit until its success or failure callback,
     * keyed by Circuit.getUniqueId.
     */
    private HashMap<String, CircuitMediaDownloader> mMediaDownloaders;
    /**
     * Listeners told of download and delete outcomes; registerDelegate keeps them free of
     * duplicates.
     */
    private ArrayList<Delegate> delegates = new ArrayList<>();

    private Context mContext;

    //region Constructor / Initializer

    private CircuitMediaDownloadManager(Context context)
    {
        mContext = context;
        mMediaDownloaders = new HashMap<>();
    }

    public static CircuitMediaDownloadManager get(Context c)
    {
        if (sCircuitMediaDownloadManager == null)
        {
            // Only the first caller's context is used; later calls ignore theirs.
            sCircuitMediaDownloadManager = new CircuitMediaDownloadManager(c.getApplicationContext());
        }
        return sCircuitMediaDownloadManager;
    }
    //endregion

    //region Public Methods

    /** Starts downloading the circuit media, reusing the circuit's existing downloader if there is one **/
    public void startDownloadForCircuit(Circuit circuit)
    {
        String circuitUniqueId = circuit.getUniqueId();
        CircuitMediaDownloader downloader = mMediaDownloaders.get(circuitUniqueId);
        if (downloader == null)
        {
            downloader = new CircuitMediaDownloader(mContext, circuit);
            mMediaDownloaders.put(circuitUniqueId, downloader);
        }
        // The manager registers itself on every start, including on a reused downloader, so its
        // callbacks below receive the outcome.
        downloader.registerDelegate(this);
        downloader.startDownloadingMedia();

        // Delegates hear of a start only from this call, because this class's own
        // onCircuitMediaDownloadStarted callback is empty; it fires after startDownloadingMedia
        // returns.
        notifyMediaDownloadStarted(circuit.getUniqueId());
    }


    public float getDownloadProgressForCircuit(String circuitId)
    {
        // The key must be the circuit's unique id; after success or failure the entry is gone, so
        // this returns 0, not 1.
        CircuitMediaDownloader downloader = mMediaDownloaders.get(circuitId);
        if (downloader != null)
        {
            return downloader.getDownloadProgress();
        }
        return 0f;
    }

    public int getDownloadStateForCircuit(String circuitId)
    {
        CircuitMediaDownloader downloader = mMediaDownloaders.get(circuitId);
        if (downloader != null)
        {
            return downloader.getDownloadingState();
        }
        // Same map lookup, so a finished download reports Initial here, not Success or Failed.
        return BaseMediaDownloader.DownloadingState.Initial;
    }

    /** Deletes the circuit media, its sync trackers and the media of its stops **/
    public Boolean deleteCircuitFolder(Circuit circuit, ArrayList<CircuitStop> stops)
    {
        File circuitDir = CircuitMediaDownloader.getCircuitDirectory(mContext, circuit.getUniqueId());

        boolean circuitMediaDeleted = true;
        if (circuitDir.exists() && circuitDir.isDirectory())
        {
            // Only direct children are deleted; the folder itself goes only if it is then empty,
            // otherwise circuitDir.delete returns false.
            File[] files = circuitDir.listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    file.delete();
                }
            }
            circuitMediaDeleted = circuitDir.delete();

        } else {
            // A folder that never existed counts as deleted.
            circuitMediaDeleted = true;
            Log.d(TAG, "Folder does not exist");
        }

        // Trackers are removed whatever happened to the files, and their count does not affect the
        // result.
        int numberOfDeletedTrackers = TourismApplication.dbHelper.deleteMediaSyncTrackerForCircuitId(circuit.getUniqueId());
        Log.d(TAG, numberOfDeletedTrackers + " sync trackers deleted");

        for (CircuitStop stop : stops)
        {
            Boolean deleted = StopMediaDownloadManager.get(mContext).deleteStopFolder(stop);
            // Each stop is attempted even after a failure; the flag stays true only while every
            // step so far succeeded, e.g. folder deleted, stop A true, stop B false gives false.
            if (circuitMediaDeleted && deleted)
            {
                circuitMediaDeleted = true;
            }
            else
            {
                circuitMediaDeleted = false;
            }

        }
        if (circuitMediaDeleted)
        {
            notifyMediaUnsynched(circuit.getUniqueId());
        }
        else
        {
            notifyMediaUnsynchFailed(circuit.getUniqueId());
        }
        return circuitMediaDeleted;
    }
    //endregion

    //region Delegate

    public void registerDelegate(Delegate delegate)
    {
        // Adding the same delegate twice has no effect, so it is called once per event.
        if (this.delegates.contains(delegate) == false)
        {
            this.delegates.add(delegate);
        }
    }

    public void unregisterDelegate(Delegate delegate)
    {
        if (this.delegates.contains(delegate) == true)
        {
            this.delegates.remove(delegate);
        }
    }

    private void notifyMediaSynched(String circuitUniqueId)
    {
        for (Delegate delegate : this.delegates)
        {
            // Null entries are skipped here and in every other loop over delegates.
            if (delegate != null)
            {
                delegate.onCircuitMediaSynched(circuitUniqueId);
            }
        }
    }

    private void notifyMediaUnsynched(String circuitUniqueId)
    {
        for (Delegate delegate : this.delegates)
        {
            if (delegate != null)
            {
                delegate.onCircuitMediaUnsynched(circuitUniqueId);
            }
        }
    }

    private void notifyMediaUnsynchFailed(String circuitUniqueId)
    {
        for (Delegate delegate : this.delegates)
        {
            if (delegate != null)
            {
                delegate.onCircuitMediaUnsynchFailed(circuitUniqueId);
            }
        }
    }

    private void notifyMediaDownloadSuccess(String circuitUniqueId)
    {
        Log.d(TAG, "notifyMediaDownloadSuccess");
        // Over a copy: a delegate may unregister from inside its callback.
        for (Delegate delegate : new ArrayList<>(this.delegates))
        {
            if (delegate != null)
            {
                delegate.onCircuitMediaDownloadSuccess(circuitUniqueId);
            }
        }
    }

    private void notifyMediaDownloadFailed(String circuitUniqueId)
    {
        Log.d(TAG, "notifyMediaDownloadFailed");
        for (Delegate delegate : new ArrayList<>(this.delegates))
        {
            if (delegate != null)
            {
                delegate.onCircuitMediaDownloadFailed(circuitUniqueId);
            }
        }
    }

    private void notifyMediaDownloadStarted(String circuitUniqueId)
    {
        for (Delegate delegate : this.delegates)
        {
            if (delegate != null)
            {
                delegate.onCircuitMediaDownloadStarted(circuitUniqueId);
            }
        }
    }


    @Override
    public void onCircuitMediaDownloadProgress(String circuitUniqueId)
    {
    }

    @Override
    public void onCircuitMediaDownloadFailed(String circuitUniqueId)
    {
        Log.d(TAG, "onCircuitMediaDownloadFailed");

        if (mMediaDownloaders.get(circuitUniqueId) != null)
        {
            // Dropping the entry means the next startDownloadForCircuit for this circuit builds a
            // new downloader.
            mMediaDownloaders.remove(circuitUniqueId);
        }

        // Delegates are told at once, even while other circuits are still downloading.
        Log.d(TAG, "CircuitMedia download failed");
        notifyMediaDownloadFailed(circuitUniqueId);
    }

    @Override
    public void onCircuitMediaDownloadStarted(String circuitUniqueId)
    {

    }

    @Override
    public void onCircuitMediaDownloadSuccess(String circuitUniqueId)
    {
        Log.d(TAG, "onCircuitMediaDownloadSuccess");

        if (mMediaDownloaders.get(circuitUniqueId) != null)
        {
            // Removed before delegates are told, so a delegate querying state from its callback
            // already sees Initial and 0 progress.
            mMediaDownloaders.remove(circuitUniqueId);
        }

        // As with failure, success is passed on at once, whatever other circuits are doing.
        Log.d(TAG, "CircuitMedia download complete");
        notifyMediaDownloadSuccess(circuitUniqueId);

    }

    @Override
    public void onCircuitMediaUnsyncComplete(String circuitUniqueId)
    {
        Log.d(TAG, "onCircuitMediaUnsyncComplete");

        // Forwards to the same callback that the success path of deleteCircuitFolder uses.
        for (Delegate delegate : this.delegates)
        {
            if (delegate != null)
            {
                delegate.onCircuitMediaUnsynched(circuitUniqueId);
            }
        }
    }

    @Override
    public void onCircuitMediaUnsyncFailed(String circuitUniqueId)
    {

        Log.d(TAG, "onCircuitMediaUnsyncFailed");

        // Mirrors the failure path of deleteCircuitFolder by calling onCircuitMediaUnsynchFailed.
        for (Delegate delegate : this.delegates)
        {
            if (delegate != null)
            {
                delegate.onCircuitMediaUnsynchFailed(circuitUniqueId);
            }
        }
    }

    /**
     * Callbacks receive the circuit's unique id, so one delegate can follow several circuits.
     */
    public interface Delegate
    {
        public void onCircuitMediaDownloadStarted(String circuitUniqueId);

        public void onCircuitMediaDownloadFailed(String circuitUniqueId);

        public void onCircuitMediaDownloadSuccess(String circuitUniqueId);

        public void onCircuitMediaSynched(String circuitUniqueId);

        public void onCircuitMediaUnsynchFailed(String circuitUniqueId);

        public void onCircuitMediaUnsynched(String circuitUniqueId);
    }

    /**
     * Adds a no-argument start overload beside the inherited one that takes the circuit id.
     */
    public interface DownloadDelegate extends Delegate
    {
        public void onCircuitMediaDownloadStarted();
    }
    //endregion
}
