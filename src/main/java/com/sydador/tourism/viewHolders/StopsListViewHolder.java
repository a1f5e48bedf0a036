/*
 * Shows the stops from a Cursor as one horizontal RecyclerView. The constructor sizes the list: it
 * derives the card size from the screen width, adds room for card shadows on large screens and
 * attaches snapping on other screens. setData swaps the cursor into a StopListCursorAdapter,
 * created on first use, and keeps the scroll position across the change. It records the first
 * fully visible item and its pixel offset before the adapter changes and restores them afterward.
 */
package com.sydador.tourism.viewHolders;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.adapters.StopListCursorAdapter;
import com.sydador.tourism.views.PreCachingLinearLayoutManager;

public class StopsListViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView listView;
    private StopListCursorAdapter adapter;
    private int newSize;

    public StopsListViewHolder(View itemView, Cursor cursor) {
        super(itemView);

        listView = itemView.findViewById(R.id.list);
        // Card size from the screen width: (1080 − 16) × 9 / 16 = 9576 / 16 = 598 with integer
        // division. size halves that and adds 16, giving 299 + 16 = 315.
        newSize = ((DeviceUtils.getScreenResolution(itemView.getContext()).x) - 16) * 9 / 16;
        int size = ((DeviceUtils.getScreenResolution(itemView.getContext()).x) - 16) * 9 / 16 / 2 + 16;
        Resources r = itemView.getContext().getResources();

        // Extra room for the card shadows, with cornerRadius = 4 dp, elevation = 2 dp and
        // cos 45° ≈ 0.707. At density 2.0: 8 + 0.293 × 4 → 9 and 12 + 1.17 → 13. The maximum is
        // 13, so the large-screen height is 315 + 26 = 341.
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
        float elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
        double cos = Math.cos(Math.toRadians(45f));
        int elevation1 = Math.round((int) (cornerRadius + (1 - cos) * elevation));
        int elevation2 = Math.round((int) (cornerRadius * 1.5 + (1 - cos) * elevation));
        int maxElevation = Math.max(elevation1, elevation2);
        listView.setLayoutManager(new PreCachingLinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        // Keeps up to 10 off-screen item views already bound, so scrolling back to them needs no
        // rebinding.
        listView.setItemViewCacheSize(10);
        if (DeviceUtils.isScreenLarge(itemView.getResources())) {
            // Only large screens get an explicit list height: the card size plus the shadow margin
            // above and below.
            listView.getLayoutParams().height = size + maxElevation * 2;
        }
        listView.setHasFixedSize(true);
        // The horizontal list does not take part in nested scrolling, so it does not pass scroll
        // events to a nested-scrolling parent.
        listView.setNestedScrollingEnabled(false);

        // On screens that are not large, the list snaps so that one card settles into place after
        // a fling.
        if (!DeviceUtils.isScreenLarge(itemView.getResources())) {
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(listView);
        }
    }

    public void setData(Cursor cursor) {
        // −1 means no position was captured, which skips the restore at the end.
        int index = -1;
        int offset = -1;

        if (listView.getLayoutManager() != null && listView.getLayoutManager() instanceof PreCachingLinearLayoutManager) {
            // If no item is fully visible this returns −1, findViewByPosition then returns null,
            // and offset becomes 0.
            index = ((PreCachingLinearLayoutManager) listView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            View first = listView.getLayoutManager().findViewByPosition(index);
            OrientationHelper helper = OrientationHelper.createHorizontalHelper(listView.getLayoutManager());
            // Offset of the item's start edge from the list's left padding. An item starting 24 px
            // after the padding is restored with scrollToPositionWithOffset(index, 24).
            offset = first != null ? helper.getDecoratedStart(first) - helper.getStartAfterPadding() : 0;
        }

        if (adapter != null) {
            adapter.swapCursor(cursor);
        } else {
            // The first call creates the adapter with newSize as the card size; the context must
            // be an Activity.
            adapter = new StopListCursorAdapter((Activity) itemView.getContext(), cursor, newSize);
        }

        listView.setAdapter(adapter);

        // Puts the same item back at the same pixel offset after the adapter has been set.
        if (index > -1) {
            ((PreCachingLinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(index, offset);
        }
    }
}
