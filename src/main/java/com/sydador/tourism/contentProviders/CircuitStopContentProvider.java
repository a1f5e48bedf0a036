/*
 * Gives the synced circuit stop table a fixed name for its content URI and reports the table name
 * by lowercasing the model class's simple name.
 */
package com.sydador.tourism.contentProviders;

import android.content.Context;
import android.net.Uri;

import com.sydador.tourism.model.vo.CircuitStop;

import java.util.Locale;

/**
 * Serves the synced table of {@link CircuitStop} rows (see SyncedTableContentProvider).
 */
public class CircuitStopContentProvider extends SyncedTableContentProvider {

    public static final String NAME = "circuitstop";

    public static Uri getContentURI(Context context) {
        return buildURI(context, NAME);
    }

    @Override
    protected String getTableName() {
        // Locale.US keeps the lowercasing independent of the device language, so the result is
        // always "circuitstop", equal to NAME.
        return CircuitStop.class.getSimpleName().toLowerCase(Locale.US);
    }
}
