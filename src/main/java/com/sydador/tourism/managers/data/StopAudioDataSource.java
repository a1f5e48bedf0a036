/*
 * Maps rows of the stopaudio SQLite table to StopAudio objects through the DataSource base, which
 * holds mDatabase. Each read queries the columns from getAllColumns, turns every row into an
 * object with generateObjectFromCursor while the cursor sits on that row, then closes the cursor.
 * Inserts and updates take their values from generateContentValuesFromObject. Delete and update
 * select rows by the _id column, while read(String) selects by the id column.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.StopAudio;

import java.util.ArrayList;
import java.util.List;

public class StopAudioDataSource extends DataSource<StopAudio> {
    public static final String TABLE_NAME = "stopaudio";

    public StopAudioDataSource(SQLiteDatabase mDatabase) {
        super(mDatabase);
    }

    @Override
    public boolean insert(StopAudio obj) {
        if (obj == null)
            return false;

        // SQLiteDatabase.insert returns the new row id, or -1 on error, so true means a row was
        // added.
        return mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(obj)) != -1;
    }

    @Override
    public boolean delete(StopAudio obj) {
        if (obj == null)
            return false;

        // The id is concatenated into the where clause on _id instead of being bound, and the
        // result is true when at least one row was removed, for example false when no row has that
        // _id.
        return mDatabase.delete(TABLE_NAME, "_id = " + obj.getId(), null) != 0;
    }

    @Override
    public boolean update(StopAudio obj) {
        if (obj == null)
            return false;

        // update returns the count of changed rows, so true means one or more rows matched _id.
        return mDatabase.update(TABLE_NAME, generateContentValuesFromObject(obj), "_id = " + obj.getId(), null) != 0;
    }

    @Override
    public List<StopAudio> read() {
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), null, null, null, null, null);
        List<StopAudio> arrayList = new ArrayList<StopAudio>();

        // moveToFirst returns false on an empty result, so an empty table gives an empty list, not
        // null.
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

    public StopAudio read(String id) {
        String[] selectionArgs = {id};

        // The id is bound as a selection argument against the id column, not the _id column used
        // by delete and update.
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), "id=?", selectionArgs, null, null, null);
        StopAudio content = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Each matching row overwrites content, so with two matches the second is returned,
            // and with none the method returns null.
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
    public List<StopAudio> read(String selection, String[] selectionArgs, String groupBy, String having,
                             String sortOrder) {

        // Arguments go straight to SQLiteDatabase.query, where null leaves that clause out; the
        // column list is always getAllColumns.
        Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), selection, selectionArgs, groupBy, having, sortOrder);
        List<StopAudio> arrayList = new ArrayList<StopAudio>();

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
        return StopAudio.projection;
    }

    public StopAudio generateObjectFromCursor(Cursor cursor) {
        if (cursor == null)
            return null;

        // The object is built from whichever row the cursor is on, so callers must position it
        // first, as the read loops do.
        return new StopAudio(cursor);
    }

    public ContentValues generateContentValuesFromObject(StopAudio object) {
        if (object == null) {
            // insert and update reject null before calling this, so this branch only affects other
            // callers.
            return null;
        }
        return new ContentValues();
    }
}
