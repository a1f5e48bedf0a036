/*
 * Shows notification messages from a Cursor in a RecyclerView. Each row becomes a Message, which
 * is handed to a NotificationViewHolder along with the listener that receives clicks.
 * CursorRecyclerViewAdapter handles cursor traversal and calls the two-argument onBindViewHolder
 * with the cursor already on the row.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Message;
import com.sydador.tourism.viewHolders.NotificationViewHolder;

public class NotificationCursorAdapter extends CursorRecyclerViewAdapter<NotificationViewHolder> {

    private final static String TAG = "NotificationCursorAdapter";

    private NotificationListener listener;

    private LayoutInflater mLayoutInflater;
    private Activity activity;


    public NotificationCursorAdapter(Activity activity, Cursor c, NotificationListener listener) {
        super(activity, c);
        this.activity = activity;
        this.listener = listener;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // clearNonItemPositions runs before the base swap, so any state it resets is cleared
        // before rows from the new cursor are bound.
        clearNonItemPositions();
        return super.swapCursor(newCursor);
    }


    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mLayoutInflater.inflate(R.layout.list_item_notification, parent, false);
        NotificationViewHolder holder = new NotificationViewHolder(activity, convertView, listener);

        if (convertView != null) {
            // The holder is stored as the view's tag so code holding only the view can reach it.
            convertView.setTag(holder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder viewHolder, Cursor cursor) {
        viewHolder.setData(new Message(cursor));
    }


    /**
     * Position 0 gets the upcoming-events label; any other position gets the past-events label.
     */
    private String getHeaderByPosition(int pos) {
        if (pos == 0) {
            return activity.getResources().getString(R.string.upcoming_events);
        } else {
            return activity.getResources().getString(R.string.past_events);
        }
    }

    @Override
    public int getItemCount() {
        // Every cursor row is one list row; no extra header rows are counted.
        return getCursor().getCount();
    }


    /**
     * Implemented by the caller and passed to each view holder; it receives the Message of a
     * clicked row.
     */
    public interface NotificationListener {
        void onClickNotification(Message item);
    }
}
