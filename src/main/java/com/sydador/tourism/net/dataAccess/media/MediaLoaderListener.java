package com.sydador.tourism.net.dataAccess.media;

/**
 * Receives the outcome of a media fetch task on the main thread. The failure callback may get
 * null when the task produced no result at all.
 */
public interface MediaLoaderListener {

    void onMediaLoaded(MediaFetchResult result);

    void onMediaLoadingFailed(MediaFetchResult result);
}
