/*
 * Reads the first row of a metadata cursor into a MetaData object and passes it, together with the
 * loader callback, to the delegate.
 */
package com.sydador.tourism.runnable;

import android.database.Cursor;
import android.util.Log;

import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.MetaData;

public class MetaDataRunnable implements Runnable {

    public static String TAG = "MetaDataRunnable";

    private final Cursor data;
    private final MetaDataRunnableDelegate delegate;
    private final CursorLoaderController.ICursorLoaderCallback callback;

    public interface MetaDataRunnableDelegate {
        void onMetaDataLoaded(MetaData metaData, CursorLoaderController.ICursorLoaderCallback callback);
    }

    public MetaDataRunnable(Cursor data, MetaDataRunnableDelegate delegate, CursorLoaderController.ICursorLoaderCallback callback){
        this.data = data;
        this.delegate = delegate;
        this.callback = callback;
    }
    @Override
    public void run() {
        Log.d(TAG,"Creating MetaData Object");

        // Only the first row is read, and there is no null or empty check, so callers must pass a
        // non-null cursor with at least one row.
        data.moveToFirst();
        MetaData metaData = new MetaData(data);

        // The callback is handed back unchanged alongside the metadata object.
        this.delegate.onMetaDataLoaded(metaData, callback);
    }
}
