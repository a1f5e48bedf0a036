package com.sydador.tourism.model.vo.interfaces;

/**
 * Record pointing at one media file.
 */
public interface IMediaData {

    public static final String SYNC_COLUMN_MEDIA_URL = "mediaurl";

    public String getMediaURL();

    public void setMediaURL(String mediaURL);
}
