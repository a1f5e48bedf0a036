/*
 * Read-only provider for Message rows, published under the authority suffix "notification" while
 * it reads the table named after Message, through SyncedTableContentProvider.
 */
package com.sydador.tourism.contentProviders;

import android.content.Context;
import android.net.Uri;

import com.sydador.tourism.model.vo.Message;

import java.util.Locale;

/**
 * Serves the synced table of {@link Message} rows (see SyncedTableContentProvider).
 */
public class NotificationContentProvider extends SyncedTableContentProvider {

    public static final String NAME = "notification";

    public static Uri getContentURI(Context context) {
        return buildURI(context, NAME);
    }

    @Override
    protected String getTableName() {
        // Gives "message", which is not the same word as NAME, so the authority and the table
        // differ.
        return Message.class.getSimpleName().toLowerCase(Locale.US);
    }
}
