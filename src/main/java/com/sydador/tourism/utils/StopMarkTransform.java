/*
 * Picasso transformation that frames a loaded image with a 2 px white circular border and overlays
 * it on the custom_marker drawable tinted with the primary colour, producing a stop's map icon.
 */
package com.sydador.tourism.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import com.sydador.skutils.utils.BitmapUtils;
import com.sydador.tourism.R;
import com.squareup.picasso.Transformation;

public class StopMarkTransform implements Transformation {
    private Context mContext;

    public StopMarkTransform(Context context) {
        mContext = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        Bitmap myMark = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.custom_marker));

        myMark = BitmapUtils.changeImageColor(myMark , ContextCompat.getColor(mContext, R.color.colorPrimary));
        Bitmap logo = BitmapUtils.addCircularBorderToBitmap(source, 2, ContextCompat.getColor(mContext, android.R.color.white));

        //inserting a custom logo in the middle
        Bitmap result = BitmapUtils.overlay( myMark, logo, -0.5f, -0.5f );

        // The input is recycled because a new bitmap is returned, as Picasso expects of
        // transformations.
        source.recycle();
        return result;
    }

    /**
     * The key is constant, so every instance shares one cache key.
     */
    @Override
    public String key() {
        return "StopMarkTransform";
    }
}
