/*
 * Maps Android permission names to fixed integer request codes, built once in a static initializer
 * and exposed as a read-only map. A lookup method returns the code for one permission, and a
 * separate constant serves requests that cover several permissions at once.
 */
package com.sydador.skutils.permissions;

import android.Manifest;
import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants class for Permissions Manager.
 */
public class PermissionsConstants {
    /**
     * Sits above the single-permission codes, which run from 0 to 22, so a result callback can
     * tell a multi-permission request apart.
     */
    public static final int MULTIPLE_PERMISSIONS = 255;
    public static Map<String, Integer> permissionsRequestCodes;

    static {
        Map<String, Integer> permissionsMap = new HashMap<>();
        permissionsMap.put(Manifest.permission.READ_CALENDAR, 0);
        permissionsMap.put(Manifest.permission.WRITE_CALENDAR, 1);
        permissionsMap.put(Manifest.permission.CAMERA, 2);
        permissionsMap.put(Manifest.permission.READ_CONTACTS, 3);
        permissionsMap.put(Manifest.permission.WRITE_CONTACTS, 4);
        permissionsMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, 5);
        permissionsMap.put(Manifest.permission.ACCESS_FINE_LOCATION, 6);
        permissionsMap.put(Manifest.permission.RECORD_AUDIO, 7);
        permissionsMap.put(Manifest.permission.READ_PHONE_STATE, 8);
        permissionsMap.put(Manifest.permission.CALL_PHONE, 9);
        //if api is 16 or higher, we can use CALL_LOG
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionsMap.put(Manifest.permission.READ_CALL_LOG, 10);
            permissionsMap.put(Manifest.permission.WRITE_CALL_LOG, 11);
        }
        permissionsMap.put(Manifest.permission.ADD_VOICEMAIL, 12);
        permissionsMap.put(Manifest.permission.USE_SIP, 13);
        permissionsMap.put(Manifest.permission.PROCESS_OUTGOING_CALLS, 14);
        // Same API 16 gate as above: skipped entries leave gaps in the numbering, and the codes
        // that follow keep their numbers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionsMap.put(Manifest.permission.BODY_SENSORS, 15);
        }
        permissionsMap.put(Manifest.permission.SEND_SMS, 16);
        permissionsMap.put(Manifest.permission.RECEIVE_SMS, 17);
        permissionsMap.put(Manifest.permission.READ_SMS, 18);
        permissionsMap.put(Manifest.permission.RECEIVE_WAP_PUSH, 19);
        permissionsMap.put(Manifest.permission.RECEIVE_MMS, 20);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, 21);
        }
        permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 22);

        // Only the unmodifiable wrapper is kept, so callers cannot add or change codes through
        // this reference.
        permissionsRequestCodes = Collections.unmodifiableMap(permissionsMap);
    }
    /**
     * Method to get Request Code for a permission.
     *
     * @param permission - permission.
     * @return - request code.
     */
    public static int getRequestCodeForPermission(String permission) {
        // The map yields null for a permission it does not hold, and unboxing that to int throws
        // NullPointerException, so only mapped permissions may be passed.
        return permissionsRequestCodes.get(permission);
    }

}
