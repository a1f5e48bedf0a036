/*
 * Event id accessors, stored under the "eventId" sync column.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IEventData {

    public static final  String SYNC_COLUMN_EVENT_ID = "eventId";

    public void setEventId(String eventId);

    public String getEventId();
}
