/*
 * A PicassoMarker that also carries the Event it was created for, returned by getEvent.
 */
package com.sydador.tourism.views;

import com.google.android.gms.maps.model.Marker;
import com.sydador.tourism.model.vo.Event;

public class EventMarker extends PicassoMarker {

    private Event event;

    public EventMarker(Event event, Marker marker){
        super(marker);
        this.event = event;
    }

    public Event getEvent(){
        return event;
    }
}
