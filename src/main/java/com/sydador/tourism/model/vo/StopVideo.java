/*
 * Represents a video attached to a stop, adding a thumbnail image URL and its own id to
 * StopMedia's fields. StopMedia reads a cursor row first, then this class reads the thumbnail
 * column, tolerating its absence. In a parcel the id and then the thumbnail follow StopMedia's
 * data. The projection and column-type map list the same 18 columns, and the static helper narrows
 * an Entity list to videos.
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

public class StopVideo extends StopMedia implements Serializable, Parcelable, IThumbnailData, IVideo {

    public static final String TABLE_NAME = "stopvideo";

    /**
     * Built lazily by getColumns and kept for this class only.
     */
    protected static Map<String, ColumnDataType> columns;

    public static final Creator<StopVideo> CREATOR = new Creator<StopVideo>() {
        public StopVideo createFromParcel(Parcel in) {
            return new StopVideo(in);
        }

        public StopVideo[] newArray(int size) {
            return new StopVideo[size];
        }
    };

    /**
     * Unlike the image and scratch projections, this one has no published column.
     * thumbnailimageurl is its only addition to StopMedia's columns.
     */
    public static final String[] projection = { "id",
            "version", "updatedat", "createdat", "__deleted",
            "clientid", "stopid", "orderingvalue", "mediaupdatedat",
            "title", "titlelanguage1", "titlelanguage2",
            "text", "textlanguage1", "textlanguage2",
            "reference", "mediaurl", "thumbnailimageurl" };

    public StopVideo() {
    }

    /**
     * A missing thumbnailimageurl column is logged under StopMedia's tag and leaves the thumbnail
     * null, so the rest of the row still loads.
     */
    public StopVideo(Cursor c) {
        super(c);
        try {
            this.thumbnailImageURL = c.getString(c
                    .getColumnIndexOrThrow("thumbnailimageurl"));
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving the StopVideo's thumbnailImageURL column");
        }
    }

    /**
     * Reads the id before the thumbnail, which is the same order writeToParcel writes them.
     */
    protected StopVideo(Parcel in) {
        super(in);
        this.uniqueId = in.readString();
        this.thumbnailImageURL = in.readString();
    }

    /**
     * Casts each entry, so any entry that is not a StopVideo throws ClassCastException. An empty
     * input gives an empty list.
     */
    public static ArrayList<StopVideo> getVideoMediaListFromEntityList(
            List<Entity> rawVideo) {
        ArrayList<StopVideo> stopVideo = new ArrayList<>();
        for (Entity e : rawVideo) {
            stopVideo.add((StopVideo) e);
        }
        return stopVideo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uniqueId);
        dest.writeString(this.thumbnailImageURL);
    }

    /**
     * Fills this class's column-type map on the first call and reuses it afterwards. Its keys must
     * match the 18 projection columns, with thumbnailimageurl typed as String.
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
            columns.put("stopid", ColumnDataType.String);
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

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * The parent of a video is its stop.
     */
    @Override
    public String getParentItemId() {
        return stopId;
    }

    @SerializedName("thumbnailimageurl")
    protected String thumbnailImageURL;

    @Override
    public String getThumbnailImageURL() {
        return thumbnailImageURL;
    }

    @Override
    public void setThumbnailImageURL(String thumbnailImageURL) {
        this.thumbnailImageURL = thumbnailImageURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
