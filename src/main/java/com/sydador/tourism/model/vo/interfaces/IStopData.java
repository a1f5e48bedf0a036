package com.sydador.tourism.model.vo.interfaces;

/**
 * Record linked to a stop by the stop's server id.
 */
public interface IStopData {

    public static final String SYNC_COLUMN_STOP_ID = "stopid";

    public String getStopId();

    public void setStopId(String stopId);
}
