package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ManagedEntity extends Entity implements Serializable, Parcelable {

    /**
     * These names serve both as the serialized keys and as the local store column keys in
     * getColumns().
     */
    public static final String SYNC_COLUMN_ORDER = "orderingvalue";
    public static final String SYNC_COLUMN_PUBLISHED = "published";

    private static Map<String, ColumnDataType> columns;

    @SerializedName(SYNC_COLUMN_ORDER)
    protected double orderingValue;

    /**
     * A Boolean rather than boolean, so the no-argument constructor leaves it null.
     */
    @SerializedName(SYNC_COLUMN_PUBLISHED)
    protected Boolean published;

    public ManagedEntity() {
    }

    /**
     * Constructor for in-memory generation of the entity
     *
     * @param orderingValue the specified ordering value
     * @param published the published state
     */
    public ManagedEntity(boolean deleted, String id, Date createdAt, Date updatedAt, double orderingValue, Boolean published) {
        super(deleted, id, createdAt, updatedAt);
        this.orderingValue = orderingValue;
        this.published = published;
    }

    /**
     * This constructor takes a cursor and builds a ManagedEntity object; the ordering value and
     * published state are read from the cursor, with default values when absent
     *
     * @param cursor The cursor used to build the ManagedEntity object
     */
    public ManagedEntity(Cursor cursor) {
        super(cursor);
        // With a null cursor they keep 0.0 and null; otherwise they are read from the cursor and
        // default to 1.0 and true when the column is missing or null.
        if (cursor == null) return;

        int orderIndex = cursor.getColumnIndex(SYNC_COLUMN_ORDER);
        int publishedIndex = cursor.getColumnIndex(SYNC_COLUMN_PUBLISHED);
        orderingValue = orderIndex >= 0 && !cursor.isNull(orderIndex) ? cursor.getDouble(orderIndex) : 1.0;
        published = publishedIndex >= 0 && !cursor.isNull(publishedIndex) ? cursor.getInt(publishedIndex) != 0 : true;
    }

    // Allows us to access entity columns outside of sync
    public static Map<String, ColumnDataType> getColumns() {
        // Holds only the two columns added at this level. It is built once, then reused.
        if (columns == null){
            columns = new HashMap<>();
            columns.put(SYNC_COLUMN_ORDER, ColumnDataType.Real);
            columns.put(SYNC_COLUMN_PUBLISHED, ColumnDataType.Boolean);
        }
        return columns;
    }

    public double getOrderingValue() {
        return orderingValue;
    }

    public Boolean getPublished() {
        return published;
    }

    public void setOrderingValue(double orderingValue) {
        this.orderingValue = orderingValue;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.orderingValue);
        // published takes one byte, 1 for true and 0 for false; the Parcel constructor treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.published != null && this.published ? 1 : 0));
    }

    /**
     * Construct using a parcel from constructor writeToParcel
     *
     * @param in the Parcel with which to build the entity
     */
    public ManagedEntity(Parcel in) {
        super(in);
        // Must read in the order writeToParcel writes: base fields, then the double, then the
        // byte.
        this.orderingValue = in.readDouble();
        this.published = in.readByte() != 0;
    }

    /**
     * Static creator of the Parcelable ManagedEntity
     */
    public static final Creator<ManagedEntity> CREATOR = new Creator<ManagedEntity>() {
        @Override
        public ManagedEntity createFromParcel(Parcel source) {
            return new ManagedEntity(source);
        }

        @Override
        public ManagedEntity[] newArray(int size) {
            return new ManagedEntity[size];
        }
    };
}
