package com.sydador.tourism.model.vo.interfaces;

/**
 * Record placed at a geographic position (boxed values, may be null).
 */
public interface ILocationData {

    public static final String SYNC_COLUMN_LATITUDE = "latitude";
    public static final String SYNC_COLUMN_LONGITUDE = "longitude";

    public Double getLatitude();

    public Double getLongitude();

    public void setLatitude(Double latitude);

    public void setLongitude(Double longitude);
}
