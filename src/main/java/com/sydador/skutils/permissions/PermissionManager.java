/*
 * Checks and requests runtime permissions through one process-wide instance. The first getInstance
 * call fixes the context used for checks. requestPermission takes the caller's Activity, because
 * the request is made from that activity.
 */
package com.sydador.skutils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests runtime permissions. A request uses the code given by
 * PermissionsConstants.getRequestCodeForPermission, so onRequestPermissionsResult can tell which
 * permission was answered.
 */
public class PermissionManager {

    private static PermissionManager instance;

    private final Context context;

    private PermissionManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads cannot both see null and build two instances.
     */
    public static synchronized PermissionManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the static field never holds an Activity.
            instance = new PermissionManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission},
                PermissionsConstants.getRequestCodeForPermission(permission));
    }
}
