/*
 * Represents one link between a circuit and a stop, owned by a client, as a row of the CircuitStop
 * table. An instance can be filled from a database cursor row, from a Parcel, from the
 * field-taking constructor, or from JSON through the @SerializedName keys. The static getColumns
 * map describes the same columns with their types for the Azure Mobile Services local store. The
 * parcel constructor and writeToParcel must handle the fields in the same order after the Entity
 * part, and the cursor constructor needs every column it reads to be in the query.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.ICircuitData;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.IStopData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CircuitStop table - Entity model
 */
public class CircuitStop extends Entity implements IClientData, ICircuitData, IStopData, Serializable, Parcelable {
    /**
     * Built by getColumns on its first call; every later call returns this same map.
     */
    protected static Map<String, ColumnDataType> columns;

    public static final String TABLE_NAME = "CircuitStop";

    /**
     * Column names to request when querying this table, so the cursor constructor finds each
     * column it looks up by name.
     */
    public static final String[] projection = {
            "_id", "id", "clientid", "version", "circuitid", "createdat",
            "updatedat", "__deleted", "stopid", "circuitid"
    };
    @SerializedName("id")
    protected String uniqueId;

    @SerializedName("clientid")
    protected String clientId;

    @SerializedName("circuitid")
    protected String circuitId;

    @SerializedName("stopid")
    protected String stopId;

    public CircuitStop() {
    }

    /**
     * Only the circuit and stop links are set here besides what the parent takes; clientId stays
     * null until setClientId is called.
     */
    public CircuitStop(boolean deleted, String uniqueId, Date createdAt, Date updatedAt,
                       String circuitId, String stopId) {
        super(deleted, uniqueId, createdAt, updatedAt);
        this.circuitId = circuitId;
        this.stopId = stopId;
    }

    /**
     * Each getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks that
     * column, so the query must include clientid, circuitid, stopid and id as well as whatever the
     * parent constructor reads.
     */
    public CircuitStop(Cursor cursor) {
        super(cursor);
        clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        circuitId = cursor.getString(cursor.getColumnIndexOrThrow("circuitid"));
        stopId = cursor.getString(cursor.getColumnIndexOrThrow("stopid"));
        uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value into the wrong field.
     */
    protected CircuitStop(Parcel in) {
        super(in);
        id = in.readString();
        clientId = in.readString();
        circuitId = in.readString();
        stopId = in.readString();
        uniqueId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(clientId);
        dest.writeString(circuitId);
        dest.writeString(stopId);
        dest.writeString(uniqueId);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CircuitStop> CREATOR = new Parcelable.Creator<CircuitStop>() {
        public CircuitStop createFromParcel(Parcel in) {
            return new CircuitStop(in);
        }

        public CircuitStop[] newArray(int size) {
            return new CircuitStop[size];
        }
    };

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
            columns.put("circuitid", ColumnDataType.String);
            columns.put("stopid", ColumnDataType.String);
            }
        return columns;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getCircuitId() {
        return circuitId;
    }

    public void setCircuitId(String circuitId) {
        this.circuitId = circuitId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * The list is cast unchecked through List<?>, so an element that is not a CircuitStop throws
     * ClassCastException during the loop and a null list throws NullPointerException. The result
     * is a new list holding the same elements in the same order.
     */
    public static ArrayList<CircuitStop> getPoiListFromEntityList(List<Entity> entities) {
        ArrayList<CircuitStop> poiList = new ArrayList<CircuitStop>();
        for (CircuitStop p: (List<CircuitStop>)(List<?>)entities) {
            poiList.add(p);
        }
        return poiList;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }
}
