package com.sydador.tourism.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Use this class in for example a recyclerview to auto load the cards/rows behind the visible area BEFORE they actually need to be displayed.
 * A default space of 600px is prefetched. Use setExtraLayoutSpace to set the values in pixels to be prefetched.
 */
public class PreCachingGridLayoutManager extends GridLayoutManager {

    private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 600;
    /**
     * -1 means unset. Any value of 0 or less falls back to the 600 px default, so prefetching
     * cannot be turned off with 0.
     */
    private int extraLayoutSpace = -1;
    private Context context;

    public PreCachingGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;
    }

    public PreCachingGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        this.context = context;
    }

    /**
     * Constructor for PreCachingGridLayoutManager.
     *
     * @param context             Current context
     * @param spanCount           Number of spans in the grid
     * @param extraLayoutSpaceInp How many pixels do you want to prefetch before rendering the row ahead
     */
    public PreCachingGridLayoutManager(Context context, int spanCount, int extraLayoutSpaceInp) {
        super(context, spanCount);
        this.context = context;
        this.extraLayoutSpace = extraLayoutSpaceInp;
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    /**
     * How many extra pixels will be loaded before and after the visible area.
     * This will help preloading the bind(...) for upcoming pixels in the given direction.
     *
     * @param state the most recent RecyclerView.State
     * @return extra space in Pixels.
     */
    @Override protected int getExtraLayoutSpace(RecyclerView.State state) {
        // The same amount is returned whatever the state or scroll direction.
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return DEFAULT_EXTRA_LAYOUT_SPACE;
    }
}
