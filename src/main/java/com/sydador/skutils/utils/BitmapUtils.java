package com.sydador.skutils.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

/**
 * Bitmap helpers. Every method returns a new bitmap and leaves its inputs untouched (they may be
 * shared, e.g. a resource drawable's bitmap), so callers stay free to use or recycle them.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Draws the drawable at its intrinsic size (1x1 at least) into a new ARGB bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Paints every non-transparent pixel with the colour, keeping the source alpha (SRC_IN tint).
     */
    public static Bitmap changeImageColor(Bitmap source, @ColorInt int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Crops the centre of the source to a circle and rings it with a border of the given width
     * and colour. The result is a square as wide as the shorter side of the source.
     */
    public static Bitmap addCircularBorderToBitmap(Bitmap source, int borderWidth, @ColorInt int borderColor) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = size / 2f;

        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);
        canvas.drawCircle(radius, radius, radius, imagePaint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, borderPaint);
        }
        return result;
    }

    /**
     * Draws top over a copy of base. A coordinate >= 0 is a position in pixels; a negative one is
     * minus a fraction of the free space on that axis, so -0.5 centres top on base.
     */
    public static Bitmap overlay(Bitmap base, Bitmap top, float x, float y) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(base, 0, 0, paint);
        float left = x < 0 ? -x * (base.getWidth() - top.getWidth()) : x;
        float topPosition = y < 0 ? -y * (base.getHeight() - top.getHeight()) : y;
        canvas.drawBitmap(top, left, topPosition, paint);
        return result;
    }
}
