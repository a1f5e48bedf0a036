package com.sydador.skutils.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen facts used to size lists and cards.
 */
public final class DeviceUtils {

    private static final int LARGE_SCREEN_MIN_WIDTH_DP = 600;

    private DeviceUtils() {
    }

    /**
     * True on tablets: the smallest screen width is at least 600 dp.
     */
    public static boolean isScreenLarge(Resources res) {
        return res.getConfiguration().smallestScreenWidthDp >= LARGE_SCREEN_MIN_WIDTH_DP;
    }

    /**
     * Display size in pixels, without the system decorations the app cannot draw under.
     */
    public static Point getScreenResolution(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size;
    }

    /**
     * Height in pixels of the navigation bar at the bottom of the screen, or 0 when the device has
     * none there (hardware keys, or a side bar in landscape).
     */
    public static int getNavBarHeight(Context context) {
        Display display = getDisplay(context);
        Point usable = new Point();
        Point real = new Point();
        display.getSize(usable);
        display.getRealSize(real);
        int height = real.y - usable.y;
        return height > 0 ? height : 0;
    }

    private static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }
}
