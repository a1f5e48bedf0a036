/*
 * Splits a stops cursor into two in-memory cursors. One holds the stops flagged as of interest, in
 * source order. The other holds up to ten stops nearest the last GPS location, nearest first. A
 * first pass records a (position, distance) pair per row, and the pairs are walked once unsorted
 * to pick stops of interest. They are then sorted by distance and walked again to fill the nearby
 * list.
 */
package com.sydador.tourism.runnable;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Pair;

import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.CalculHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HomeStopRunnable implements Runnable {

    private final Cursor data;
    private final HomeStopRunnableDelegate delegate;
    private final CursorLoaderController.ICursorLoaderCallback callback;

    public interface HomeStopRunnableDelegate{
        void onStopLoaded(Cursor stopsOfInterest, Cursor nearbyStops, CursorLoaderController.ICursorLoaderCallback callback);
    }

    public HomeStopRunnable(Cursor stopsCursor, HomeStopRunnableDelegate delegate, CursorLoaderController.ICursorLoaderCallback callback){
        this.data = stopsCursor;
        this.delegate = delegate;
        this.callback = callback;
    }
    @Override
    public void run() {
        String[] projection = Stop.projection;

        MatrixCursor nearbyStops = new MatrixCursor(projection);
        MatrixCursor stopsOfInterest = new MatrixCursor(projection);
        // Only a row position and its distance are stored, and both later loops move the source
        // cursor back to the stored position before reading.
        ArrayList<Pair<Integer, Float>> sortedValues = new ArrayList<>();
        // A null or empty cursor skips the loops and hands two empty cursors to the delegate.
        if(data != null && data.moveToFirst()){
            data.moveToFirst();
            while (!data.isAfterLast()) {
                Stop stop = new Stop(data);
                int position = data.getPosition();

                float distance = CalculHandler.distanceToLastLocation(TourismApplication.apiController.getLastGPSLocation(), stop.getCoordinates());

                sortedValues.add(new Pair<>(position, distance));

                data.moveToNext();
            }
        }

        // Before sorting, the pairs are still in cursor order, so stops of interest keep the
        // source ordering.
        int size = sortedValues.size();
        for (int i = 0; i < size; i++) {
            Pair<Integer, Float> sortedPair = sortedValues.get(i);
            this.data.moveToPosition(sortedPair.first);

            Stop stop = new Stop(this.data);
            // Stop of Interest
            if(data.getString(5).equals("1")) {
                // The row values come from stop.stopRows(data), so both output cursors use
                // Stop.projection columns.
                stopsOfInterest.addRow( stop.stopRows(data));
            }
        }

        // Stable ascending sort, so stops at equal distance keep cursor order. For example,
        // distances 80, 40 and 80 at positions 0, 1 and 2 give the order 1, 0, 2.
        Collections.sort(sortedValues, new Comparator<Pair<Integer, Float>>() {
            @Override
            public int compare(Pair<Integer, Float> thisPair, Pair<Integer, Float> otherPair) {
                return thisPair.second.compareTo(otherPair.second);
            }
        });

        for (int i = 0; i < size; i++) {
            Pair<Integer, Float> sortedPair = sortedValues.get(i);
            this.data.moveToPosition(sortedPair.first);

            Stop stop = new Stop(this.data);
            // Nearby Stop
            if (nearbyStops.getCount() < 10) {
                nearbyStops.addRow(stop.stopRows(data));
            }
        }

        delegate.onStopLoaded(stopsOfInterest, nearbyStops, this.callback);
    }
}
