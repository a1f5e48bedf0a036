/*
 * Picasso transformation that cuts the largest centred square from a bitmap and records the crop
 * offsets for its cache key.
 */
package com.sydador.skutils.transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CropSquareTransform implements Transformation {

    private int mWidth;
    private int mHeight;

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // For a 400x300 source, size is 300, the x offset is 50 and the y offset is 0.
        mWidth = (source.getWidth() - size) / 2;
        mHeight = (source.getHeight() - size) / 2;

        Bitmap bitmap = Bitmap.createBitmap(source, mWidth, mHeight, size, size);
        // When the crop covers the whole image, createBitmap may return the source itself, which
        // must then stay unrecycled.
        if (bitmap != source) {
           source.recycle();
        }
        return bitmap;
    }

    @Override
    public String key() {
        return "CropSquareTransform(width=" + mWidth + ", height=" + mHeight + ")";
    }

}
