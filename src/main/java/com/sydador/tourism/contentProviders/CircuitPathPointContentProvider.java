/*
 * Gives the synced circuit path point table a fixed name for its content URI and reports the table
 * name by lowercasing the model class's simple name.
 */
package com.sydador.tourism.contentProviders;

import android.content.Context;
import android.net.Uri;

import com.sydador.tourism.model.vo.CircuitPathPoint;

import java.util.Locale;

/**
 * Serves the synced table of {@link CircuitPathPoint} rows (see SyncedTableContentProvider).
 */
public class CircuitPathPointContentProvider extends SyncedTableContentProvider {

    public static final String NAME = "circuitpathpoint";

    public static Uri getContentURI(Context context) {
        return buildURI(context, NAME);
    }

    @Override
    protected String getTableName() {
        // Locale.US keeps the lowercasing independent of the device language, so the result is
        // always "circuitpathpoint", equal to NAME.
        return CircuitPathPoint.class.getSimpleName().toLowerCase(Locale.US);
    }
}
