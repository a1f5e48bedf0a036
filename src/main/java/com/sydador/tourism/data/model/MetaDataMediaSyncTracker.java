/*
 * Holds one media update time with no id, kept as epoch milliseconds and as a Date.
 * contentValuesForItem and the nested cursor wrapper both use the literal column name
 * "mediaupdatedat" rather than a constant, so a rename must change both places together.
 */
package com.sydador.tourism.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class MetaDataMediaSyncTracker
{

    public static final String TABLE_NAME = "MetaDataMediaSyncTrackers";

    private long mMediaLastUpdated;
    private Date mLastUpdatedDate;


    /**
     * The Date is derived from the milliseconds, so 1000 becomes one second after the Unix epoch.
     */
    public MetaDataMediaSyncTracker(long mediaLastUpdated)
    {
        this.mMediaLastUpdated = mediaLastUpdated;
        this.mLastUpdatedDate = new Date(mediaLastUpdated);
    }

    /**
     * Uses getTime for the long value, so passing null throws NullPointerException.
     */
    public MetaDataMediaSyncTracker(Date mediaLastUpdated)
    {
        this.mMediaLastUpdated = mediaLastUpdated.getTime();
        this.mLastUpdatedDate = mediaLastUpdated;
    }




    public long getMediaLastUpdated()
    {
        return mMediaLastUpdated;
    }

    public void setMediaLastUpdated(long dateLastUpdated)
    {
        this.mMediaLastUpdated = dateLastUpdated;
    }

    @Override
    public String toString() {
        return "\n--MediaSyncTrackerItem\n" + "    DateLastUpdated: " + mMediaLastUpdated;
    }

    /**
     * This column name must match the one the wrapper reads below, or the stored time cannot be
     * read back.
     */
    public ContentValues contentValuesForItem()
    {
        ContentValues values = new ContentValues();
        values.put("mediaupdatedat", mMediaLastUpdated);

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
         * Yields null when the cursor is not on a row; callers move it first, and this method
         * never moves it.
         */
        public MetaDataMediaSyncTracker getMediaSyncTracker()
        {
            if(isBeforeFirst() || isAfterLast())
                return null;

            long mediaLastUpdated = getLong(getColumnIndex("mediaupdatedat"));
            MetaDataMediaSyncTracker mediaSyncTrackerItem = new MetaDataMediaSyncTracker(
                    mediaLastUpdated);

            return mediaSyncTrackerItem;
        }


    }

}
