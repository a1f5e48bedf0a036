/*
 * Loads one kind of media for an event on an AsyncTask background thread and hands the outcome to
 * a listener on the UI thread. The constructor fixes the media kind, request and loading type.
 * doInBackground picks the audio, video or image store by kind and passes it a shared completion
 * callback that writes the result field. onPostExecute then sends that field to the listener's
 * failure or success method.
 */
package com.sydador.tourism.net.dataAccess.media;

import android.content.Context;
import android.os.AsyncTask;

import com.sydador.tourism.entitiesRequests.EventMediaRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;
import com.sydador.tourism.net.dataSync.store.AudioMediaStore;
import com.sydador.tourism.net.dataSync.store.ImageMediaStore;
import com.sydador.tourism.net.dataSync.store.VideoMediaStore;

import java.util.ArrayList;

public class FetchEventMediaTask extends AsyncTask<Void, Void, MediaFetchResult> {

    private EventMediaRequest eventMediaRequest;

    private int loadingType;

    private int mediaType;

    private MediaLoaderListener listener;

    private MediaFetchResult result;

    private Context mContext;

    /**
     * Codes for the mediaType argument; FetchStopMediaTask uses other codes (2 is SCRATCH there
     * and IMAGE is 3), so values from one class must not be passed to the other.
     */
    public static class MediaType {
        public static final int AUDIO = 0;
        public static final int VIDEO = 1;
        public static final int IMAGE = 2;
    }

    public FetchEventMediaTask(int mediaType, EventMediaRequest eventMediaRequest, int loadingType, MediaLoaderListener listener, Context context) {
        super();
        this.mediaType = mediaType;
        this.eventMediaRequest = eventMediaRequest;
        this.loadingType = loadingType;
        this.listener = listener;
        this.mContext = context;
    }

    /**
     * Each callback replaces result with a MediaFetchResult tagged with this task's loading and
     * media type, holding either the exception or the items.
     */
    private ItemArrayServiceCompletion mediaLoadedListener = new ItemArrayServiceCompletion<Entity>() {
        @Override
        public void onFail(Exception e) {
            result = new MediaFetchResult(loadingType, mediaType, e);
        }

        @Override
        public void onSuccess(ArrayList<Entity> items) {
            result = new MediaFetchResult(loadingType, mediaType, items);
        }
    };

    @Override
    protected MediaFetchResult doInBackground(Void... params) {

        // A mediaType outside 0 to 2 matches no case, so no store is called and result stays null,
        // which onPostExecute treats as failure.
        switch (mediaType) {
            case MediaType.AUDIO: {
                AudioMediaStore.getMediaFromEventId(mContext, eventMediaRequest, mediaLoadedListener);
                break;
            }
            case MediaType.VIDEO: {
                VideoMediaStore.getVideoMediaListFromEventId(mContext, eventMediaRequest, mediaLoadedListener);
                break;
            }
            case MediaType.IMAGE: {
                ImageMediaStore.getImageMediaListFromEventId(mContext, eventMediaRequest, mediaLoadedListener);
                break;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(MediaFetchResult mediaFetchResult) {
        // a success code of 0 means the fetch failed
        if (result == null || result.getSuccessCode() == 0) {
            // The listener gets the result field itself, which is null when no callback has run.
            listener.onMediaLoadingFailed(result);
        }
        else {
            listener.onMediaLoaded(result);
        }
    }
}
