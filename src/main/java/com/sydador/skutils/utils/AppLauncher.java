package com.sydador.skutils.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands the user over to other apps: browser, maps, dialer, mail, social apps.
 */
public final class AppLauncher {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String FACEBOOK_WEB_URL = "https://www.facebook.com";
    private static final String TWITTER_WEB_URL = "https://twitter.com";
    private static final String MAPS_URL = "http://maps.google.com/maps";

    private AppLauncher() {
    }

    public static void launchWebPage(Context context, Uri uri) {
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Base URL of a Facebook page, without a trailing slash; callers append "/pageName". Goes
     * through the Facebook app when it is installed.
     */
    public static String getFacebookPageURL(Context context) {
        if (isAppInstalled(context, FACEBOOK_PACKAGE)) {
            return "fb://facewebmodal/f?href=" + FACEBOOK_WEB_URL;
        }
        return FACEBOOK_WEB_URL;
    }

    public static void launchFacebookPageWithPageID(Context context, String pageId) {
        Uri uri;
        if (isAppInstalled(context, FACEBOOK_PACKAGE)) {
            uri = Uri.parse("fb://page/" + pageId);
        } else {
            uri = Uri.parse(FACEBOOK_WEB_URL + "/" + pageId);
        }
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void launchTwitterPageWithUsername(Context context, String username) {
        Uri uri;
        if (isAppInstalled(context, TWITTER_PACKAGE)) {
            uri = Uri.parse("twitter://user?screen_name=" + username);
        } else {
            uri = Uri.parse(TWITTER_WEB_URL + "/" + username);
        }
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens the dialer with the number filled in (the user still places the call).
     */
    public static void launchPhone(Context context, String number) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    /**
     * The extension follows a pause (",") so that it is dialled once the call is answered.
     */
    public static void launchPhone(Context context, String number, String extension) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number + "," + extension, null)));
    }

    public static void launchMail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    /**
     * Itinerary to the destination; the maps app picks the starting point.
     */
    public static void launchMapWithItinerary(Context context, double destinationLat, double destinationLng) {
        Uri uri = Uri.parse(MAPS_URL + "?daddr=" + destinationLat + "," + destinationLng);
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Itinerary from the source point to the destination.
     */
    public static void launchMapWithItinerary(Context context, double destinationLat, double destinationLng,
                                              double sourceLat, double sourceLng) {
        Uri uri = Uri.parse(MAPS_URL + "?saddr=" + sourceLat + "," + sourceLng
                + "&daddr=" + destinationLat + "," + destinationLng);
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
