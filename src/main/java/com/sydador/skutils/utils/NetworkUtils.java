package com.sydador.skutils.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network. Needs the ACCESS_NETWORK_STATE permission.
 */
public final class NetworkUtils {

    /**
     * Returned by getConnectionType when no network is connected.
     */
    private static final int TYPE_NONE = -1;

    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * One of the ConnectivityManager.TYPE_* values for the active connected network (for example
     * TYPE_WIFI or TYPE_MOBILE), or TYPE_NONE.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
