/*
 * Builds drawables from a color string parsed by Color.parseColor. Each method returns null for a
 * null or empty string, and a malformed string makes parseColor throw.
 */
package com.sydador.tourism.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class GradientUtils {

    public static GradientDrawable getGradientDrawable(String colorSelected) {

        GradientDrawable gradient = null;
        if (colorSelected != null && !colorSelected.isEmpty()) {

            // Add a color gradient to the background
            int gradientColor = Color.parseColor(colorSelected);
            // 0 is fully transparent, so with three evenly spaced stops the top half stays clear
            // and the lower half fades into the parsed color.
            int alphaColor = 0;

            int[] colors = {alphaColor, alphaColor, gradientColor};
            gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradient.setCornerRadius(0f);
        }
        return gradient;
    }

    public static ShapeDrawable getShapeDrawable(String colorSelected) {

        ShapeDrawable shape = null;
        if (colorSelected != null && !colorSelected.isEmpty()) {

            RectShape rectShape = new RectShape();
            // The shape gets an initial 50x50 size; ShapeDrawable resizes its shape again when its
            // bounds change.
            rectShape.resize(50f, 50f);
            shape = new ShapeDrawable(rectShape);
            shape.getPaint().setColor(Color.parseColor(colorSelected));
            shape.getPaint().setStyle(Paint.Style.FILL);
        }
        return shape;
    }
}
