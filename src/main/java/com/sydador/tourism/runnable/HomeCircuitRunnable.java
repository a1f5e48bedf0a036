/*
 * Copies a circuits cursor into an in-memory cursor with Circuit.projection columns, ordered
 * nearest first by distance from the last GPS location, and passes it with the loader callback to
 * the delegate. The first pass pairs each row position with its distance. Those pairs are then
 * sorted, and each row is copied by moving back to its recorded position.
 */
package com.sydador.tourism.runnable;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;
import android.util.Pair;

import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.utils.CalculHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HomeCircuitRunnable implements Runnable {

    public static String TAG = "HomeCircuitRunnable";
    private final Cursor data;
    private final HomeCircuitRunnableDelegate delegate;
    /**
     * This callback is not used here and is handed to the delegate unchanged alongside the sorted
     * cursor.
     */
    private final CursorLoaderController.ICursorLoaderCallback callback;

    public HomeCircuitRunnable(Cursor circuitsCursor, HomeCircuitRunnableDelegate delegate, CursorLoaderController.ICursorLoaderCallback callback){
        this.data = circuitsCursor;
        this.delegate = delegate;
        this.callback = callback;
    }

    public interface HomeCircuitRunnableDelegate {
        void onCircuitLoaded(Cursor circuitsCursor, CursorLoaderController.ICursorLoaderCallback callback);
    }

    @Override
    public void run() {
        Log.d(TAG, "Creating Circuit Cursor ...");

        String[] projection = Circuit.projection;

        MatrixCursor circuitsCursor = new MatrixCursor(projection);
        ArrayList<Pair<Integer, Float>> sortedValues = new ArrayList<>();

        // Starting at row 0 visits every row, and an empty cursor is already after the last row,
        // so the delegate gets an empty cursor.
        data.moveToFirst();
        data.moveToFirst();
        while (!data.isAfterLast()) {
            Circuit circuit = new Circuit(data);
            int position = data.getPosition();

            // Each circuit's distance becomes its sort key, and the Circuit object itself is
            // discarded after this line.
            float distance = CalculHandler.distanceToLastLocation(TourismApplication.apiController.getLastGPSLocation(), circuit.getCoordinates());

            sortedValues.add(new Pair<>(position, distance));

            data.moveToNext();
        }
        // Sorts ascending and is stable, so circuits at equal distance keep their source order.
        // For example, distances 50, 20 and 50 at positions 0, 1 and 2 copy rows 1, 0 and 2.
        Collections.sort(sortedValues, new Comparator<Pair<Integer, Float>>() {
            @Override
            public int compare(Pair<Integer, Float> thisPair, Pair<Integer, Float> oppair) {

                return thisPair.second.compareTo(oppair.second);
            }
        });

        for (Pair<Integer, Float> sortedPair : sortedValues) {
            // Recorded positions index the same source cursor, so it must not change between the
            // two passes.
            this.data.moveToPosition(sortedPair.first);

            // Copies columns 0 through 21 as strings, so source rows need at least 22 columns in
            // Circuit.projection order, and values lose their original types.
            circuitsCursor.addRow(new String[] { data.getString(0),
                    data.getString(1),
                    data.getString(2),
                    data.getString(3),
                    data.getString(4),
                    data.getString(5),
                    data.getString(6),
                    data.getString(7),
                    data.getString(8),
                    data.getString(9),
                    data.getString(10),
                    data.getString(11),
                    data.getString(12),
                    data.getString(13),
                    data.getString(14),
                    data.getString(15),
                    data.getString(16),
                    data.getString(17),
                    data.getString(18),
                    data.getString(19),
                    data.getString(20),
                    data.getString(21)});

        }

        delegate.onCircuitLoaded(circuitsCursor, this.callback);
    }
}
