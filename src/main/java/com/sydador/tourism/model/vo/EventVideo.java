/*
 * Holds one video attached to an event, with an optional thumbnail URL, built from a local-store
 * cursor row or from a Parcel and exposed through IVideo and IThumbnailData. The shared media
 * fields come from EventMedia, and this class appends the row id and then the thumbnail URL to the
 * parent's parcel data. projection and getColumns name the same eighteen columns, with
 * thumbnailimageurl where the image table has published.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IThumbnailData;
import com.sydador.tourism.model.vo.interfaces.IVideo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"UnusedDeclaration", "unchecked"})
public class EventVideo extends EventMedia implements Serializable, Parcelable, IThumbnailData, IVideo {
    public static final String TABLE_NAME = "eventvideo";

    public static final String[] projection = {
        "id", "version",
        "updatedat", "createdat", "__deleted",
        "clientid", "eventId", "orderingvalue", "mediaupdatedat", "title", "titlelanguage1", "titlelanguage2", "text", "textlanguage1", "textlanguage2",
        "reference", "mediaurl", "thumbnailimageurl"
    };
    protected static Map<String, ColumnDataType> columns;
    // The map is created on the first call and kept in the static field, so later calls return the
    // same map.
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<String, ColumnDataType>();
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
            columns.put("reference", ColumnDataType.String);
            columns.put("mediaurl", ColumnDataType.String);
            columns.put("thumbnailimageurl", ColumnDataType.String);
        }
        return columns;
    }

    @SerializedName("id")
    protected String uniqueId;

    @SerializedName("thumbnailimageurl")
    protected String thumbnailImageURL;
	
    public       EventVideo() {}

    // The id and then the thumbnail URL are read after the parent's fields, matching
    // writeToParcel.
    protected EventVideo(Parcel in) {
        super(in);
        uniqueId = in.readString();
        thumbnailImageURL = in.readString();
    }

    // A missing id column throws IllegalArgumentException, but a missing thumbnail column is only
    // logged and leaves thumbnailImageURL null, so a cursor without that column still yields a
    // video.
    public       EventVideo(Cursor cursor) {
        super(cursor);
        uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        try {
            thumbnailImageURL = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailimageurl"));
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving the EventVideo's thumbnailImageURL column");
        }
    }

    public static ArrayList<EventVideo> getVideoMediaListFromEntityList(List<Entity> entityList) {
        ArrayList<EventVideo> returnList = new ArrayList<EventVideo>();
        // Elements are cast one by one as the loop assigns them, so a non-EventVideo entry throws
        // ClassCastException midway; null entries are copied as they are.
        for (EventVideo video: (List<EventVideo>)(List<?>)entityList) returnList.add(video);
        return returnList;
    }
	
    public static final Parcelable.Creator<EventVideo> CREATOR = new Parcelable.Creator<EventVideo>() {
        public EventVideo createFromParcel(Parcel in) {
            return new EventVideo(in);
        }

        public EventVideo[] newArray(int size) {
            return new EventVideo[size];
        }
    };

    // This must stay in step with the Parcel constructor: the parent's fields, then the id, then
    // the thumbnail.
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(uniqueId);
        out.writeString(thumbnailImageURL);
    }
    
    public int describeContents() {
        return 0;
    }

// IVideo Methods

    public String getUniqueId() {
        return uniqueId;
    }

    public String getParentItemId() {
        // The parent item is the owning event, taken from the inherited eventId.
        return eventId;
    }

// Getters/Setters

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getThumbnailImageURL() {
        return thumbnailImageURL;
    }

    public void setThumbnailImageURL(String thumbnailImageURL) {
        this.thumbnailImageURL = thumbnailImageURL;
    }


}
