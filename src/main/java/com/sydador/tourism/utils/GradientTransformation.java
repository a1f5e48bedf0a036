package com.sydador.tourism.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.sydador.skutils.transform.GradientOverlayTransform;

/**
 * Picasso transformation drawing the same gradient as GradientUtils.getGradientDrawable over the
 * image: the top half stays clear, then it fades to the colour at the bottom.
 */
public class GradientTransformation extends GradientOverlayTransform {

    public GradientTransformation(Context context, @ColorRes int colorRes) {
        this(ContextCompat.getColor(context, colorRes));
    }

    private GradientTransformation(int color) {
        super(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color & 0x00FFFFFF, color & 0x00FFFFFF, color},
                defaultTopBottomPositions);
    }
}
