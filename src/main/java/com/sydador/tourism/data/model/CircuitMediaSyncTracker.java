/*
 * Stores the last known media update time for one circuit id, keeping it both as epoch
 * milliseconds and as a Date. contentValuesForItem turns the id and the milliseconds into column
 * values for this table. The nested cursor wrapper reads the current row back into a new tracker
 * through the long-based constructor. Both directions rely on the same column constants.
 */
package com.sydador.tourism.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class CircuitMediaSyncTracker
{

    public static final String TABLE_NAME = "CircuitMediaSyncTrackers";
    public static final String COLUMN_CIRCUIT_ID = "circuit_id";
    public static final String COLUMN_MEDIA_LAST_UPDATED = "media_last_updated";


    private String mCircuitId;
    private long mMediaLastUpdated;
    private Date mLastUpdatedDate;


    /**
     * The Date is derived from the milliseconds, so 1000 gives a Date one second after the Unix
     * epoch.
     */
    public CircuitMediaSyncTracker(String circuitId, long mediaLastUpdated)
    {
        this.mCircuitId = circuitId;
        this.mMediaLastUpdated = mediaLastUpdated;
        this.mLastUpdatedDate = new Date(mediaLastUpdated);
    }

    /**
     * The milliseconds come from getTime on the given Date, so passing null throws
     * NullPointerException.
     */
    public CircuitMediaSyncTracker(String circuitId, Date mediaLastUpdated)
    {
        this.mCircuitId = circuitId;
        this.mMediaLastUpdated = mediaLastUpdated.getTime();
        this.mLastUpdatedDate = mediaLastUpdated;
    }


    public String getCircuitId()
    {
        return mCircuitId;
    }

    public void setCircuitId(String circuitId)
    {
        this.mCircuitId = circuitId;
    }

    public long getMediaLastUpdated()
    {
        return mMediaLastUpdated;
    }

    public void setMediaLastUpdated(long dateLastUpdated)
    {
        this.mMediaLastUpdated = dateLastUpdated;
    }

    /**
     * For id "c1" and time 1000 this yields a leading newline, the "--MediaSyncTrackerItem"
     * header, then indented "CircuitID: c1" and "DateLastUpdated: 1000" lines.
     */
    @Override
    public String toString() {
        return "\n--MediaSyncTrackerItem\n    CircuitID: " + mCircuitId + "\n    DateLastUpdated: " + mMediaLastUpdated;
    }

    /**
     * Only the id and the long value are written; the wrapper rebuilds the Date from that long
     * when reading.
     */
    public ContentValues contentValuesForItem()
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CIRCUIT_ID, mCircuitId);
        values.put(COLUMN_MEDIA_LAST_UPDATED, mMediaLastUpdated);

        return values;
    }

    public Date getLastUpdatedDate() {
        return mLastUpdatedDate;
    }


    public static class MediaSyncTrackerCursorWrapper extends CursorWrapper {


        public MediaSyncTrackerCursorWrapper(Cursor cursor){
            super(cursor);
        }


        /**
         * Yields null whenever the cursor is not on a row, so callers must position it first, for
         * example with moveToFirst. It reads the current row without moving the cursor.
         */
        public CircuitMediaSyncTracker getMediaSyncTracker()
        {
            if(isBeforeFirst() || isAfterLast())
                return null;

            String circuitId = getString(getColumnIndex(COLUMN_CIRCUIT_ID));
            long mediaLastUpdated = getLong(getColumnIndex(COLUMN_MEDIA_LAST_UPDATED));
            CircuitMediaSyncTracker mediaSyncTrackerItem = new CircuitMediaSyncTracker(
                    circuitId, mediaLastUpdated);

            return mediaSyncTrackerItem;
        }


    }

}
