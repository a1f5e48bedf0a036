/*
 * Reacts to connectivity-change broadcasts by first telling the application's shared data syncher,
 * then telling each registered delegate whether the device is now connected. Delegates are kept in
 * a list through the synchronized register and unregister methods, which skip duplicates.
 */
package com.sydador.tourism.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.tourism.TourismApplication;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver {

    public interface Delegate {
        void onNetworkAvailable();
        void onNetworkDisconnected();
    }

    /**
     * Delegates are notified in registration order, and contains() uses equals(), so an equal
     * delegate is stored at most once.
     */
    private ArrayList<NetworkStateReceiver.Delegate> delegates = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored, and for each connectivity broadcast the
        // syncher is told before any delegate.
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            TourismApplication.dataSyncher.onNetworkStatusChange();
            for (NetworkStateReceiver.Delegate delegate : delegates) {
                // registerDelegate does not reject null, so null entries can be in the list and
                // are skipped here.
                if (delegate != null){
                    // Connectivity is read again for each delegate rather than once per broadcast.
                    if (NetworkUtils.isConnected(context)) {
                        delegate.onNetworkAvailable();
                    } else {
                        delegate.onNetworkDisconnected();
                    }
                }
            }
        }
    }

    public synchronized void registerDelegate(NetworkStateReceiver.Delegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public synchronized void unregisterDelegate(NetworkStateReceiver.Delegate delegate) {
        if (delegates.contains(delegate)) {
            delegates.remove(delegate);
        }
    }
}
