/*
 * Picasso transformation that crops a bitmap to its largest centered square, recycling the source
 * whenever a new bitmap results; the crop offsets are kept in fields that feed key().
 */
package com.sydador.tourism.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Crops an image to a centered square.
 */
public class CropSquareTransform implements Transformation {

    private int mWidth;
    private int mHeight;

    @Override
    public Bitmap transform(Bitmap source) {

        int size = Math.min(source.getWidth(), source.getHeight());

        // For a 400x300 source, size is 300, mWidth is 50 and mHeight is 0.
        mWidth = (source.getWidth() - size) / 2;
        mHeight = (source.getHeight() - size) / 2;

        Bitmap bitmap = Bitmap.createBitmap(source, mWidth, mHeight, size, size);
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
