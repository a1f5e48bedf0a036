/*
 * Maps rows of the stopscratch SQLite table to StopScratch objects through the DataSource base,
 * which owns mDatabase. Reads query the columns from getAllColumns and build each object with
 * generateObjectFromCursor while the cursor rests on that row. Every read closes its cursor before
 * returning. Inserts and updates take their values from generateContentValuesFromObject. Delete
 * and update locate rows by _id, while read(String) locates them by the id column.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.StopScratch;

import java.util.ArrayList;
import java.util.List;

public class StopScratchDataSource extends DataSource<StopScratch> {
    public static final String TABLE_NAME = "stopscratch";

    public StopScratchDataSource(SQLiteDatabase mDatabase) {
        super(mDatabase);
    }

    @Override
    public boolean insert(StopScratch obj) {
        if (obj == null)
            return false;

        // insert returns -1 on error and the new row id otherwise, and only the latter gives true.
        return mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(obj)) != -1;
    }

    @Override
    public boolean delete(StopScratch obj) {
        if (obj == null)
            return false;

        // The id is concatenated into the _id clause, and the result is false when no row was
        // deleted.
        return mDatabase.delete(TABLE_NAME, "_id = " + obj.getId(), null) != 0;
    }

    @Override
    public boolean update(StopScratch obj) {
        if (obj == null)
            return false;

        // update reports how many rows changed, and true means at least one row matched _id.
        return mDatabase.update(TABLE_NAME, generateContentValuesFromObject(obj), "_id = " + obj.getId(), null) != 0;
    }

    @Override
    public List<StopScratch> read() {
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), null, null, null, null, null);
        List<StopScratch> arrayList = new ArrayList<StopScratch>();

        // An empty result fails moveToFirst, so the method returns an empty list, not null.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                arrayList.add(generateObjectFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        // make sure to close the cursor
        if (cursor != null)
            cursor.close();
        return arrayList;
    }

    public StopScratch read(String id) {
        String[] selectionArgs = {id};

        // The id goes in as a bound argument and matches the id column, not the _id column used by
        // delete and update.
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), "id=?", selectionArgs, null, null, null);
        StopScratch content = null;
        if (cursor != null && cursor.moveToFirst()) {
            // content is replaced on each row, so the last match is returned, and with no match
            // the method returns null.
            while (!cursor.isAfterLast()) {
                content = generateObjectFromCursor(cursor);
                cursor.moveToNext();
            }
        }
        // make sure to close the cursor
        if (cursor != null)
            cursor.close();
        return content;
    }

    @Override
    public List<StopScratch> read(String selection, String[] selectionArgs, String groupBy, String having,
                             String sortOrder) {

        // Arguments pass straight to SQLiteDatabase.query, where null drops that clause, and the
        // column list is fixed to getAllColumns.
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), selection, selectionArgs, groupBy, having, sortOrder);
        List<StopScratch> arrayList = new ArrayList<StopScratch>();

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                arrayList.add(generateObjectFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        // make sure to close the cursor
        if (cursor != null)
            cursor.close();
        return arrayList;
    }

    public String[] getAllColumns() {
        return StopScratch.projection;
    }

    public StopScratch generateObjectFromCursor(Cursor cursor) {
        if (cursor == null)
            return null;

        // The object is read from the cursor's current row, so the cursor must already be
        // positioned.
        return new StopScratch(cursor);
    }

    public ContentValues generateContentValuesFromObject(StopScratch object) {
        if (object == null) {
            // insert and update already guard against null, so only other callers see this null
            // result.
            return null;
        }
        return new ContentValues();
    }
}
