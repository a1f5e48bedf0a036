package com.sydador.tourism.runnable;

import android.database.Cursor;
import android.util.Log;

import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.ClientConfiguration;

public class ClientConfigurationRunnable implements Runnable {

    public static String TAG = "ClientConfigRunnable";

    private final Cursor data;
    private final ClientConfigurationRunnableDelegate delegate;
    private final CursorLoaderController.ICursorLoaderCallback callback;

    public interface ClientConfigurationRunnableDelegate {
        void onClientConfigurationLoaded(ClientConfiguration clientConfiguration, CursorLoaderController.ICursorLoaderCallback callback);
    }

    public ClientConfigurationRunnable(Cursor data, ClientConfigurationRunnableDelegate delegate, CursorLoaderController.ICursorLoaderCallback callback){
        this.data = data;
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null or empty cursor falls back to the default configuration, so the delegate is
        // called in both cases with the same callback.
        if(data!=null && data.getCount()>0){
            Log.d(TAG,"Creating ClientConfiguration Object");

            // Only the first row is read, and any further rows are ignored.
            data.moveToFirst();
            ClientConfiguration clientConfiguration = new ClientConfiguration(data);

            this.delegate.onClientConfigurationLoaded(clientConfiguration, callback);
        }else{
            this.delegate.onClientConfigurationLoaded(ClientConfiguration.generateDefault(), callback);
        }
    }
}
