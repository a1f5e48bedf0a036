/*
 * Names the events whose media should be fetched, either one eventId or a list in eventIds, and
 * whether deleted items are included. Each constructor fills one of the two ID forms and leaves
 * the other null.
 */
package com.sydador.tourism.entitiesRequests;

import java.util.ArrayList;

public class EventMediaRequest {
    private ArrayList<String> eventIds;

    private String eventId;                    // request ID
    private Boolean includeDeletedItems =  false;

    public EventMediaRequest(Boolean includeDeletedItems, String eventId) {
        this.includeDeletedItems = includeDeletedItems;
        this.eventId = eventId;
    }

    /**
     * includeDeletedItems keeps its false default.
     */
    public EventMediaRequest(String eventId) {
        this.eventId = eventId;
    }

    public EventMediaRequest(ArrayList<String> eventIds, Boolean includeDeletedItems) {
        this.includeDeletedItems = includeDeletedItems;
        this.eventIds = eventIds;
    }

    public String getEventId() { return eventId; }
    public Boolean getIncludeDeletedItems() { return includeDeletedItems; }
    public ArrayList<String> getEventIds() { return eventIds; }
}
