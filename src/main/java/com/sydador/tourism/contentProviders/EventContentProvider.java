package com.sydador.tourism.contentProviders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sydador.tourism.model.vo.Event;

import java.util.Locale;

/**
 * Serves the synced table of {@link Event} rows (see SyncedTableContentProvider).
 */
public class EventContentProvider extends SyncedTableContentProvider {

    public static final String NAME = "event";

    public static Uri getContentURI(Context context) {
        return buildURI(context, NAME);
    }

    /**
     * URI for the upcoming events of the home screen; same table.
     */
    public static Uri getHomeContentURI(Context context) {
        return buildURI(context, NAME, "home");
    }

    /**
     * Events come in start-date order when the caller gives no order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder != null ? sortOrder : "startdatetime");
    }

    @Override
    protected String getTableName() {
        return Event.class.getSimpleName().toLowerCase(Locale.US);
    }
}
