/*
 * Read-only provider for Stop rows: SyncedTableContentProvider serves the "stop" table, whose rows
 * Stop(Cursor) reads by column name.
 */
package com.sydador.tourism.contentProviders;

import android.content.Context;
import android.net.Uri;

import com.sydador.tourism.model.vo.Stop;

import java.util.Locale;

/**
 * Serves the synced table of {@link Stop} rows (see SyncedTableContentProvider).
 */
public class StopContentProvider extends SyncedTableContentProvider {

    public static final String NAME = "stop";

    public static Uri getContentURI(Context context) {
        return buildURI(context, NAME);
    }

    @Override
    protected String getTableName() {
        // Locale.US keeps the lower-casing independent of the device language, giving "stop", the
        // same value as Stop.TABLE_NAME.
        return Stop.class.getSimpleName().toLowerCase(Locale.US);
    }
}
