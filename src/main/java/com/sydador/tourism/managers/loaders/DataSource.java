/*
 * Declares the create, read, update and delete operations a table-backed source offers for one
 * entity type, sharing a single SQLiteDatabase handle with its subclasses.
 */
package com.sydador.tourism.managers.loaders;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class DataSource<T> {

    protected SQLiteDatabase mDatabase;

    public DataSource(SQLiteDatabase database) {
        mDatabase = database;
    }

    public abstract boolean insert(T entity);

    public abstract boolean delete(T entity);

    public abstract boolean update(T entity);

    public abstract List<T> read();

    public abstract List<T> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy);
}
