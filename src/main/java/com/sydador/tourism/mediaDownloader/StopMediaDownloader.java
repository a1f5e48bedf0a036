/*
 * Keeps the media files of one tour stop in step between the server and the app's external files
 * folder under stop/<stopId>. startDownloadingMedia runs four database loaders (images, videos,
 * audio and scratch items) that share one listener. Once all four have reported, processResults
 * checks each item's media update date against the stop's sync tracker and the files already on
 * disk, then queues missing URLs for download and stale local files for deletion. Downloads go
 * through the system DownloadManager, and a broadcast receiver counts completions, renames files
 * whose stored name differs from the requested title, then records a new sync date and deletes the
 * queued paths. Static helpers map remote URLs to local paths and tell whether a stop has been
 * synced or needs updating.
 */
package com.sydador.tourism.mediaDownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.util.Log;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.data.model.StopMediaSyncTracker;
import com.sydador.tourism.managers.data.StopAudioDataSource;
import com.sydador.tourism.managers.data.StopImageDataSource;
import com.sydador.tourism.managers.data.StopScratchDataSource;
import com.sydador.tourism.managers.data.StopVideoDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopMedia;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StopMediaDownloader extends BaseMediaDownloader {

    /**
     * Callbacks for code that follows a stop's media sync. Each method receives the unique id of
     * the stop whose download changed state. Listeners are added through registerDelegate.
     */
    public interface Delegate {
        void onStopMediaDownloadStarted(String stopId);

        void onStopMediaDownloadSuccess(String stopId);

        void onStopMediaDownloadFailed(String stopId);

        void onStopMediaDownloadProgress(String stopId);
    }

    private static final String TAG = "StopMediaDwldr";
    /**
     * Loader ids registered with the shared DownloadListener. onLoadComplete switches on them to
     * tell which of the four media queries has finished, so each value must stay distinct.
     */
    public final int IMAGE_LOADER_ID = 22;
    public final int VIDEO_LOADER_ID = 23;
    public final int AUDIO_LOADER_ID = 24;
    public final int SCRATCH_LOADER_ID = 25;
    private Stop stop;
    /**
     * Shared instance handed out by get. It is replaced whenever get is called for a different
     * stop, so only one stop's downloader is kept at a time.
     */
    private static StopMediaDownloader instance;
    /**
     * Listeners called by the notify methods. registerDelegate keeps entries unique by equals, and
     * null entries are skipped when notifying.
     */
    private ArrayList<Delegate> delegates = new ArrayList<>();

    /**
     * Starts a sync for the current stop. The state switches to Downloading before the background
     * work begins, and all further work continues from the listener once every loader has
     * delivered. Needs stop to be set, which get and the two-argument constructor do.
     */
    public void startDownloadingMedia() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setDownloadingState(DownloadingState.Downloading);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // One listener instance is shared by all four loaders so that its flags and
                // collected list can tell when the last query has arrived.
                DownloadListener listener = new DownloadListener();
                StopImageDataSource imageDataSource = new StopImageDataSource(TourismApplication.dbHelper.getReadableDatabase());
                String[] imageSelectionArgs = {stop.getUniqueId()};
                // Every loader filters by the same stopid=? clause and reuses imageSelectionArgs,
                // so all four queries select only the rows of this stop.
                EntityLoader imageDataSourceStopLoader = new EntityLoader(mContext, imageDataSource, "stopid=?", imageSelectionArgs, null, null, null);
                imageDataSourceStopLoader.registerListener(IMAGE_LOADER_ID, listener);
                imageDataSourceStopLoader.startLoading();

                StopVideoDataSource videoDataSource = new StopVideoDataSource(TourismApplication.dbHelper.getReadableDatabase());
                EntityLoader videoDataSourceStopLoader = new EntityLoader(mContext, videoDataSource, "stopid=?", imageSelectionArgs, null, null, null);
                videoDataSourceStopLoader.registerListener(VIDEO_LOADER_ID, listener);
                videoDataSourceStopLoader.startLoading();

                StopAudioDataSource audioDataSource = new StopAudioDataSource(TourismApplication.dbHelper.getReadableDatabase());
                EntityLoader audioDataSourceStopLoader = new EntityLoader(mContext, audioDataSource, "stopid=?", imageSelectionArgs, null, null, null);
                audioDataSourceStopLoader.registerListener(AUDIO_LOADER_ID, listener);
                audioDataSourceStopLoader.startLoading();

                StopScratchDataSource scratchDataSource = new StopScratchDataSource(TourismApplication.dbHelper.getReadableDatabase());
                EntityLoader scratchDataSourceStopLoader = new EntityLoader(mContext, scratchDataSource, "stopid=?", imageSelectionArgs, null, null, null);
                scratchDataSourceStopLoader.registerListener(SCRATCH_LOADER_ID, listener);
                scratchDataSourceStopLoader.startLoading();
                return null;
            }
        }.execute();
    }

    /**
     * Gathers the results of the four per-type loaders into one list and calls processResults as
     * soon as all four flags are set, whatever order the loaders finish in.
     */
    private class DownloadListener implements Loader.OnLoadCompleteListener<List<Entity>> {

        /**
         * Accumulates media of every type. Each loader adds its items here, so the list is
         * complete only once all the flags below are true.
         */
        private ArrayList<StopMedia> stopMedias = new ArrayList<>();
        private boolean imageLoaded;
        private boolean videoLoaded;
        private boolean audioLoaded;
        private boolean scratchLoaded;

        @Override
        public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> list) {
            // Each case converts the raw entity rows into the typed media list for that loader's
            // id before adding them. An unknown id changes nothing but still reaches the
            // completion check.
            switch (loader.getId()) {
                case IMAGE_LOADER_ID:
                    ArrayList<StopImage> images = StopImage.getImageMediaListFromEntityList(list);
                    if (images.size() > 0) {
                        Log.d(TAG, "Loaded " + images.size() + " stop images with data source");
                    }
                    stopMedias.addAll(images);
                    imageLoaded = true;
                    break;
                case VIDEO_LOADER_ID:
                    ArrayList<StopVideo> videos = StopVideo.getVideoMediaListFromEntityList(list);
                    stopMedias.addAll(videos);
                    videoLoaded = true;
                    break;
                case AUDIO_LOADER_ID:
                    ArrayList<StopAudio> audios = StopAudio.getAudioMediaListFromEntityList(list);
                    stopMedias.addAll(audios);
                    audioLoaded = true;
                    break;
                case SCRATCH_LOADER_ID:
                    ArrayList<StopScratch> scratchs = StopScratch.getScratchMediaListFromEntityList(list);
                    stopMedias.addAll(scratchs);
                    scratchLoaded = true;
                    break;
            }

            // Example: if images, videos and audio have arrived but scratch items have not,
            // scratchLoaded is false and nothing happens. The scratch callback then sets it and
            // triggers processing.
            if (imageLoaded && videoLoaded && audioLoaded && scratchLoaded) {
                processResults(this.stopMedias, stop);
            }
        }
    }

    /**
     * Leaves stop unset. get and the rest of the class use the two-argument form, which also
     * stores the stop here.
     */
    public StopMediaDownloader(Context context) {
        super(context, null);
    }

    /**
     * Passes the stop to the base class and also keeps it in stop, which most methods read for the
     * stop id and title.
     */
    public StopMediaDownloader(Context context, Stop stop) {
        super(context, stop);
        this.stop = stop;
    }

    /**
     * Turns the loaded media into work. A fresh download map is built, first from the media items
     * and then from the stop's own images, with both filtered by the stored sync tracker. Stale
     * files are then queued for deletion before downloads start or the failure is reported.
     */
    private void processResults(ArrayList<StopMedia> medias, Stop stop) {
        //Check last update date
        StopMediaSyncTracker tracker = TourismApplication.dbHelper.getMediaSyncTrackerForStopId(this.stop.getUniqueId());
        // A new map for each run, so URLs queued by an earlier run on this instance are not
        // enqueued again.
        mRemoteUrlsToDownload = new HashMap<>();
        processStopMedias(medias, tracker);
        processStop(stop, tracker);
        // Check media files stored locally and add those not in remote urls to delete
        // Check first, 1. are they existing?
        ArrayList<String> localMediaPathsOnDisk = getPathsOnDisk(mContext, stop.getUniqueId());

        // and 2. are they in remote urls to download?
        ArrayList<String> allLocalPaths = getAllLocalPaths(medias, stop);
        // Any file in the stop folder that no current media item, cover or profile image maps to is queued
        // for deletion. The deletion itself runs only after the downloads finish, or at once when
        // none are needed.
        for (String localPath : localMediaPathsOnDisk) {
            if (!allLocalPaths.contains(localPath)) {
                mLocalUrlsToDelete.add(localPath);
            }
        }
        // Both stop/ and stop/<stopId> must exist before DownloadManager is told to write into
        // them. If either cannot be created, delegates get a failure and nothing is downloaded or
        // deleted.
        if (createStopFolderIfNeeded()) {
            // iterate mRemoteUrlsToDownload to launch downloads..
            Log.d(TAG, "Number of stop media files to download " + mRemoteUrlsToDownload.size() + " for stop " + stop.getLocalizedTitle());
            downloadFiles(mRemoteUrlsToDownload);
        } else {
            notifyDownloadFailed();
        }
    }

    /**
     * Lists every local path the stop still needs: the files of its media items followed by its
     * cover and profile images. processResults keeps any on-disk file found in this list.
     */
    @NonNull
    private ArrayList<String> getAllLocalPaths(ArrayList<StopMedia> medias, Stop stop) {
        ArrayList<String> allLocalPaths = new ArrayList<>();
        ArrayList<String> stopMediaLocalPaths = getLocalPathsForMediaItems(medias);
        ArrayList<String> stopLocalPaths = getLocalPathsForStop(stop);
        allLocalPaths.addAll(stopMediaLocalPaths);
        allLocalPaths.addAll(stopLocalPaths);
        return allLocalPaths;
    }

    /**
     * Maps each media item to the local paths of its files: the main media URL for any item, plus
     * the thumbnail for videos and the before and after images for scratch items. Null URLs are
     * skipped. instanceof is used here, so subclasses of StopVideo or StopScratch also add their
     * extra images.
     */
    @NonNull
    private ArrayList<String> getLocalPathsForMediaItems(ArrayList<StopMedia> medias) {
        ArrayList<String> stopMediaLocalPaths = new ArrayList<>();
        for (StopMedia media : medias) {
            if (media.getMediaURL() != null) {
                stopMediaLocalPaths.add(getLocalMediaPath(mContext, media.getMediaURL(), this.stop.getUniqueId()));
            }
            if (media instanceof StopVideo) {
                StopVideo video = (StopVideo) media;
                if (video.getThumbnailImageURL() != null) {
                    stopMediaLocalPaths.add(getLocalMediaPath(mContext, video.getThumbnailImageURL(), this.stop.getUniqueId()));
                }
            }
            if (media instanceof StopScratch) {
                StopScratch scratchMedia = (StopScratch) media;
                if (scratchMedia.getAfterImageURL() != null) {
                    stopMediaLocalPaths.add(getLocalMediaPath(mContext, scratchMedia.getAfterImageURL(), this.stop.getUniqueId()));
                }
                if (scratchMedia.getBeforeImageURL() != null) {
                    stopMediaLocalPaths.add(getLocalMediaPath(mContext, scratchMedia.getBeforeImageURL(), this.stop.getUniqueId()));
                }
            }
        }
        return stopMediaLocalPaths;
    }

    /**
     * The cover image path is always included. The profile image path is added only when its URL
     * is non-null.
     */
    @NonNull
    private ArrayList<String> getLocalPathsForStop(Stop stop) {
        ArrayList<String> stopLocalPaths = new ArrayList<>();
        String coverImagePath = getLocalMediaPath(mContext, stop.getCoverImageURL(), this.stop.getUniqueId());
        stopLocalPaths.add(coverImagePath);
        if (stop.getProfileImageURL() != null) {
            stopLocalPaths.add(getLocalMediaPath(mContext, stop.getProfileImageURL(), this.stop.getUniqueId()));
        }
        return stopLocalPaths;
    }


    /**
     * Decides whether one URL of an entity needs fetching. Null URLs and deleted entities never
     * do. With a tracker, items whose media update date is before the last sync are skipped.
     * Anything left is fetched only when its file is not yet in the stop folder. The entity must
     * implement IMediaUpdatedData whenever a tracker exists, because of the cast below.
     */
    private boolean shouldAddURLToDownloads(String urlString, Entity entity, StopMediaSyncTracker tracker) {
        if (urlString == null || entity.isDeleted()) {
            return false;
        }
        if (tracker != null) {
            Date lastUpdatedDate = tracker.getLastUpdatedDate();
            long milliseconds = lastUpdatedDate.getTime();
            Date updateDate = ((IMediaUpdatedData) entity).getMediaUpdatedAt();
            // Example: a last sync at 10:00 and media updated at 09:00 give a negative comparison,
            // so this returns false. An update at exactly 10:00 gives 0 and falls through to the
            // disk check, so equal dates are not skipped.
            if (updateDate.compareTo(lastUpdatedDate) < 0) {
                return false;
            }
        }
        // Check if the file already exists on disk
        String filename = getLocalFilename(urlString);
        // The file is looked up by its local name in stop/<stopId>, the same place downloadFiles
        // writes it to.
        return !fileExists(mContext, filename, this.stop.getUniqueId());
    }

    /**
     * Handles the stop's own profile and cover images. A deleted stop queues their local files for
     * deletion; otherwise each image that passes shouldAddURLToDownloads is queued for download.
     */
    private void processStop(Stop stop, StopMediaSyncTracker tracker) {
        if (stop.isDeleted()) {
            if (stop.getProfileImageURL() != null) {
                String profileImagePath = getLocalMediaPath(mContext, stop.getProfileImageURL(), this.stop.getUniqueId());
                mLocalUrlsToDelete.add(profileImagePath);
            }
            if (stop.getCoverImageURL() != null) {
                String coverImagePath = getLocalMediaPath(mContext, stop.getCoverImageURL(), this.stop.getUniqueId());
                mLocalUrlsToDelete.add(coverImagePath);
            }
        } else {
            // These keys are the stop title plus a label, used only as text in the download
            // description. The value is the URL to fetch.
            if (shouldAddURLToDownloads(stop.getProfileImageURL(), stop, tracker)) {
                mRemoteUrlsToDownload.put(stop.getLocalizedTitle() + " profile image", stop.getProfileImageURL());
            }
            if (shouldAddURLToDownloads(stop.getCoverImageURL(), stop, tracker)) {
                mRemoteUrlsToDownload.put(stop.getLocalizedTitle() + " cover image", stop.getCoverImageURL());
            }
        }
    }

    /**
     * Sorts each media item's files into deletions or downloads: the main media URL, the video
     * thumbnail and the scratch before and after images. Type checks use getClass, so only items
     * whose class is exactly StopVideo or StopScratch get their extra images handled. A deleted
     * item queues its local paths whether or not those files exist.
     */
    private void processStopMedias(ArrayList<StopMedia> stopMedias, StopMediaSyncTracker tracker) {
        for (StopMedia media : stopMedias) {

            // DELETED
            if (media.isDeleted()) {
                if (media.getClass() == StopVideo.class) {
                    StopVideo video = (StopVideo) media;
                    if (video.getThumbnailImageURL() != null) {
                        String videoImageUrl = getLocalMediaPath(mContext, video.getThumbnailImageURL(), this.stop.getUniqueId());
                        mLocalUrlsToDelete.add(videoImageUrl);
                    }
                }
                if (media.getMediaURL() != null) {
                    String mediaUrl = getLocalMediaPath(mContext, media.getMediaURL(), this.stop.getUniqueId());
                    mLocalUrlsToDelete.add(mediaUrl);
                }
                if (media.getClass() == StopScratch.class) {
                    StopScratch scratch = (StopScratch) media;
                    if (scratch.getAfterImageURL() != null) {
                        mLocalUrlsToDelete.add(getLocalMediaPath(mContext, scratch.getAfterImageURL(), this.stop.getUniqueId()));
                    }
                    if (scratch.getBeforeImageURL() != null) {
                        mLocalUrlsToDelete.add(getLocalMediaPath(mContext, scratch.getBeforeImageURL(), this.stop.getUniqueId()));
                    }
                }
            } else {
                // Each file of a live item passes through shouldAddURLToDownloads on its own, so
                // an item whose main file is already on disk can still queue a missing thumbnail.
                if (media.getClass() == StopVideo.class) {
                    StopVideo video = (StopVideo) media;
                    if (shouldAddURLToDownloads(video.getThumbnailImageURL(), media, tracker)) {
                        // Entries are keyed by URL, so a URL shared by several items is enqueued
                        // once. The key also fills the download description.
                        mRemoteUrlsToDownload.put(video.getThumbnailImageURL(), video.getThumbnailImageURL());
                    }
                }
                if (shouldAddURLToDownloads(media.getMediaURL(), media, tracker)) {
                    mRemoteUrlsToDownload.put(media.getMediaURL(), media.getMediaURL());
                }
                if (media.getClass() == StopScratch.class) {
                    StopScratch scratch = (StopScratch) media;
                    if (shouldAddURLToDownloads(scratch.getAfterImageURL(), media, tracker)) {
                        mRemoteUrlsToDownload.put(scratch.getAfterImageURL(), scratch.getAfterImageURL());
                    }
                    if (shouldAddURLToDownloads(scratch.getBeforeImageURL(), media, tracker)) {
                        mRemoteUrlsToDownload.put(scratch.getBeforeImageURL(), scratch.getBeforeImageURL());
                    }
                }
            }
        }
        Log.d(TAG, "Will sync " + stopMedias.size() + " stop medias");
    }


    /**
     * Enqueues one DownloadManager request per map entry and records each returned id in
     * downloadReferences so downloadReceiver can match completions. With an empty map, queued
     * deletions run and success is reported at once, which also writes a new sync date.
     */
    private void downloadFiles(HashMap<String, String> urlsToDownload) {
        if (urlsToDownload.size() == 0) {
            Log.d(TAG, "No files to download for stop " + stop.getLocalizedTitle());
            deletePaths();
            notifyDownloadSuccess();
            return;
        }
        Log.d(TAG, "Will download " + urlsToDownload.size() + " medias for stop " + stop.getLocalizedTitle());

        // The receiver is registered before anything is enqueued so no completion broadcast can be
        // missed. It unregisters itself after the last success or the first failure.
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(downloadReceiver, filter);

        for (String descriptionKey : urlsToDownload.keySet()) {
            String urlString = urlsToDownload.get(descriptionKey);
            Uri uri = Uri.parse(urlString);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setVisibleInDownloadsUi(true);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);
            // The map key only feeds the readable description. The title is the target file name,
            // which downloadReceiver reads back to decide on a rename.
            String description = mContext.getString(R.string.synching_file, descriptionKey);
            request.setTitle(getLocalFilename(urlString));
            request.setDescription(description);
            // Relative to the app's external files folder, so the file lands at the same
            // stop/<stopId>/<name> path that getLocalMediaPath and fileExists compute.
            String path = "stop/" + stop.getUniqueId() + "/" + getLocalFilename(urlString);
            request.setDestinationInExternalFilesDir(mContext, null, path);
            Long downloadId = mDownloadManager.enqueue(request);
            downloadReferences.add(downloadId);
        }
    }

    /**
     * Handles every download-complete broadcast and counts successes until all enqueued files are
     * done. Statuses other than successful and failed are ignored.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // get the refid from the download manager
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // make sure it is the download reference
            if (downloadReferences.contains(referenceId)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(referenceId);
                // query the download manager about downloads that have been requested.
                Cursor cursor = mDownloadManager.query(query);
                // The status is read from the first row of a query filtered to this one id. An
                // empty cursor skips the handling, but the cursor is still closed.
                if (cursor.moveToFirst()) {
                    int status = getDownloadManagerStatus(cursor);

                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            mNumberOfDownloadedFiles++;
                            String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            String desiredName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                            // Keeps only the part after the last slash of the stored title. For a
                            // title set from getLocalFilename, this is normally the whole title.
                            desiredName = desiredName.substring(desiredName.lastIndexOf("/") + 1, desiredName.length());
                            Log.d(TAG, "Downloaded file " + filePath + " with desired name : " + desiredName);
                            String downloadedFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                            // Example: a title of photo.jpg with a local URI ending in photo-1.jpg
                            // makes the names differ, so the file is renamed to photo.jpg in the
                            // same folder. Equal names need no work.
                            if (downloadedFileName.equals(desiredName)) {
                                Log.d(TAG, "No need to rename");
                            } else {
                                Log.d(TAG, "Need to rename to " + desiredName);
                                // Removes the file scheme prefix from the URI to get a path for
                                // java.io.File. The rename is tried only if that file is found.
                                String filePathWithoutExtra = filePath.replace("file:///", "");
                                File downloadedFile = new File(filePathWithoutExtra);
                                if (downloadedFile.exists()) {
                                    int pathLength = filePathWithoutExtra.length();
                                    int lastSlashIndex = filePathWithoutExtra.lastIndexOf("/") + 1;
                                    String currentName = filePathWithoutExtra.substring(lastSlashIndex, pathLength);
                                    // Builds the new path by replacing the current name with the
                                    // desired one in the full path string. A failed renameTo is
                                    // only logged, and the file still counts as downloaded.
                                    String newFilePath = filePathWithoutExtra.replace(currentName, desiredName);
                                    File newFile = new File(newFilePath);
                                    if (downloadedFile.renameTo(newFile)) {
                                        Log.d(TAG, "Renamed file !");
                                    } else {
                                        Log.e(TAG, "Falied to rename file " + currentName + "!");
                                    }
                                }
                            }


                            Log.d(TAG, "Number of Downloaded Stop Medias " + mNumberOfDownloadedFiles + "/" + downloadReferences.size() + " for stop " + stop.getLocalizedTitle());
                            // Completion is reached when the success count equals the number of
                            // enqueued ids. Until then, delegates just get a progress call.
                            if (mNumberOfDownloadedFiles == (downloadReferences.size())) {
                                setDownloadingState(DownloadingState.Success);
                                mContext.unregisterReceiver(this);
                                // Update sync tracker with current date
                                Date updateDate = Calendar.getInstance().getTime();
                                // The sync date is written only after every file has succeeded. A
                                // failed run leaves the previous tracker in place, so
                                // shouldAddURLToDownloads weighs the same items again next time.
                                StopMediaSyncTracker tracker = new StopMediaSyncTracker(getStop().getUniqueId(), updateDate);
                                TourismApplication.dbHelper.upsertMediaSyncTracker(tracker);
                                deletePaths();

                            } else {
                                notifyOnDownloadProgressUpdate();
                            }
                            break;
                        // A single failed file cancels the whole batch: every enqueued id is
                        // removed from DownloadManager, no sync date is written and queued
                        // deletions are not run.
                        case DownloadManager.STATUS_FAILED:
                            for (long downloadRef : downloadReferences) {
                                mDownloadManager.remove(downloadRef);
                            }
                            setDownloadingState(DownloadingState.Failed);
                            mContext.unregisterReceiver(this);
                            break;
                    }
                }
                cursor.close();
            }
        }
    };

    /**
     * Creates the two folder levels one at a time with mkdir, which does not make parents, so
     * stop/ must exist before stop/<stopId>. Returns false when either step fails; folders that
     * already exist count as success.
     */
    private Boolean createStopFolderIfNeeded() {
        Boolean created = true;
        File stopDir = new File(mContext.getExternalFilesDir(null) + "/stop");
        if (!stopDir.exists()) {
            boolean doesDirectoryExist = stopDir.mkdir();
            created = doesDirectoryExist;
        }
        if (created) {
            File currentStopDir = getStopDirectory(mContext, this.stop.getUniqueId());
            if (!currentStopDir.exists()) {
                created = currentStopDir.mkdir();
            }
        }
        return created;
    }

    /**
     * Returning the kept instance for the same stop keeps previously registered delegates
     * attached. Switching stops drops them along with the old instance.
     */
    public static StopMediaDownloader get(Context context, Stop stop) {
        // A new instance is created when none exists or when a different stop is passed. The
        // application context keeps the singleton from holding on to an activity.
        if (instance == null || !isSameStop(instance.getStop(), stop)) {
            instance = new StopMediaDownloader(context.getApplicationContext(), stop);
        }
        return instance;
    }

    /**
     * Null-safe comparison by unique id. Two nulls match and one null does not; two stops that
     * both have null ids are treated as the same stop.
     */
    private static boolean isSameStop(Stop a, Stop b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getUniqueId() != null ? a.getUniqueId().equals(b.getUniqueId()) : b.getUniqueId() == null;
    }

    /**
     * True once a sync tracker row exists for the stop id, that is, after the first run that wrote
     * a sync date. The context is not used.
     */
    public static boolean mediaDownloadedOnce(Context context, String stopId) {
        StopMediaSyncTracker tracker = TourismApplication.dbHelper.getMediaSyncTrackerForStopId(stopId);
        return tracker != null;
    }

    /**
     * Example: a tracker at 10:00 and stop media updated at 10:00 compare to 0, so this returns
     * true; an update at 09:30 returns false. A stop without a tracker always needs an update.
     */
    public static boolean needsUpdateMediaForStop(Stop stop) {
        StopMediaSyncTracker tracker = TourismApplication.dbHelper.getMediaSyncTrackerForStopId(stop.getUniqueId());
        if (tracker == null) {
            return true;
        } else {
            return stop.getMediaUpdatedAt().compareTo(tracker.getLastUpdatedDate()) >= 0;
        }
    }

    /**
     * Builds <external files dir>/stop/<stopId>. The folder is not created here.
     */
    @NonNull
    public static File getStopDirectory(Context context, String stopId) {
        final String root = context.getExternalFilesDir(null) + "/stop/" + stopId;
        return new File(root);
    }

    /**
     * Absolute path where a URL's file is stored for a stop. The file name comes from
     * getLocalFilename, so two URLs with the same derived name share one path.
     */
    @NonNull
    public static String getLocalMediaPath(Context context, String urlString, String stopId) {
        String filename = getLocalFilename(urlString);
        File directory = getStopDirectory(context, stopId);
        File mediaFile = new File(directory, filename);
        return mediaFile.getAbsolutePath();
    }

    /**
     * Lists the absolute paths of every entry in the stop folder, subfolders included.
     * File.listFiles gives null when the folder is missing, which yields an empty list.
     */
    @NonNull
    public static ArrayList<String> getPathsOnDisk(Context context, String stopId) {
        ArrayList<String> paths = new ArrayList<>();
        File directory = getStopDirectory(context, stopId);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    public static String getMediaURL(Context context, String urlString, String stopId) {
        if (stopId == null) {
            return urlString;
        }
        String fileName = getLocalFilename(urlString);
        File stopDir = getStopDirectory(context, stopId);
        File file = new File(stopDir, fileName);
        if (file.exists()) {
            Log.d(TAG, "File exists on disk: file://" + file.getAbsolutePath());
            return "file://" + file.getAbsolutePath();
        } else {
            Log.d(TAG, "File from server: " + urlString);
            return urlString;
        }
    }

    /**
     * Uses the same stop/<stopID> folder as getStopDirectory and checks it for a file with the
     * given local name.
     */
    public static boolean fileExists(Context context, String fileName, String stopID) {
        final String root = context.getExternalFilesDir(null) + "/stop/" + stopID;
        File stopDir = new File(root);
        return new File(stopDir, fileName).exists();
    }

    /**
     * Builds the folder under stop/ for the given id, the same layout getStopDirectory uses for
     * stop ids.
     */
    public static File getMediaDirectoryByMediaId(Context context, String mediaId) {
        final String root = context.getExternalFilesDir(null) + "/stop/" + mediaId;
        return new File(root);
    }

    /**
     * Records the current time as the stop's sync date before notifying. Even a run that needed no
     * downloads therefore counts as a completed sync for mediaDownloadedOnce and later tracker
     * checks.
     */
    @Override
    protected void notifyDownloadSuccess() {
        Log.d(TAG, "All stop medias loaded for stop " + stop.getLocalizedTitle());
        Date updateDate = Calendar.getInstance().getTime();
        StopMediaSyncTracker tracker = new StopMediaSyncTracker(stop.getUniqueId(), updateDate);
        TourismApplication.dbHelper.upsertMediaSyncTracker(tracker);
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onStopMediaDownloadSuccess(stop.getUniqueId());
            }
        }
    }

    /**
     * Reports failure to each delegate. Unlike success, it leaves the sync tracker unchanged.
     */
    @Override
    protected void notifyDownloadFailed() {
        Log.d(TAG, "notifyDownloadFailed");
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onStopMediaDownloadFailed(stop.getUniqueId());
            }
        }
    }

    /**
     * Tells each non-null delegate that downloading for this stop has started.
     */
    @Override
    protected void notifyOnDownloadStart() {
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onStopMediaDownloadStarted(stop.getUniqueId());
            }
        }
    }

    /**
     * Sent after each successful file while others are still pending. Delegates get only the stop
     * id, not counts.
     */
    private void notifyOnDownloadProgressUpdate() {
        for (Delegate delegate : delegates) {
            if (delegate != null) {
                delegate.onStopMediaDownloadProgress(stop.getUniqueId());
            }
        }
    }

    /**
     * Ignores a delegate that is already present, so registering twice does not double the
     * callbacks.
     */
    public void registerDelegate(Delegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void unregisterDelegate(Delegate delegate) {
        if (delegates.contains(delegate)) {
            delegates.remove(delegate);
        }
    }

    /**
     * The stop this instance syncs. get compares it to decide whether to reuse the instance.
     */
    public Stop getStop() {
        return stop;
    }

}
