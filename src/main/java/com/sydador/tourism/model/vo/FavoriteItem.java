/*
 * Represents a saved favourite stop by its id, turns it into ContentValues for the Favorites
 * table, and reads it back from a query through the nested cursor wrapper.
 */
package com.sydador.tourism.model.vo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

public class FavoriteItem {
    public static final String TABLE_NAME = "Favorites";
    public static final String COLUMN_STOP_ID = "stop_id";

    private String mStopId;

    public FavoriteItem(String stopId) {
        mStopId = stopId;
    }

    public String getStopId() {
        return mStopId;
    }

    public void setStopId(String stopId) {
        mStopId = stopId;
    }


    @Override
    public String toString() {
        return "\n--FavoriteItem\n    StopID: " + mStopId;
    }
    public ContentValues contentValuesForItem() {
        ContentValues values = new ContentValues();

        values.put(COLUMN_STOP_ID, mStopId);

        return values;
    }

    public static class FavoriteCursorWrapper extends CursorWrapper {
        public FavoriteCursorWrapper(Cursor cursor) {
            super(cursor);
        }

        public FavoriteItem getFavoriteItem() {
            // Returns null when the cursor is not on a row, so callers can call this before
            // moveToFirst or past the last row without an exception.
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }

            String stopId = getString(getColumnIndex(COLUMN_STOP_ID));
            return new FavoriteItem(stopId);
        }

    }
}
