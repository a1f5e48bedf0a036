/*
 * Declares the getter and setter for a record's cover image URL, and the name of the synced column
 * that holds it.
 */
package com.sydador.tourism.model.vo.interfaces;

/**
 * Record with a cover image.
 */
public interface ICoverImageData {

    public static final String SYNC_COLUMN_COVER_IMAGE_URL = "coverimageurl";

    public String getCoverImageURL();

    public void setCoverImageURL(String coverImageURL);
}
