/*
 * Records the media update time for one filter id, as epoch milliseconds and as a Date.
 * contentValuesForItem gives the column values to store in this table. The nested cursor wrapper
 * rebuilds an item from the row the cursor is on, using the long-based constructor. It shares the
 * layout of the other trackers but has no toString override.
 */
package com.sydador.tourism.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class FilterDataSyncItem
{

    public static final String TABLE_NAME = "FilterDataSync";
    public static final String COLUMN_FILTER_ID = "filter_id";
    public static final String COLUMN_MEDIA_LAST_UPDATED = "media_last_updated";


    private String mFilterId;
    private long mMediaLastUpdated;
    private Date mLastUpdatedDate;


    /**
     * Derives the Date from the millisecond value, so 2000 gives two seconds after the Unix epoch.
     */
    public FilterDataSyncItem(String filterId, long mediaLastUpdated)
    {
        this.mFilterId = filterId;
        this.mMediaLastUpdated = mediaLastUpdated;
        this.mLastUpdatedDate = new Date(mediaLastUpdated);
    }

    /**
     * Reads the millisecond value via getTime, so a null argument throws NullPointerException.
     */
    public FilterDataSyncItem(String filterId, Date mediaLastUpdated)
    {
        this.mFilterId = filterId;
        this.mMediaLastUpdated = mediaLastUpdated.getTime();
        this.mLastUpdatedDate = mediaLastUpdated;
    }


    public String getFilterId()
    {
        return mFilterId;
    }

    public void setFilterId(String filterId)
    {
        this.mFilterId = filterId;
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
     * Writes the filter id and the long time; the Date is recreated from the long whenever a row
     * is read back.
     */
    public ContentValues contentValuesForItem()
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_FILTER_ID, mFilterId);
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
         * Yields null when no row is current, so move the cursor first. It only reads the filter
         * id and time columns and does not advance the cursor.
         */
        public FilterDataSyncItem getMediaSyncTracker()
        {
            if(isBeforeFirst() || isAfterLast())
                return null;

            String filterId = getString(getColumnIndex(COLUMN_FILTER_ID));
            long mediaLastUpdated = getLong(getColumnIndex(COLUMN_MEDIA_LAST_UPDATED));
            FilterDataSyncItem mediaSyncTrackerItem = new FilterDataSyncItem(
                    filterId, mediaLastUpdated);

            return mediaSyncTrackerItem;
        }


    }

}
