/*
 * Maps rows of the stopvideo SQLite table to StopVideo objects through the DataSource base and its
 * mDatabase. Each read queries the columns from getAllColumns, and generateObjectFromCursor turns
 * every row into a StopVideo while the cursor is on that row. The cursor is closed before the read
 * returns. Inserts and updates take their values from generateContentValuesFromObject. Delete and
 * update match rows by _id, while read(String) matches them by the id column.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.StopVideo;

import java.util.ArrayList;
import java.util.List;

public class StopVideoDataSource extends DataSource<StopVideo> {
    public static final String TABLE_NAME = "stopvideo";

    public StopVideoDataSource(SQLiteDatabase mDatabase) {
        super(mDatabase);
    }

    @Override
    public boolean insert(StopVideo obj) {
        if (obj == null)
            return false;

        // true unless SQLiteDatabase.insert returns -1 for a failed insert.
        return mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(obj)) != -1;
    }

    @Override
    public boolean delete(StopVideo obj) {
        if (obj == null)
            return false;

        // The id is concatenated into the _id clause, and true means one or more rows were
        // removed.
        return mDatabase.delete(TABLE_NAME, "_id = " + obj.getId(), null) != 0;
    }

    @Override
    public boolean update(StopVideo obj) {
        if (obj == null)
            return false;

        // True when update reports at least one changed row for this _id.
        return mDatabase.update(TABLE_NAME, generateContentValuesFromObject(obj), "_id = " + obj.getId(), null) != 0;
    }

    @Override
    public List<StopVideo> read() {
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), null, null, null, null, null);
        List<StopVideo> arrayList = new ArrayList<StopVideo>();

        // When the table is empty, moveToFirst fails and the method returns an empty list.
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

    public StopVideo read(String id) {
        String[] selectionArgs = {id};

        // The id is bound as an argument against the id column, unlike the _id clause in delete
        // and update.
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), "id=?", selectionArgs, null, null, null);
        StopVideo content = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Each matching row replaces content, so the final match is returned, and with no
            // match the method returns null.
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
    public List<StopVideo> read(String selection, String[] selectionArgs, String groupBy, String having,
                             String sortOrder) {

        // The caller's clauses go straight to SQLiteDatabase.query, where null omits a clause, and
        // the columns always come from getAllColumns.
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), selection, selectionArgs, groupBy, having, sortOrder);
        List<StopVideo> arrayList = new ArrayList<StopVideo>();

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
        return StopVideo.projection;
    }

    public StopVideo generateObjectFromCursor(Cursor cursor) {
        if (cursor == null)
            return null;

        // The object is built from the cursor's current row, so callers must position the cursor
        // before calling.
        return new StopVideo(cursor);
    }

    public ContentValues generateContentValuesFromObject(StopVideo object) {
        if (object == null) {
            // insert and update reject null first, so only other callers reach this branch.
            return null;
        }
        return new ContentValues();
    }
}
