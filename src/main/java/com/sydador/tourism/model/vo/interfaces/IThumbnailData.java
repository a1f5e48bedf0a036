/*
 * Thumbnail URL accessors; the column constant is implicitly public static final.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IThumbnailData {

    String SYNC_COLUMN_THUMB_URL = "thumbnailimageurl";

    String getThumbnailImageURL();

    void setThumbnailImageURL(String url);
}
