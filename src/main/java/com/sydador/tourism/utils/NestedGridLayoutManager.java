/*
 * GridLayoutManager that computes its own content size in onMeasure, so a RecyclerView can size
 * itself to its items, for example inside another scrolling view. It measures one item per row
 * through measureScrapChild and adds those sizes along the scrolling axis. The cross-axis size
 * comes from the first item, and an EXACTLY spec overrides either result.
 */
package com.sydador.tourism.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class NestedGridLayoutManager extends GridLayoutManager {

    /**
     * Output buffer reused by every measureScrapChild call. Index 0 holds the width and index 1
     * the height, both including margins.
     */
    private int[] mMeasuredDimension = new int[2];

    public NestedGridLayoutManager(Context context, int spanCount) {

        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        // Steps by the span count, so only the first item of each row is measured. Ten items in 3
        // spans measure positions 0, 3, 6 and 9, giving four rows. With no items, both sizes stay
        // 0.
        for (int i = 0; i < getItemCount(); i += getSpanCount()) {
            measureScrapChild(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    mMeasuredDimension);

            if (getOrientation() == HORIZONTAL) {
                width = width + mMeasuredDimension[0];
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {
                height = height + mMeasuredDimension[1];
                if (i == 0) {
                    // The cross-axis size comes from item 0 alone, which is one cell wide rather
                    // than the whole row.
                    width = mMeasuredDimension[0];
                }
            }
        }

        // only set if we are undefined otherwise we break MATCH_PARENT

        switch (widthMode) {
            // This case falls through into empty cases, so only EXACTLY replaces the measured
            // size. AT_MOST and UNSPECIFIED keep the summed value.
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Gets a bound view for the position from the recycler and measures it against the parent spec
     * minus this manager's padding. It records the size plus margins, then returns the view to the
     * recycler. If no view comes back, the buffer keeps the previous item's values.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);

        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            recycler.recycleView(view);
        }
    }

}
