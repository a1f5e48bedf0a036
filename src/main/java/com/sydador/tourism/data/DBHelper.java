/*
 * Keeps the app's local SQLite bookkeeping, meaning sync timestamps for circuits, stops, events
 * and metadata plus favorite stop ids, and offers read, insert, upsert and delete methods over it.
 * onCreate and onUpgrade build the same set of tables, and onUpgrade first drops a fixed list of
 * tables. Each read opens a handle from SQLiteOpenHelper, runs a query with bound arguments, hands
 * the cursor to the model class's cursor wrapper, moves to the first row, builds a model object
 * and closes the cursor. Each upsert runs one of those reads first, then updates the found row or
 * inserts the passed object.
 */
package com.sydador.tourism.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydador.tourism.data.model.CircuitMediaSyncTracker;
import com.sydador.tourism.data.model.EventMediaSyncTracker;
import com.sydador.tourism.data.model.LastDataSyncItem;
import com.sydador.tourism.data.model.MetaDataMediaSyncTracker;
import com.sydador.tourism.data.model.StopMediaSyncTracker;
import com.sydador.tourism.model.vo.FavoriteItem;

import java.sql.SQLException;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Static, so every instance shares it and getDbName reports the name given to whichever
     * constructor ran last; it stays null until a constructor runs.
     */
    private static String dbName;
    private static final String TAG = "SQLiteHelper";

    /**
     * Set by init to the writable handle; the query and write methods below ask SQLiteOpenHelper
     * for a handle on each call rather than reading this field.
     */
    private SQLiteDatabase db;
    /**
     * The helper uses whatever dbVersion its constructor receives, so this constant takes effect
     * only where it is passed in; a higher value than the file's makes SQLiteOpenHelper call
     * onUpgrade on the next open.
     */
    public static final int DB_VERSION = 8;
    public static final String FAVORITESTOPITEM_TABLE_NAME = "FavoriteStopItem";


    /**
     * SQL fragments padded with spaces so they can be concatenated straight into DDL, e.g. "id" +
     * Text + primaryKey gives "id TEXT  PRIMARY KEY ". The class is not static, but its members
     * are compile-time constants, so they are reachable as DBHelper.FieldTypes.Text without an
     * instance.
     */
    public class FieldTypes
    {
        public static final String comma = " , ";
        public static final String Text = " TEXT ";
        public static final String primaryKey = " PRIMARY KEY ";
        public static final String autoIncrement=" AUTOINCREMENT ";
        public static final String Date = " DATE ";
        public static final String Integer =" INTEGER ";
        public static final String openBracket = "(";
        public static final String closeBracket = ")";
        public static final String Char = " CHAR ";
        public static final String Double = " DOUBLE ";
        public static final String semicolon = ";";

    }

    /**
     * Does not touch the file; SQLiteOpenHelper defers opening, and with it onCreate or onUpgrade,
     * to the first getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
        super(context, dbName, factory, dbVersion);
        // Writes the static field through an instance reference, replacing any name set by an
        // earlier instance.
        this.dbName = dbName;
    }

    /**
     * Forces the open, so table creation or upgrade runs here instead of inside the first query,
     * and a failure to open surfaces from this call.
     */
    public void init() {
        db = this.getWritableDatabase();
    }

    public static String getDbName() {
        return dbName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The create methods declare the checked java.sql.SQLException, so these calls must sit in
        // a try; an exception skips the rest of this list and is only printed, so the open still
        // completes.
        try {
            createLastDataSyncTable(db);
            createCircuitMediaSyncTrackersTable(db);
            createFavoritesTable(db);
            createFavoriteStopItemTable(db);
            createStopMediaSyncTrackersTable(db);
            createEventMediaSyncTrackersTable(db);
            createFilterSyncTrackersTable(db);
            createMetaDataMediaSyncTrackersTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //Wipe existing tables
        String dropTableSQL;

        // IF EXISTS turns a name that is not present in the file into a no-op instead of an error,
        // so the list can name tables that may not exist.
        dropTableSQL = "DROP TABLE IF EXISTS " + "CircuitMediaSyncTrackers";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "StopMediaSyncTrackers";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "Favorites";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "LastDataSync";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "DataSyncTracker";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "metadata";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "partner";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "stopscratch";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "stopaudio";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "stopvideo";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "stopimage";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "stop";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "circuit";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "CircuitStop";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "CircuitPathPoint";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "eventaudio";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "eventvideo";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "eventimage";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "event";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "message";
        db.execSQL(dropTableSQL);

        dropTableSQL = "DROP TABLE IF EXISTS " + "openingHours";
        db.execSQL(dropTableSQL);
        dropTableSQL = "DROP TABLE IF EXISTS " + "filter";
        db.execSQL(dropTableSQL);
        dropTableSQL = "DROP TABLE IF EXISTS " + "FilterStop";
        db.execSQL(dropTableSQL);
        // Create tables again
        try {
            createLastDataSyncTable(db);
            createCircuitMediaSyncTrackersTable(db);
            createFavoritesTable(db);
            createFavoriteStopItemTable(db);
            createStopMediaSyncTrackersTable(db);
            createEventMediaSyncTrackersTable(db);
            createFilterSyncTrackersTable(db);
            createMetaDataMediaSyncTrackersTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop_id is the key, so a stop is a favorite at most once. "string" is not a SQLite type
     * keyword; by SQLite's affinity rules it gives the column NUMERIC affinity, while "bigint"
     * elsewhere gives INTEGER.
     */
    private void createFavoritesTable(SQLiteDatabase db) throws SQLException {
        String createFavoritesTable = "CREATE TABLE IF NOT EXISTS " + "Favorites"
                + " (" + "stop_id" + " string primary key" + ")";
        db.execSQL(createFavoritesTable);
    }

    /**
     * Built from FieldTypes, giving one TEXT primary-key column named id; execSQL accepts the
     * trailing semicolon.
     */
    private void createFavoriteStopItemTable(SQLiteDatabase db) throws  SQLException {
        String createFavoriteStopItemTable = "CREATE TABLE IF NOT EXISTS " + FAVORITESTOPITEM_TABLE_NAME
                + "(" + "id" + FieldTypes.Text + FieldTypes.primaryKey+ ");";
        db.execSQL(createFavoriteStopItemTable);
    }

    private void createStopMediaSyncTrackersTable(SQLiteDatabase db) throws SQLException {
        // One row per stop, keyed by stop_id, with media_last_updated as the value the stop upsert
        // replaces.
        String createStopMediaSyncTrackersTable = "CREATE TABLE IF NOT EXISTS " + "StopMediaSyncTrackers"
                + " (" + "stop_id" + " string primary key" + ", "
                + "media_last_updated" + " bigint" + ")";
        db.execSQL(createStopMediaSyncTrackersTable);
    }

    private void createEventMediaSyncTrackersTable(SQLiteDatabase db) throws SQLException {
        // Same shape as the stop tracker table, keyed by event_id.
        String createEventMediaSyncTrackersTable = "CREATE TABLE IF NOT EXISTS " + "EventMediaSyncTrackers"
                + " (" + "event_id" + " string primary key" + ", "
                + "media_last_updated" + " bigint" + ")";
        db.execSQL(createEventMediaSyncTrackersTable);
    }

    private void createCircuitMediaSyncTrackersTable(SQLiteDatabase db) throws SQLException {
        // Same shape again, keyed by circuit_id; the circuit methods below read and write this
        // table.
        String createCircuitMediaSyncTrackersTable = "CREATE TABLE IF NOT EXISTS " + "CircuitMediaSyncTrackers"
                + " (" + "circuit_id" + " string primary key" + ", "
                + "media_last_updated" + " bigint" + ")";
        db.execSQL(createCircuitMediaSyncTrackersTable);
    }

    private void createLastDataSyncTable(SQLiteDatabase db) throws SQLException {
        // The timestamp is itself the key, so there is no id column; upsertLastDataSyncItem keeps
        // one row by clearing the table before each insert.
        String createLastDataSyncTable = "CREATE TABLE IF NOT EXISTS " + "LastDataSync"
                + " (" + "data_last_saved" + " bigint primary key" + ")";
        db.execSQL(createLastDataSyncTable);
    }
    private void createFilterSyncTrackersTable(SQLiteDatabase db) throws SQLException {
        // Creates FilterDataSync, keyed by filter_id, with the same media_last_updated column as
        // the media tracker tables.
        String createFilterSyncTrackerTable = "CREATE TABLE IF NOT EXISTS " + "FilterDataSync"
                + " (" + "filter_id" + " string primary key" + ", "
                + "media_last_updated" + " bigint" + ")";
        db.execSQL(createFilterSyncTrackerTable);
    }

    private void createMetaDataMediaSyncTrackersTable(SQLiteDatabase db) throws SQLException {
        // A single row with no id, the one column the tracker's cursor wrapper reads.
        String createMetaDataMediaSyncTrackersTable = "CREATE TABLE IF NOT EXISTS " + "MetaDataMediaSyncTrackers"
                + " (" + "mediaupdatedat" + " bigint" + ")";
        db.execSQL(createMetaDataMediaSyncTrackersTable);
    }

    /**
     * All-null query arguments select every column of every row in the table's default order; with
     * the single row that upsertLastDataSyncItem keeps, moveToFirst lands on it.
     */
    public LastDataSyncItem getLastDataSyncItem() {
        SQLiteDatabase database = this.getReadableDatabase();

        String[] columns = null;
        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = database.query("LastDataSync", columns, where, whereArgs, groupBy, having, orderBy);
        LastDataSyncItem.LastDataSyncCursorWrapper wrapper = new LastDataSyncItem.LastDataSyncCursorWrapper(cursor);
        // On an empty table moveToFirst returns false, which is not checked, so the result is
        // whatever the wrapper builds from an unpositioned cursor.
        wrapper.moveToFirst();
        LastDataSyncItem lastDataSyncItem = wrapper.getLastDataSyncItem();

        // Closing happens only after the item is built, so its values are read out of the cursor
        // first.
        wrapper.close();
        cursor.close();

        return lastDataSyncItem;
    }

    /**
     * Two separate statements with no transaction: a lookup by circuit id, then an update or an
     * insert. On update the stored object is reused and only its media_last_updated is replaced
     * before its values are written back. Example: stored 100, passed 250 gives a row holding 250;
     * with no stored row the passed object is inserted as is.
     */
    public void upsertMediaSyncTracker(CircuitMediaSyncTracker circuitMediaSyncTracker) {
        CircuitMediaSyncTracker foundCircuitMediaSyncTracker = getMediaSyncTrackerForCircuitId(circuitMediaSyncTracker.getCircuitId());
        if (foundCircuitMediaSyncTracker != null) {
            //update
            foundCircuitMediaSyncTracker.setMediaLastUpdated(circuitMediaSyncTracker.getMediaLastUpdated());
            String whereClause = "circuit_id" + "=?";
            String[] whereArgs = {foundCircuitMediaSyncTracker.getCircuitId()};

            SQLiteDatabase database = this.getWritableDatabase();
            // The affected-row count that update returns is discarded.
            database.update("CircuitMediaSyncTrackers", foundCircuitMediaSyncTracker.contentValuesForItem(), whereClause, whereArgs);

        } else {
            //insert
            insertMediaSyncTracker(circuitMediaSyncTracker);
        }

    }

    /**
     * A second insert for an existing circuit_id breaks the primary key; SQLiteDatabase.insert
     * reports that by returning -1, which is ignored here, so use upsertMediaSyncTracker when a
     * row may already exist.
     */
    public void insertMediaSyncTracker(CircuitMediaSyncTracker circuitMediaSyncTracker) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.insert("CircuitMediaSyncTrackers", null, circuitMediaSyncTracker.contentValuesForItem());
    }

    /**
     * circuitId is bound through the ? placeholder rather than spliced into the SQL, and the
     * primary key means at most one row matches. The upsert treats a null result as no stored row.
     */
    public CircuitMediaSyncTracker getMediaSyncTrackerForCircuitId(String circuitId) {
        String[] columns = null;
        String whereClause = "circuit_id" + "=?";
        String[] whereArgs = {circuitId};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("CircuitMediaSyncTrackers", columns, whereClause, whereArgs, groupBy, having, orderBy);
        CircuitMediaSyncTracker.MediaSyncTrackerCursorWrapper wrapper = new CircuitMediaSyncTracker.MediaSyncTrackerCursorWrapper(cursor);
        wrapper.moveToFirst();
        CircuitMediaSyncTracker circuitMediaSyncTracker = wrapper.getMediaSyncTracker();
        wrapper.close();
        cursor.close();

        return circuitMediaSyncTracker;
    }

    /**
     * Returns how many rows were removed, which the key limits to 0 or 1.
     */
    public int deleteMediaSyncTrackerForCircuitId(String circuitId) {
        String whereClause = "circuit_id" + "=?";
        String[] whereArgs = {circuitId};

        SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("CircuitMediaSyncTrackers", whereClause, whereArgs);
    }

    /**
     * Same read-then-write pattern as the circuit overload, keyed by stop_id in
     * StopMediaSyncTrackers.
     */
    public void upsertMediaSyncTracker(StopMediaSyncTracker stopMediaSyncTracker) {
        StopMediaSyncTracker foundStopMediaSyncTracker = getMediaSyncTrackerForStopId(stopMediaSyncTracker.getStopId());
        if (foundStopMediaSyncTracker != null) {
            //update
            foundStopMediaSyncTracker.setMediaLastUpdated(stopMediaSyncTracker.getMediaLastUpdated());
            String whereClause = "stop_id" + "=?";
            String[] whereArgs = {foundStopMediaSyncTracker.getStopId()};

            SQLiteDatabase database = this.getWritableDatabase();
            database.update("StopMediaSyncTrackers", foundStopMediaSyncTracker.contentValuesForItem(), whereClause, whereArgs);

        } else {
            //insert
            insertMediaSyncTracker(stopMediaSyncTracker);
        }

    }

    /**
     * Lookup by stop_id through a bound argument; returns what the wrapper builds from the first
     * row, and the stop upsert reads null as absent.
     */
    public StopMediaSyncTracker getMediaSyncTrackerForStopId(String stopId) {
        String[] columns = null;
        String whereClause = "stop_id" + "=?";
        String[] whereArgs = {stopId};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        SQLiteDatabase database = this.getReadableDatabase();
        if( database  == null )
        {
            onCreate(database);
        }
        Cursor cursor = database.query("StopMediaSyncTrackers", columns, whereClause, whereArgs, groupBy, having, orderBy);
        StopMediaSyncTracker.MediaSyncTrackerCursorWrapper wrapper = new StopMediaSyncTracker.MediaSyncTrackerCursorWrapper(cursor);
        wrapper.moveToFirst();
        StopMediaSyncTracker stopMediaSyncTracker = wrapper.getMediaSyncTracker();
        wrapper.close();
        cursor.close();

        return stopMediaSyncTracker;
    }

    /**
     * Like the circuit insert, a duplicate stop_id makes insert return -1 and the row is not
     * added.
     */
    public void insertMediaSyncTracker(StopMediaSyncTracker stopMediaSyncTracker) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.insert("StopMediaSyncTrackers", null, stopMediaSyncTracker.contentValuesForItem());
    }

    /**
     * Clears the table, then inserts, so only the latest timestamp survives even though each save
     * carries a new key value; e.g. saving 500 after 400 leaves only 500.
     */
    public void upsertLastDataSyncItem(LastDataSyncItem lastDataSyncItem) {
        deleteLastDataSyncItem();
        insertLastDataSyncItem(lastDataSyncItem);
    }

    /**
     * Returns the count of deleted rows, 0 when the stop has no tracker.
     */
    public int deleteMediaSyncTrackerForStopId(String stopId) {
        String whereClause = "stop_id" + "=?";
        String[] whereArgs = {stopId};

        SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("StopMediaSyncTrackers", whereClause, whereArgs);
    }

    public void deleteLastDataSyncItem() {
        SQLiteDatabase database = this.getWritableDatabase();
        // A null where clause deletes every row.
        database.delete("LastDataSync", null, null);
    }

    /**
     * Private and reached only through upsertLastDataSyncItem, which clears the table first so
     * this insert does not add a second row.
     */
    private void insertLastDataSyncItem(LastDataSyncItem lastDataSyncItem) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.insert("LastDataSync", null, lastDataSyncItem.contentValuesForItem());
    }

    /**
     * The wrapper starts before the first row, so moveToNext visits each row once and an empty
     * table gives an empty list; no orderBy is set, so the order is SQLite's default scan order.
     */
    public ArrayList<String> getFavoriteIDsList() {
        ArrayList<String> favoriteIDsList = new ArrayList<>();

        FavoriteItem.FavoriteCursorWrapper wrapper = queryAllFavoriteItems();
        while (wrapper.moveToNext()) {
            FavoriteItem favoriteItem = wrapper.getFavoriteItem();
            favoriteIDsList.add(favoriteItem.getStopId());
        }
        wrapper.close();

        return favoriteIDsList;
    }

    // The returned wrapper owns the cursor; the caller closes it.
    public FavoriteItem.FavoriteCursorWrapper queryAllFavoriteItems() {
        SQLiteDatabase database = this.getReadableDatabase();

        String[] columns = null;
        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = database.query("Favorites", columns, where, whereArgs, groupBy, having, orderBy);
        return new FavoriteItem.FavoriteCursorWrapper(cursor);
    }

    /**
     * True when the lookup returns a non-null item, relying on getFavoriteItemForStopId yielding
     * null when no row matches.
     */
    public boolean hasFavoriteItemForStopId(String stopId) {
        FavoriteItem foundFavoriteItem = getFavoriteItemForStopId(stopId);
        return foundFavoriteItem != null;
    }

    /**
     * Bound lookup on the Favorites key, so at most one row can match; the first row, if any,
     * becomes the returned item.
     */
    public FavoriteItem getFavoriteItemForStopId(String stopId) {
        String[] columns = null;
        String where = "stop_id" + "=?";
        String[] whereArgs = new String[]{stopId};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("Favorites", columns, where, whereArgs, groupBy, having, orderBy);
        FavoriteItem.FavoriteCursorWrapper wrapper = new FavoriteItem.FavoriteCursorWrapper(cursor);
        wrapper.moveToFirst();
        FavoriteItem favoriteItem = wrapper.getFavoriteItem();
        wrapper.close();
        cursor.close();
        return favoriteItem;
    }

    /**
     * Inserting a stop that is already a favorite breaks the primary key; insert returns -1
     * without throwing, so the existing row stays and no duplicate appears.
     */
    public void insertFavoriteItemForStopId(String stopId) {
        SQLiteDatabase database = this.getWritableDatabase();

        FavoriteItem favoriteItem = new FavoriteItem(stopId);
        database.insert("Favorites", null, favoriteItem.contentValuesForItem());
    }

    /**
     * Removing a stop that is not a favorite matches no row and leaves the table unchanged.
     */
    public void deleteFavoriteItemForStopId(String stopId) {
        String whereClause = "stop_id" + "=?";
        String[] whereArgs = {stopId};

        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("Favorites", whereClause, whereArgs);
    }

    /**
     * No where clause, since the table has no key column; the first row the query returns supplies
     * the tracker.
     */
    public MetaDataMediaSyncTracker getMetaDataMediaSyncTracker() {
        String[] columns = null;
        String whereClause = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        SQLiteDatabase database = this.getReadableDatabase();
        if( database  == null )
        {
            onCreate(database);
        }
        Cursor cursor = database.query("MetaDataMediaSyncTrackers", columns, whereClause, whereArgs, groupBy, having, orderBy);
        MetaDataMediaSyncTracker.MediaSyncTrackerCursorWrapper wrapper = new MetaDataMediaSyncTracker.MediaSyncTrackerCursorWrapper(cursor);
        wrapper.moveToFirst();
        MetaDataMediaSyncTracker mediaSyncTracker = wrapper.getMediaSyncTracker();
        wrapper.close();
        cursor.close();

        return mediaSyncTracker;
    }

    /**
     * Inserts only when the lookup finds nothing; otherwise the null where clause makes the update
     * rewrite every row, so the table keeps a single row as long as all writes go through this
     * method.
     */
    public void upsertMediaSyncTracker(MetaDataMediaSyncTracker metaDataMediaSyncTracker) {
        MetaDataMediaSyncTracker foundMediaSyncTracker = getMetaDataMediaSyncTracker();
        if (foundMediaSyncTracker != null) {
            //update
            foundMediaSyncTracker.setMediaLastUpdated(metaDataMediaSyncTracker.getMediaLastUpdated());
            String whereClause = null;
            String[] whereArgs = null;

            SQLiteDatabase database = this.getWritableDatabase();
            database.update("MetaDataMediaSyncTrackers", foundMediaSyncTracker.contentValuesForItem(), whereClause, whereArgs);

        } else {
            //insert
            insertMediaSyncTracker(metaDataMediaSyncTracker);
        }
    }

    /**
     * Called directly, this adds a row even when one exists, because the table has no key to
     * reject it.
     */
    public void insertMediaSyncTracker(MetaDataMediaSyncTracker metaDataMediaSyncTracker) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.insert("MetaDataMediaSyncTrackers", null, metaDataMediaSyncTracker.contentValuesForItem());
    }

    /**
     * Lookup by event_id through a bound argument; the event upsert reads a null result as no
     * stored row.
     */
    public EventMediaSyncTracker getMediaSyncTrackerForEventId(String eventId) {
        String[] columns = null;
        String whereClause = "event_id" + "=?";
        String[] whereArgs = {eventId};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        SQLiteDatabase database = this.getReadableDatabase();
        if( database  == null )
        {
            onCreate(database);
        }
        Cursor cursor = database.query("EventMediaSyncTrackers", columns, whereClause, whereArgs, groupBy, having, orderBy);
        EventMediaSyncTracker.MediaSyncTrackerCursorWrapper wrapper = new EventMediaSyncTracker.MediaSyncTrackerCursorWrapper(cursor);
        wrapper.moveToFirst();
        EventMediaSyncTracker stopMediaSyncTracker = wrapper.getMediaSyncTracker();
        wrapper.close();
        cursor.close();

        return stopMediaSyncTracker;
    }

    /**
     * Same read-then-write pattern as the stop overload: the stored object keeps its fields, takes
     * the new media_last_updated and is written back by event_id.
     */
    public void upsertMediaSyncTracker(EventMediaSyncTracker eventMediaSyncTracker) {
        EventMediaSyncTracker foundStopMediaSyncTracker = getMediaSyncTrackerForEventId(eventMediaSyncTracker.getEventId());
        if (foundStopMediaSyncTracker != null) {
            //update
            foundStopMediaSyncTracker.setMediaLastUpdated(eventMediaSyncTracker.getMediaLastUpdated());
            String whereClause = "event_id"+ "=?";
            String[] whereArgs = {foundStopMediaSyncTracker.getEventId()};

            SQLiteDatabase database = this.getWritableDatabase();
            database.update("EventMediaSyncTrackers", foundStopMediaSyncTracker.contentValuesForItem(), whereClause, whereArgs);

        } else {
            //insert
            insertMediaSyncTracker(eventMediaSyncTracker);
        }

    }

    /**
     * A duplicate event_id breaks the primary key, so insert returns -1 and nothing is added.
     */
    public void insertMediaSyncTracker(EventMediaSyncTracker eventMediaSyncTracker) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.insert("EventMediaSyncTrackers", null, eventMediaSyncTracker.contentValuesForItem());
    }

}
