/*
 * Names the stops whose media should be fetched, either one stopId or a list in stopIDs, and
 * whether deleted items are included. Each constructor fills one ID form and leaves the other
 * null.
 */
package com.sydador.tourism.entitiesRequests;

import java.util.ArrayList;

public class StopMediaRequest {
    private ArrayList<String> stopIDs;

    private String stopId;                    // request ID
    private Boolean includeDeletedItems =  false;

    public StopMediaRequest(Boolean includeDeletedItems, String stopId) {
        this.includeDeletedItems = includeDeletedItems;
        this.stopId = stopId;
    }

    /**
     * includeDeletedItems keeps its false default.
     */
    public StopMediaRequest(String stopId) {
        this.stopId = stopId;
    }

    public StopMediaRequest(ArrayList<String> stopIDs, Boolean includeDeletedItems) {
        this.includeDeletedItems = includeDeletedItems;
        this.stopIDs = stopIDs;
    }

    public String getStopId() { return stopId; }
    public Boolean getIncludeDeletedItems() { return includeDeletedItems; }
    public ArrayList<String> getStopIDs() { return stopIDs; }
}
