/*
 * Represents one audio item attached to an event, built on EventMedia, which holds the shared
 * media fields. It adds its own uniqueId, read from the "id" column in the Cursor constructor and
 * written to and read from the parcel after the superclass data. projection and getColumns list
 * the columns of its local table, and getParentItemId exposes the inherited eventId as the link to
 * the parent event.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IEventData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventAudio extends EventMedia implements IAudio, IEventData, Serializable, Parcelable {

    public static final String TABLE_NAME = "eventaudio";

    /**
     * Unlike Event, there is no BaseColumns._ID column; the timestamps and the __deleted flag are
     * listed explicitly, and eventId is mixed-case.
     */
    public static final String[] projection = {
            "id",
            "version",
            "updatedat",
            "createdat",
            "__deleted",
            "clientid",
            "eventId",
            "orderingvalue",
            "mediaupdatedat",
            "title",
            "titlelanguage1",
            "titlelanguage2",
            "text",
            "textlanguage1",
            "textlanguage2",
            "mediaurl"
    };

    /**
     * Holds the "id" column and JSON key, set by the Cursor and Parcel constructors.
     */
    @SerializedName("id")
    protected String uniqueId;

    public EventAudio() { }


    /**
     * EventMedia reads the shared columns; the id is read here.
     */
    public EventAudio(Cursor cursor) {
        super(cursor);
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no "id" column.
        uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
    }

    /** Helper function for mapping a list of entities to event audio media */
    public static ArrayList<EventAudio> getAudioMediaListFromEntityList(List<Entity> entityList) {
        // Each entity must be an EventAudio, or the cast throws ClassCastException; an empty input
        // gives an empty list.
        ArrayList<EventAudio> audioList = new ArrayList<>();
        for (Entity entity : entityList) {
            audioList.add((EventAudio) entity);
        }

        return audioList;
    }

    /**
     * uniqueId is read after the EventMedia data, matching the order in writeToParcel.
     */
    protected EventAudio(Parcel in) {
        super(in);
        this.uniqueId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uniqueId);
    }

    public static final Parcelable.Creator<EventAudio> CREATOR = new Parcelable.Creator<EventAudio>() {
        public EventAudio createFromParcel(Parcel source) {
            return new EventAudio(source);
        }

        public EventAudio[] newArray(int size) {
            return new EventAudio[size];
        }
    };

    // Columns used to generate the local db tables
    protected static Map<String, ColumnDataType> columns;
    /**
     * Built on the first call and cached in this class's own static field, so later calls return
     * the same map.
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<>();
            columns.put("id", ColumnDataType.String);
            columns.put("version", ColumnDataType.String);
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);
            columns.put("clientid", ColumnDataType.String);
            columns.put("eventId", ColumnDataType.String);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("mediaupdatedat", ColumnDataType.Date);
            columns.put("title", ColumnDataType.String);
            columns.put("titlelanguage1", ColumnDataType.String);
            columns.put("titlelanguage2", ColumnDataType.String);
            columns.put("text", ColumnDataType.String);
            columns.put("textlanguage1", ColumnDataType.String);
            columns.put("textlanguage2", ColumnDataType.String);
            columns.put("mediaurl", ColumnDataType.String);
        }
        return columns;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    // INTERFACE IMPLEMENTATIONS
    @Override
    public String getParentItemId() {
        // Returns the inherited eventId, which ties this audio item to the Event it belongs to.
        return eventId;
    }
}
