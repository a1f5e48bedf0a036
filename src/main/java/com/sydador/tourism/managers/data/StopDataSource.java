/*
 * Maps rows of the stop SQLite table to Stop objects through the DataSource base, which holds
 * mDatabase. Reads turn each row into a Stop with generateObjectFromCursor and close the cursor
 * before returning. The filtered read(selection, ...) differs from the other reads in two ways: it
 * requests every table column, and it catches and logs exceptions instead of throwing them.
 * Inserts and updates take their values from generateContentValuesFromObject. Delete and update
 * match the _id column, while read(String) matches the id column.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydador.tourism.model.vo.Stop;

import java.util.ArrayList;
import java.util.List;

public class StopDataSource extends DataSource<Stop> {
    public static final String TABLE_NAME = "stop";

    public StopDataSource(SQLiteDatabase mDatabase) {
        super(mDatabase);
    }

    @Override
    public boolean insert(Stop obj) {
        if (obj == null)
            return false;

        // True when SQLiteDatabase.insert returns a row id, and false when it returns -1 on error.
        return mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(obj)) != -1;
    }

    @Override
    public boolean delete(Stop obj) {
        if (obj == null)
            return false;

        // The id is concatenated into the _id where clause, and true means at least one row was
        // deleted.
        return mDatabase.delete(TABLE_NAME, "_id = " + obj.getId(), null) != 0;
    }

    @Override
    public boolean update(Stop obj) {
        if (obj == null)
            return false;

        // The where clause is on _id as in delete, and the result is true when update reports one
        // or more changed rows.
        return mDatabase.update(TABLE_NAME, generateContentValuesFromObject(obj), "_id = " + obj.getId(), null) != 0;
    }

    @Override
    public List<Stop> read() {
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), null, null, null, null, null);
        List<Stop> arrayList = new ArrayList<Stop>();

        // An empty table makes moveToFirst return false, so the result is an empty list rather
        // than null.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                arrayList.add(generateObjectFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        // make sure to close the cursor
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    public Stop read(String id) {
        String[] selectionArgs = {id};

        // The id is bound as an argument and matched against the id column, unlike the _id clause
        // in delete and update.
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), "id=?", selectionArgs, null, null, null);
        Stop content = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Each matching row replaces content, so the last row wins, and with no match the
            // method returns null.
            while (!cursor.isAfterLast()) {
                content = generateObjectFromCursor(cursor);
                cursor.moveToNext();
            }
        }
        // make sure to close the cursor
        if (cursor != null) {
            cursor.close();
        }
        return content;
    }

    @Override
    public List<Stop> read(String selection, String[] selectionArgs, String groupBy, String having,
                             String sortOrder) {

        List<Stop> arrayList = new ArrayList<Stop>();
        Cursor cursor = null;
        try {
            // A null column list makes SQLite return every column of the table rather than
            // Stop.projection.
            cursor = mDatabase.query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, sortOrder);
            // getCount guards the empty case; if the query or the loop throws, the error is logged
            // and the rows collected so far are returned.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    arrayList.add(generateObjectFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("Exception","Thrown "+e.getLocalizedMessage());
        } finally {
            // The finally block closes the cursor even after an exception; cursor stays null when
            // query itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Logs the size of the returned list at error level on every call, including zero.
        Log.e("StopDataSource", "Test Size:: "+ arrayList.size());

        return arrayList;
    }

    public String[] getAllColumns() {
        return Stop.projection;
    }

    public Stop generateObjectFromCursor(Cursor cursor) {
        if (cursor == null)
            return null;

        // The object is built from the cursor's current row, so callers must position the cursor
        // before calling.
        return new Stop(cursor);
    }

    public ContentValues generateContentValuesFromObject(Stop object) {
        if (object == null) {
            // insert and update already return false on null, so only other callers reach this
            // branch.
            return null;
        }
        return new ContentValues();
    }
}
