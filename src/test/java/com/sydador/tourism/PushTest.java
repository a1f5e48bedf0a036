package com.sydador.tourism;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.location.Geofence;
import com.google.firebase.messaging.RemoteMessage;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.adapters.HomeViewPagerAdapter;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.net.dataSync.DataSyncher;
import com.sydador.tourism.services.FirebaseMessagingService;
import com.sydador.tourism.services.GeofenceTransitionsIntentService;
import com.sydador.tourism.services.RegistrationIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, incoming pushes, the nearby-circuit alert and the return of the network. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application of the running test; prefs is its default preferences file, which the
     * registration checks read and write directly under keys such as "registrationID" and
     * "FCMtoken".
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private StandInBackend backend;

    @After
    public void stopBackend() {
        // aPushTappedWithTheAppClosed... never starts a backend, so the field can still be null
        // here.
        if (backend != null) backend.stop();
    }

    /** Runs the main looper until the condition holds (background work included). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds with a 25 ms sleep allow about ten seconds of wall time. The sleep lets
        // background threads progress between idles of the main looper.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked only after an idle, so even a condition already true on entry costs one idle
            // pass.
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("condition never held");
    }

    /** Home from the launcher with the stand-in up, after the sync and the home data load. */
    private ActivityController<HomeActivity> syncedHome() throws Exception {
        // Kept for the whole test, so a second syncedHome call talks to the same backend and its
        // registration list keeps growing.
        if (backend == null) backend = TestApp.startBackend();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, TestApp.launcher()).setup();
        TestApp.waitForSync(DataSyncher.State.Success);
        // A successful sync alone is not enough: getData stays null until home has loaded its
        // data.
        await(() -> home.get().getData() != null);
        return home;
    }

    /** Runs the intent services the app started, as Android would, each until it stops itself. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        // getNextStartedService removes the intent it returns, so the loop ends once the queue is
        // empty. Services started by the ones run here join the queue and are run in later rounds.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // The class comes from the intent's component, so every queued intent must be explicit
            // and name an IntentService subclass.
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            // startCommand(0, 1) hands the intent to the IntentService worker thread, which stops
            // the service itself once its queue is empty; the await waits for that stop.
            ServiceController<? extends IntentService> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            await(() -> shadowOf(service.get()).isStoppedBySelf());
        }
    }

    private List<Notification> notifications() {
        // All notifications posted during the test, in the order kept by the shadow; the tests
        // read the first one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("hub");
        // Arguments are key/value pairs: even indexes are keys and the next index is the value, so
        // an odd count runs past the array's end.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        // Each push uses a new, unstarted service instance, so no state carries over between
        // pushes from the service object itself.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    private static int notificationsTab(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The current page's icon id stands for the selected tab; tests compare it with the
        // notification tab's selector icon.
        return ((HomeViewPagerAdapter) pager.getAdapter()).getDrawableId(pager.getCurrentItem());
    }

    /** Sends what Play services sends for a fence of the app, through the PendingIntent the app gave it. */
    private void sendGeofenceEvent(Intent event) throws Exception {
        // Lookup by PendingIntent matches on the intent's component and request code, so this
        // intent and the code 8000 must match those the app used.
        Intent fences = new Intent(app, GeofenceTransitionsIntentService.class);
        // With FLAG_NO_CREATE the lookup returns null until the app has made the PendingIntent, so
        // this waits for the app to set up its fences after start.
        await(() -> PendingIntent.getService(app, 8000, fences, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE) != null);
        // send merges the event's extras into the saved intent as a fill-in and queues the service
        // start that runStartedServices then runs.
        PendingIntent.getService(app, 8000, fences, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send(app, 0, event);
        runStartedServices();
    }

    private static Intent transition(int transition, String circuitId) {
        // Each entry of the geofence list extra holds the marshalled bytes of one parcelled
        // geofence. The request id carries the circuit id.
        Parcel fence = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(circuitId).setCircularRegion(46.8, -71.2, 500)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build()).writeToParcel(fence, 0);
        // A transition type, a list with the one fence, and a triggering location make up the
        // event; error tests add an error code on top.
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(Collections.singletonList(fence.marshall())))
                .putExtra("com.google.android.location.intent.extra.triggering_location", new Location("fused"));
    }

    @Test
    public void aNewTokenIsRegisteredOnceWithTheConfiguredTag() throws Exception {
        // Ends the first run and drains what it started, so the next drain only handles what
        // onNewToken starts.
        syncedHome().pause().stop().destroy();
        runStartedServices();
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("token-1");
        runStartedServices();
        List<Map<String, Object>> registrations = backend.registrations();
        assertEquals(1, registrations.size());
        assertEquals("token-1", registrations.get(0).get("handle"));
        assertEquals(Arrays.asList(app.getString(R.string.config_notification_hub_tag)), registrations.get(0).get("tags"));
        // The id the backend returned must be the one stored locally, which is how a later run can
        // tell the token is already registered.
        assertEquals(registrations.get(0).get("registrationId"), prefs.getString("registrationID", null));

        // Same backend, no new token: the count staying at 1 shows the app did not register the
        // stored token again.
        syncedHome(); // the next run, no new token
        runStartedServices();
        assertEquals(1, backend.registrations().size());
    }

    @Test
    public void aPushIsShownItsTapOpensTheNotificationsTabAndTheMessagesArePulledAgain() throws Exception {
        ActivityController<HomeActivity> home = syncedHome();
        // Taken before the push, so the await below waits for a new pull of messages and not one
        // made by the earlier sync.
        int pulls = backend.requestCount("Message");
        push("title", "Ferry cancelled", "text", "No ferry today.");
        await(() -> backend.requestCount("Message") > pulls);
        // The pull runs as a sync, so its success is awaited before the notification is read.
        TestApp.waitForSync(DataSyncher.State.Success);
        Notification shown = notifications().get(0);
        assertEquals("Ferry cancelled", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("No ferry today.", shown.extras.getString(Notification.EXTRA_TEXT));

        // Delivered to the running home as onNewIntent, as a tap does while the activity is alive.
        home.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(R.drawable.selector_notification_icon, notificationsTab(home.get()));
    }

    @Test
    public void aGeofenceEnterForACircuitShowsItAndItsTapOpensThatCircuit() throws Exception {
        // Granted before syncedHome so home starts with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        syncedHome();
        sendGeofenceEvent(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "ci-heritage"));
        await(() -> !notifications().isEmpty());
        Notification shown = notifications().get(0);
        assertEquals(app.getString(R.string.nearby_circuits_notification_title), shown.extras.getString(Notification.EXTRA_TITLE));
        CircuitActivity circuit = Robolectric.buildActivity(CircuitActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        // The opened screen's title must be the circuit's title as the backend serves it.
        assertEquals(backend.row("Circuit", "ci-heritage").get("title"), circuit.getSupportActionBar().getTitle());
    }

    @Test
    public void theNetworkReturnReloadsTheOpenCircuit() throws Exception {
        // The retry of a failed sync on the network's return: SyncTest.networkReturnAfterAFailedStartBringsTheData.
        ActivityController<HomeActivity> home = syncedHome();
        // Reads the synced circuit row from the local database; the cursor must sit on its first
        // row before the Circuit is built from it.
        try (Cursor row = TourismApplication.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM circuit WHERE id = ?", new String[]{"ci-heritage"})) {
            row.moveToFirst();
            ActivityNavigation.navigateToCircuitActivity(home.get(), new Circuit(row));
        }
        // Navigation started the circuit screen from home; the test builds it from that queued
        // intent.
        CircuitActivity circuit = Robolectric.buildActivity(CircuitActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        RecyclerView stops = circuit.findViewById(R.id.list);
        await(() -> stops.getAdapter() != null);
        // The adapter shown before the broadcast is kept, so the reload is detected by a new
        // adapter instance.
        RecyclerView.Adapter<?> shown = stops.getAdapter();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> stops.getAdapter() != shown);
        // Same data on the backend, so the reloaded list has the same number of stops.
        assertEquals(shown.getItemCount(), stops.getAdapter().getItemCount());
    }

    @Test
    public void aMessagePullWithTheStandInDownFailsAndTheNetworkReturnRetriesIt() throws Exception {
        syncedHome();
        // Stopped before the push, so the message pull it causes fails and the sync ends in
        // Failed.
        backend.stop();
        push("title", "Ferry cancelled", "text", "No ferry today.");
        TestApp.waitForSync(DataSyncher.State.Failed);
        backend = TestApp.startBackend();
        // The new backend is up before the broadcast, so the retry it triggers can reach Success.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.waitForSync(DataSyncher.State.Success);
    }

    @Test
    public void registrationTakesThePendingTokenElseTheRegisteredOneAndNeedsOne() throws Exception {
        backend = TestApp.startBackend();
        Intent register = new Intent(app, RegistrationIntentService.class);
        // With neither token key in prefs no registration reaches the backend.
        app.startService(register); // no token at all
        runStartedServices();
        assertTrue(backend.registrations().isEmpty());

        prefs.edit().putString("FCMtoken", "token-1").commit(); // registered before, its id lost
        app.startService(register);
        runStartedServices();
        assertEquals("token-1", backend.registrations().get(0).get("handle"));

        // The new token takes precedence: it is registered, moved to "FCMtoken" and its own key
        // removed.
        prefs.edit().putString("FCMtokenNew", "token-2").commit(); // refreshed while registered
        app.startService(register);
        runStartedServices();
        assertEquals("token-2", backend.registrations().get(1).get("handle"));
        assertEquals("token-2", prefs.getString("FCMtoken", null));
        assertNull(prefs.getString("FCMtokenNew", null));
        assertEquals(backend.registrations().get(1).get("registrationId"), prefs.getString("registrationID", null));
    }

    @Test
    public void aPushTappedWithTheAppClosedOpensHomeOnNotificationsInTheDeviceLanguage() throws Exception {
        Locale before = Locale.getDefault();
        try {
            // The device is fr-FR and the variant chosen is "FR-ca", so the match is by language
            // only, whatever the case or region.
            Locale.setDefault(Locale.FRANCE);
            push("languageCode", "en-US", "title", "Ferry cancelled", "text", "No ferry today.",
                    "languageCode2", "FR-ca", "title2", "Traversier annulé", "text2", "Pas de traversier.");
        } finally {
            // Restored in finally so later tests keep the default locale. The notification is read
            // right after without idling, so it must be posted during onMessageReceived.
            Locale.setDefault(before);
        }
        Notification shown = notifications().get(0);
        assertEquals("Traversier annulé", shown.extras.getString(Notification.EXTRA_TITLE));
        // Built cold from the content intent, as a tap does with no home running.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        assertEquals(R.drawable.selector_notification_icon, notificationsTab(home));
    }

    @Test
    public void onlyAnEnterTransitionWithoutErrorIsShown() throws Exception {
        syncedHome();
        // An exit transition, then an enter carrying an error code; neither may post a
        // notification.
        sendGeofenceEvent(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "ci-heritage"));
        sendGeofenceEvent(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "ci-heritage").putExtra("gms_error_code", 1000));
        assertTrue(notifications().isEmpty());
    }
}
