package com.sydador.tourism.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.controller.NotificationController;
import com.sydador.tourism.managers.data.CircuitDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Entity;

import java.util.List;

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition. Creates a notification
 * as the output.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    public static final String TAG = "GeoFenceService";

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    public static final int NOTIFICATION_ID = 1;

    /**
     * Handles incoming intents.
     *
     * @param intent geofencing event intent sent by Location Services.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error has no usable transition or geofences, so no lookup and no
        // notification follow.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "Error code : " + geofencingEvent.getErrorCode());
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            Geofence triggeringGeofence = geofencingEvent.getTriggeringGeofences().get(0);

            // The geofence request id is matched against the id column. Only the first triggering
            // geofence of an event is looked up; any others are ignored.
            CircuitDataSource dataSource = new CircuitDataSource(TourismApplication.dbHelper.getReadableDatabase());
            EntityLoader loader = new EntityLoader(this, dataSource, "id=?", new String[]{triggeringGeofence.getRequestId()}, null, null, null);
            // The listener is registered before startLoading so the result is not missed. The
            // notification is sent only from this callback, once the load completes.
            loader.registerListener(0, new Loader.OnLoadCompleteListener<List<Entity>>() {
                @Override
                public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> data) {
                    // A null or empty result means no row matched the request id. The cast assumes
                    // this query yields Circuit entities.
                    final Circuit circuit = (data != null && !data.isEmpty()) ? (Circuit) data.get(0) : null;
                    if (circuit != null) {
                        // Get the transition details as a String.
                        String geofenceTransitionDetails = getGeofenceTransitionDetails(GeofenceTransitionsIntentService.this,
                                circuit);
                        NotificationController.sendCircuitNotification(GeofenceTransitionsIntentService.this, geofenceTransitionDetails, circuit);
                        // Log the transition details.
                        Log.i(TAG, geofenceTransitionDetails);
                    } else {
                        Log.e(TAG, "Could not find geofence with id : " + triggeringGeofence.getRequestId());
                    }
                }
            });
            loader.startLoading();

        } else {
            // Log the error.
            Log.e(TAG, "Invalid transition type : " + geofenceTransition);
        }
    }

    /**
     * Gets transition details and returns them as a formatted string.
     *
     * @param context               The app context.
     * @param circuit            The geofence circuit that was reached.
     * @return The transition details formatted as String.
     */
    private String getGeofenceTransitionDetails(
            GeofenceTransitionsIntentService context, Circuit circuit) {
        // The string resource takes the circuit's localized title as its only format argument.
        return context.getString(R.string.nearby_circuits_notification, circuit.getLocalizedTitle());
    }
}
