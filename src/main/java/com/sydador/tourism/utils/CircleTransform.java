package com.sydador.tourism.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that centre-crops to a square and draws it as a circle, with an optional
 * stroke border.
 */
public class CircleTransform implements Transformation {

    // Colour of the border surrounding the circle
    private int mBorderColor;

    // Width of the border
    private int mBorderSize;

    /**
     * Constructor for the class with default settings
     */
    public CircleTransform() {

        // -1 fails the border-size check, so this constructor draws no border.
        mBorderColor = -1;
        mBorderSize = -1;
    }

    /**
     * Constructor for the class with specific border width and colour.
     *
     * @param borderSize  Width of the border
     * @param borderColor Colour of the border
     */
    public CircleTransform(int borderSize, int borderColor) {

        this.mBorderColor = borderColor;
        this.mBorderSize = borderSize;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when no cropping is needed. Recycling it then
        // would destroy the pixels still being drawn from.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // Only draw a border if the passed in border width is greater than 0.
        if (mBorderSize > 0) {
            Paint paint2 = new Paint();
            paint2.setColor(mBorderColor);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setAntiAlias(true);
            paint2.setStrokeWidth(mBorderSize);
            // The stroke is centred on the radius-r edge, so half of it falls outside the bitmap
            // and the visible border is about mBorderSize / 2.
            canvas.drawCircle(r, r, r, paint2);
            Log.d("Sam", "White border created");
        }

        // Its pixels are already painted into bitmap through the shader.
        squaredBitmap.recycle();

        return bitmap;
    }

    // The transform needs to provide a unique key for the configuration.
    @Override
    public String key() {
        return "circle(size=" + mBorderSize + ",color=" + mBorderColor + ")";
    }
}
