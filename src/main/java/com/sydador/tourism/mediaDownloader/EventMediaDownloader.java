/*
 * Syncs one event's media files into a per-event folder under the app's external files directory.
 * startDownloadingMedia runs three database loaders (images, videos, audio) filtered by the event
 * id, all feeding one DownloadListener. Once all three have reported, processResults compares
 * media update dates with the stored sync tracker and with files already on disk. It then fills a
 * title-to-URL map to download and a list of local files to delete. Queued URLs go to the system
 * DownloadManager, and a broadcast receiver counts completions; after the last success the tracker
 * is stamped, marked files are deleted and delegates are told.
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

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.data.model.EventMediaSyncTracker;
import com.sydador.tourism.managers.data.EventAudioDataSource;
import com.sydador.tourism.managers.data.EventImageDataSource;
import com.sydador.tourism.managers.data.EventVideoDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.EventAudio;
import com.sydador.tourism.model.vo.EventImage;
import com.sydador.tourism.model.vo.EventMedia;
import com.sydador.tourism.model.vo.EventVideo;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventMediaDownloader extends BaseMediaDownloader {
    private static final String TAG = "EventMediaDwldr";
    // Constants
    public final int IMAGE_LOADER_ID = 72;
    /**
     * The listener's switch matches loader ids against these values, so each loader in
     * startDownloadingMedia must be registered with the id of its own media type.
     */
    public final int VIDEO_LOADER_ID = 73;
    public final int AUDIO_LOADER_ID = 74;
    public final int SCRATCH_LOADER_ID = 75;

    // Members
    private Event event;
    /**
     * Gates notifyDownloadSuccess: the override does nothing until this is true. It is set only
     * when the last queued download succeeds or when nothing needed downloading.
     */
    private Boolean eventMediaDownloaded = false;
    /**
     * registerDelegate keeps this list free of duplicates, and every notify method skips null
     * entries.
     */
    private ArrayList<Delegate> delegates = new ArrayList<>();
    /**
     * Registered in downloadFiles and unregistered after the final success or the first failure.
     * It sees every DOWNLOAD_COMPLETE broadcast, so ids that were not queued here are ignored.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast carries no download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadReferences.contains(downloadId)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = mDownloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int status = getDownloadManagerStatus(cursor);
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // Success is declared when this count equals the number of queued ids;
                            // with three files queued, the third success logs 3/3 and finishes the
                            // sync.
                            mNumberOfDownloadedFiles++;
                            notifyOnDownloadProgressUpdate();
                            Log.d(TAG, "Number Downloaded Event Medias " + mNumberOfDownloadedFiles + "/" + downloadReferences.size());
                            if (mNumberOfDownloadedFiles == downloadReferences.size()) {
                                // Unregistering before reporting success stops later broadcasts
                                // from changing the count.
                                mContext.unregisterReceiver(this);
                                eventMediaDownloaded = true;
                                notifyDownloadSuccess();
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            // One failed file aborts the whole batch: every queued id is removed
                            // from DownloadManager. That removal also deletes any file it already
                            // downloaded, so no partial set is kept.
                            for (Long id : downloadReferences) mDownloadManager.remove(id);
                            setDownloadingState(DownloadingState.Failed);
                            mContext.unregisterReceiver(this);
                            break;
                    }
                }
                // Closed whether or not the query returned a row.
                cursor.close();
            }
        }
    };

    public EventMediaDownloader(Context context, Event event) {
        super(context, event);
        this.event = event;
    }

    /**
     * The three loaders may finish in any order; the listener waits for all three flags before
     * processing, so the state is set to Downloading first.
     */
    public void startDownloadingMedia() {
        Log.d(TAG, "************************** Synching Event Medias **************************\n");
        setDownloadingState(DownloadingState.Downloading);
        DownloadListener listener = new DownloadListener();

        EventImageDataSource imageDataSource = new EventImageDataSource(TourismApplication.dbHelper.getReadableDatabase());
        // The event's unique id is bound as a query argument, so each loader only returns media
        // rows for this event.
        String selectionEntities = "eventId=?";
        String[] selectionArgEntities = {event.getUniqueId()};
        EntityLoader loader = new EntityLoader(mContext, imageDataSource, selectionEntities, selectionArgEntities, null, null, null);
        loader.registerListener(IMAGE_LOADER_ID, listener);
        loader.startLoading();

        EventVideoDataSource videoDataSource = new EventVideoDataSource(TourismApplication.dbHelper.getReadableDatabase());
        loader = new EntityLoader(mContext, videoDataSource, selectionEntities, selectionArgEntities, null, null, null);
        loader.registerListener(VIDEO_LOADER_ID, listener);
        loader.startLoading();

        EventAudioDataSource audioDataSource = new EventAudioDataSource(TourismApplication.dbHelper.getReadableDatabase());
        loader = new EntityLoader(mContext, audioDataSource, selectionEntities, selectionArgEntities, null, null, null);
        loader.registerListener(AUDIO_LOADER_ID, listener);
        loader.startLoading();
    }

    /**
     * The order matters. The tracker is read before any URL is judged. The map is rebuilt before
     * media and the event add to it. The orphan scan runs after both, so the folder check and the
     * choice between success and downloading see the complete set.
     */
    private void processResults(ArrayList<EventMedia> eventMedias, Event event) {
        // Get event media sync tracker from DB
        EventMediaSyncTracker eventMediaSyncTracker = TourismApplication.dbHelper.getMediaSyncTrackerForEventId(this.event.getUniqueId());
        // A fresh map per run keeps URLs queued by an earlier run from being downloaded again.
        mRemoteUrlsToDownload = new HashMap<>();
        processEventMedias(eventMedias, eventMediaSyncTracker);
        processEvent(event, eventMediaSyncTracker);
        // Get all local media paths for event medias on disk
        ArrayList<String> paths = getPathsOnDisk(mContext, event.getUniqueId());
        // Get all local media paths for event medias in db
        // We don't know which ones were deleted since last download this is why we get all of them for this event ...
        ArrayList<String> localPaths = getAllLocalPaths(eventMedias, event);
        // Each path on disk that is not in the list of paths from db is marked for deletion
        for (String path : paths) {
            // Example: the folder holds a.jpg and old.jpg while the rows yield only a.jpg, so
            // old.jpg is marked for deletion.
            if (!localPaths.contains(path)) mLocalUrlsToDelete.add(path);
        }
        // If the folder cannot be created, nothing is queued and failure is reported to the
        // delegates.
        if (createEventFolderIfNeeded()) {
            Log.d(TAG, "Number of stop media files to download " + mRemoteUrlsToDownload.size() + " for stop " + event.getLocalizedTitle());
            // When the map is empty, nothing is queued, so success is reported at once.
            if (mRemoteUrlsToDownload.isEmpty()) {
                eventMediaDownloaded = true;
                notifyDownloadSuccess();
            } else downloadFiles(mRemoteUrlsToDownload);
        } else notifyDownloadFailed();
    }

    /**
     * Joins every path the rows still refer to: each media file, each video thumbnail and the
     * event cover. processResults uses it to find files on disk that no row claims.
     */
    private ArrayList<String> getAllLocalPaths(ArrayList<EventMedia> eventMedias, Event event) {
        ArrayList<String> localPaths = new ArrayList<>();
        ArrayList<String> eventMediaPaths = getLocalPathsForMediaItems(eventMedias);
        ArrayList<String> eventPaths = getLocalPathsForEvent(event);
        localPaths.addAll(eventMediaPaths);
        localPaths.addAll(eventPaths);

        return localPaths;
    }

    private ArrayList<String> getLocalPathsForMediaItems(ArrayList<EventMedia> eventMedias) {
        ArrayList<String> paths = new ArrayList<>();
        for (EventMedia eventMedia : eventMedias) {
            // Media without a URL contribute no path.
            if (eventMedia.getMediaURL() != null)
                paths.add(StopMediaDownloader.getLocalMediaPath(mContext, eventMedia.getMediaURL(), event.getUniqueId()));
            if (eventMedia instanceof EventVideo) {
                EventVideo eventVideo = (EventVideo) eventMedia;
                if (eventVideo.getThumbnailImageURL() != null)
                    paths.add(StopMediaDownloader.getLocalMediaPath(mContext, eventVideo.getThumbnailImageURL(), event.getUniqueId()));
            }
        }
        return paths;
    }

    private ArrayList<String> getLocalPathsForEvent(Event event) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(StopMediaDownloader.getLocalMediaPath(mContext, event.getCoverImageURL(), this.event.getUniqueId()));
        return paths;
    }

    /**
     * True once a tracker row exists for the event; notifyDownloadSuccess writes that row after a
     * completed sync.
     */
    public static boolean mediaDownloadedOnce(String eventId) {
        EventMediaSyncTracker tracker = TourismApplication.dbHelper.getMediaSyncTrackerForEventId(eventId);
        return tracker != null;
    }

    public static boolean needsUpdateMediaForEvent(Event event) {
        EventMediaSyncTracker mediaSyncTracker = TourismApplication.dbHelper.getMediaSyncTrackerForEventId(event.getUniqueId());
        // An update is needed when no sync has been recorded, or when the event's media date is on
        // or after the last sync. Equal dates count as needing an update because of the >= 0 test.
        return (mediaSyncTracker == null || event.getMediaUpdatedAt().compareTo(mediaSyncTracker.getLastUpdatedDate()) >= 0);
    }

    public static boolean fileExists(Context context, String filename, String eventId) {
        // Looks in the same events/<eventId> folder that getEventDirectory builds and that
        // downloadFiles writes into.
        File fileMedia = new File(context.getExternalFilesDir(null) + "/events/" + eventId, filename);
        return fileMedia.exists();
    }

    public static File getEventsDirectory(Context context) {
        return new File(context.getExternalFilesDir(null) + "/events/");
    }

    public static File getEventDirectory(Context context, String eventId) {
        return new File(context.getExternalFilesDir(null) + "/events/" + eventId);
    }

    /**
     * The file name comes from getLocalFilename on the URL, so two URLs with the same derived name
     * map to the same path.
     */
    public static String getLocalMediaPath(Context context, String mediaURLStr, String eventId) {
        File folder = getEventDirectory(context, eventId);
        File fileMedia = new File(folder, getLocalFilename(mediaURLStr));
        return fileMedia.getAbsolutePath();
    }

    public static ArrayList<String> getPathsOnDisk(Context context, String eventId) {
        File folder = getEventDirectory(context, eventId);
        ArrayList<String> paths = new ArrayList<>();
        File[] children = folder.listFiles();
        // listFiles returns null when the folder does not exist or is not a directory, which
        // yields an empty list.
        if (children != null) {
            for (File f : children) paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    public static String getMediaURL(Context context, String serverUrl, String eventId) {
        if (eventId == null) return serverUrl;
        String filename = getLocalFilename(serverUrl);
        if (filename == null) return serverUrl;
        File folder = getEventDirectory(context, eventId);
        File fileMedia = new File(folder, filename);
        String mediaURL = serverUrl;
        if (fileMedia.exists()) {
            mediaURL = "file://" + fileMedia.getAbsolutePath();
            Log.d(TAG, "file from disk: " + mediaURL);
        } else Log.d(TAG, "file from server: " + serverUrl);
        return mediaURL;
    }

    /**
     * A URL is queued only if it is non-null and the entity is not deleted. With a tracker, the
     * entity's media date must not be before the last sync. The file must also be missing from
     * disk. Example: last sync at 10:00 and media updated at 09:00 means skipped; updated at 10:00
     * means checked on disk. A file already present under that name is never fetched again.
     */
    private boolean shouldAddURLToDownloads(String url, Entity entity, EventMediaSyncTracker eventMediaSyncTracker) {
        if (url == null || entity.isDeleted()) return false;
        if (eventMediaSyncTracker != null) {
            Date lastUpdateDate = eventMediaSyncTracker.getLastUpdatedDate();
            long time = lastUpdateDate.getTime();
            // Skip media not updated since the last sync
            if (((IMediaUpdatedData) entity).getMediaUpdatedAt().compareTo(lastUpdateDate) < 0)
                return false;
        }
        String filename = getLocalFilename(url);
        return !fileExists(mContext, filename, event.getUniqueId());
    }

    /**
     * Deleted media have their files marked for deletion; the rest may be queued. Keys combine
     * the localized title with the local filename, so two media sharing a title stay distinct.
     */
    private void processEventMedias(ArrayList<EventMedia> eventMedias, EventMediaSyncTracker eventMediaSyncTracker) {
        for (EventMedia eventMedia : eventMedias) {
            if (eventMedia.isDeleted()) {
                // Mark files on disk for deletion
                if (eventMedia.getClass() == EventVideo.class) {
                    EventVideo video = (EventVideo) eventMedia;
                    if (video.getThumbnailImageURL() != null) {
                        String filePath;
                        filePath = StopMediaDownloader.getLocalMediaPath(mContext, video.getThumbnailImageURL(), event.getUniqueId());
                        mLocalUrlsToDelete.add(filePath);
                    }
                }
                if (eventMedia.getMediaURL() != null) {
                    String filePath;
                    filePath = StopMediaDownloader.getLocalMediaPath(mContext, eventMedia.getMediaURL(), event.getUniqueId());
                    mLocalUrlsToDelete.add(filePath);
                }
            } else {
                if (eventMedia.getClass() == EventVideo.class) {
                    EventVideo video = (EventVideo) eventMedia;
                    // The thumbnail is judged by the video's own media date and deletion flag.
                    if (shouldAddURLToDownloads(video.getThumbnailImageURL(), eventMedia, eventMediaSyncTracker))
                        mRemoteUrlsToDownload.put(eventMedia.getLocalizedTitle() + " thumbnail (" + getLocalFilename(video.getThumbnailImageURL()) + ")", video.getThumbnailImageURL());
                }
                // Example keys: a video titled Tower with a.mp4 and t.jpg gives Tower (a.mp4) and
                // Tower thumbnail (t.jpg). An identical key replaces the earlier entry, so only
                // one download is queued for it.
                if (shouldAddURLToDownloads(eventMedia.getMediaURL(), eventMedia, eventMediaSyncTracker))
                    mRemoteUrlsToDownload.put(eventMedia.getLocalizedTitle() + " (" + getLocalFilename(eventMedia.getMediaURL()) + ")", eventMedia.getMediaURL());
            }
        }
    }

    private void processEvent(Event event, EventMediaSyncTracker eventMediaSyncTracker) {
        // A deleted event has both its profile and cover image files marked. A live event only has
        // its cover image considered for download.
        if (event.isDeleted()) {
            if (event.getProfileImageURL() != null) {
                String filePath;
                filePath = getLocalMediaPath(mContext, event.getProfileImageURL(), this.event.getUniqueId());
                mLocalUrlsToDelete.add(filePath);
            }
            if (event.getCoverImageURL() != null) {
                String filePath = null;
                filePath = getLocalMediaPath(mContext, event.getCoverImageURL(), this.event.getUniqueId());
                mLocalUrlsToDelete.add(filePath);
            }
        } else {
            if (shouldAddURLToDownloads(event.getCoverImageURL(), event, eventMediaSyncTracker))
                mRemoteUrlsToDownload.put(event.getLocalizedTitle() + " cover image", event.getCoverImageURL());
        }
    }

    /**
     * The receiver is registered before anything is enqueued so no completion broadcast can arrive
     * unseen. Each returned id goes into downloadReferences, which the receiver uses both to
     * filter broadcasts and as the success target.
     */
    private void downloadFiles(HashMap<String, String> urls) {
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(downloadReceiver, intentFilter);
        for (String title : urls.keySet()) {
            String url = urls.get(title);
            Log.d(TAG, "Starting download for " + title);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Downloads may use Wi-Fi or mobile data, including while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);
            String filename = getLocalFilename(url);
            // Despite the variable name, this is the relative file path inside the external files
            // directory. It lands in the folder that fileExists and getEventDirectory read.
            String destinationFolder = "/events/" + event.getUniqueId() + "/" + filename;
            request.setTitle(mContext.getString(R.string.synching_file, title));
            request.setDestinationInExternalFilesDir(mContext, null, destinationFolder);
            Long id = mDownloadManager.enqueue(request);
            downloadReferences.add(id);
        }
    }

    @Override
    protected void notifyDownloadSuccess() {
        // Without the flag set, this call has no effect, so no tracker is written and no files are
        // deleted.
        if (eventMediaDownloaded) {
            // Update sync date for event in database
            Date currentDate = Calendar.getInstance().getTime();
            EventMediaSyncTracker eventMediaSyncTracker = new EventMediaSyncTracker(event.getUniqueId(), currentDate);
            TourismApplication.dbHelper.upsertMediaSyncTracker(eventMediaSyncTracker);
            // Delete files to delete from disk
            deletePaths();
            Log.d(TAG, "Event Media Download Success");
            for (Delegate delegate : delegates)
                if (delegate != null) delegate.onEventMediaDownloadSuccess(event.getUniqueId());
        }
    }

    @Override
    protected void notifyDownloadFailed() {
        Log.e(TAG, "Event Media Download Failed");
        for (Delegate delegate : delegates)
            if (delegate != null) delegate.onEventMediaDownloadFailed(event.getUniqueId());
    }

    @Override
    protected void notifyOnDownloadStart() {
        for (Delegate delegate : delegates) {
            if (delegate != null) delegate.onEventMediaDownloadStarted(event.getUniqueId());
        }
    }

    private void notifyOnDownloadProgressUpdate() {
        for (Delegate delegate : delegates) {
            if (delegate != null) delegate.onEventMediaDownloadProgress(event.getUniqueId());
        }
    }

    /**
     * mkdir creates only one level, so the events folder must exist before the event folder can be
     * made. The result is that of the last mkdir attempted; if the events folder fails, the event
     * folder's mkdir fails too and false is returned.
     */
    private Boolean createEventFolderIfNeeded() {
        Boolean created = true;
        File eventsFolder = getEventsDirectory(mContext);
        if (!eventsFolder.exists()) created = eventsFolder.mkdir();
        File eventFolder = getEventDirectory(mContext, event.getUniqueId());
        if (!eventFolder.exists()) created = eventFolder.mkdir();
        return created;
    }

    public void registerDelegate(Delegate delegate) {
        // Uses equals, so registering the same delegate twice has no effect.
        if (!delegates.contains(delegate)) this.delegates.add(delegate);
    }

    public void unregisterDelegate(Delegate delegate) {
        if (delegates.contains(delegate)) this.delegates.remove(delegate);
    }

    @Override
    public int getDownloadingState() {
        return mDownloadingState;
    }

    public Event getEvent() {
        return event;
    }

    // Loader interface
    private class DownloadListener implements Loader.OnLoadCompleteListener<List<Entity>> {
        /**
         * Collects media from all three loaders in arrival order, so the list is only complete
         * after the third callback.
         */
        private ArrayList<EventMedia> eventMedias = new ArrayList<>();
        private boolean imageLoaded;
        private boolean videoLoaded;
        private boolean audioLoaded;
        private boolean scratchLoaded;

        @Override
        public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> data) {
            switch (loader.getId()) {
                case IMAGE_LOADER_ID:
                    ArrayList<EventImage> eventImages = EventImage.getImageMediaListFromEntityList(data);
                    eventMedias.addAll(eventImages);
                    imageLoaded = true;
                    break;
                case VIDEO_LOADER_ID:
                    ArrayList<EventVideo> videos = EventVideo.getVideoMediaListFromEntityList(data);
                    eventMedias.addAll(videos);
                    videoLoaded = true;
                    break;
                case AUDIO_LOADER_ID:
                    ArrayList<EventAudio> audios = EventAudio.getAudioMediaListFromEntityList(data);
                    eventMedias.addAll(audios);
                    audioLoaded = true;
                    break;
            }
            // Processing waits for image, video and audio results; the scratch flag plays no part
            // in this check.
            if (imageLoaded && videoLoaded && audioLoaded) {
                processResults(eventMedias, event);
            }
        }
    }

    public interface Delegate {
        void onEventMediaDownloadStarted(String eventId);

        void onEventMediaDownloadSuccess(String eventId);

        void onEventMediaDownloadFailed(String eventId);

        void onEventMediaDownloadProgress(String eventId);

        void onEventMediaUnsyncComplete(String eventId);

        void onEventMediaUnsyncFailed(String eventId);
    }
}
