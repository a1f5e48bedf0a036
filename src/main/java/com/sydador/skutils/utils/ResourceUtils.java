/*
 * Converts pixels to dp by dividing by the density ratio; at 480 dpi, 300 px gives 300 / (480 /
 * 160) = 100 dp.
 */
package com.sydador.skutils.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
