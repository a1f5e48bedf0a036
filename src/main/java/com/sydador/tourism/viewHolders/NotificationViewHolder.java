/*
 * Binds one notification message to a row showing its localized title, its body and a relative
 * creation time, and reports clicks to a listener. setData stores the message and redraws the row.
 * The click listeners are attached only in updateView, so clicks reach the listener only after a
 * message has been bound.
 */
package com.sydador.tourism.viewHolders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.skutils.utils.TimeUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.adapters.NotificationCursorAdapter;
import com.sydador.tourism.model.vo.Message;

import java.util.Date;

public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static final String TAG = "NotificationViewHolder";

    @SuppressWarnings("WeakerAccess")
    public ImageView imageView;
    @SuppressWarnings("WeakerAccess")
    public TextView date;
    @SuppressWarnings("WeakerAccess")
    public TextView title;
    @SuppressWarnings("WeakerAccess")
    public TextView body;
    @SuppressWarnings("WeakerAccess")
    public Toolbar toolbar;

    private Context context;
    private NotificationCursorAdapter.NotificationListener listener;
    private Message data;
    /**
     * The body's line limit from the layout, captured once. A recycled row can then restore it
     * after an earlier message with a long title cut the body to one line.
     */
    private final int bodyMaxLines;

    public NotificationViewHolder(Context context, View itemView, NotificationCursorAdapter.NotificationListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;

        imageView = (ImageView) itemView.findViewById(R.id.image);
        date = (TextView) itemView.findViewById(R.id.date);
        title = (TextView) itemView.findViewById(R.id.title);
        body = (TextView) itemView.findViewById(R.id.text);
        bodyMaxLines = body.getMaxLines();
    }

    private void updateView() {
            title.setText(data.getLocalizedTitle());
            /** Check to adjust layout for long titles */
            title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Line counts are only known after layout, so the check runs just before
                    // drawing. A title that wraps limits the body to one line; otherwise the saved
                    // limit comes back. The listener removes itself, so it runs once per bind.
                    if(title.getLineCount() > 1){
                        body.setMaxLines(1);
                    } else {
                        body.setMaxLines(bodyMaxLines);
                    }

                    title.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });

            body.setText(data.getLocalizedText());

            // A null creation date clears the date view.
            if (data.getCreatedAt() != null) {
                // The creation time goes through TimeUtils.toUTC before being compared with now. A
                // minimum resolution of 0 allows the finest unit, and FORMAT_ABBREV_RELATIVE
                // shortens the unit names.
                String dateString = DateUtils.getRelativeTimeSpanString(
                        TimeUtils.toUTC(data.getCreatedAt().getTime()),
                        new Date().getTime(),
                        0L,
                        android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE
                ).toString();

                date.setText(dateString);
            } else {
                date.setText("");
            }

            // set the click callback
            ((ViewGroup) itemView).getChildAt(0).setOnClickListener(this);
            // The first child of the row, which is cast on the assumption that the row is a
            // ViewGroup, and the row itself both use this holder as click listener. Each reports
            // the bound message.
            itemView.setOnClickListener(this);
    }

    public Message getData() {
        return data;
    }

    public void setData(Message notification) {
        this.data = notification;
        updateView();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "Click");
        listener.onClickNotification(data);
    }

}
