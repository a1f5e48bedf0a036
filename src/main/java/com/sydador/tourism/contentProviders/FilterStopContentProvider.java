/*
 * Read-only provider for FilterStop rows: queries run through SyncedTableContentProvider on the
 * table named after FilterStop, at an authority ending in NAME.
 */
package com.sydador.tourism.contentProviders;

import android.content.Context;
import android.net.Uri;

import com.sydador.tourism.model.vo.FilterStop;

import java.util.Locale;

/**
 * Serves the synced table of {@link FilterStop} rows (see SyncedTableContentProvider).
 */
public class FilterStopContentProvider extends SyncedTableContentProvider {

    public static final String NAME = "filterstop";

    public static Uri getFiltersURI(Context context) {
        return buildURI(context, NAME);
    }

    @Override
    protected String getTableName() {
        // Lower-casing with Locale.US gives "filterstop" whatever the device language.
        return FilterStop.class.getSimpleName().toLowerCase(Locale.US);
    }
}
