package com.sydador.tourism.config;

import android.content.Context;
import android.content.res.Resources;

import com.sydador.tourism.R;

/**
 * Notification hub the device registers its push token with, read from the
 * config_notification_hub_* resources.
 */
public class NotificationConfig {

    private String hubName;
    private String connectionString;
    private String tag;

    public NotificationConfig(Context context) {
        Resources res = context.getResources();
        hubName = res.getString(R.string.config_notification_hub_name);
        // The hub endpoint sits on the same port as the data backend.
        connectionString = res.getString(R.string.config_notification_hub_connection_string,
                res.getInteger(R.integer.config_server_port),
                res.getString(R.string.config_notification_hub_listen_key));
        tag = res.getString(R.string.config_notification_hub_tag);
    }

    public String getHubName() {
        return hubName;
    }

    /**
     * Listen-only connection string of the hub.
     */
    public String getConnectionString() {
        return connectionString;
    }

    /**
     * Tag the registration is made under, so pushes can target this app's devices.
     */
    public String getTag() {
        return tag;
    }
}
