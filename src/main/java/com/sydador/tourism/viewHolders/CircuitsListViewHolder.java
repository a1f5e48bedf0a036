/*
 * Shows circuit cards in a RecyclerView nested inside one row of an outer list. The constructor
 * chooses the layout: a two-column vertical grid on large screens, or a single horizontal row
 * otherwise. It also attaches snapping and works out a card size from the screen width. setData
 * creates the adapter on its first call and swaps the cursor on later calls, keeping the
 * horizontal scroll position. update only swaps the cursor, so setData must have run at least once
 * before it.
 */
package com.sydador.tourism.viewHolders;

import android.database.Cursor;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.adapters.CircuitListCursorAdapter;
import com.sydador.tourism.views.PreCachingGridLayoutManager;
import com.sydador.tourism.views.PreCachingLinearLayoutManager;

public class CircuitsListViewHolder extends RecyclerView.ViewHolder{

    private RecyclerView listView;
    private CircuitListCursorAdapter adapter;
    private CircuitListCursorAdapter.ICircuitCardHandler circuitClickListener;
    private int newSize;

    public CircuitsListViewHolder(View view, Cursor data, CircuitListCursorAdapter.ICircuitCardHandler listener) {
        super(view);
        this.circuitClickListener = listener;
        listView = (RecyclerView) view.findViewById(R.id.list);

        //Calculate cell size
        Point displaySize = DeviceUtils.getScreenResolution(itemView.getContext());
        int marginPixels = 16;
        // The multiply comes before the divide so integer division loses less: a 1080 px wide
        // screen gives (1080 - 16) * 9 / 16 = 9576 / 16 = 598. The 16 is raw pixels, not dp.
        newSize = (displaySize.x - marginPixels) * 9 / 16;

        listView.setHasFixedSize(true);
        // Scrolls of the inner list are not passed on to a nested-scrolling parent.
        listView.setNestedScrollingEnabled(false);

        if (DeviceUtils.isScreenLarge(view.getResources())){
            listView.setLayoutManager(new PreCachingGridLayoutManager(view.getContext(), 2, GridLayoutManager.VERTICAL, false));
        } else {
            listView.setLayoutManager(new PreCachingLinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }

        // The snap helper is attached in both layouts, so after a fling the card nearest the
        // centre settles into place.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(listView);

        listView.setItemViewCacheSize(5);
    }

    public void setData(Cursor data){
        // The -1 sentinels stay in place unless the manager is a PreCachingLinearLayoutManager, so
        // any other layout skips the restore below.
        int firstCompletelyVisible = -1;
        int offset = -1;
        if (listView.getLayoutManager() != null) {
            if (listView.getLayoutManager() instanceof PreCachingLinearLayoutManager) {
                PreCachingLinearLayoutManager preCachingGridLayoutManager = (PreCachingLinearLayoutManager) listView.getLayoutManager();
                firstCompletelyVisible = preCachingGridLayoutManager.findFirstCompletelyVisibleItemPosition();
                View firstView = preCachingGridLayoutManager.findViewByPosition(firstCompletelyVisible);
                // The offset is the left edge of the first fully visible card, measured from the
                // list's left padding. If no view is found for that position, the offset falls
                // back to 0.
                offset = firstView != null ? preCachingGridLayoutManager.getDecoratedLeft(firstView) - listView.getPaddingLeft() : 0;
            }
        }

        if (adapter == null) {
            // On small screens the flag passed is true and the list is horizontal. newSize from
            // the constructor is handed to the adapter here and is used only when the adapter is
            // first created.
            adapter = new CircuitListCursorAdapter(itemView.getContext(), data, !DeviceUtils.isScreenLarge(itemView.getResources()), newSize, circuitClickListener);
        } else {
            adapter.swapCursor(data);
        }
        // The adapter is set again even when it is reused, which is why the position is captured
        // before this call and reapplied after it.
        listView.setAdapter(adapter);

        if (firstCompletelyVisible>-1){
            ((PreCachingLinearLayoutManager)listView.getLayoutManager()).scrollToPositionWithOffset(firstCompletelyVisible, offset);
        }
    }

    public void update(Cursor data){
        // The adapter is created only in setData, so this needs an earlier setData call.
        adapter.swapCursor(data);
    }
}
