/*
 * Maps Circuit objects to rows of the "circuit" SQLite table through the database handle held by
 * the DataSource base class. Insert and update build ContentValues from the entity, and update and
 * delete match rows by their _id column, each reporting success as a boolean. Reads run a query
 * with the Circuit projection and turn each cursor row into a Circuit through its cursor
 * constructor. Every read closes its cursor before returning, and no method keeps state beyond the
 * database handle.
 */
package com.sydador.tourism.managers.loaders;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.Circuit;

import java.util.ArrayList;
import java.util.List;

public class CircuitDataSource extends DataSource<Circuit> {

    public static final String TABLE_NAME = "circuit";

    public CircuitDataSource(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public boolean insert(Circuit entity) {
        if (entity == null)
            return false;

        ContentValues values = generateContentValuesFromObject(entity);
        // SQLiteDatabase.insert returns -1 on error, so any other row id counts as success.
        return mDatabase.insert(
                TABLE_NAME,
                null,
                values) != -1;
    }

    @Override
    public boolean delete(Circuit entity) {
        if (entity == null)
            return false;

        // The id is written straight into the WHERE clause; true means at least one row was
        // removed.
        return mDatabase.delete(TABLE_NAME,
                "_id = " + entity.getId(),
                null) != 0;
    }

    @Override
    public boolean update(Circuit entity) {
        if (entity == null)
            return false;

        ContentValues values = generateContentValuesFromObject(entity);
        // Returns the affected-row count; zero, as when no row has this _id, yields false.
        return mDatabase.update(TABLE_NAME,
                values,
                "_id = " + entity.getId(),
                null) != 0;
    }

    @Override
    public List<Circuit> read() {
        Cursor cursor = mDatabase.query(
                TABLE_NAME,
                getAllColumns(),
                null,
                null,
                null,
                null,
                null);
        List<Circuit> entities = new ArrayList<>();

        // moveToFirst is false for an empty result, so an empty table gives an empty list rather
        // than null.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Circuit entity = generateObjectFromCursor(cursor);
                entities.add(entity);
                cursor.moveToNext();
            }
        }
        // Closed outside the row check so a cursor that matched no rows is still released.
        if (cursor != null)
            cursor.close();

        return entities;
    }

    public Circuit read(String id) {
        String selection = "id=?";
        String[] selectionArgs = {id};
        Cursor cursor = mDatabase.query(
                TABLE_NAME,
                getAllColumns(),
                selection,
                selectionArgs,
                null,
                null,
                null);

        Circuit circuit = null;
        // Each matching row overwrites circuit, so several matches yield the last one read and no
        // match yields null.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                circuit = generateObjectFromCursor(cursor);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();

        return circuit;
    }


    @Override
    public List<Circuit> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Cursor cursor = mDatabase.query(
                TABLE_NAME,
                getAllColumns(),
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);

        List<Circuit> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Circuit circuit = generateObjectFromCursor(cursor);
                list.add(circuit);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();

        return list;
    }

    public String[] getAllColumns() {
        return Circuit.projection;
    }

    /**
     * Returns null only for a null cursor; otherwise it reads the cursor's current row, so the
     * caller must already have positioned it.
     */
    public Circuit generateObjectFromCursor(Cursor cursor) {
        if (cursor == null)
            return null;

        return new Circuit(cursor);
    }

    public ContentValues generateContentValuesFromObject(Circuit entity) {
        if (entity == null)
            return null;

        ContentValues values = new ContentValues();
        return values;
    }

}
