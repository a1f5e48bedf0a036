package com.sydador.skutils.geo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens Street View at a point: in the Maps app when one handles the streetview scheme, otherwise
 * in the browser.
 */
public final class StreetViewUtils {

    private StreetViewUtils() {
    }

    public static void launchStreetView(Context context, double latitude, double longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.streetview:cbll=" + latitude + "," + longitude));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint="
                            + latitude + "," + longitude));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
