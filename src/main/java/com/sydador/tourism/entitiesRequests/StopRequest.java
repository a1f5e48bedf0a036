/*
 * Describes a stop query whose type code picks the selection mode: all, a circuit, favorites, IDs,
 * name, nearby or random. Each constructor sets the type together with the fields that mode reads,
 * such as a circuit, an ID list, or a location with a load limit. Fields a constructor does not
 * touch stay null or 0. includeDeletedItems stays false unless it is passed in.
 */
package com.sydador.tourism.entitiesRequests;

import com.google.android.gms.maps.model.LatLng;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Stop;

import java.util.ArrayList;

public class StopRequest {

    /**
     * These are int codes, so getType() returns whatever int the general constructor received.
     * Favorites, Name and Random are reachable only through that constructor.
     */
    public static class StopRequestType {
        public static final int All = 0;
        public static final int Circuit = 1;
        public static final int Favorites = 2;
        public static final int IDs = 3;
        public static final int Name = 4;
        public static final int Nearby = 5;
        public static final int Random = 6;
    }

    private Circuit circuitItem;
    private ArrayList<String> stopItemsIDs;    // if type is IDs

    private String name;
    private int type = StopRequestType.All;              // request type

    private LatLng location = null;           // if type is nearby
    private int maxLoadSize;

    private String pointID, circuitID;

    private Boolean includeDeletedItems = false;

    /**
     * An All request carries no filter: IDs, circuit, location and name stay null, and maxLoadSize
     * is 0.
     */
    public StopRequest() {
        this.type = StopRequestType.All;
    }

    public StopRequest(LatLng location, int maxLoadSize) {
        this.type = StopRequestType.Nearby;
        this.location = location;
        this.maxLoadSize = maxLoadSize;
        this.includeDeletedItems = false;
    }

    /**
     * A Nearby request like the two-argument form, which also carries the point and circuit IDs
     * for getPointID() and getCircuitID().
     */
    public StopRequest(String pointID, String circuitID, LatLng location, int maxLoadSize) {
        this.type = StopRequestType.Nearby;
        this.location = location;
        this.maxLoadSize = maxLoadSize;
        this.includeDeletedItems = false;
        this.circuitID = circuitID;
        this.pointID = pointID;

    }

    /**
     * Wraps one stop as an IDs request whose list holds only its unique ID. A null stopItem throws
     * NullPointerException.
     */
    public StopRequest(Stop stopItem) {
        this.includeDeletedItems = false;
        this.type = StopRequestType.IDs;

        ArrayList<String> ids = new ArrayList<>();
        ids.add(stopItem.getUniqueId());
        this.stopItemsIDs = ids;
    }

    /**
     * maxLoadSize stays 0. The location is stored next to the circuit for getLocation().
     */
    public StopRequest(Circuit circuitItem, Boolean includeDeletedItems, LatLng location) {
        this.type = StopRequestType.Circuit;
        this.circuitItem = circuitItem;
        this.includeDeletedItems = includeDeletedItems;
        this.location = location;
    }

    public StopRequest(ArrayList<String> stopItemsIDs, Boolean includeDeletedItems, LatLng location, String pointId) {
        this.type = StopRequestType.IDs;
        this.includeDeletedItems = includeDeletedItems;
        this.stopItemsIDs = stopItemsIDs;
        this.location = location;
        this.pointID = pointId;
    }

    /**
     * Sets every field from its arguments, including the type without any check, and always forces
     * includeDeletedItems to false.
     */
    public StopRequest(Circuit circuitItem, String pointID, String circuitID, ArrayList<String> stopItemsIDs, int type, String name, LatLng location, int maxLoadSize) {
        this.circuitItem = circuitItem;
        this.pointID = pointID;
        this.circuitID = circuitID;
        this.stopItemsIDs = stopItemsIDs;
        this.type = type;
        this.name = name;
        this.location = location;
        this.maxLoadSize = maxLoadSize;
        this.includeDeletedItems = false;
    }

    public Circuit getCircuitItem() {
        return circuitItem;
    }

    public String getPointID() {
        return pointID;
    }

    public String getCircuitID() {
        return circuitID;
    }

    public ArrayList<String> getStopItemsIDs() {
        return stopItemsIDs;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public LatLng getLocation() {
        return location;
    }

    public int getMaxLoadSize() {
        return maxLoadSize;
    }

    public Boolean getIncludeDeletedItems() {
        return includeDeletedItems;
    }

}
