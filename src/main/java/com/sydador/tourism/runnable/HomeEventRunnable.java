/*
 * Copies every row of an events cursor, in its original order, into a new in-memory cursor with
 * Event.projection columns, then passes it with the loader callback to the delegate. No sorting or
 * filtering happens here.
 */
package com.sydador.tourism.runnable;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.Event;

public class HomeEventRunnable implements Runnable {

    public static String TAG = "HomeEventRunnable";
    private final Cursor data;
    private final Delegate delegate;
    private final CursorLoaderController.ICursorLoaderCallback callback;

    public interface Delegate {
        void onUpcomingEventsLoaded(Cursor eventsCursor, CursorLoaderController.ICursorLoaderCallback callback);
    }

    public HomeEventRunnable(Cursor eventsCursor, Delegate delegate, CursorLoaderController.ICursorLoaderCallback callback){
            this.data = eventsCursor;
            this.delegate = delegate;
            this.callback = callback;
    }

    @Override
    public void run() {
        Log.d(TAG, "Creating Upcoming Event Cursor ...");

        String[] projection = Event.projection;

        MatrixCursor eventsCursor = new MatrixCursor(projection);

        // Starting at row 0 visits every row, and an empty cursor yields an empty copy.
        data.moveToFirst();
        data.moveToFirst();
        while (!data.isAfterLast()) {
            // Row width comes from the source cursor rather than the projection.
            // MatrixCursor.addRow throws IllegalArgumentException if the lengths differ, so the
            // source must have exactly as many columns as Event.projection.
            String[] row = new String[data.getColumnCount()];
            for(int x = 0; x < data.getColumnCount(); x++){
                // Each value is read as a string, so the copy holds text regardless of the source
                // column type.
                row[x] = data.getString(x);
            }
            eventsCursor.addRow(row);

            data.moveToNext();
        }

        delegate.onUpcomingEventsLoaded(eventsCursor, this.callback);
    }
}
