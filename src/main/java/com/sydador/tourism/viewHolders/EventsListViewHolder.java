/*
 * Shows events in a horizontal RecyclerView nested inside one row of an outer list. The
 * constructor sets up the horizontal layout, snapping and a five-view cache. setData creates an
 * EventListCursorAdapter on its first call and swaps the cursor on later calls. Unlike the
 * circuits row, it does not save or restore the scroll position. update only swaps the cursor and
 * needs an earlier setData call.
 */
package com.sydador.tourism.viewHolders;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.EventCursorAdapter;
import com.sydador.tourism.adapters.EventListCursorAdapter;
import com.sydador.tourism.views.PreCachingLinearLayoutManager;

public class EventsListViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView listView;
    private EventListCursorAdapter adapter;
    private EventCursorAdapter.CalendarEventListener eventClickListener;

    public EventsListViewHolder(View view, EventCursorAdapter.CalendarEventListener listener) {
        super(view);
        this.eventClickListener = listener ;
        listView = (RecyclerView) view.findViewById(R.id.list);
        listView.setHasFixedSize(true);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(new PreCachingLinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(listView);
        listView.setItemViewCacheSize(5);
    }

    public void setData(Cursor data){
        if (adapter == null) {
            // The item view's context is cast to Activity, so the row must be inflated with an
            // Activity context or this throws ClassCastException.
            adapter = new EventListCursorAdapter((Activity) itemView.getContext(), data, true, eventClickListener);
        } else {
            adapter.swapCursor(data);
        }
        listView.setAdapter(adapter);
    }

    public void update(Cursor data){
        adapter.swapCursor(data);
    }
}
