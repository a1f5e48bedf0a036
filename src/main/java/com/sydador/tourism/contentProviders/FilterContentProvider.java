package com.sydador.tourism.contentProviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sydador.tourism.model.vo.Filter;

import java.util.Locale;

/**
 * Serves the synced table of {@link Filter} rows (see SyncedTableContentProvider).
 */
public class FilterContentProvider extends SyncedTableContentProvider {

    public static final String NAME = "filter";

    public static Uri getFiltersURI(Context context) {
        return buildURI(context, NAME);
    }

    /**
     * Writes the local selection state of filters ("is_selected"). Also works on an instance the
     * system did not attach (no context): the database comes from the application, and observers
     * are only notified when a context is attached. Returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getDatabase(true);
        if (database == null) {
            return 0;
        }
        int count = database.update(getTableName(), values, selection, selectionArgs);
        if (count > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    protected String getTableName() {
        return Filter.class.getSimpleName().toLowerCase(Locale.US);
    }
}
