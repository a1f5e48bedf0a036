/*
 * Maps rows of the event table to Event objects. Reads select Event.projection and build one Event
 * per row from the cursor, while writes use the ContentValues from generateContentValuesFromObject
 * and target a row by _id.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.Event;

import java.util.ArrayList;
import java.util.List;

public class EventDataSource extends DataSource<Event> {
    public static final String TABLE_NAME = "event";

    public EventDataSource(SQLiteDatabase database) {
        super(database);
    }

    /**
     * A null object returns false without a database call; otherwise true unless SQLite returns
     * -1.
     */
    @Override
    public boolean insert(Event object) {
        if(object == null) {
            return false;
        }

        long ret = mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(object));
        return (ret != -1);
    }

    /**
     * True only when a row with the object's _id was removed; a null object or no matching row
     * gives false.
     */
    @Override
    public boolean delete(Event object) {
        if(object == null) {
            return false;
        }

        int ret = mDatabase.delete(TABLE_NAME, "_id = " + object.getId(), null);
        return (ret != 0);
    }

    @Override
    public boolean update(Event object) {
        if(object == null) {
            return false;
        }

        // Reports false when no row carries this _id, as the update then affects zero rows.
        int ret = mDatabase.update(TABLE_NAME, generateContentValuesFromObject(object), "_id = " + object.getId(), null);
        return (ret != 0);
    }

    @Override
    public List<Event> read() {
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), null, null, null, null, null);

        List<Event> objects = new ArrayList<Event>();
        // An empty table makes moveToFirst false, so the result is an empty list.
        if(cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Event object = generateObjectFromCursor(cursor);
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
     * Binds the key to id=?, so read("5") matches id 5. The result is null with no match, or the
     * last matching row.
     */
    public Event read(String key) {
        Event object = null;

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
    public List<Event> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // No try block here, so a bad selection or column name throws to the caller.
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), selection, selectionArgs, groupBy, having, orderBy);

        List<Event> objects = new ArrayList<Event>();
        if(cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Event object = generateObjectFromCursor(cursor);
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
     * All readers of this class share this column set.
     */
    public String[] getAllColumns() {
        return Event.projection;
    }

    /**
     * Converts the current cursor row only; the calling loop moves the cursor.
     */
    public Event generateObjectFromCursor(Cursor cursor) {
        if(cursor == null) {
            return null;
        }

        return new Event(cursor);
    }

    /**
     * Returns null for null input; otherwise a new ContentValues that insert and update forward to
     * SQLite.
     */
    public ContentValues generateContentValuesFromObject(Event object) {
        if(object == null) {
            return null;
        }

        return new ContentValues();
    }

}
