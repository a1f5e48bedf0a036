/*
 * Abstract base that holds one SQLiteDatabase handle and declares the insert, delete, update and
 * two read operations each table-specific subclass implements against it.
 */
package com.sydador.tourism.managers.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Base class for database data sources
 */

public abstract class DataSource<T> {
    /**
     * Set once by the constructor; subclasses run all their queries through this handle.
     */
    protected SQLiteDatabase mDatabase;

    public DataSource(SQLiteDatabase database) {
        mDatabase = database;
    }

    public abstract boolean insert(T object);
    public abstract boolean delete(T object);
    public abstract boolean update(T object);

    public abstract List<T> read();
    public abstract List<T> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

}
