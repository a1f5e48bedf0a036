package com.sydador.tourism.contentProviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.sydador.tourism.TourismApplication;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Read access to one of the synced content tables. They live in the database file opened by
 * DBHelper (DBHelper.getDbName()), where the sync store creates them from each model's
 * getColumns(); the table name is the model class name in lower case.
 *
 * A query returns exactly the requested columns, in the requested order: "_id" is the row id,
 * and a column the table does not have (yet) reads as NULL. A table that does not exist yet
 * (before the first sync, or feature turned off) gives an empty cursor, never null.
 *
 * The handle comes from TourismApplication.dbHelper at each call, since providers are created
 * before the application.
 */
public abstract class SyncedTableContentProvider extends ContentProvider {
    private static final String TAG = "SyncedTableProvider";

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /**
     * content://&lt;package&gt;.provider.&lt;name&gt;, one authority per provider.
     */
    private static String getAuthority(Context context, String name) {
        return context.getPackageName() + ".provider." + name;
    }

    protected static Uri buildURI(Context context, String name, String... path) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("content")
                .authority(getAuthority(context, name));
        for (String segment : path) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    /**
     * Local table served by this provider.
     */
    protected abstract String getTableName();

    /**
     * Database of the synced tables, or null before the application has opened it.
     */
    protected static SQLiteDatabase getDatabase(boolean writable) {
        if (TourismApplication.dbHelper == null) {
            Log.e(TAG, "Database not opened yet");
            return null;
        }
        return writable ? TourismApplication.dbHelper.getWritableDatabase()
                : TourismApplication.dbHelper.getReadableDatabase();
    }

    @Override
    public boolean onCreate() {
        // The database is opened by the application, after the providers are created.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTableName();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase(false);
            if (database != null) {
                Set<String> tableColumns = getTableColumns(database, table);
                if (!tableColumns.isEmpty()) {
                    cursor = database.query(table, buildColumns(projection, tableColumns), selection,
                            selectionArgs, null, null, sortOrder);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Could not query " + table + ": " + e.getMessage());
            cursor = null;
        }

        if (cursor == null) {
            cursor = new MatrixCursor(projection != null ? projection : new String[0]);
        }
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Lower-cased names of the table's columns; empty when the table does not exist.
     */
    private static Set<String> getTableColumns(SQLiteDatabase database, String table) {
        Set<String> columns = new HashSet<>();
        Cursor info = database.rawQuery("PRAGMA table_info(\"" + table.replace("\"", "\"\"") + "\")", null);
        try {
            int nameIndex = info.getColumnIndexOrThrow("name");
            while (info.moveToNext()) {
                columns.add(info.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            info.close();
        }
        return columns;
    }

    /**
     * Result columns named exactly as requested (cursor column lookups are case-sensitive).
     */
    private static String[] buildColumns(String[] projection, Set<String> tableColumns) {
        if (projection == null) {
            return null;
        }
        String[] columns = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            if (!IDENTIFIER.matcher(column).matches()) {
                columns[i] = column;
            } else if ("_id".equals(column)) {
                // The synced "_id" column is never filled by the server: list adapters get the
                // numeric row id instead.
                columns[i] = "rowid AS _id";
            } else if (tableColumns.contains(column.toLowerCase(Locale.US))) {
                columns[i] = "\"" + column + "\" AS \"" + column + "\"";
            } else {
                columns[i] = "NULL AS \"" + column + "\"";
            }
        }
        return columns;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + getTableName();
    }

    /**
     * The synced tables are written by the data sync only.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only table " + getTableName());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only table " + getTableName());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only table " + getTableName());
    }
}
