package com.sydador.tourism.model.vo.interfaces;

/**
 * Record with a profile (thumbnail) image.
 */
public interface IProfileImageData {

    public static final String SYNC_COLUMN_PROFILE_IMAGE_URL = "profileimageurl";

    public String getProfileImageURL();

    public void setProfileImageURL(String profileImageURL);
}
