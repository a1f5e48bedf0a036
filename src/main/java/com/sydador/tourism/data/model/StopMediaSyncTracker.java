/*
 * Keeps the media update time for one stop id, as epoch milliseconds and as the matching Date.
 * contentValuesForItem maps the id and time to this table's columns. The nested cursor wrapper
 * reads a row back into a tracker via the long-based constructor, using the same column constants
 * so both directions stay in step.
 */
package com.sydador.tourism.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class StopMediaSyncTracker
{

    public static final String TABLE_NAME = "StopMediaSyncTrackers";
    public static final String COLUMN_STOP_ID = "stop_id";
    public static final String COLUMN_MEDIA_LAST_UPDATED = "media_last_updated";


    private String mStopId;
    private long mMediaLastUpdated;
    private Date mLastUpdatedDate;


    /**
     * The Date comes from the milliseconds, so 5000 gives five seconds after the Unix epoch.
     */
    public StopMediaSyncTracker(String stopId, long mediaLastUpdated)
    {
        this.mStopId = stopId;
        this.mMediaLastUpdated = mediaLastUpdated;
        this.mLastUpdatedDate = new Date(mediaLastUpdated);
    }

    /**
     * The long is obtained through getTime, so a null Date argument throws NullPointerException.
     */
    public StopMediaSyncTracker(String stopId, Date mediaLastUpdated)
    {
        this.mStopId = stopId;
        this.mMediaLastUpdated = mediaLastUpdated.getTime();
        this.mLastUpdatedDate = mediaLastUpdated;
    }


    public String getStopId()
    {
        return mStopId;
    }

    public void setStopId(String stopId)
    {
        this.mStopId = stopId;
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
     * For stop "s1" and time 5000 this prints the header, then indented "StopID: s1" and
     * "DateLastUpdated: 5000" lines.
     */
    @Override
    public String toString() {
        return "\n--MediaSyncTrackerItem\n    StopID: " + mStopId + "\n    DateLastUpdated: " + mMediaLastUpdated;
    }

    /**
     * Stores just the stop id and the long time; reading recreates the Date from that long.
     */
    public ContentValues contentValuesForItem()
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STOP_ID, mStopId);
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
         * Yields null when the cursor sits before the first row or past the last. Otherwise it
         * reads the current row's two columns without moving the cursor.
         */
        public StopMediaSyncTracker getMediaSyncTracker()
        {
            if(isBeforeFirst() || isAfterLast())
                return null;

            String stopId = getString(getColumnIndex(COLUMN_STOP_ID));
            long mediaLastUpdated = getLong(getColumnIndex(COLUMN_MEDIA_LAST_UPDATED));
            StopMediaSyncTracker mediaSyncTrackerItem = new StopMediaSyncTracker(
                    stopId, mediaLastUpdated);

            return mediaSyncTrackerItem;
        }


    }

}
