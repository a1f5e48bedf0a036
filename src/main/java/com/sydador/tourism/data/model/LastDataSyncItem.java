/*
 * Holds a single timestamp of when data was last saved, kept as epoch milliseconds and as a Date.
 * contentValuesForItem produces the one column value for this table. The nested wrapper turns the
 * current cursor row back into an item through the long-based constructor.
 */
package com.sydador.tourism.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class LastDataSyncItem
{

    public static final String TABLE_NAME = "LastDataSync";
    public static final String COLUMN_DATA_LAST_SAVED = "data_last_saved";



    private long mdataLastSaved;
    private Date mdataLastSavedDate;


    /**
     * The Date is built from the given milliseconds, so 0 maps to the Unix epoch itself.
     */
    public LastDataSyncItem(long dataLastSaved)
    {
        this.mdataLastSaved = dataLastSaved;
        this.mdataLastSavedDate = new Date(dataLastSaved);
    }

    /**
     * getTime supplies the long value, so a null Date throws NullPointerException.
     */
    public LastDataSyncItem(Date dataLastSaved)
    {
        this.mdataLastSaved = dataLastSaved.getTime();
        this.mdataLastSavedDate = dataLastSaved;
    }



    public long getDataLastSaved()
    {
        return mdataLastSaved;
    }

    public void setDataLastSaved(long dateLastUpdated)
    {
        this.mdataLastSaved = dateLastUpdated;
    }

    public Date getDataLastSavedDate() {
        return mdataLastSavedDate;
    }

    @Override
    public String toString() {
        return "\n--LastDataSyncItem"
                +"\n    DateLastUpdated: " + mdataLastSaved;
    }



    /**
     * Only the data_last_saved column is written, because the item carries no id.
     */
    public ContentValues contentValuesForItem()
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA_LAST_SAVED, mdataLastSaved);

        return values;
    }


    public static class LastDataSyncCursorWrapper extends CursorWrapper {


        public LastDataSyncCursorWrapper(Cursor cursor){
            super(cursor);
        }


        /**
         * Yields null unless the cursor is on a row. It reads the time column from the current row
         * without moving the cursor.
         */
        public LastDataSyncItem getLastDataSyncItem()
        {
            if(isBeforeFirst() || isAfterLast())
                return null;

            long dataLastSaved =getLong(getColumnIndex(COLUMN_DATA_LAST_SAVED));

            return new LastDataSyncItem(dataLastSaved);
        }


    }

}
