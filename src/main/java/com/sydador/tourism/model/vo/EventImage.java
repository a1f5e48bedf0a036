/*
 * Holds one image attached to an event, built from a local-store cursor row, from a Parcel, or
 * from an event's cover image, and exposes it through IImage. The shared media fields and their
 * cursor and parcel handling come from EventMedia, and this class adds the row id after the
 * parent's fields. projection and getColumns name the same eighteen columns for the mobile
 * services sync local store, with published added to the media columns.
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

@SuppressWarnings({"UnusedDeclaration", "unchecked"})
public class EventImage extends EventMedia implements Serializable , Parcelable, IImage {
    public static final String TABLE_NAME = "eventimage";
	public static final String SYNC_COLUMN_PUBLISHED = "published";

    // These are the column names to query, the same set that getColumns types; reads in this file
    // and in EventMedia look columns up by name, so the order here does not matter to them.
    public static final String[] projection = {
        "id", "version",
        "updatedat", "createdat", "__deleted",
        "clientid", "eventId", "orderingvalue", "mediaupdatedat", "title", "titlelanguage1", "titlelanguage2", "text", "textlanguage1", "textlanguage2",
        "reference", "mediaurl", SYNC_COLUMN_PUBLISHED
    };
    protected static Map<String, ColumnDataType> columns;
    // The map is built on the first call and kept in the static field, so later calls return the
    // same map instance.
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
            columns.put(SYNC_COLUMN_PUBLISHED, ColumnDataType.Boolean);
        }
        return columns;
    }

    @SerializedName("id")
    protected String uniqueId;

    public             EventImage() {}
    // The parent reads the shared media columns first; a cursor without an id column throws
    // IllegalArgumentException from getColumnIndexOrThrow.
    public             EventImage(Cursor cursor) {super(cursor); uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));}

    // Wraps an event's cover image as an image item: the unique id and the event id are both the
    // event's own id, the ordering value is 1.0, reference and text are empty strings, and the
    // title is whatever event.getLocalizedTitle() returns at call time.
    public static EventImage coverFromEvent(Event event) {
        EventImage image = new EventImage();
        image.setMediaURL(event.getCoverImageURL());
        image.setUniqueId(event.getUniqueId());
        image.setClientId(event.getClientId());
        image.setOrderingValue((float)1.0);
        image.setDeleted(false);
        image.setCreatedAt(event.getCreatedAt());
        image.setMediaUpdatedAt(event.getMediaUpdatedAt());
        image.setReference("");
        image.setTitle(event.getLocalizedTitle());
        image.setText("");
        image.setEventId(event.getUniqueId());
        return image;
    }

    public static ArrayList<EventImage> getImageMediaListFromEntityList(List<Entity> entityList) {
        ArrayList<EventImage> returnList = new ArrayList<EventImage>();
        // The double cast checks nothing by itself; each element is checked as the loop assigns
        // it, so a non-EventImage entry throws ClassCastException partway through, while null
        // entries are copied as they are.
        for (EventImage image: (List<EventImage>)(List<?>)entityList) returnList.add(image);
        return returnList;
    }

    public static final Parcelable.Creator<EventImage> CREATOR = new Parcelable.Creator<EventImage>() {
        public EventImage createFromParcel(Parcel in) {
            return new EventImage(in);
        }

        public EventImage[] newArray(int size) {
            return new EventImage[size];
        }
    };

    // This must read exactly what writeToParcel writes, in the same order: the parent's fields
    // first, then the id.
    protected EventImage(Parcel in) {
        super(in);
        uniqueId = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(uniqueId);
    }

    public int describeContents() {
        return 0;
    }

    // IImage Methods
    
    @Override
	public String getUniqueId() {
		return uniqueId;
	}

	@Override
	public String getParentItemId() {
		return eventId;
	}

	// Getters/Setters
	
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}



}
