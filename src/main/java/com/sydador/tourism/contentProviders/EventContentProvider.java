package com.sydador.tourism.contentProviders;

import android.content.Context;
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

    @Override
    protected String getTableName() {
        return Event.class.getSimpleName().toLowerCase(Locale.US);
    }
}
