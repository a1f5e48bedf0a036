/*
 * Registers one entry geofence per circuit stored in the local database with Google Play location
 * services. initGeofences starts an EntityLoader over a CircuitDataSource. When loading finishes,
 * onLoadComplete clears the geofences tied to this manager's PendingIntent, builds the new set and
 * hands it to addGeoFences. Adding and removing both go through the PendingIntent from
 * getPendingIntent, which is what lets a later removal find the earlier registration. Transitions
 * are delivered to GeofenceTransitionsIntentService.
 */
package com.sydador.tourism.managers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.Loader;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.managers.data.CircuitDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.services.GeofenceTransitionsIntentService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeoFencingManager implements Loader.OnLoadCompleteListener<List<Entity>> {

    /**
     * Supplied by the caller and reused for the loader, the permission check, the geofencing
     * client and the service intent.
     */
    private Context context;
    public static final String TAG = "GeoFencingManager";
    /**
     * Request code of the PendingIntent; it has to stay the same between add and remove calls so
     * that both resolve to the same intent.
     */
    public static final int START_GEOFENCE_INTENT_SERVICE = 8000;

    public GeoFencingManager(Context ct) {
        context = ct;
    }

    /**
     * Loading is asynchronous: this returns at once and geofences are registered only later, in
     * onLoadComplete. TourismApplication.dbHelper must already be set when this runs.
     */
    public void initGeofences() {
        CircuitDataSource circuitDataSource = new CircuitDataSource(TourismApplication.dbHelper.getReadableDatabase());

        EntityLoader loader = new EntityLoader(context, circuitDataSource, null, null, null, null, null);
        // Listener id 0 tags this registration with the loader; this object then receives
        // onLoadComplete.
        loader.registerListener(0, this);
        loader.startLoading();
    }

    @Override
    public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> entities) {
        Log.d(TAG, "onLoadComplete");

        // Removal is requested before the empty check, so an empty result still clears earlier
        // geofences; the call does not wait for the removal to finish.
        removeGeoFences();
        // Assumes a non-null list; a null one throws here before anything is added.
        if(entities.size() == 0) {
            return;
        }

        ArrayList<Geofence> geofences = new ArrayList<Geofence>();

        Iterator<Entity> it = entities.iterator();
        while(it.hasNext()) {
            Entity entity = it.next();

            // Every loaded entity must be a Circuit, otherwise the cast throws ClassCastException
            // and no geofences are added.
            Circuit circuit = (Circuit)entity;
            Log.d(TAG, "adding geofence @ " + circuit.getLatitude() + ", " + circuit.getLongitude());

            // Each geofence is a 500 metre circle around the circuit's coordinates, keyed by its
            // unique id, never expiring and firing only on entry; a device 300 m from the point is
            // inside, one 600 m away is not.
            geofences.add(new Geofence.Builder()
                    .setRequestId(circuit.getUniqueId())
                    .setCircularRegion(circuit.getLatitude(), circuit.getLongitude(), (float) 500)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build());
        }

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes a device that is already inside a circle report an entry as
        // soon as the fences are added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);

        addGeoFences(builder.build());
    }

    private void addGeoFences(GeofencingRequest geofencingRequest) {
        // Without fine location permission the request is dropped with only a log line, and
        // nothing here retries it later.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Permission not granted !");
            return;
        }

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        // Success and failure are only logged; the caller gets no result back.
        geofencingClient.addGeofences(geofencingRequest, getPendingIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void t) {
                Log.d(TAG, "GeoFences successfully added");
            } }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "Failed adding GeoFences: " + e.getMessage());
            }
        });
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);

        // Location Services fills in the transition and the geofences, so the intent must stay
        // mutable. FLAG_MUTABLE only exists from API 31; before it one without FLAG_IMMUTABLE is.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return PendingIntent.getService(context, START_GEOFENCE_INTENT_SERVICE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        // On older platforms FLAG_UPDATE_CURRENT alone keeps any existing PendingIntent and
        // replaces its extras.
        return PendingIntent.getService(context, START_GEOFENCE_INTENT_SERVICE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Removes every geofence registered with this manager's PendingIntent, not only those added by
     * the latest load, and returns before the removal completes.
     */
    public void removeGeoFences() {
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        geofencingClient.removeGeofences(getPendingIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void t) {
                Log.d(TAG, "GeoFences successfully removed");
            } }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "Failed removing GeoFences: " + e.getMessage());
            }
        });
    }

}
