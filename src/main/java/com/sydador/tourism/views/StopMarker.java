package com.sydador.tourism.views;

import com.google.android.gms.maps.model.Marker;
import com.sydador.tourism.model.vo.Stop;

/**
 * Map marker that carries its Stop, so callers can get the stop back from the marker.
 */
public class StopMarker extends PicassoMarker {

    private Stop stop;

    public StopMarker(Stop stop, Marker marker){
        super(marker);
        this.stop = stop;
    }

    public Stop getStop(){
        return stop;
    }
}
