/*
 * Shows partners from a cursor in a vertical grid where higher-priority partners get wider cells.
 * The constructor creates the adapter over the cursor and a grid with 8 columns on large screens
 * and 4 otherwise. The span lookup reads each row back from the adapter's cursor to size it, so
 * the adapter must exist before the first layout.
 */
package com.sydador.tourism.viewHolders;

import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.adapters.PartnersListCursorAdapter;
import com.sydador.tourism.model.vo.Partner;

public class PartnersListViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "PartnersListViewHolder";

    private PartnersListCursorAdapter adapter;
    private RecyclerView listView;

    public PartnersListViewHolder(View v, Cursor cursor) {
        super(v);

        listView = (RecyclerView) v.findViewById(R.id.list);

        int screenColumns = DeviceUtils.isScreenLarge(v.getResources()) ? 8 : 4;
        GridLayoutManager layoutManager = new GridLayoutManager(v.getContext(), screenColumns);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        listView.setHasFixedSize(true);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(layoutManager);

        adapter = new PartnersListCursorAdapter(v.getContext(), cursor);
        listView.setAdapter(adapter);
    }

    /**
     * Priority 1 spans 4 columns, priority 2 spans 2, and any other value spans 1; a cursor
     * position that cannot be reached also gives 1. For example, a priority-1 partner fills a
     * whole row of the 4-column grid and half a row of the 8-column grid.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            Cursor cursor = adapter.getCursor();
            if (!cursor.moveToPosition(position)) {
                Log.d(TAG, "Cant move to position : " + position);
                return 1;
            }
            Partner partner = new Partner(cursor);

            int priority = partner.getPriority();
            return priority == 1 ? 4 : priority == 2 ? 2 : 1;
        }
    };

}
