/*
 * Maps rows of the CircuitStop table to CircuitStop objects. Every read selects the columns in
 * CircuitStop.projection and builds one object per row through the CircuitStop Cursor constructor.
 * Writes take their values from generateContentValuesFromObject and address a row by its _id.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.CircuitStop;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source for circuitstop table
 */

public class CircuitStopDataSource extends DataSource<CircuitStop> {
    public static final String TABLE_NAME = "CircuitStop";

    public CircuitStopDataSource(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Null input returns false with no database call; otherwise true unless SQLite returns -1 for
     * the insert.
     */
    @Override
    public boolean insert(CircuitStop object) {
        if(object == null) {
            return false;
        }

        long ret = mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(object));
        return (ret != -1);
    }

    @Override
    public boolean delete(CircuitStop object) {
        if(object == null) {
            return false;
        }

        // The _id is concatenated into the where clause; a result of zero deleted rows, or a null
        // object, gives false.
        int ret = mDatabase.delete(TABLE_NAME, "_id = " + object.getId(), null);
        return (ret != 0);
    }

    @Override
    public boolean update(CircuitStop object) {
        if(object == null) {
            return false;
        }

        // Succeeds only if some row with this _id was updated; a null object or no match returns
        // false.
        int ret = mDatabase.update(TABLE_NAME, generateContentValuesFromObject(object), "_id = " + object.getId(), null);
        return (ret != 0);
    }

    @Override
    public List<CircuitStop> read() {
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), null, null, null, null, null);

        List<CircuitStop> objects = new ArrayList<CircuitStop>();
        // An empty result makes moveToFirst false, so the method returns an empty list, never
        // null.
        if(cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                CircuitStop object = generateObjectFromCursor(cursor);
                objects.add(object);
                cursor.moveToNext();
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return objects;
    }

    /**
     * Binds the key to id=?, for example read("3") matches id 3. Returns null with no match, and
     * the last matching row if there are several.
     */
    public CircuitStop read(String key) {
        CircuitStop object = null;

        String[] selectStr = {key};
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), "id=?", selectStr, null, null, null);

        if(cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                object = generateObjectFromCursor(cursor);
                cursor.moveToNext();
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return object;
    }

    @Override
    public List<CircuitStop> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Unlike the circuit reader, an invalid selection here throws to the caller instead of
        // becoming an empty list.
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), selection, selectionArgs, groupBy, having, orderBy);

        List<CircuitStop> objects = new ArrayList<CircuitStop>();
        if(cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                CircuitStop object = generateObjectFromCursor(cursor);
                objects.add(object);
                cursor.moveToNext();
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return objects;
    }

    /**
     * Used by all three readers so they fetch the same column set.
     */
    public String[] getAllColumns() {
        return CircuitStop.projection;
    }

    /**
     * Builds from the cursor's current row only; moving the cursor is left to the caller.
     */
    public CircuitStop generateObjectFromCursor(Cursor cursor) {
        if(cursor == null) {
            return null;
        }

        return new CircuitStop(cursor);
    }

    /**
     * Returns null for null input, else a new ContentValues that insert and update hand to SQLite.
     */
    public ContentValues generateContentValuesFromObject(CircuitStop object) {
        if(object == null) {
            return null;
        }

        return new ContentValues();
    }

}
