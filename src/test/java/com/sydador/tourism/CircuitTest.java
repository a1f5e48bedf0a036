/*
 * Robolectric tests of the circuit screen reached from a circuit card on the synced home screen.
 * They cover its details, stop list, map markers and path, sharing, the favourites filter, the
 * error dialog, and the download and deletion of a circuit's and its stops' media. Tests change
 * StandInBackend rows when a case needs new data, then restart the app through resyncAndOpen so a
 * new sync offers those changes. The map and download delegates are replaced by recording proxies
 * from fake(), whose calls collect in the shared calls list that drawn() and frequency() read. The
 * helpers keep the controllers and the last card in fields, so card() runs before open(), and
 * open() runs before map() or resyncAndOpen().
 */
package com.sydador.tourism;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.activities.StopActivity;
import com.sydador.tourism.adapters.CursorRecyclerViewAdapter;
import com.sydador.tourism.controller.StopSyncController;
import com.sydador.tourism.fragments.CircuitListFragment;
import com.sydador.tourism.fragments.CircuitMapFragment;
import com.sydador.tourism.fragments.CircuitStopListFragment;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.net.dataSync.DataSyncher;
import com.sydador.tourism.services.MediaPlayerService;
import com.sydador.tourism.viewHolders.CircuitViewHolder;
import com.sydador.tourism.viewHolders.StopViewHolder;
import com.sydador.tourism.views.SyncButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import backend.StandInBackend;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circuit screen opened from a circuit card, and its offline media. */
@RunWith(RobolectricTestRunner.class)
public class CircuitTest {

    /** Calls reaching the stand-ins made by fake(): the map side, delegates, handlers. */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Started lazily by card() or by the test itself, and stopped after every test.
     */
    private StandInBackend backend;
    /**
     * Both controllers are kept so that resyncAndOpen can pause, stop and destroy both screens
     * before launching a new home screen.
     */
    private ActivityController<HomeActivity> home;
    private ActivityController<CircuitActivity> screen;
    /**
     * The card last found by open(); its item view holds the card's own sync button, which tests
     * still read after the circuit screen is open.
     */
    private CircuitViewHolder card;

