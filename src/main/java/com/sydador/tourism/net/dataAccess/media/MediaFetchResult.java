package com.sydador.tourism.net.dataAccess.media;

import com.sydador.tourism.model.vo.Entity;

import java.util.ArrayList;

/**
 * Outcome of one media fetch task: the media type it fetched and either the items (success) or
 * the error (failure, possibly null). The data is null on failure and the exception on success.
 */
public class MediaFetchResult {

    // 0 = fail, 1 = success
    private final int successCode;
    private final int loadingType;
    private final int mediaType;
    private final ArrayList<Entity> data;
    private final Exception exception;

    public MediaFetchResult(int loadingType, int mediaType, Exception e) {
        this.successCode = 0;
        this.loadingType = loadingType;
        this.mediaType = mediaType;
        this.data = null;
        this.exception = e;
    }

    public MediaFetchResult(int loadingType, int mediaType, ArrayList<Entity> data) {
        this.successCode = 1;
        this.loadingType = loadingType;
        this.mediaType = mediaType;
        this.data = data;
        this.exception = null;
    }

    public int getSuccessCode() {
        return successCode;
    }

    public int getLoadingType() {
        return loadingType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public ArrayList<Entity> getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }
}
