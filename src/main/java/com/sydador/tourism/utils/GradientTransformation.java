package com.sydador.tourism.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation drawing the same gradient as GradientUtils.getGradientDrawable over the
 * image: the top half stays clear, then it fades to the colour at the bottom.
 */
public class GradientTransformation implements Transformation {

    private final int color;

    public GradientTransformation(Context context, @ColorRes int colorRes) {
        color = ContextCompat.getColor(context, colorRes);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);

        int clear = color & 0x00FFFFFF;
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, height, new int[]{clear, clear, color},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);

        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "GradientTransformation(color=" + Integer.toHexString(color) + ")";
    }
}
