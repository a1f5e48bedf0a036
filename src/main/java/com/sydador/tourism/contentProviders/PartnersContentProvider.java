/*
 * Read-only provider for Partner rows via SyncedTableContentProvider, reached at the authority
 * ending in "partners" while reading the singular "partner" table.
 */
package com.sydador.tourism.contentProviders;

import android.content.Context;
import android.net.Uri;

import com.sydador.tourism.model.vo.Partner;

import java.util.Locale;

/**
 * Serves the synced table of {@link Partner} rows (see SyncedTableContentProvider).
 */
public class PartnersContentProvider extends SyncedTableContentProvider {

    public static final String NAME = "partners";

    public static Uri getContentURI(Context context) {
        return buildURI(context, NAME);
    }

    @Override
    protected String getTableName() {
        // Locale.US keeps the lower-casing independent of the device language.
        return Partner.class.getSimpleName().toLowerCase(Locale.US);
    }
}
