package com.sydador.tourism.config;

import android.content.Context;
import android.content.res.Resources;

import com.sydador.tourism.R;

/**
 * Where the data backend lives and which client's rows are pulled from it. The values come from
 * the config_server_* resources.
 */
public class ServerConfig {

    /**
     * Environment the backend runs in: 1 is testing, 2 is development, any other value is
     * production. Static, because screens read it without going through the app config.
     */
    public static int serverType;

    private String apiURL;
    private String clientId;

    public ServerConfig(Context context) {
        Resources res = context.getResources();
        serverType = res.getInteger(R.integer.config_server_type);
        // The URL resource holds the port as a placeholder, so the port is set in one place.
        apiURL = res.getString(R.string.config_server_url, res.getInteger(R.integer.config_server_port));
        clientId = res.getString(R.string.config_client_id);
    }

    /**
     * Base URL of the backend, ending with a slash.
     */
    public String getApiURL() {
        return apiURL;
    }

    /**
     * Id of the client whose content the app shows; every pull filters on it.
     */
    public String getClientId() {
        return clientId;
    }
}
