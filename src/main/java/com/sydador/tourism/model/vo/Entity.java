/*
 * Base for synced records, holding an id, a version string, created and updated timestamps and a
 * deleted flag, plus the column names that subclass schemas reuse. Gson takes its names from the
 * SYNC_COLUMN_* constants, except the id field, which maps to "_id". Instances can be built empty,
 * from explicit values, from a database Cursor or from a Parcel. Subclasses extend the parcel by
 * writing after writeToParcel and reading after the Parcel constructor.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.sydador.tourism.model.vo.interfaces.IIdentifiableData;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract class for all IIdentifiableData entities
 */
public abstract class Entity implements IIdentifiableData, Serializable, Parcelable {
    private static final String TAG = "Entity";

    public static final String SYNC_COLUMN_UNIQUE_ID = "id";
    public static final String SYNC_COLUMN_VERSION = "version";
    public static final String SYNC_COLUMN_CREATED_AT = "createdat";
    public static final String SYNC_COLUMN_UPDATED_AT = "updatedat";
    public static final String SYNC_COLUMN_DELETED = "__deleted";

    /**
     * Serialized as "_id" rather than SYNC_COLUMN_UNIQUE_ID, so a subclass can map its own field
     * to "id".
     */
    @SerializedName("_id")
    protected String id;

    @SerializedName(SYNC_COLUMN_VERSION)
    protected String __version;

    @SerializedName(SYNC_COLUMN_CREATED_AT)
    protected Date created_at;

    @SerializedName(SYNC_COLUMN_UPDATED_AT)
    protected Date updated_at;

    @SerializedName(SYNC_COLUMN_DELETED)
    protected boolean __deleted;

    public Entity() {
        super();
    }

    public Entity(boolean __deleted, String __version, Date created_at,
                  Date updated_at) {
        super();
        this.__deleted = __deleted;
        this.__version = __version;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public Entity(String id, Date created_at, Date updated_at,
                  boolean __deleted, String __version) {
        super();
        this.id = id;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.__deleted = __deleted;
        this.__version = __version;
    }

    /**
     * A null cursor leaves every field at its default. Only version and the deleted flag come from
     * the cursor; both timestamps take the current time and id stays unset.
     */
    public Entity(Cursor cursor) {
        if (cursor == null) return;
        this.created_at = new Date();
        this.updated_at = new Date();
        // getColumnIndexOrThrow throws if the version column is absent, and unlike the deleted
        // column below, that failure is not caught.
        this.__version = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_VERSION));
        try {
            // Any nonzero integer reads as deleted, so 1 gives true and 0 false; if reading fails,
            // the error is logged and the flag falls back to false.
            this.__deleted = (cursor.getInt(cursor.getColumnIndexOrThrow(SYNC_COLUMN_DELETED)) != 0);
        }
        catch (Exception e) {
            Log.e(TAG, "Could not set __deleted value for entity with id " + getId());
            this.__deleted = false;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(Date updated_at) {
        this.updated_at = updated_at;
    }

    public boolean isDeleted() {
        return __deleted;
    }

    public void setDeleted(boolean __deleted) {
        this.__deleted = __deleted;
    }

    public String getVersion() {
        return __version;
    }

    public void setVersion(String __version) {
        this.__version = __version;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order (flag byte, version, created, updated, id) must match the Parcel constructor.
        // The dates go through Java serialization, unlike the long-encoded dates in
        // DataSyncTracker.
        out.writeByte((byte)(__deleted ? 1 : 0));
        out.writeString(__version);
        out.writeSerializable(created_at);
        out.writeSerializable(updated_at);
        out.writeString(id);
    }

    /**
     * Subclasses call this first and then read their own fields, in the same order writeToParcel
     * wrote them.
     */
    public Entity(Parcel in) {
        __deleted = (in.readByte() != 0);
        __version = in.readString();
        created_at = (Date)in.readSerializable();
        updated_at = (Date)in.readSerializable();
        id = in.readString();
    }


}
