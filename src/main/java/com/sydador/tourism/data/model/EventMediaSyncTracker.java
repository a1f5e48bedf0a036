/*
 * Holds the media update time recorded for one event id, as epoch milliseconds plus a matching
 * Date. contentValuesForItem converts the pair into column values for this table. The nested
 * cursor wrapper turns the row under the cursor back into a tracker. Writing and reading share the
 * column constants, so the two stay compatible only while those names match the table.
 */
package com.sydador.tourism.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class EventMediaSyncTracker
{

    public static final String TABLE_NAME = "EventMediaSyncTrackers";
    public static final String COLUMN_EVENT_ID = "event_id";
    public static final String COLUMN_MEDIA_LAST_UPDATED = "media_last_updated";


    private String eventId;
    private long mMediaLastUpdated;
    private Date mLastUpdatedDate;


    /**
     * The Date is built from the milliseconds; for example, 60000 becomes one minute after the
     * Unix epoch.
     */
    public EventMediaSyncTracker(String eventId, long mediaLastUpdated)
    {
        this.eventId = eventId;
        this.mMediaLastUpdated = mediaLastUpdated;
        this.mLastUpdatedDate = new Date(mediaLastUpdated);
    }

    /**
     * The long is taken from getTime, so a null Date argument throws NullPointerException.
     */
    public EventMediaSyncTracker(String eventId, Date mediaLastUpdated)
    {
        this.eventId = eventId;
        this.mMediaLastUpdated = mediaLastUpdated.getTime();
        this.mLastUpdatedDate = mediaLastUpdated;
    }


    public String getEventId()
    {
        return eventId;
    }

    public void setEventId(String eventId)
    {
        this.eventId = eventId;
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
        return "\n--MediaSyncTrackerItem\n    EventId: " + eventId + "\n    DateLastUpdated: " + mMediaLastUpdated;
    }

    /**
     * The event id and the millisecond value are the only columns written; no separate date column
     * exists.
     */
    public ContentValues contentValuesForItem()
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EVENT_ID, eventId);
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
         * Yields null when the cursor lies before the first row or after the last, for example on
         * an empty result before moveToFirst. Otherwise it builds a tracker from the current row
         * and leaves the cursor where it is.
         */
        public EventMediaSyncTracker getMediaSyncTracker()
        {
            if(isBeforeFirst() || isAfterLast())
                return null;

            String eventId = getString(getColumnIndex(COLUMN_EVENT_ID));
            long mediaLastUpdated = getLong(getColumnIndex(COLUMN_MEDIA_LAST_UPDATED));
            EventMediaSyncTracker mediaSyncTrackerItem = new EventMediaSyncTracker(
                    eventId, mediaLastUpdated);

            return mediaSyncTrackerItem;
        }


    }

}