    /**
     * Before each test, the static instance fields of both download managers are set to null
     * through reflection, using a null receiver since the fields are static, and fine location is
     * granted to the application.
     */
    @Before
    public void freshDownloadManagers() throws Exception {
        // Process-wide singletons: each test's application gets its own.
        for (Class<?> type : new Class<?>[]{CircuitMediaDownloadManager.class, StopMediaDownloadManager.class}) {
            // The two classes name their instance field differently, so the field name is chosen
            // by class.
            Field instance = type.getDeclaredField(type == StopMediaDownloadManager.class ? "sStopMediaDownloadManager" : "sCircuitMediaDownloadManager");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopBackend() {
        // Stops the backend only if the test got far enough to start one.
        if (backend != null) backend.stop();
    }

    @Test
    public void opensFromItsCardWithDetailsStopsInOrderAndPublishedStopsAndPathOnTheMap() throws Exception {
        backend = TestApp.startBackend();
        // The stop is unpublished before the app launches, so the first sync already leaves it out
        // of both the list and the markers.
        backend.change("Stop", "st-chapel", Collections.singletonMap("published", false)); // first by title
        CircuitActivity circuit = open("ci-riverside");

        assertEquals("An easy 3 km loop from the mill to the heron lookout.",
                ((TextView) circuit.findViewById(R.id.circuit_details_card).findViewById(R.id.textView)).getText().toString());
        // The stop list keeps the screen's order, while markers() sorts titles, so only the list
        // checks the order.
        assertEquals(Arrays.asList("Heron Lookout", "The Old Mill"), listed(circuit));
        map();
        List<String> drawn = drawn();
        assertEquals(Arrays.asList("Heron Lookout", "The Old Mill"), markers(drawn));
        // The recorded entry carries the polyline's point count, so this asserts that a path of
        // five points was drawn after the last clear.
        assertTrue(drawn.contains("addPolyline 5"));
    }

    @Test
    public void shareOffersTheCircuitsTextAndLink() throws Exception {
        // The share action wraps its intent in a chooser; the real send intent is read from the
        // chooser's EXTRA_INTENT.
        CircuitActivity circuit = open("ci-riverside");
        shadowOf(circuit).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(circuit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Riverside Walk - Tourism", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Discover this circuit in our app:\nhttps://play.google.com/store/apps/details?id=com.sydador.tourism",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesListAndMapOnlyFavouriteStopsAndAllEveryStop() throws Exception {
        // The map is handed over and its first drawing is thrown away by drawn(), so later reads
        // reflect only the filter changes.
        CircuitActivity circuit = open("ci-riverside");
        map();
        drawn();
        ((ViewPager) circuit.findViewById(R.id.viewpager)).setCurrentItem(1); // the stops tab
        // No favourite yet: the map is cleared and nothing is marked.
        shadowOf(circuit).clickMenuItem(R.id.action_list_favs);
        // With no favourite saved, the favourites filter must clear the map and leave neither
        // markers nor list rows.
        settle();
        assertTrue(calls.contains("clear"));
        assertEquals(Collections.emptyList(), markers(drawn()));
        assertEquals(Collections.emptyList(), listed(circuit));
        // Switching back to all redraws every stop of the circuit, compared in markers()'s sorted
        // order.
        shadowOf(circuit).clickMenuItem(R.id.action_list_all);
        assertEquals(Arrays.asList("Chapel of the Lanterns", "Heron Lookout", "The Old Mill"), markers(drawn()));

        // Two favourites are written straight into the database, but only the one on this circuit
        // shows, so the filter keeps only this circuit's favourite stops.
        TourismApplication.dbHelper.insertFavoriteItemForStopId("st-lookout");
        TourismApplication.dbHelper.insertFavoriteItemForStopId("st-bakery"); // not on this circuit
        shadowOf(circuit).clickMenuItem(R.id.action_list_favs);
        assertEquals(Collections.singletonList("Heron Lookout"), markers(drawn()));
        assertEquals(Collections.singletonList("Heron Lookout"), listed(circuit));

        // Showing all again brings back the three stops in both the map and the list.
        shadowOf(circuit).clickMenuItem(R.id.action_list_all);
        assertEquals(Arrays.asList("Chapel of the Lanterns", "Heron Lookout", "The Old Mill"), markers(drawn()));
        assertEquals(Arrays.asList("Chapel of the Lanterns", "Heron Lookout", "The Old Mill"), listed(circuit));
    }

    @Test
    public void downloadLandsTheFilesAChangedMediaIsFetchedAgainAndDeleteRemovesThem() throws Exception {
        CircuitActivity circuit = open("ci-riverside");
        // The screen's sync action is confirmed, then every pending download is completed, and at
        // least one must have existed.
        sync(circuit);
        assertTrue(Downloads.completeAll(circuit) > 0);
        // The circuit folder holds exactly its cover, under the name local() builds, and the stop
        // folder is filled too; the home card's button then shows synched after a download started
        // from the circuit screen.
        assertEquals(Collections.singleton(local("river.jpg")), files("circuits/ci-riverside"));
        assertFalse(files("stop/st-lookout").isEmpty());
        assertTrue(syncButton(card.itemView).getIsSynched());

        // Both the cover and the circuit's mediaupdatedat change; the latter is set to now(),
        // which is later than the last download.
        backend.change("Circuit", "ci-riverside", Map.of("coverimageurl", "{base}media/lantern.jpg", "mediaupdatedat", now()));
        circuit = resyncAndOpen("ci-riverside");
        assertTrue(syncButton(circuit.getWindow().getDecorView()).getNeedsUpdate());
        sync(circuit);
        // Only the new cover is downloaded again, and the folder holds it alone, so the replaced
        // cover's file is gone.
        assertEquals(1, Downloads.completeAll(circuit)); // the stops' media are all still there
        assertEquals(Collections.singleton(local("lantern.jpg")), files("circuits/ci-riverside"));
        assertTrue(syncButton(circuit.getWindow().getDecorView()).getIsSynched());

        // A sync on a circuit that is already current deletes: File.list returns null here, so
        // both folders are removed, not just emptied.
        sync(circuit);
        assertNull(new File(circuit.getExternalFilesDir(null), "circuits/ci-riverside").list());
        assertNull(new File(circuit.getExternalFilesDir(null), "stop/st-lookout").list());
        assertFalse(syncButton(circuit.getWindow().getDecorView()).getIsSynched());
    }

    @Test
    public void aChangedStopIsFetchedFromEachSyncButtonShowingTheUpdateAndACurrentOneDeleted() throws Exception {
        // Starts the download from the home card's button rather than from the screen's menu.
        open("ci-riverside");
        tap(syncButton(card.itemView));
        assertTrue(Downloads.completeAll(card.itemView.getContext()) > 0);

        // Each change of the mill cover also moves the circuit's mediaupdatedat forward, and
        // afterwards the card's button reports that an update is due.
        changeMillCover("lantern.jpg");
        resyncAndOpen("ci-riverside");
        assertTrue(syncButton(card.itemView).getNeedsUpdate());
        tap(syncButton(card.itemView));
        assertEquals(1, Downloads.completeAll(card.itemView.getContext()));
        assertTrue(files("stop/st-mill").contains(local("lantern.jpg")));
        assertTrue(syncButton(card.itemView).getIsSynched());

        // The second round is started from the mill's card in the circuit's stop list, and the new
        // cover replaces the previous one in the stop folder.
        changeMillCover("keeper.jpg");
        StopViewHolder stopCard = millCard(resyncAndOpen("ci-riverside"));
        assertTrue(stopCard.syncButton.getNeedsUpdate());
        tap(stopCard.syncButton);
        assertTrue(Downloads.completeAll(screen.get()) > 0);
        assertTrue(files("stop/st-mill").contains(local("keeper.jpg")));
        assertFalse(files("stop/st-mill").contains(local("lantern.jpg")));
        assertTrue(stopCard.syncButton.getIsSynched());

        // The stop screen the card opens; once current, its tap deletes.
        MediaPlayerService player = Robolectric.setupService(MediaPlayerService.class);
        // Robolectric is told which binder to return when MediaPlayerService is bound, before the
        // stop screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), player.onBind(null));
        changeMillCover("kestrel.png");
        // Tapping the mill card fires the intent for the stop screen; the screen is built from
        // that intent, with the looper settled before and after.
        millCard(resyncAndOpen("ci-riverside")).itemView.performClick();
        settle();
        StopActivity stop = Robolectric.buildActivity(StopActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(stop.syncButton.getNeedsUpdate());
        tap(stop.syncButton);
        // One download fetches the new cover, then the same button deletes the media; files()
        // yields an empty set whether the folder is empty or removed.
        assertEquals(1, Downloads.completeAll(stop));
        assertTrue(files("stop/st-mill").contains(local("kestrel.png")));
        assertTrue(stop.syncButton.getIsSynched());
        tap(stop.syncButton);
        assertTrue(files("stop/st-mill").isEmpty());
        assertFalse(stop.syncButton.getIsSynched());
    }

    @Test
    public void openedWithoutACircuitShowsTheErrorAndClosesOnOk() {
        // A bare intent with no circuit shows the error dialog, and its OK button finishes the
        // screen once the main looper runs.
        CircuitActivity circuit = Robolectric.buildActivity(CircuitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircuitActivity.class)).setup().get();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This content cannot be displayed.", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(circuit.isFinishing());
    }

    /** Error path: without a circuit, back past the cancelled error closes the screen and a network return is ignored. */
    @Test
    public void openedWithoutACircuitClosesOnBackAndIgnoresTheNetwork() {
        // Same bare intent; cancelling the dialog and pressing back finish the screen, and the
        // later connectivity broadcast only has to be handled without an exception.
        CircuitActivity circuit = Robolectric.buildActivity(CircuitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircuitActivity.class)).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        circuit.onBackPressed();
        assertTrue(circuit.isFinishing());
        circuit.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** Error path: the first-download notice closed by back leaves the sync button idle again. */
    @Test
    public void firstDownloadNoticeClosedByBackStopsTheSyncSpinner() throws Exception {
        CircuitActivity circuit = open("ci-riverside");
        // The first download's notice leaves the button spinning; cancelling the notice, as back
        // would, must stop the spinner.
        shadowOf(circuit).clickMenuItem(R.id.action_sync);
        assertTrue(syncButton(circuit.getWindow().getDecorView()).getIsSynching());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        settle();
        assertFalse(syncButton(circuit.getWindow().getDecorView()).getIsSynching());
    }

    /** Rule: the circuit succeeds once both sides are done, in either order, and only once. */
    @Test
    public void circuitDownloadSucceedsOnceWhicheverSideEndsLast() throws Exception {
        // The stop downloads are completed first, and the circuit counts as downloaded only once
        // its own single download also completes.
        CircuitActivity circuit = open("ci-riverside");
        sync(circuit);
        // Registered after the sync, so this proxy records the delegate calls of this download.
        CircuitMediaDownloadManager.get(circuit).registerDelegate(fake(CircuitMediaDownloadManager.Delegate.class, null));
        assertTrue(Downloads.complete(circuit, "/stop/") > 0);
        assertFalse(CircuitMediaDownloader.mediaDownloadedOnce("ci-riverside"));
        assertEquals(1, Downloads.complete(circuit, "/circuits/"));
        assertTrue(CircuitMediaDownloader.mediaDownloadedOnce("ci-riverside"));
        assertTrue(syncButton(circuit.getWindow().getDecorView()).getIsSynched());

        // A later stop download elsewhere does not report the finished circuit again.
        new StopSyncController(circuit, fake(StopSyncController.SyncHandler.class, null)).syncContent(stop("st-bakery"));
        confirm();
        assertTrue(Downloads.completeAll(circuit) > 0);
        // frequency counts exact entries in calls; an entry carries an argument only when the
        // call's one argument is a String. A single success entry for this id therefore shows that
        // the later standalone stop download did not report the circuit again.
        assertEquals(1, frequency(calls, "onCircuitMediaDownloadSuccess ci-riverside"));
        assertEquals(1, frequency(calls, "onStopSyncComplete"));
    }

    /** Rule: a failed stop batch fails its stop and its circuit, once, and never counts as done. */
    @Test
    public void aFailedStopDownloadFailsTheStopAndTheCircuitOnce() throws Exception {
        // Here the circuit's own download completes first and then every stop download fails:
        // there is one failure, no success, the circuit is not counted as downloaded, and a toast
        // appears.
        CircuitActivity circuit = open("ci-riverside");
        sync(circuit);
        // Registered after the screen's controller, which unregisters while being told.
        CircuitMediaDownloadManager.get(circuit).registerDelegate(fake(CircuitMediaDownloadManager.Delegate.class, null));
        assertEquals(1, Downloads.complete(circuit, "/circuits/"));
        assertTrue(Downloads.fail(circuit, "/stop/") > 0);
        assertEquals(1, frequency(calls, "onCircuitMediaDownloadFailed ci-riverside"));
        assertEquals(0, frequency(calls, "onCircuitMediaDownloadSuccess ci-riverside"));
        assertFalse(CircuitMediaDownloader.mediaDownloadedOnce("ci-riverside"));
        assertEquals("Syncing impossible", ShadowToast.getTextOfLatestToast());

        // A second, standalone stop download that fails must reach the stop delegate and the
        // controller's handler once each, and never report completion.
        StopMediaDownloadManager.get(circuit).registerDelegate(fake(StopMediaDownloadManager.Delegate.class, null));
        new StopSyncController(circuit, fake(StopSyncController.SyncHandler.class, null)).syncContent(stop("st-bakery"));
        confirm();
        assertTrue(Downloads.fail(circuit, "/stop/") > 0);
        assertEquals(1, frequency(calls, "onStopMediaDownloadFailed st-bakery"));
        assertEquals(1, frequency(calls, "onStopSyncFailed"));
        assertEquals(0, frequency(calls, "onStopSyncComplete"));
    }

    /** Rule: circuits downloading together each end as their own download does, in either order. */
    @Test
    public void circuitsDownloadingTogetherEachEndAsTheirOwnDownloadDoes() throws Exception {
        // Two circuits download at once from their home cards: the stop downloads complete and
        // heritage's single circuit download fails. Only heritage leaves the syncing state then,
        // and riverside shows synched only when its own circuit download completes.
        CircuitViewHolder riverside = card("ci-riverside");
        CircuitViewHolder heritage = card("ci-heritage");
        tap(syncButton(riverside.itemView));
        tap(syncButton(heritage.itemView));
        Context context = riverside.itemView.getContext();
        assertTrue(Downloads.complete(context, "/stop/") > 0);
        assertEquals(1, Downloads.fail(context, "/circuits/ci-heritage"));
        assertFalse(syncButton(heritage.itemView).getIsSynching());
        assertTrue(syncButton(riverside.itemView).getIsSynching());
        assertEquals(1, Downloads.complete(context, "/circuits/ci-riverside"));
        assertTrue(syncButton(riverside.itemView).getIsSynched());
        assertFalse(syncButton(heritage.itemView).getIsSynched());
    }

    /** Rule: media changed since the last download are fetched again, and only they. */
    @Test
    public void changedStopMediaAreFetchedAgainAndOnlyThey() throws Exception {
        // After a full download, one stop image's URL and update time change along with the
        // circuit's; the resync downloads exactly that one file and removes the old image's file
        // from the mill's folder.
        CircuitActivity circuit = open("ci-riverside");
        sync(circuit);
        Downloads.completeAll(circuit);
        assertTrue(files("stop/st-mill").contains(local("mill-1910.jpg")));

        backend.change("StopImage", "si-mill-1910", Map.of("mediaurl", "{base}media/lantern.jpg", "mediaupdatedat", now()));
        backend.change("Circuit", "ci-riverside", Collections.singletonMap("mediaupdatedat", now()));
        circuit = resyncAndOpen("ci-riverside");
        sync(circuit);
        assertEquals(1, Downloads.completeAll(circuit));
        TreeSet<String> mill = files("stop/st-mill");
        assertTrue(mill.contains(local("lantern.jpg")));
        assertFalse(mill.contains(local("mill-1910.jpg")));
    }

    // ---- helpers

    /** Opens the circuit as its user does: the home screen after the sync, then its card. */
    private CircuitActivity open(String circuitId) throws Exception {
        // The card is stored in a field; tapping its circuit image fires the intent from which the
        // circuit screen is built, and the looper is settled before the screen is returned.
        card = card(circuitId);
        card.itemView.findViewById(R.id.circuititem_circuitimage).performClick();
        screen = Robolectric.buildActivity(CircuitActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        settle();
        return screen.get();
    }

    /** The circuit's card in the home screen's circuits tab, once the sync is done. */
    private CircuitViewHolder card(String circuitId) throws Exception {
        // On the first call this starts the backend, launches home from the launcher intent and
        // waits for a successful sync; later calls reuse both.
        if (backend == null) backend = TestApp.startBackend();
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class, TestApp.launcher()).setup();
            TestApp.waitForSync(DataSyncher.State.Success);
            settle();
        }
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof CircuitListFragment)) continue;
            RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
            // Holders are created and bound for each adapter position instead of reading on-screen
            // children, so cards outside the laid-out area are found too; view type 0 is passed
            // for every position.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                CircuitViewHolder holder = (CircuitViewHolder) list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(holder, i);
                if (holder.getData().getUniqueId().equals(circuitId)) return holder;
            }
        }
        // Fails the test when no position holds that circuit id.
        throw new AssertionError("No card for " + circuitId);
    }

    /** The app is started again: it offers the stand-in's changes; the circuit is opened anew. */
    private CircuitActivity resyncAndOpen(String circuitId) throws Exception {
        // Both screens go through pause, stop and destroy before a new home screen is launched.
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
        home = Robolectric.buildActivity(HomeActivity.class, TestApp.launcher()).setup();
        // This second sync first reports NewContent and shows a dialog; agreeing to it leads on to
        // Success, which is waited for before the circuit is opened again.
        TestApp.waitForSync(DataSyncher.State.NewContent);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitForSync(DataSyncher.State.Success);
        settle();
        return open(circuitId);
    }

    /** The stop's cover replaced on the stand-in, a change of its circuit's media too. */
    private void changeMillCover(String media) {
        backend.change("Stop", "st-mill", Map.of("coverimageurl", "{base}media/" + media, "mediaupdatedat", now()));
        backend.change("Circuit", "ci-riverside", Collections.singletonMap("mediaupdatedat", now()));
    }

    /** The Old Mill's card in the circuit's stop list. */
    private static StopViewHolder millCard(CircuitActivity circuit) {
        // The same bind-by-position search as card(), done over the circuit's stop-list fragment
        // and matched on the mill's id.
        for (Fragment fragment : circuit.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof CircuitStopListFragment)) continue;
            RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                StopViewHolder holder = (StopViewHolder) list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(holder, i);
                if (holder.getData().getUniqueId().equals("st-mill")) return holder;
            }
        }
        throw new AssertionError("No card for The Old Mill");
    }

    /** Taps a card's or the stop screen's sync button and agrees to what it asks. */
    private static void tap(SyncButton button) throws InterruptedException {
        // The click goes to the child with the button id inside the SyncButton, not to the
        // SyncButton view itself.
        button.findViewById(R.id.button).performClick();
        confirm();
    }

    /** Taps the screen's sync button and agrees to what it asks. */
    private static void sync(CircuitActivity circuit) throws InterruptedException {
        shadowOf(circuit).clickMenuItem(R.id.action_sync);
        confirm();
    }

    /**
     * Agrees to each dialog in turn: after each positive click and settle, it reads the latest
     * dialog again, so a chain of confirmations is answered. It stops once the latest dialog is no
     * longer showing, then settles once more.
     */
    private static void confirm() throws InterruptedException {
        for (AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog(); dialog != null && dialog.isShowing();
             dialog = ShadowAlertDialog.getLatestAlertDialog()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
        }
        settle();
    }

    /**
     * About one second in all: forty rounds, each running the main looper's queued work and then
     * sleeping 25 ms so background threads can post more work.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /** The time of a change made after the last download. */
    private static String now() {
        // UTC time from the clock, with milliseconds and a trailing Z, so it is later than any
        // earlier download's time.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    /**
     * The sync button is the action view of the sync item in the toolbar found under root, which
     * may be a card's item view or a screen's decor view.
     */
    private static SyncButton syncButton(View root) {
        return (SyncButton) MenuItemCompat.getActionView(((Toolbar) root.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sync));
    }

    /** The name a media file of the stand-in gets on the device. */
    private String local(String media) {
        // For port 8080 and river.jpg, the name is the fixed prefix followed by
        // 8080-media-river.jpg.
        return "http---127-0-0-1-" + backend.port() + "-media-" + media;
    }

    private static TreeSet<String> files(String dir) {
        // File.list returns null for a missing folder, which becomes an empty set; the set is
        // sorted, so equality ignores the listing order.
        String[] names = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), dir).list();
        return new TreeSet<>(Arrays.asList(names == null ? new String[0] : names));
    }

    private static Stop stop(String id) {
        // Reads the stop's row with the Stop projection and builds the Stop from the cursor; the
        // cursor is closed on leaving the try.
        try (Cursor cursor = TourismApplication.dbHelper.getReadableDatabase().query("Stop", Stop.projection, "id=?", new String[]{id}, null, null, null)) {
            cursor.moveToFirst();
            return new Stop(cursor);
        }
    }

    /** Titles in the stops tab, in the order shown. */
    private static List<String> listed(CircuitActivity circuit) {
        List<String> titles = new ArrayList<>();
        for (Fragment fragment : circuit.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof CircuitStopListFragment)) continue;
            // The adapter's cursor is read directly, and moveToPosition(-1) rewinds it first
            // because binding rows may have left it anywhere, so no row is skipped.
            Cursor cursor = ((CursorRecyclerViewAdapter<?>) ((RecyclerView) fragment.getView().findViewById(R.id.list)).getAdapter()).getCursor();
            for (cursor.moveToPosition(-1); cursor.moveToNext(); ) titles.add(cursor.getString(cursor.getColumnIndex("title")));
        }
        return titles;
    }

    /** Hands the map tab a map, as Play services would once it is ready. */
    private void map() throws Exception {
        CircuitActivity circuit = screen.get();
        // Both factories' delegates are replaced by recording proxies, so camera updates and
        // marker icons built by the app resolve to proxies.
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class, null));
        BitmapDescriptorFactory.zza(fake(zze.class, null));
        for (Fragment fragment : circuit.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof CircuitMapFragment)) continue;
            OnMapReadyCallback[] ready = new OnMapReadyCallback[1];
            // The fragment's private map view is swapped, through reflection, for one whose
            // getMapAsync keeps the callback instead of loading a map.
            Field view = CircuitMapFragment.class.getDeclaredField("mMapView");
            view.setAccessible(true);
            MapView mapView = new MapView(circuit) {
                @Override
                public void getMapAsync(OnMapReadyCallback callback) {
                    ready[0] = callback;
                }
            };
            // Created as the fragment creates its own map view, which is then paused and resumed.
            mapView.onCreate(null);
            view.set(fragment, mapView);
            // The map is asked for again when the screen comes back, its stops already loaded.
            screen.pause().resume();
            // The kept callback then receives a GoogleMap over a recording delegate, so each map
            // call lands in calls.
            ready[0].onMapReady(new GoogleMap(fake(IGoogleMapDelegate.class, null)));
        }
    }

    /** What was called on the map since it was last cleared, once the markers' threads are done. */
    private List<String> drawn() throws InterruptedException {
        settle();
        // lastIndexOf returns -1 when no clear was recorded, so the slice then starts at 0 and
        // takes every call; calls is emptied afterwards, so each read sees only new calls.
        List<String> done = new ArrayList<>(calls.subList(calls.lastIndexOf("clear") + 1, calls.size()));
        calls.clear();
        return done;
    }

    private static List<String> markers(List<String> drawn) {
        List<String> titles = new ArrayList<>();
        // "setTitle " is nine characters long, so substring(9) keeps just the title; the titles
        // are sorted, so marker order does not affect the checks.
        for (String call : drawn) if (call.startsWith("setTitle ")) titles.add(call.substring(9));
        Collections.sort(titles);
        return titles;
    }

    /** An interface stand-in that records its calls ("setTitle The Old Mill", "addPolyline 5"). */
    private <T> T fake(Class<T> type, Object position) {
        // Each call is recorded as its method name, followed by the argument when the only
        // argument is a String, or by the point count when it is a PolylineOptions.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            Object arg = args != null && args.length == 1 ? args[0] : null;
            calls.add(method.getName() + (arg instanceof String ? " " + arg
                    : arg instanceof PolylineOptions ? " " + ((PolylineOptions) arg).getPoints().size() : ""));
            // addMarker returns a new proxy of the marker type that holds the options' position,
            // which that proxy's getPosition returns.
            if (method.getName().equals("addMarker")) return fake(result, ((MarkerOptions) arg).getPosition());
            if (method.getName().equals("getPosition")) return position;
            // Any other interface result gets a new recording proxy; a primitive result gets its
            // zero value from a new one-element array of that type, with void left out since no
            // such array exists; every other result is null.
            if (result.isInterface()) return fake(result, null);
            return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
        }));
    }
}
