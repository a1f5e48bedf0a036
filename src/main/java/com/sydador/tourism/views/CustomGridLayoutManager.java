package com.sydador.tourism.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.utils.NestedGridLayoutManager;

/**
 * Will mimic the size of the grid when the recyclerView is used to set custom views
 */
public class CustomGridLayoutManager extends NestedGridLayoutManager {

    private Context context;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;
    }

    /**
     * Measures children line by line so the RecyclerView can size itself to its content. An
     * EXACTLY spec from the parent still overrides the computed size.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // The size of the host RecyclerView
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        // The size of the children
        int mainDimension;
        int secondaryDimension;

        // Index 0 is width and 1 is height. The main dimension is the axis along which lines
        // stack: height when vertical, width when horizontal.
        if (getOrientation() == LinearLayoutManager.VERTICAL) {
            mainDimension = 1;
        } else {
            mainDimension = 0;
        }

        if (getOrientation() == LinearLayoutManager.VERTICAL) {
            secondaryDimension = 0;
        } else {
            secondaryDimension = 1;
        }

        // Measure each child
        int tempChildDimensions[] = new int[2];
        int lineDimensions[] = new int[2];
        int mChildDimensions[] = new int[2];
        for (int i = 0; i < state.getItemCount(); i++) {
            int childWidthSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            int childHeightSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);

            measureScrapChild(recycler, i, childWidthSpec, childHeightSpec, tempChildDimensions);

            int spanSize = getSpanSizeLookup().getSpanSize(i);
            // In vertical mode the line height comes from the screen width, not from the child.
            // With width 1080, span count 2 and span size 1: (1080+16)*1/2 = 548. Multiplication
            // happens before the integer division.
            int offsetChild = (DeviceUtils.getScreenResolution(context).x+16)*spanSize /getSpanCount();
            if (getOrientation() == LinearLayoutManager.VERTICAL) {
                lineDimensions[1] = offsetChild;
                // Widths of items on the same line add up.
                lineDimensions[0] += tempChildDimensions[0];
            }
            else
            {
                // In horizontal mode the line takes its widest child, and heights add up.
                lineDimensions[0] = Math.max(lineDimensions[0], tempChildDimensions[0]);
                lineDimensions[1] += tempChildDimensions[1];
            }

            // If if it is the last position of the span
            if (spanSize == getSpanCount() // If it takes the whole width
                    || i % getSpanCount() == getSpanCount() - 1 // If it is the last of its line
                    || i == state.getItemCount() - 1) { // if it is the last of the whole
                // Lines add up along the main axis, while the cross axis keeps the largest line
                // seen. The final-item condition makes sure a partly filled last line is counted.
                mChildDimensions[mainDimension] += lineDimensions[mainDimension];
                mChildDimensions[secondaryDimension] = Math.max(mChildDimensions[secondaryDimension], lineDimensions[secondaryDimension]);
                lineDimensions[mainDimension] = 0;
                lineDimensions[secondaryDimension] = 0;
            }
        }

        // An exact size from the parent overrides the computed one
        if (widthMode == View.MeasureSpec.EXACTLY) {
            mChildDimensions[0] = widthSize;
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            mChildDimensions[1] = heightSize;
        }

        // Set the measured dimensions
        setMeasuredDimension(mChildDimensions[0], mChildDimensions[1]);
    }

    /**
     * Measures the view for a position against the given specs minus padding. Writes width and
     * height, margins included, into measuredDimension, then recycles the view. When no view comes
     * back, the array keeps its previous values.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);

            view.measure(childWidthSpec, childHeightSpec);

            // Get measurements including margins
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

            // Recycle the scrap child
            recycler.recycleView(view);
        }
    }
}
