/*
 * RecyclerView decoration that draws a divider drawable under each attached child, spanning the
 * list's width inside its left and right padding. The drawable comes either from a given resource
 * ID or from the theme's listDivider attribute.
 */
package com.sydador.tourism.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    // Drawable to use as a divider
    private Drawable mDivider;

    public DividerItemDecoration(Context context, int resId) {

        mDivider = ContextCompat.getDrawable(context, resId);
    }

    public DividerItemDecoration(Context context) {

        // Reads the theme's android:listDivider drawable; the TypedArray is recycled once its
        // single value has been read.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // The left and right edges are the same for every divider, so they are computed once
        // before the loop.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Get number of divider lines
        int childCount = parent.getChildCount();

        // Create available dividers
        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);

            // bottomMargin is needed so that the divider starts below the child's margin rather
            // than overlapping it.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Position divider between elements
            int top = child.getBottom() + params.bottomMargin;
            // For example, a child bottom of 200, a margin of 8 and an intrinsic height of 2 give
            // a divider from 208 to 210.
            int bottom = top + mDivider.getIntrinsicHeight();

            // Add layer divider
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
