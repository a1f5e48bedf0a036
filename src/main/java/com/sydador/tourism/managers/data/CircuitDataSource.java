/*
 * Maps rows of the circuit table to Circuit objects for the DataSource operations. Reads select
 * the columns in Circuit.projection and build a Circuit from each row through its Cursor
 * constructor, while writes take their values from generateContentValuesFromObject and pick the
 * row by its _id.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydador.tourism.model.vo.Circuit;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source for circuit table
 */

public class CircuitDataSource extends DataSource<Circuit> {
    public static final String TABLE_NAME = "circuit";
    private static final String TAG = "CircuitDataSource";

    public CircuitDataSource(SQLiteDatabase database) {
       super(database);
    }

    /**
     * A null object returns false without touching the database; otherwise true unless SQLite
     * reports -1 for a failed insert.
     */
    @Override
    public boolean insert(Circuit object) {
        if(object == null) {
            return false;
        }

        long ret = mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(object));
        return (ret != -1);
    }

    /**
     * True only when at least one row with the object's _id was deleted; null input or no matching
     * row gives false.
     */
    @Override
    public boolean delete(Circuit object) {
        if(object == null) {
            return false;
        }

        int ret = mDatabase.delete(TABLE_NAME, "_id = " + object.getId(), null);
        return (ret != 0);
    }

    @Override
    public boolean update(Circuit object) {
        if(object == null) {
            return false;
        }

        // Rewrites the row whose _id equals the object's id; zero affected rows yields false.
        int ret = mDatabase.update(TABLE_NAME, generateContentValuesFromObject(object), "_id = " + object.getId(), null);
        return (ret != 0);
    }

    @Override
    public List<Circuit> read() {
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), null, null, null, null, null);

        List<Circuit> objects = new ArrayList<Circuit>();
        // moveToFirst is false for an empty result, so an empty table yields an empty list rather
        // than null.
        if(cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Circuit object = generateObjectFromCursor(cursor);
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
     * Looks up by the id column with a bound argument, so read("7") binds "7" to id=?. It returns
     * null when nothing matches and the last row when several do.
     */
    public Circuit read(String key) {
        Circuit object = null;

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
    public List<Circuit> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Cursor cursor = null;

        // Here a failing query, such as one with an invalid selection, is logged and becomes an
        // empty list instead of being thrown.
        try {
            cursor = mDatabase.query(TABLE_NAME, getAllColumns(), selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            Log.e(TAG, "Error : " + e.getMessage());
            e.printStackTrace();
        }
        List<Circuit> objects = new ArrayList<Circuit>();
        if(cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Circuit object = generateObjectFromCursor(cursor);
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
     * Shared by every query in this class so that all readers fetch the same column set.
     */
    public String[] getAllColumns() {
        return Circuit.projection;
    }

    /**
     * Converts the row at the cursor's current position; the calling loop advances the cursor.
     */
    public Circuit generateObjectFromCursor(Cursor cursor) {
        if(cursor == null) {
            return null;
        }

        return new Circuit(cursor);
    }

    /**
     * Null input gives null; otherwise a new ContentValues instance that insert and update pass on
     * to SQLite.
     */
    public ContentValues generateContentValuesFromObject(Circuit object) {
        if(object == null) {
            return null;
        }

        return new ContentValues();
    }

}
