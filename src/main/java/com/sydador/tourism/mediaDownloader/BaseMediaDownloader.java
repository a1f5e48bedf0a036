/*
 * Base for media downloaders that work with Android's DownloadManager, count finished files and
 * delete local files no longer needed. Subclasses fill the URL map, the delete list and the
 * reference list; progress is the finished count over the references. Each state change goes
 * through setDownloadingState, which records it and calls the matching abstract notify hook.
 */
package com.sydador.tourism.mediaDownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydador.skutils.utils.FileUtils;
import com.sydador.tourism.model.vo.Entity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseMediaDownloader
{
    private static final String TAG = "BaseMediaDwldr";

    protected DownloadManager mDownloadManager;

    protected Context mContext;

    protected Entity mediaEntity;

    protected HashMap<String, String> mRemoteUrlsToDownload;
    protected ArrayList<String> mLocalUrlsToDelete;
    protected ArrayList<Long> downloadReferences;
    protected int mNumberOfDownloadedFiles = 0;

    protected int mDownloadingState = DownloadingState.Initial;

    /**
     * Int constants that are the only values setDownloadingState reacts to; any other int is
     * stored without a notification.
     */
    public class DownloadingState
    {
        public static final int Initial = 0;
        public static final int Success = 1;
        public static final int Failed = 2;
        public static final int Downloading = 3;
    }

    public BaseMediaDownloader(Context context)
    {
        this.mRemoteUrlsToDownload = new HashMap<String, String>();
        this.mLocalUrlsToDelete = new ArrayList<String>();
        this.downloadReferences = new ArrayList<Long>();

        this.mContext = context;
    }

    public BaseMediaDownloader(Context context, Entity entity)
    {
        this.mRemoteUrlsToDownload = new HashMap<String, String>();
        this.mLocalUrlsToDelete = new ArrayList<String>();
        this.downloadReferences = new ArrayList<Long>();

        // This form keeps the application context; the one-argument form stores the context as
        // given and leaves mediaEntity null.
        this.mContext = context.getApplicationContext();

        this.mediaEntity = entity;
    }

    public float getDownloadProgress()
    {
        // Guards the division: with no references, 0/0 in float would give NaN rather than 0.
        if (downloadReferences.size() == 0)
        {
            return 0f;
        }
        // A fraction from 0 to 1, e.g. 3 finished of 4 references gives 0.75.
        return (float) mNumberOfDownloadedFiles / (float) downloadReferences.size();
    }

    protected void deletePaths()
    {
        for (String uri : mLocalUrlsToDelete)
        {
            File localImage = new File(uri);
            // The delete result is ignored, so a missing file or one that cannot be removed is
            // passed over silently.
            localImage.delete();
        }
    }


    protected int getDownloadManagerStatus(Cursor cursor)
    {
        int status = cursor.getInt(cursor
                .getColumnIndex(DownloadManager.COLUMN_STATUS));
        return status;
    }


    //region DownloadingState
    protected synchronized void setDownloadingState (int downloadingState)
    {
        this.mDownloadingState = downloadingState;

        // Initial matches none of these branches, so resetting to it notifies nobody.
        if (downloadingState == DownloadingState.Downloading)
        {
            notifyOnDownloadStart();
        }
        else if (downloadingState == DownloadingState.Success)
        {
            notifyDownloadSuccess();
        }
        else if (downloadingState == DownloadingState.Failed)
        {
            notifyDownloadFailed();
        }
    }

    public int getDownloadingState()
    {
        return this.mDownloadingState;
    }
    //endregion


    //region Utils
    public static String getLocalFilename(String remoteUrl)
    {
        if (remoteUrl == null || remoteUrl.isEmpty())
        {
            Log.e(TAG, "Remote path cannot be null : " + remoteUrl);
            return null;
        }

        String filename = remoteUrl.replace("/", "-");
        String extension = FileUtils.fileExtension(filename);
        filename = FileUtils.removeExtension(filename);
        filename = filename.replace(":", "-");
        filename = filename.replace(".", "-");

        return filename + "." + extension;
    }
    //endregion

    //region Abstract methods
    protected abstract void notifyOnDownloadStart();

    protected abstract void notifyDownloadSuccess();

    protected abstract void notifyDownloadFailed();

    //endregion
}
