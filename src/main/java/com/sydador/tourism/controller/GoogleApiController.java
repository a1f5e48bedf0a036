package com.sydador.tourism.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the device's last known position and tells its delegates about it. The first position
 * obtained is reported through onLocationAvailable, every later one through onLocationChanged,
 * always on the main thread. Positions come from the framework location providers.
 */
public class GoogleApiController implements LocationListener {

    private static final String TAG = "GoogleApiController";

    /**
     * Updates are asked no more often than this, and only after the device moved this far.
     */
    private static final long UPDATE_INTERVAL_MS = 10000;
    private static final float UPDATE_DISTANCE_M = 10;

    public interface Delegate {
        void onLocationAvailable(Location location);
        void onLocationChanged(Location location);
    }

    private Context context;
    private LocationManager locationManager;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Delegate> delegates = new ArrayList<>();
    private Location lastLocation;
    private boolean requestingUpdates = false;

    public GoogleApiController(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts following the position once the location permission is granted; without it nothing
     * happens and the caller has to ask for the permission first. Calling it again while updates
     * are already requested only refreshes the last known position.
     */
    public void connect(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Location permission not granted");
            return;
        }
        if (locationManager == null) {
            Log.e(TAG, "No location service");
            return;
        }

        try {
            Location lastKnown = getBestLastKnownLocation();
            if (lastKnown != null) {
                onNewLocation(lastKnown);
            }

            if (!requestingUpdates) {
                // Disabled providers are asked too, so updates start as soon as one is switched on.
                for (String provider : locationManager.getAllProviders()) {
                    if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                        continue;
                    }
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, UPDATE_DISTANCE_M, this, Looper.getMainLooper());
                    requestingUpdates = true;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Location permission revoked : " + e.getMessage());
        }
    }

    /**
     * Stops following the position; the last one stays known, and connect follows it again.
     */
    public void disconnect() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        requestingUpdates = false;
    }

    /**
     * The most recent fix among the providers' last known positions.
     */
    private Location getBestLastKnownLocation() throws SecurityException {
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private void onNewLocation(final Location location) {
        final boolean first;
        synchronized (this) {
            // An older fix than the one already held is ignored.
            if (lastLocation != null && location.getTime() < lastLocation.getTime()) {
                return;
            }
            first = lastLocation == null;
            lastLocation = location;
        }

        Runnable notify = new Runnable() {
            @Override
            public void run() {
                // A copy, so delegates can unregister from inside their callback.
                List<Delegate> current;
                synchronized (delegates) {
                    current = new ArrayList<>(delegates);
                }
                for (Delegate delegate : current) {
                    if (first) {
                        delegate.onLocationAvailable(location);
                    } else {
                        delegate.onLocationChanged(location);
                    }
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            mainHandler.post(notify);
        }
    }

    public void registerDelegate(Delegate delegate) {
        synchronized (delegates) {
            if (!delegates.contains(delegate)) {
                delegates.add(delegate);
            }
        }
    }

    public void unregisterDelegate(Delegate delegate) {
        synchronized (delegates) {
            delegates.remove(delegate);
        }
    }

    /**
     * Null until a first position is known.
     */
    public synchronized Location getLastGPSLocation() {
        return lastLocation;
    }

    /**
     * Null until a first position is known.
     */
    public synchronized LatLng getLastLatLng() {
        if (lastLocation == null) {
            return null;
        }
        return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            onNewLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "Provider " + provider + " status " + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "Provider enabled : " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "Provider disabled : " + provider);
    }
}
