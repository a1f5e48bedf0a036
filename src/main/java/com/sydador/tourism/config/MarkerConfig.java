package com.sydador.tourism.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.squareup.picasso.Transformation;

/**
 * How a kind of map marker is drawn: the base icon and its tint, the transformation applied to
 * the picture set into it, how much smaller than the icon that picture is, and the anchor point.
 * Read from an array resource whose items follow the INDEX_* order.
 */
public class MarkerConfig {

    private static final int INDEX_DRAWABLE = 0;
    private static final int INDEX_COLOR = 1;
    private static final int INDEX_TRANSFORM = 2;
    private static final int INDEX_OFFSET_X = 3;
    private static final int INDEX_OFFSET_Y = 4;
    private static final int INDEX_ANCHOR_X = 5;
    private static final int INDEX_ANCHOR_Y = 6;

    @DrawableRes
    private int drawableRes;
    @ColorRes
    private int colorRes;
    private Class<? extends Transformation> transform;
    private int offsetX;
    private int offsetY;
    private float anchorX;
    private float anchorY;

    /**
     * The transformation item is a class name; the class must implement Transformation and have a
     * public constructor taking a Context, since markers build it by reflection.
     */
    public MarkerConfig(Context context, @ArrayRes int configArrayRes) {
        TypedArray values = context.getResources().obtainTypedArray(configArrayRes);
        try {
            drawableRes = values.getResourceId(INDEX_DRAWABLE, 0);
            colorRes = values.getResourceId(INDEX_COLOR, 0);
            transform = Class.forName(values.getString(INDEX_TRANSFORM)).asSubclass(Transformation.class);
            offsetX = values.getInt(INDEX_OFFSET_X, 0);
            offsetY = values.getInt(INDEX_OFFSET_Y, 0);
            anchorX = values.getFloat(INDEX_ANCHOR_X, 0.5f);
            anchorY = values.getFloat(INDEX_ANCHOR_Y, 1f);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown marker transformation " + values.getString(INDEX_TRANSFORM), e);
        } finally {
            values.recycle();
        }
    }

    @DrawableRes
    public int getDrawableRes() {
        return drawableRes;
    }

    @ColorRes
    public int getColorRes() {
        return colorRes;
    }

    public Class<? extends Transformation> getTransform() {
        return transform;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }
}
