/*
 * Represents a stop media item that carries two extra image URLs, a before image and an after
 * image, on top of StopMedia's fields. It reads them from a cursor after StopMedia's columns, and
 * appends them plus its own id to the parcel after StopMedia's data. It also defines the matching
 * projection and column-type map for its table. It re-declares the shared accessors with the same
 * bodies as StopMedia, and the static helper narrows an Entity list to scratch items.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IScratch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopScratch extends StopMedia implements Parcelable, Serializable, IScratch {

    public static final String TABLE_NAME = "stopscratch";
	public static final String SYNC_COLUMN_BEFORE_IMAGE_URL = "beforeimageurl";
	public static final String SYNC_COLUMN_AFTER_IMAGE_URL = "afterimageurl";
	public static final String SYNC_COLUMN_PUBLISHED = "published";

	/**
	 * Built lazily by getColumns and kept separate from the maps of the other media classes.
	 */
	protected static Map<String, ColumnDataType> columns;

	public static final Creator<StopScratch> CREATOR = new Creator<StopScratch>() {
		public StopScratch createFromParcel(Parcel in) {
			return new StopScratch(in);
		}

		public StopScratch[] newArray(int size) {
			return new StopScratch[size];
		}
	};
	/**
	 * The cursor constructor looks up both image URL columns with getColumnIndexOrThrow, so they
	 * must stay in this list. published is selected but not read here or in StopMedia.
	 */
	public static final String[] projection = { "id",
			"version", "updatedat", "createdat", "__deleted",
			"clientid", "stopid", "orderingvalue", "mediaupdatedat",
			"title", "titlelanguage1", "titlelanguage2",
			"text", "textlanguage1", "textlanguage2",
			"reference", "mediaurl", SYNC_COLUMN_PUBLISHED, SYNC_COLUMN_BEFORE_IMAGE_URL,
			SYNC_COLUMN_AFTER_IMAGE_URL };

	public StopScratch() {
	}

	/**
	 * Unlike reference in StopMedia, neither image URL column is optional: a cursor missing either
	 * one makes this constructor throw.
	 */
	public StopScratch(Cursor c) {
		super(c);
		this.beforeImageURL = c.getString(c
				.getColumnIndexOrThrow(SYNC_COLUMN_BEFORE_IMAGE_URL));
		this.afterImageURL = c.getString(c
				.getColumnIndexOrThrow(SYNC_COLUMN_AFTER_IMAGE_URL));
	}

	/**
	 * Reads the before URL, the after URL, then the id, all after StopMedia's fields.
	 * writeToParcel must write them in the same order.
	 */
	protected StopScratch(Parcel in) {
		super(in);
		this.beforeImageURL = in.readString();
		this.afterImageURL = in.readString();
		this.uniqueId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.beforeImageURL);
		dest.writeString(this.afterImageURL);
		dest.writeString(this.uniqueId);
	}

	/**
	 * Casts each entry, so any entry that is not a StopScratch throws ClassCastException. An empty
	 * input gives an empty list.
	 */
	public static ArrayList<StopScratch> getScratchMediaListFromEntityList(
			List<Entity> rawScratch) {
		ArrayList<StopScratch> stopScratch = new ArrayList<>();
		for (Entity e : rawScratch) {
            stopScratch.add((StopScratch) e);
		}
		return stopScratch;
	}

	/**
	 * Fills this class's column-type map on the first call and returns the same map afterwards.
	 * Its keys are the 20 projection columns, and the three class constants are reused so names
	 * cannot drift between the two lists.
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
			columns.put(SYNC_COLUMN_BEFORE_IMAGE_URL, ColumnDataType.String);
			columns.put(SYNC_COLUMN_AFTER_IMAGE_URL, ColumnDataType.String);
			columns.put(StopScratch.SYNC_COLUMN_PUBLISHED, ColumnDataType.Boolean);
		}
		return columns;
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
	public String getMediaURL() {
		return mediaURL;
	}

	@Override
	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	@Override
	public Date getMediaUpdatedAt() {
		return mediaUpdatedAt;
	}

	@Override
	public void setMediaUpdatedAt(Date mediaUpdatedAt) {
		this.mediaUpdatedAt = mediaUpdatedAt;
	}

	@Override
	public Float getOrderingValue() {
		return orderingValue;
	}

	@Override
	public void setOrderingValue(Float orderingValue) {
		this.orderingValue = orderingValue;
	}

	@Override
	public String getReference() {
		return reference;
	}

	@Override
	public void setReference(String reference) {
		this.reference = reference;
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
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getBeforeImageURL() {
		return beforeImageURL;
	}

	@Override
	public void setBeforeImageURL(String beforeImageURL) {
		this.beforeImageURL = beforeImageURL;
	}

	@Override
	public String getAfterImageURL() {
		return afterImageURL;
	}

	@Override
	public void setAfterImageURL(String afterImageURL) {
		this.afterImageURL = afterImageURL;
	}

	/**
	 * A scratch item's parent is its stop, so the stop id is returned.
	 */
	@Override
	public String getParentItemId() {
		return stopId;
	}

	/**
	 * Gson fills this from the JSON id key; it is parcelled after both image URLs.
	 */
	@SerializedName("id")
	protected String uniqueId;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * URLs of the paired images. Their JSON keys are the same constants used as column names.
	 */
	@SerializedName(SYNC_COLUMN_BEFORE_IMAGE_URL)
	protected String beforeImageURL;

	@SerializedName(SYNC_COLUMN_AFTER_IMAGE_URL)
	protected String afterImageURL;

	@Override
	public int describeContents() {
		return 0;
	}
}
