/*
 * Represents one row of the link table between filters and stops. It holds a filter id, a stop id
 * and an id of its own, on top of the fields kept by Entity. An instance is built from field
 * values, from a local store Cursor, or from a Parcel written by writeToParcel. The Parcel path
 * must read values in exactly the order they were written, after the Entity part handled by the
 * superclass.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IFilteredStopData;
import com.sydador.tourism.model.vo.interfaces.IStopData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Link entity to many-to-many connect Filters and Stops
 */
public class FilterStop extends Entity implements IFilteredStopData, IStopData, Serializable, Parcelable {

    public static final String TABLE_NAME = "FilterStop";

    /**
     * Built lazily by getColumns and then shared by every caller; it stays null until the first
     * call.
     */
    protected static Map<String, ColumnDataType> columns;

    /**
     * Names the same eight columns as the keys of getColumns.
     */
    @SuppressWarnings("unused")
    public static final String[] projection = {
            "_id", "id", "filterid", "version", "createdat",
            "updatedat", "__deleted", "stopid"
    };

    @SerializedName("filterid")
    protected String filterId;
    @SerializedName("stopid")
    protected String stopId;

    /**
     * Kept apart from the inherited id. Both are written to and read from the Parcel, and the
     * cursor constructor fills this one from the id column.
     */
    @SerializedName("id")
    protected String uniqueId;

    public FilterStop() {
    }

    public FilterStop(boolean deleted, String id, Date createdAt, Date updatedAt, String filterId, String stopId) {
        super(deleted, id, createdAt, updatedAt);
        this.filterId = filterId;
        this.stopId = stopId;
    }

    /**
     * This constructor takes a cursor and builds a FilterStop object from the values of the
     * columns in the cursor
     *
     * @param cursor The cursor whose column values will be used to build the FilterStop object
     */
    public FilterStop(Cursor cursor) {
        super(cursor);
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
        // cursor must include stopid, filterid and id.
        stopId = cursor.getString(cursor.getColumnIndexOrThrow("stopid"));
        filterId = cursor.getString(cursor.getColumnIndexOrThrow("filterid"));
        uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
    }

    /**
     * Construct using a Parcel from writeToParcel.
     *
     * @param in Parcel handle
     */
    protected FilterStop(Parcel in) {
        super(in);
        // Reads must follow the write order in writeToParcel: id, filterId, stopId, uniqueId.
        // Changing one side alone shifts every later value.
        this.id = in.readString();
        this.filterId = in.readString();
        this.stopId = in.readString();
        this.uniqueId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.filterId);
        dest.writeString(this.stopId);
        dest.writeString(this.uniqueId);
    }

    /**
     * Static creator of the Parcelable FilterStop.
     */
    @SuppressWarnings("unused")
    public static final Creator<FilterStop> CREATOR = new Creator<FilterStop>() {
        @Override
        public FilterStop createFromParcel(Parcel in) {
            return new FilterStop(in);
        }

        @Override
        public FilterStop[] newArray(int size) {
            return new FilterStop[size];
        }
    };

    /**
     * Allows serializable columns of entity used in local stores
     *
     * @return a mapping of serialized attribute names to datatypes
     */
    public static Map<String, ColumnDataType> getColumns() {
        // The map is filled on the first call only. Later calls return the same instance, so a
        // change made to it by one caller is seen by all.
        if (columns == null) {
            columns = new HashMap<>();
            columns.put("_id", ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put("version", ColumnDataType.String);
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);
            columns.put("filterid", ColumnDataType.String);
            columns.put("stopid", ColumnDataType.String);
        }
        return columns;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<FilterStop> getPoiListFromEntityList(List<Entity> entityList) {
        ArrayList<FilterStop> retval = new ArrayList<>();
        // The raw cast avoids a copy, but each element is cast to FilterStop as it is read. A list
        // holding another Entity type throws ClassCastException partway through, and null elements
        // are added as they are.
        for (FilterStop entity : (List<FilterStop>) (List) entityList) {
            retval.add(entity);
        }
        return retval;
    }

    @Override
    public String getStopId() {
        return stopId;
    }

    @Override
    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    @Override
    public String getFilterId() {
        return filterId;
    }

    @Override
    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
