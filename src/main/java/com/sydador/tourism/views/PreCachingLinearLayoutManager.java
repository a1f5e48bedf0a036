package com.sydador.tourism.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Linear twin of PreCachingGridLayoutManager: lays out rows beyond the visible area before they
 * are needed. A default space of 600px is prefetched; setExtraLayoutSpace sets it in pixels.
 */
public class PreCachingLinearLayoutManager extends LinearLayoutManager {

    private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 600;
    /**
     * -1 means unset; any value of 0 or less falls back to the 600 px default.
     */
    private int extraLayoutSpace = -1;

    public PreCachingLinearLayoutManager(Context context) {
        super(context);
    }

    public PreCachingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return DEFAULT_EXTRA_LAYOUT_SPACE;
    }
}
