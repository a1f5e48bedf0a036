/*
 * Loads one kind of media for a stop on an AsyncTask background thread and hands the outcome to a
 * listener on the UI thread. The constructor fixes the media kind, request and loading type.
 * doInBackground picks the audio, video, scratch or image store by kind and passes it a shared
 * completion callback that writes the result field. onPostExecute then sends that field to the
 * listener's failure or success method.
 */
package com.sydador.tourism.net.dataAccess.media;

import android.content.Context;
import android.os.AsyncTask;

import com.sydador.tourism.entitiesRequests.StopMediaRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;
import com.sydador.tourism.net.dataSync.store.AudioMediaStore;
import com.sydador.tourism.net.dataSync.store.ImageMediaStore;
import com.sydador.tourism.net.dataSync.store.StopScratchStore;
import com.sydador.tourism.net.dataSync.store.VideoMediaStore;

import java.util.ArrayList;

public class FetchStopMediaTask extends AsyncTask<Void, Void, MediaFetchResult> {

    private StopMediaRequest stopMediaRequest;

    private int loadingType;

    private int mediaType;

    private MediaLoaderListener listener;

    private MediaFetchResult result;

    private Context mContext;

    /**
     * Codes for the mediaType argument; here 2 is SCRATCH and IMAGE is 3, unlike
     * FetchEventMediaTask, where 2 is IMAGE, so a code from one task class gives another kind in
     * the other.
     */
    public static class MediaType {
        public static final int AUDIO = 0;
        public static final int VIDEO = 1;
        public static final int SCRATCH = 2;
        public static final int IMAGE = 3;
    }

    public FetchStopMediaTask(int mediaType, StopMediaRequest stopMediaRequest, int loadingType, MediaLoaderListener listener, Context context) {
        super();
        this.mediaType = mediaType;
        this.stopMediaRequest = stopMediaRequest;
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

        // A mediaType outside 0 to 3 matches no case, so no store is called and result stays null,
        // which onPostExecute treats as failure.
        switch (mediaType) {
            case MediaType.AUDIO: {
                AudioMediaStore.getMediaFromStopId(mContext, stopMediaRequest, mediaLoadedListener);
                break;
            }
            case MediaType.VIDEO: {
                VideoMediaStore.getVideoMediaListFromStopId(mContext, stopMediaRequest, mediaLoadedListener);
                break;
            }
            // Scratch media comes from its own store, and this case exists only in the stop task.
            case MediaType.SCRATCH: {
                StopScratchStore.getStopScratchListFromStopId(mContext, stopMediaRequest, mediaLoadedListener);
                break;
            }
            case MediaType.IMAGE: {
                ImageMediaStore.getImageMediaListFromStopId(mContext, stopMediaRequest, mediaLoadedListener);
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
