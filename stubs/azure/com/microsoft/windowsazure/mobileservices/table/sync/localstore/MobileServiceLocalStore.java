// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Local tables the sync tables read and write. Table names are matched case-insensitively.
 */
public interface MobileServiceLocalStore {

    /** Records a table and its columns; initialize() creates it. */
    void defineTable(String tableName, Map<String, ColumnDataType> columns) throws MobileServiceLocalStoreException;

    /** Creates the defined tables that do not exist yet and adds missing columns to the others. */
    void initialize() throws MobileServiceLocalStoreException;

    /**
     * Writes rows received from the server: keys are matched to the defined columns
     * case-insensitively, other keys are dropped; a row with "deleted": true is removed instead.
     * Fails if the table was not defined, also for an empty list.
     */
    void upsert(String tableName, List<JsonObject> rows) throws MobileServiceLocalStoreException;

    /** Rows matching the selection, one JSON object per row keyed by column name. top -1 = all. */
    List<JsonObject> read(String tableName, String selection, String[] selectionArgs, String orderBy, int top, int skip) throws MobileServiceLocalStoreException;

    /** Deletes the rows matching the selection (all rows when it is null). */
    void delete(String tableName, String selection, String[] selectionArgs) throws MobileServiceLocalStoreException;
}
