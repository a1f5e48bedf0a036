/*
 * Describes a circuit query as a small value object. The type code chooses how circuits are
 * selected: all, by IDs, nearby or random. Each constructor fills only the fields its selection
 * needs, and the rest stay null, zero or false. Consumers read the request back through the
 * getters and branch on getType().
 */
package com.sydador.tourism.entitiesRequests;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class CircuitRequest {

    /**
     * These are plain int codes rather than an enum, so type can hold any int; only these four
     * values are named.
     */
    public static class CircuitRequestType {
        public static final int All = 0;
        public static final int IDs = 1;
        public static final int Nearby = 2;
        public static final int Random = 3;
    }

    private ArrayList<String>   circuitItemsIDs;    // if type is IDs

    private int                 type = CircuitRequestType.Nearby;                  // request type
    private LatLng              location;           // if type is nearby
    private int                 maxLoadSize;
    private Boolean             includeDeletedItems = false;

    public CircuitRequest(LatLng location, int maxLoadSize, Boolean includeDeletedItems) {
        this.type = CircuitRequestType.Nearby;
        this.location = location;
        this.maxLoadSize = maxLoadSize;
        this.includeDeletedItems = includeDeletedItems;
    }

    /**
     * The flag picks between two types: true gives Random and false gives All. Location and the ID
     * list stay null. A null random throws NullPointerException when it is unboxed in the
     * comparison.
     */
    public CircuitRequest(Boolean random, int maxLoadSize, Boolean includeDeletedItems) {
        if(random==true){
            this.type = CircuitRequestType.Random;
        }else{
            this.type = CircuitRequestType.All;
        }
        this.maxLoadSize = maxLoadSize;
        this.includeDeletedItems = includeDeletedItems;
    }

    /**
     * Stores the type as given, with no check against the CircuitRequestType codes, and always
     * sets includeDeletedItems to false.
     */
    public CircuitRequest(ArrayList<String> circuitItemsIDs, int maxLoadSize, LatLng location, int type) {
        this.circuitItemsIDs = circuitItemsIDs;
        this.maxLoadSize = maxLoadSize;
        this.location = location;
        this.type = type;
        this.includeDeletedItems = false;
    }

    /**
     * Sets only the type, the IDs and the flag, so getMaxLoadSize() returns 0 and getLocation()
     * returns null.
     */
    public CircuitRequest(ArrayList<String> circuitItemsIDs, Boolean includeDeletedItems) {
        this.type = CircuitRequestType.IDs;
        this.circuitItemsIDs = circuitItemsIDs;
        this.includeDeletedItems = includeDeletedItems;
    }

    public CircuitRequest(ArrayList<String> circuitItemsIDs, Boolean includeDeletedItems, LatLng location, int maxLoadSize, int type) {
        this.circuitItemsIDs = circuitItemsIDs;
        this.includeDeletedItems = includeDeletedItems;
        this.location = location;
        this.maxLoadSize = maxLoadSize;
        this.type = type;
    }

    public ArrayList<String> getCircuitItemsIDs() {
        return circuitItemsIDs;
    }

    public int getType() {
        return type;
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
