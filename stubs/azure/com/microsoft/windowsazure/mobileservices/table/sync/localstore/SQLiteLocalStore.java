// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Local store kept in an SQLite database file (the app's own file, shared with its other
 * tables). Each defined table has "id TEXT PRIMARY KEY" plus its columns, named as defined.
 */
public class SQLiteLocalStore extends SQLiteOpenHelper implements MobileServiceLocalStore {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final String ID = "id";

    private static class TableDefinition {
        final String name;
        final Map<String, ColumnDataType> columns = new LinkedHashMap<>();

        TableDefinition(String name) {
            this.name = name;
        }

        ColumnDataType typeOf(String column) {
            for (Map.Entry<String, ColumnDataType> entry : columns.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(column)) return entry.getValue();
            }
            return null;
        }
    }

    // Keyed by lower-cased table name
    private final Map<String, TableDefinition> tables = new LinkedHashMap<>();

    public SQLiteLocalStore(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createOrUpdateTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createOrUpdateTables(db);
    }

    @Override
    public void defineTable(String tableName, Map<String, ColumnDataType> columns) throws MobileServiceLocalStoreException {
        if (tableName == null || !NAME.matcher(tableName).matches()) {
            throw new MobileServiceLocalStoreException("Invalid table name: " + tableName);
        }
        if (columns == null) {
            throw new MobileServiceLocalStoreException("No columns for table " + tableName);
        }
        TableDefinition definition = new TableDefinition(tableName);
        for (Map.Entry<String, ColumnDataType> column : columns.entrySet()) {
            if (column.getKey() == null || !NAME.matcher(column.getKey()).matches() || column.getValue() == null) {
                throw new MobileServiceLocalStoreException("Invalid column " + column.getKey() + " in table " + tableName);
            }
            definition.columns.put(column.getKey(), column.getValue());
        }
        synchronized (tables) {
            tables.put(tableName.toLowerCase(Locale.US), definition);
        }
    }

    @Override
    public void initialize() throws MobileServiceLocalStoreException {
        try {
            createOrUpdateTables(getWritableDatabase());
        } catch (SQLException e) {
            throw new MobileServiceLocalStoreException("Could not create the local tables", e);
        }
    }

    /**
     * The SDK's store upserts one item or an array together with a fromServer flag; this one takes
     * a list, writes it in one transaction, and itself removes a row whose deleted field is true,
     * a non-zero number, or the text "true" or "1".
     */
    @Override
    public void upsert(String tableName, List<JsonObject> rows) throws MobileServiceLocalStoreException {
        TableDefinition definition = definition(tableName);
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (JsonObject row : rows) {
                    Map<String, JsonElement> values = new HashMap<>();
                    for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
                        values.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
                    }
                    JsonElement id = values.get(ID);
                    if (id == null || !id.isJsonPrimitive()) {
                        throw new MobileServiceLocalStoreException("Row without id in table " + tableName);
                    }
                    JsonElement deleted = values.get("deleted");
                    if (deleted != null && deleted.isJsonPrimitive() && isTrue(deleted.getAsJsonPrimitive())) {
                        db.delete(definition.name, ID + " = ?", new String[]{id.getAsString()});
                        continue;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ID, id.getAsString());
                    for (Map.Entry<String, ColumnDataType> column : definition.columns.entrySet()) {
                        String key = column.getKey().toLowerCase(Locale.US);
                        if (key.equals(ID) || !values.containsKey(key)) continue;
                        putValue(contentValues, column.getKey(), column.getValue(), values.get(key));
                    }
                    db.insertWithOnConflict(definition.name, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException e) {
            throw new MobileServiceLocalStoreException("Could not write to table " + tableName, e);
        }
    }

    /**
     * The SDK's store reads through a Query object and returns a JsonElement; this one takes SQL
     * selection and order text and turns top and skip into an SQLite LIMIT of "skip,count", so top
     * -1 with skip 20 gives "20," followed by Long.MAX_VALUE.
     */
    @Override
    public List<JsonObject> read(String tableName, String selection, String[] selectionArgs, String orderBy, int top, int skip) throws MobileServiceLocalStoreException {
        TableDefinition definition = definition(tableName);
        String limit = null;
        if (top >= 0 || skip > 0) {
            limit = skip + "," + (top >= 0 ? top : Long.MAX_VALUE);
        }
        List<JsonObject> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().query(definition.name, null, selection, selectionArgs, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.isNull(i)) continue;
                    String column = cursor.getColumnName(i);
                    ColumnDataType type = definition.typeOf(column);
                    if (type == ColumnDataType.Boolean) {
                        row.addProperty(column, cursor.getLong(i) != 0);
                    } else if (type == ColumnDataType.Integer) {
                        row.addProperty(column, cursor.getLong(i));
                    } else if (type == ColumnDataType.Real) {
                        row.addProperty(column, cursor.getDouble(i));
                    } else {
                        row.addProperty(column, cursor.getString(i));
                    }
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new MobileServiceLocalStoreException("Could not read table " + tableName, e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return rows;
    }

    /**
     * The SDK's store deletes by one item id, by an array of ids or by a Query; this one deletes
     * by an SQL selection with its arguments.
     */
    @Override
    public void delete(String tableName, String selection, String[] selectionArgs) throws MobileServiceLocalStoreException {
        TableDefinition definition = definition(tableName);
        try {
            getWritableDatabase().delete(definition.name, selection, selectionArgs);
        } catch (SQLException e) {
            throw new MobileServiceLocalStoreException("Could not delete from table " + tableName, e);
        }
    }

    private TableDefinition definition(String tableName) throws MobileServiceLocalStoreException {
        TableDefinition definition;
        synchronized (tables) {
            definition = tableName == null ? null : tables.get(tableName.toLowerCase(Locale.US));
        }
        if (definition == null) {
            throw new MobileServiceLocalStoreException("Table " + tableName + " is not defined in the local store");
        }
        return definition;
    }

    private void createOrUpdateTables(SQLiteDatabase db) {
        List<TableDefinition> definitions;
        synchronized (tables) {
            definitions = new ArrayList<>(tables.values());
        }
        for (TableDefinition definition : definitions) {
            Set<String> existing = existingColumns(db, definition.name);
            if (existing.isEmpty()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE ").append(definition.name)
                        .append(" (").append(ID).append(" TEXT PRIMARY KEY");
                for (Map.Entry<String, ColumnDataType> column : definition.columns.entrySet()) {
                    if (column.getKey().equalsIgnoreCase(ID)) continue;
                    sql.append(", ").append(column.getKey()).append(' ').append(sqlType(column.getValue()));
                }
                db.execSQL(sql.append(')').toString());
            } else {
                for (Map.Entry<String, ColumnDataType> column : definition.columns.entrySet()) {
                    if (existing.contains(column.getKey().toLowerCase(Locale.US))) continue;
                    db.execSQL("ALTER TABLE " + definition.name + " ADD COLUMN " + column.getKey() + " " + sqlType(column.getValue()));
                }
            }
        }
    }

    // Lower-cased column names of a table; empty when the table does not exist
    private static Set<String> existingColumns(SQLiteDatabase db, String tableName) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static String sqlType(ColumnDataType type) {
        switch (type) {
            case Boolean:
            case Integer:
                return "INTEGER";
            case Real:
                return "REAL";
            default:
                return "TEXT";
        }
    }

    private static boolean isTrue(JsonPrimitive value) {
        if (value.isBoolean()) return value.getAsBoolean();
        if (value.isNumber()) return value.getAsDouble() != 0;
        return "true".equalsIgnoreCase(value.getAsString()) || "1".equals(value.getAsString());
    }

    private static void putValue(ContentValues values, String column, ColumnDataType type, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            values.putNull(column);
        } else if (!value.isJsonPrimitive()) {
            values.put(column, value.toString());
        } else if (type == ColumnDataType.Boolean) {
            values.put(column, isTrue(value.getAsJsonPrimitive()) ? 1 : 0);
        } else if (type == ColumnDataType.Integer) {
            values.put(column, value.getAsLong());
        } else if (type == ColumnDataType.Real) {
            values.put(column, value.getAsDouble());
        } else {
            values.put(column, value.getAsString());
        }
    }
}
