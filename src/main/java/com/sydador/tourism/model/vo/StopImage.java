/*
 * Represents one image attached to a stop, built from a local database cursor, a Parcel,
 * Gson-mapped JSON, or a Stop's cover. StopMedia does most field reading and parcelling; this
 * class adds its own uniqueId, written to the parcel after StopMedia's fields. It also supplies
 * the projection and column-type map for its table, whose keys must stay in step. The static
 * helper narrows a generic Entity list to StopImage items.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopImage extends StopMedia implements Serializable, Parcelable, IImage {

    public static final String TABLE_NAME = "stopimage";
    public static final String SYNC_COLUMN_PUBLISHED = "published";

    /**
     * Built lazily by getColumns and then kept for the life of the class. Each media subclass
     * declares its own static map, so the maps are never shared between them.
     */
    protected static Map<String, ColumnDataType> columns;

    public static final Creator<StopImage> CREATOR = new Creator<StopImage>() {
        public StopImage createFromParcel(Parcel in) {
            return new StopImage(in);
        }

        public StopImage[] newArray(int size) {
            return new StopImage[size];
        }
    };

    /**
     * Columns to select. The StopMedia cursor constructor looks up clientid through mediaurl with
     * getColumnIndexOrThrow, so dropping any of those except reference makes it throw.
     */
    public static final String[] projection = { "id",
            "version", "updatedat", "createdat", "__deleted",
            "clientid", "stopid", "orderingvalue", "mediaupdatedat",
            "title", "titlelanguage1", "titlelanguage2",
            "text", "textlanguage1", "textlanguage2",
            "reference", "mediaurl", SYNC_COLUMN_PUBLISHED };

    public StopImage() {
    }

    /**
     * Wraps a Stop's cover image as a media item so it can be listed alongside real images. The
     * stop's id is used both as this item's id and as its stopId, and ordering is fixed at 1. The
     * title is the stop's title, localized at call time. Because title1 and title2 stay null,
     * getLocalizedTitle on the result falls back to that stored title.
     */
    public static StopImage coverFromStop(Stop s) {
        StopImage coverImage = new StopImage();
        coverImage.setMediaURL(s.getCoverImageURL());
        coverImage.setUniqueId(s.getUniqueId());
        coverImage.setClientId(s.getClientId());
        coverImage.setOrderingValue(1f);
        coverImage.setDeleted(false);
        coverImage.setCreatedAt(s.getCreatedAt());
        coverImage.setMediaUpdatedAt(s.getMediaUpdatedAt());
        coverImage.setReference("");
        coverImage.setTitle(s.getLocalizedTitle());
        coverImage.setText("");
        coverImage.setStopId(s.getUniqueId());
        return coverImage;
    }

    public StopImage(Cursor c) {
        super(c);
    }

    /**
     * Casts each entry, so any entry that is not a StopImage throws ClassCastException. An empty
     * input gives an empty list.
     */
    public static ArrayList<StopImage> getImageMediaListFromEntityList(List<Entity> rawImages) {
        ArrayList<StopImage> stopImages = new ArrayList<>();
        for (Entity e : rawImages) {
            stopImages.add((StopImage) e);
        }
        return stopImages;
    }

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
            columns.put(StopImage.SYNC_COLUMN_PUBLISHED, ColumnDataType.Boolean);
        }
        return columns;
    }

    /**
     * Reads StopMedia's fields first, then the id, matching the order writeToParcel writes them.
     */
    protected StopImage(Parcel in) {
        super(in);
        this.uniqueId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uniqueId);
    }

    @SerializedName("id")
    protected String uniqueId;

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getParentItemId() {
        return stopId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
