/*
 * Read-only provider for MetaData rows: SyncedTableContentProvider answers queries from the
 * "metadata" table, reached at the authority built from NAME.
 */
package com.sydador.tourism.contentProviders;

import android.content.Context;
import android.net.Uri;

import com.sydador.tourism.model.vo.MetaData;

import java.util.Locale;

/**
 * Serves the synced table of {@link MetaData} rows (see SyncedTableContentProvider).
 */
public class MetaDataContentProvider extends SyncedTableContentProvider {

    public static final String NAME = "metadata";

    public static Uri getContentURI(Context context) {
        return buildURI(context, NAME);
    }

    @Override
    protected String getTableName() {
        // Locale.US keeps the lower-casing independent of the device language.
        return MetaData.class.getSimpleName().toLowerCase(Locale.US);
    }
}
