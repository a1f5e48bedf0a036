/*
 * Copies a stops cursor into a new in-memory cursor whose rows are ordered by distance from the
 * last GPS location, then hands it to the delegate. The source cursor is read twice. The first
 * pass records a (row position, distance) pair for every stop. The second pass jumps to each
 * sorted position and copies that row's columns. The source cursor is left on the last copied row.
 */
package com.sydador.tourism.runnable;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Pair;

import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.CalculHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CircuitStopRunnable implements Runnable {

    /**
     * The copy reads indexes 0 through 33, so rows must have at least 34 columns in the order of
     * Stop.projection.
     */
    private final Cursor stops;
    private final CircuitStopRunnableDelegate delegate;

    public interface CircuitStopRunnableDelegate {
        void onStopsLoaded(Cursor stopsCursor);
    }

    public CircuitStopRunnable(Cursor data, CircuitStopRunnableDelegate delegate){
        this.stops = data;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        String[] projection = Stop.projection;

        MatrixCursor stopsCursor = new MatrixCursor(projection);
        ArrayList<Pair<Integer, Float>> sortedValues = new ArrayList<>();

        // Starting at row 0 visits every row, and an empty cursor is already after the last row,
        // so it yields an empty result.
        stops.moveToFirst();
        stops.moveToFirst();
        while (!stops.isAfterLast()) {
            Stop stop = new Stop(stops);
            int position = stops.getPosition();
            // This distance is the only sort key, and only the row position is kept with it, so no
            // Stop objects outlive the loop.
            float distance = CalculHandler.distanceToLastLocation(TourismApplication.apiController.getLastGPSLocation(), stop.getCoordinates());
            sortedValues.add(new Pair<>(position, distance));

            stops.moveToNext();
        }

        // Sorts ascending, nearest first, and Collections.sort is stable. For example, distances
        // 300, 120 and 500 at positions 0, 1 and 2 copy rows 1, 0 and 2 in that order.
        Collections.sort(sortedValues, new Comparator<Pair<Integer, Float>>() {
            @Override
            public int compare(Pair<Integer, Float> thisPair, Pair<Integer, Float> othPair) {
                return thisPair.second.compareTo(othPair.second);
            }
        });

        int size = sortedValues.size();
        for (int i = 0; i < size; i++) {
            Pair<Integer, Float> sortedPair = sortedValues.get(i);
            // Positions come from the first pass, so the source cursor must not change between the
            // two passes.
            this.stops.moveToPosition(sortedPair.first);

            // Every column is copied as a string, so the new cursor holds text whatever the source
            // column types were.
            stopsCursor.addRow(new String[] { stops.getString(0),
                    stops.getString(1),
                    stops.getString(2),
                    stops.getString(3),
                    stops.getString(4),
                    stops.getString(5),
                    stops.getString(6),
                    stops.getString(7),
                    stops.getString(8),
                    stops.getString(9),
                    stops.getString(10),
                    stops.getString(11),
                    stops.getString(12),
                    stops.getString(13),
                    stops.getString(14),
                    stops.getString(15),
                    stops.getString(16),
                    stops.getString(17),
                    stops.getString(18),
                    stops.getString(19),
                    stops.getString(20),
                    stops.getString(21),
                    stops.getString(22),
                    stops.getString(23),
                    stops.getString(24),
                    stops.getString(25),
                    stops.getString(26),
                    stops.getString(27),
                    stops.getString(28),
                    stops.getString(29),
                    stops.getString(30),
                    stops.getString(31),
                    stops.getString(32),
                    stops.getString(33)});

        }
        delegate.onStopsLoaded(stopsCursor);
    }
}
