package com.sydador.tourism.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * One Picasso for the whole app (memory cache plus HTTP disk cache), built on the application
 * context so that it outlives the activities that use it. Loads http(s), file and resource
 * images.
 */
public class PicassoUtils {

    private static Picasso sharedInstance;

    public static synchronized Picasso getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return sharedInstance;
    }
}
