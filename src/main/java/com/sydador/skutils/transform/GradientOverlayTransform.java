package com.sydador.skutils.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

import com.squareup.picasso.Transformation;

import java.util.Arrays;

/**
 * Picasso transformation that draws a linear colour gradient over the image, e.g. darkened top
 * and bottom edges so that white text laid over the picture stays readable.
 */
public class GradientOverlayTransform implements Transformation {

    /**
     * Stops for a three-colour gradient: first colour at the start edge, second in the middle,
     * third at the end edge.
     */
    public static final float[] defaultTopBottomPositions = {0f, 0.5f, 1f};

    private static final int[] defaultTopBottomColors = {0x99000000, 0x00000000, 0x99000000};

    private final GradientDrawable.Orientation orientation;
    private final int[] colors;
    private final float[] positions;

    /**
     * Default overlay: darkened top and bottom edges.
     */
    public GradientOverlayTransform(Context context) {
        this(GradientDrawable.Orientation.TOP_BOTTOM, defaultTopBottomColors, defaultTopBottomPositions);
    }

    /**
     * @param colors    ARGB colours along the gradient
     * @param positions relative stops (0..1) of the colours, same length as colors, or null for
     *                  evenly spaced colours
     */
    public GradientOverlayTransform(GradientDrawable.Orientation orientation, int[] colors, float[] positions) {
        this.orientation = orientation;
        this.colors = colors.clone();
        this.positions = positions == null ? null : positions.clone();
    }

    /**
     * Darkened top and bottom edges, clear in the middle.
     */
    public static GradientOverlayTransform buildTopBottom() {
        return new GradientOverlayTransform(GradientDrawable.Orientation.TOP_BOTTOM, defaultTopBottomColors,
                defaultTopBottomPositions);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);

        float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        switch (orientation) {
            case TOP_BOTTOM:
                y1 = height;
                break;
            case BOTTOM_TOP:
                y0 = height;
                break;
            case LEFT_RIGHT:
                x1 = width;
                break;
            case RIGHT_LEFT:
                x0 = width;
                break;
            case TL_BR:
                x1 = width;
                y1 = height;
                break;
            case BR_TL:
                x0 = width;
                y0 = height;
                break;
            case TR_BL:
                x0 = width;
                y1 = height;
                break;
            case BL_TR:
                y0 = height;
                x1 = width;
                break;
        }

        Paint paint = new Paint();
        paint.setShader(new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);

        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "GradientOverlayTransform(orientation=" + orientation
                + ", colors=" + Arrays.toString(colors)
                + ", positions=" + Arrays.toString(positions) + ")";
    }
}
