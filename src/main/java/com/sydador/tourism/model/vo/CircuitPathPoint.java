/*
 * Holds one point of a circuit's path: its server and local ids, its position, its ordering value,
 * and the circuitId that links it to its circuit. It moves between a Cursor row, JSON keys from
 * the @SerializedName tags, a Parcel written and read in matching order, and the column-type map
 * from getColumns. Equality and hashing use only the two ids and the two coordinates, so
 * differences in clientId, orderingValue or circuitId are ignored.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.ICircuitData;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.ILocationData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;

import java.util.HashMap;
import java.util.Map;

/**
 * Data representation of waypoints along circuit paths.
 *
 */
public class CircuitPathPoint extends Entity implements
        IClientData,
        IOrderedData,
        ILocationData,
        ICircuitData
{
    public static final String TABLE_NAME = "CircuitPathPoint";
    /**
     * Names the Cursor constructor needs. Each one is looked up with getColumnIndexOrThrow, so a
     * query that omits any of them throws.
     */
    public static final String[] projection =
            {
                    "_id",
                    "id",
                    "clientid",
                    "orderingvalue",
                    "latitude",
                    "longitude",
                    "circuitid"
            };
    protected static Map<String, ColumnDataType> columns;

    /**
     * Builds the map on the first call and reuses it afterward. It also lists the sync columns
     * version, createdat, updatedat and __deleted, which projection leaves out.
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<String, ColumnDataType>();
            columns.put("_id", ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put("version", ColumnDataType.String);
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);
            columns.put("clientid", ColumnDataType.String);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("latitude", ColumnDataType.Real);
            columns.put("longitude", ColumnDataType.Real);
            columns.put("circuitid", ColumnDataType.String);
        }
        return columns;
    }


    @SerializedName("clientid")
    protected String clientId;

    @SerializedName("orderingvalue")
    protected float orderingValue;

    @SerializedName("latitude")
    protected Double latitude;

    @SerializedName("longitude")
    protected Double longitude;

    @SerializedName("id")
    protected String uniqueId;

    @SerializedName("circuitid")
    protected String circuitId;

    /**
     * Filled only by getCoordinates and never written to the Parcel.
     */
    protected LatLng coordinates;


    public CircuitPathPoint() {}

    /**
     * id is taken from the _id column and uniqueId from the id column. Every column is required
     * here, and none is read inside a try.
     */
    public CircuitPathPoint(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        circuitId = cursor.getString(cursor.getColumnIndexOrThrow("circuitid"));
        clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        orderingValue = cursor.getFloat(cursor.getColumnIndexOrThrow("orderingvalue"));
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
    }

    /**
     * Reads the Entity part first, then the fields in the same order writeToParcel writes them.
     */
    protected CircuitPathPoint(Parcel in) {
        super(in);
        clientId = in.readString();
        orderingValue = in.readFloat();
        latitude = in.readDouble();
        longitude = in.readDouble();
        uniqueId = in.readString();
        id = in.readString();
        circuitId = in.readString();
    }

    /**
     * latitude and longitude are unboxed here, so both must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(clientId);
        dest.writeFloat(orderingValue);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(uniqueId);
        dest.writeString(id);
        dest.writeString(circuitId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CircuitPathPoint> CREATOR = new Parcelable.Creator<CircuitPathPoint>() {
        @Override
        public CircuitPathPoint createFromParcel(Parcel in) {
            return new CircuitPathPoint(in);
        }

        @Override
        public CircuitPathPoint[] newArray(int size) {
            return new CircuitPathPoint[size];
        }
    };

    /**
     * Points that match on id, uniqueId, latitude and longitude are equal even if their clientId,
     * orderingValue or circuitId differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
        {
            return true;
        }
        if (o instanceof CircuitPathPoint)
        {
            CircuitPathPoint other = (CircuitPathPoint) o;
            return same(id, other.id)
                    && same(uniqueId, other.uniqueId)
                    && same(latitude, other.latitude)
                    && same(longitude, other.longitude);
        }
        return false;
    }

    /**
     * Combines the same four fields that equals compares, so equal points always hash alike; a
     * null field contributes 0. Example: with all four fields null the result is 0, and with only
     * longitude set the result is longitude.hashCode().
     */
    @Override
    public int hashCode() {
        int result = hash(id);
        result = 31 * result + hash(uniqueId);
        result = 31 * result + hash(latitude);
        result = 31 * result + hash(longitude);
        return result;
    }

    /**
     * Two nulls count as the same; a null never matches a non-null value.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    /**
     * Created once and cached, so later setters do not change it. A null latitude or longitude
     * throws when it is unboxed.
     */
    public LatLng getCoordinates() {
        if (coordinates == null) {
            coordinates = new LatLng(latitude, longitude);
        }
        return coordinates;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public Float getOrderingValue() {
        return orderingValue;
    }

    @Override
    public void setOrderingValue(Float orderingValue) {
        // Unboxes the argument, so null throws NullPointerException.
        this.orderingValue = orderingValue;
    }

    @Override
    public String getCircuitId() {
        return circuitId;
    }

    @Override
    public void setCircuitId(String circuitId) {
        this.circuitId = circuitId;
    }
}
