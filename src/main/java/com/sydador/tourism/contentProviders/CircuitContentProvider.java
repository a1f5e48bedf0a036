package com.sydador.tourism.contentProviders;

import android.content.Context;
import android.net.Uri;

import com.sydador.tourism.model.vo.Circuit;

import java.util.Locale;

/**
 * Serves the synced table of {@link Circuit} rows (see SyncedTableContentProvider).
 */
public class CircuitContentProvider extends SyncedTableContentProvider {

    public static final String NAME = "circuit";

    public static Uri getContentURI(Context context) {
        return buildURI(context, NAME);
    }

    /**
     * URI for the featured circuits of the home screen; same table.
     */
    public static Uri getHomeContentURI(Context context) {
        return buildURI(context, NAME, "home");
    }

    @Override
    protected String getTableName() {
        return Circuit.class.getSimpleName().toLowerCase(Locale.US);
    }
}
