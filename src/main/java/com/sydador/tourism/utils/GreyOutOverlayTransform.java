/*
 * Builds a greyscale copy by drawing the source bitmap, through a colour matrix with saturation
 * zero, into a new ARGB_8888 bitmap of the same size, and then frees the source.
 */
package com.sydador.tourism.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that turns the image into greys (saturation 0), used for past events.
 */
public class GreyOutOverlayTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // A new bitmap is needed because the source is recycled before returning, which Picasso
        // expects whenever a transformation returns a different bitmap.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 sets the red, green and blue of each pixel to the same weighted brightness,
        // while alpha is left unchanged.
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);

        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key is fixed because the output depends only on the source, so every instance shares
        // the same cache entries.
        return "GreyOutOverlayTransform";
    }
}
