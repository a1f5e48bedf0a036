/*
 * Shows event rows from a database cursor as cards in a RecyclerView. Each card inflates the
 * card_event layout into an EventViewHolder that gets the activity, the click listener and the
 * shrink flag. For each row, a new Event is built from the cursor and handed to that holder.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.viewHolders.EventViewHolder;

public class EventListCursorAdapter extends CursorRecyclerViewAdapter<EventViewHolder> {
    private static final String TAG = "CircuitListAdapter";
    private LayoutInflater mLayoutInflater;
    private Activity mContext;
    private EventCursorAdapter.CalendarEventListener clickListener;
    /**
     * Passed unchanged to every holder this adapter creates.
     */
    private boolean shrink;

    public EventListCursorAdapter(Activity context, Cursor cursor, boolean shrink, EventCursorAdapter.CalendarEventListener listener) {
        // The base adapter keeps the cursor and passes it, one row at a time, to onBindViewHolder.
        super(context, cursor);
        mContext = context;
        clickListener = listener;
        this.shrink = shrink;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.card_event, parent, false);
        EventViewHolder holder = new EventViewHolder(mContext, v, clickListener, shrink);
        // Tags the card view with its holder so code holding only the view can get back to it.
        v.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(EventViewHolder viewHolder, Cursor cursor) {
        // Bind the Event read from the cursor row to the holder.
        viewHolder.setData(new Event(cursor));
    }
}
