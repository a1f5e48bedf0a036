/*
 * Drives HomeActivity under Robolectric against a local test backend, as a first-time user would.
 * Each test starts the backend, sometimes changing its rows first, then launches the activity from
 * the launcher intent and waits for the data sync. It then opens a tab and checks the texts
 * visible in it, the intents started and the state left behind. The helpers share the backend,
 * controller and activity fields, so start() or startAgain() must run before open(),
 * locateAtLookout() or nextStarted(). Views are measured at a fixed 1080x1920 and walked
 * depth-first, so a list of texts follows the view tree's order. The map tab runs on dynamic
 * proxies that record calls and markers in two maps.
 */
package com.sydador.tourism;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzc;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sydador.tourism.activities.AboutActivity;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.activities.NotificationActivity;
import com.sydador.tourism.activities.StopActivity;
import com.sydador.tourism.config.TourismConfig;
import com.sydador.tourism.fragments.BaseHomeFragment;
import com.sydador.tourism.fragments.HomeMapFragment;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.model.vo.Message;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.net.dataSync.DataSyncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.StandInBackend;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each home tab as a new user meets it: the stand-in serves the fixture data, the launcher starts
 * and syncs, then the user works in the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Kept in alphabetical order, which is the order a TreeMap returns, so the list can be
     * compared directly with markers.keySet().
     */
    private static final List<String> STOPS = asList("Chapel of the Lanterns", "Heron Lookout", "Rue Haute Bakery", "The Old Mill");

    /**
     * Stays null until start() or startBackendWithBoatParade() runs; start() reuses it when it is
     * already set.
     */
    private StandInBackend backend;
    /**
     * Replaced by startAgain(); after controller.recreate(), home must be read again from
     * controller.get().
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * Stops the backend after every test so the next test builds a fresh one; the null check
     * covers a test that fails before the backend starts.
     */
    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    @Test
    public void featuredShowsCircuitEventsStopsNearbyStopsByDistanceAndAbout() throws Exception {
        startBackendWithBoatParade();
        // Makes the Heritage Trail circuit featured but unpublished before the first sync, so the
        // list below leaves it out even though keep() looks for it.
        backend.change("Circuit", "ci-heritage", Map.of("featured", true, "published", false));
        start();
        // Placing the user at the lookout before opening the tab makes the distances relative to
        // that point, so Heron Lookout shows "0 m".
        locateAtLookout();
        Fragment featured = open(R.string.featured);
        // Collected once and filtered several times, so every check below reads the same layout
        // pass.
        List<String> shown = texts(featured);
        // Upcoming events by start date, then the featured circuits that are published.
        assertEquals(asList("Boat Parade", "Concert on the Quay", "Raft Regatta", "Riverside Walk"),
                keep(shown, "Harvest Market", "Lantern Walk", "Boat Parade", "Concert on the Quay", "Raft Regatta", "Riverside Walk", "Heritage Trail"));
        // The four texts after the header are two title–distance pairs: the featured stops,
        // nearest first.
        assertEquals(asList("The Old Mill", "479 m", "Rue Haute Bakery", "696 m"), after(shown, R.string.featured_point_of_interest, 4));
        // All four stops appear in ascending distance: 0, 479, 551 and 696 m.
        assertEquals(asList("Heron Lookout", "0 m", "The Old Mill", "479 m", "Chapel of the Lanterns", "551 m", "Rue Haute Bakery", "696 m"),
                after(shown, R.string.nearby_stops, 8));
        // tap() climbs from the matching text to its nearest ancestor that has a click listener.
        tap(find(featured.getView(), home.getString(R.string.about)));
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Left, the home screen stops following the position.
        controller.pause().stop().destroy();
        // After destroy the shadow LocationManager must hold no listeners, so the activity
        // unregisters its location updates on the way down.
        assertTrue(shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void circuitsListsThePublishedOnesAndShareOffersTextAndLink() throws Exception {
        // Only published circuits should be listed, so Moor Loop, which keep() looks for, must be
        // absent.
        start();
        Fragment circuits = open(R.string.circuits);
        assertEquals(asList("Riverside Walk", "Heritage Trail"), keep(texts(circuits), "Riverside Walk", "Heritage Trail", "Moor Loop"));
        // The user allowed the picture to be saved when first asked.
        shadowOf(home).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((Toolbar) row(find(circuits.getView(), "Riverside Walk")).findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        // nextStarted() skips Robolectric's own permission intents, so the chooser is the first
        // intent that comes back.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Subject is the circuit title, " - ", then the app name.
        assertEquals("Riverside Walk - " + home.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Text is the share string, a newline, then the store URL prefix followed by the package
        // name.
        assertEquals(home.getString(R.string.share_circuit) + "\n" + home.getString(R.string.google_play_store_app_url_prefix) + home.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void stopsSortByDistanceAndFavouritesListOnlyTheMarkedOne() throws Exception {
        // Circuits off: stops get their own tab.
        Field circuitsOn = TourismConfig.class.getDeclaredField("usesCircuitFeature");
        // The field is private, so reflection writes it on the shared config before start(); the
        // home screen then builds its tabs with circuits turned off.
        circuitsOn.setAccessible(true);
        circuitsOn.setBoolean(TourismApplication.config, false);
        start();
        locateAtLookout();
        Fragment stops = open(R.string.stops);
        // With circuits off the Stops tab holds only the four stops, nearest first.
        assertEquals(asList("Heron Lookout", "0 m", "The Old Mill", "479 m", "Chapel of the Lanterns", "551 m", "Rue Haute Bakery", "696 m"), texts(stops));

        // row() climbs to the RecyclerView's child, so the favourite button is the one on Chapel
        // of the Lanterns' row.
        row(find(stops.getView(), "Chapel of the Lanterns")).findViewById(R.id.favorite_button).performClick();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_list_favs, 0);
        // Lets the list reload after the favourites filter is switched on, before the tab is read
        // again.
        settle();
        // Only the one stop marked above remains, still shown with its distance.
        assertEquals(asList("Chapel of the Lanterns", "551 m"), texts(open(R.string.stops)));
    }

    /** Last argument of each call to the stand-in map, by method name. */
    private final Map<String, Object> mapCalls = new HashMap<>();
    /** Markers on the stand-in map by title; the map's clear() empties it. */
    private final Map<String, zzt> markers = new TreeMap<>();

    /** Stands in for the Play services side of the map: markers keep their position and title. */
    private <T> T fake(Class<T> type, Object position) {
        // Each call is dispatched on its method name joined to its argument count, such as
        // "setTitle1", so overloads of different arity fall into separate cases.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            // Only the last argument is kept, keyed by name alone, so a later call with the same
            // name overwrites it; the test reads listeners and camera callbacks back from here.
            if (args != null) mapCalls.put(method.getName(), args[args.length - 1]);
            switch (method.getName() + (args == null ? 0 : args.length)) {
                case "clear0": markers.clear(); break;
                // Returns a new proxy of the marker type that holds the options' position, which
                // its getPosition() then returns.
                case "addMarker1": return fake(result, ((MarkerOptions) args[0]).getPosition());
                // Files the marker under its title; a second marker with the same title replaces
                // the first.
                case "setTitle1": markers.put((String) args[0], (zzt) proxy); break;
                case "getPosition0": return position;
                // Identity comparison, so two proxies are equal only when they are the same
                // object.
                case "zzj1": case "equals1": return proxy == args[0];
                // Hash code follows identity to agree with the equals case above, so proxies work
                // as hash keys.
                case "hashCode0": return System.identityHashCode(proxy);
            }
            // Any other interface-typed result becomes a further proxy without a position, so
            // chained calls on the map never return null.
            if (result.isInterface()) return fake(result, null);
            // A primitive result gets its default value, read from a one-element array (0, false);
            // void and object results give null.
            return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
        }));
    }

    @Test
    public void mapMarksEachPublishedStopFiltersAndOpensTheTappedStop() throws Exception {
        // Installs the proxies into the static factories before the fragment builds camera updates
        // or marker icons.
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class, null));
        BitmapDescriptorFactory.zza(fake(zze.class, null));
        start();
        // The cast holds because the Map tab's page is a HomeMapFragment.
        HomeMapFragment map = (HomeMapFragment) open(R.string.map);
        OnMapReadyCallback[] ready = new OnMapReadyCallback[1];
        // Swapped for a view that only keeps the callback, so the test decides when the map
        // becomes ready.
        map.mMapView = new MapView(home) {
            @Override
            public void getMapAsync(OnMapReadyCallback callback) {
                ready[0] = callback;
            }
        };
        // Created as the fragment creates its own map view, which is then paused and resumed.
        map.mMapView.onCreate(null);
        // The map is asked for again when the screen comes back from the location prompt.
        locateAtLookout();
        // Hands the fragment a GoogleMap backed by a proxy, so the markers it adds land in the
        // markers map.
        ready[0].onMapReady(new GoogleMap(fake(IGoogleMapDelegate.class, null)));
        settle();
        // Every published stop gets a marker, listed here in title order.
        assertEquals(STOPS, new ArrayList<>(markers.keySet()));

        map.getView().findViewById(R.id.filter_button).performClick();
        settle();
        // The filter dialog is found by its fragment tag; its decor view has to be laid out before
        // find() can see its rows.
        View filters = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("FiltersDialogFragment")).getDialog().getWindow().getDecorView();
        layout(filters);
        // Flips the switch on the Heritage row; after Done only Chapel of the Lanterns and The Old
        // Mill remain.
        row(find(filters, "Heritage")).findViewById(R.id.switch_toggle_button).performClick();
        filters.findViewById(R.id.done_textview).performClick();
        settle();
        assertEquals(asList("Chapel of the Lanterns", "The Old Mill"), new ArrayList<>(markers.keySet()));

        ((zzar) mapCalls.get("setOnMarkerClickListener")).zza(markers.get("The Old Mill"));
        ((zzc) mapCalls.get("animateCameraWithDurationAndCallback")).onFinish();
        // Runs the marker click through the recorded listener, then finishes the recorded camera
        // animation, which is what brings up the popup.
        settle();
        // The popup shows the distance first, then the title.
        assertEquals(asList("479 m", "The Old Mill"), texts(map.markerPopup));
        map.markerPopup.performClick();
        Intent stop = nextStarted();
        assertEquals(StopActivity.class.getName(), stop.getComponent().getClassName());
        // The stop is passed as a parcelable under "stop"; its id confirms the tapped marker was
        // used.
        assertEquals("st-mill", ((Stop) stop.getParcelableExtra("stop")).getUniqueId());
    }

    @Test
    public void calendarListsFeaturedCurrentUpcomingAndPastEvents() throws Exception {
        // The extra Boat Parade event is needed for the upcoming section's order.
        startBackendWithBoatParade();
        start();
        // Section headers and events together; Secret Supper and Kite Day are looked for but must
        // not appear.
        String[] shownOrNot = {home.getString(R.string.featured), home.getString(R.string.current_events), home.getString(R.string.upcoming_events_short),
                home.getString(R.string.past_events), "Lantern Walk", "Harvest Market", "Boat Parade", "Concert on the Quay", "Raft Regatta", "Secret Supper", "Kite Day"};
        // keep() leaves duplicates in place, so Raft Regatta appears twice: under Featured and
        // again under upcoming.
        assertEquals(asList(shownOrNot[0], "Raft Regatta", shownOrNot[1], "Harvest Market", shownOrNot[2], "Boat Parade", "Concert on the Quay", "Raft Regatta", shownOrNot[3], "Lantern Walk"),
                keep(texts(open(R.string.calendar)), shownOrNot));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void notificationsListMessagesBadgeANewOneAndOpenIt() throws Exception {
        start();
        // Only the first two are expected at first; Road works and Gale warning must never show,
        // and Bridge closed arrives later.
        String[] messages = {"Welcome to Brumeval", "Ferry timetable change", "Road works", "Gale warning", "Bridge closed"};
        assertEquals(asList(messages[0], messages[1]), keep(texts(open(R.string.notifications)), messages));
        // A relaunch with nothing new in the backend must leave no badge.
        startAgain(DataSyncher.State.Success);
        assertEquals(0, badgesDrawn()); // nothing new

        // Added to the backend, so the next launch's sync brings it in as a new message.
        addMessage("Bridge closed");
        startAgain(DataSyncher.State.Success);
        assertEquals(1, badgesDrawn());
        startAgain(DataSyncher.State.Success); // opened again while the message is unread
        // The badge stays while the message is unread across launches.
        assertEquals(1, badgesDrawn());
        Fragment notifications = open(R.string.notifications);
        // Opening the tab clears the badge.
        assertEquals(0, badgesDrawn());
        assertEquals(asList(messages[0], messages[1], messages[4]), keep(texts(notifications), messages));
        tap(find(notifications.getView(), "Bridge closed"));
        Intent detail = nextStarted();
        assertEquals(NotificationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Bridge closed", ((Message) detail.getSerializableExtra("notification")).getLocalizedTitle());
    }

    @Test
    public void acceptedNewContentShowsInTheTabs() throws Exception {
        start();
        renameRiversideWalk();
        addMessage("Bridge closed");
        // Changes waiting in the backend make this sync report new content, which asks the user
        // first.
        startAgain(DataSyncher.State.NewContent);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting starts a second sync that must end in Success before the tabs are read.
        TestApp.waitForSync(DataSyncher.State.Success);
        settle();
        assertEquals(asList("River Walk", "Heritage Trail"), keep(texts(open(R.string.circuits)), "Riverside Walk", "River Walk", "Heritage Trail"));
        assertTrue(texts(open(R.string.notifications)).contains("Bridge closed"));
    }

    /** Rotated, the home screen's tabs still get the content of a later sync, and only the new tabs hear of downloads. */
    @Test
    public void rotatedTheTabsStillGetNewContent() throws Exception {
        start();
        renameRiversideWalk();
        // Counts the tab delegates before recreating the activity.
        int delegates = tabDelegates();
        controller.recreate();
        home = controller.get();
        // An equal count afterwards means recreation replaced the old tabs' delegates rather than
        // adding to them.
        assertEquals(delegates, tabDelegates());
        // Waits for a sync that finds the rename as new content, then accepts it as in the test
        // above.
        TestApp.waitForSync(DataSyncher.State.NewContent);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitForSync(DataSyncher.State.Success);
        settle();
        assertTrue(texts(open(R.string.circuits)).contains("River Walk"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void stopCardDirectionsButtonAndOverflowOpenDirectionsAndMarkTheFavourite() throws Exception {
        start();
        // A tablet's card has room for its own Directions button, which works before any fix.
        View directions = oldMillCard().findViewById(R.id.directions_button);
        // Under the tablet qualifiers the card shows its own button.
        assertEquals(View.VISIBLE, directions.getVisibility());
        directions.performClick();
        // With no location fix the URL carries only the destination.
        assertTrue(nextStarted().getDataString().endsWith("?daddr=46.815,-71.207"));

        // Switches to phone qualifiers; startAgain() then builds a new activity that uses them.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        startAgain(DataSyncher.State.Success);
        View card = oldMillCard();
        assertEquals(View.GONE, card.findViewById(R.id.directions_button).getVisibility()); // moved into the overflow on a phone
        overflow(card, R.string.action_directions);
        assertTrue(nextStarted().getDataString().endsWith("?daddr=46.815,-71.207")); // no location fix yet
        locateAtLookout();
        overflow(card, R.string.action_directions);
        // With a fix, the URL's origin is the coordinates set in locateAtLookout().
        assertTrue(nextStarted().getDataString().endsWith("?saddr=46.8172,-71.2124&daddr=46.815,-71.207"));

        // The heart and the favourites that the stop screen reads both follow.
        overflow(card, R.string.action_favorite);
        // The stored favourites must hold only the mill's id.
        assertEquals(Collections.singletonList("st-mill"), TourismApplication.dbHelper.getFavoriteIDsList());
        // The heart's icon is checked by the drawable resource it was created from: filled while
        // favourite, outlined after the second toggle.
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(((ImageButton) card.findViewById(R.id.favorite_button)).getDrawable()).getCreatedFromResId());
        overflow(card, R.string.action_favorite);
        assertTrue(TourismApplication.dbHelper.getFavoriteIDsList().isEmpty());
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(((ImageButton) card.findViewById(R.id.favorite_button)).getDrawable()).getCreatedFromResId());
    }

    /** The Old Mill's card among the Featured tab's stops. */
    private View oldMillCard() throws InterruptedException {
        // The Featured tab's RecyclerView, scrolled until the mill's card is bound.
        RecyclerView featured = open(R.string.featured).getView().findViewById(R.id.homefragment_listview);
        while (find(featured, "The Old Mill") == null) {
            // Each 600 px step is followed by a layout so the RecyclerView binds the rows that
            // scroll into view.
            featured.scrollBy(0, 600); // down to the featured stops
            layout(home.getWindow().getDecorView());
        }
        return row(find(featured, "The Old Mill"));
    }

    /** The stand-in, with an upcoming event that starts before the others but is synced after them. */
    private void startBackendWithBoatParade() throws Exception {
        backend = TestApp.startBackend();
        // Copies the concert's row so the new event keeps all its other columns.
        Map<String, Object> parade = new HashMap<>(backend.row("Event", "ev-quay-concert"));
        // id and updatedAt are removed so the backend treats the copy as a new row rather than an
        // edit of the concert.
        parade.remove("id");
        parade.remove("updatedAt");
        // Replaces both title columns along with the start and end times.
        parade.putAll(Map.of("title", "Boat Parade", "titlelanguage1", "Boat Parade", "startdatetime", "{now+1d}", "enddatetime", "{now+1d+2h}"));
        backend.add("Event", parade);
    }

    private void addMessage(String title) {
        Map<String, Object> message = new HashMap<>();
        // Tied to the backend's client id and published; the title is set only in the first
        // language column.
        message.put("clientId", StandInBackend.CLIENT_ID);
        message.put("published", true);
        message.put("titlelanguage1", title);
        backend.add("Message", message);
    }

    /** The stand-in's Riverside Walk becomes River Walk, for the next sync to bring. */
    private void renameRiversideWalk() {
        Map<String, Object> renamed = new HashMap<>();
        // Both the plain title and the first-language title change, so either column shows the new
        // name.
        renamed.put("title", "River Walk");
        renamed.put("titlelanguage1", "River Walk");
        backend.change("Circuit", "ci-riverside", renamed);
    }

    /** The tabs' delegates held by the download managers. */
    private int tabDelegates() throws Exception {
        int count = 0;
        for (Object manager : asList(CircuitMediaDownloadManager.get(home), StopMediaDownloadManager.get(home))) {
            // delegates is private in each manager, so it is read by reflection.
            Field delegates = manager.getClass().getDeclaredField("delegates");
            delegates.setAccessible(true);
            for (Object delegate : (List<?>) delegates.get(manager)) {
                // Counts only classes declared inside BaseHomeFragment, so delegates registered
                // elsewhere are left out.
                if (delegate.getClass().getEnclosingClass() == BaseHomeFragment.class) count++;
            }
        }
        return count;
    }

    /** The app opened again: a new home screen, its check for news done. */
    private void startAgain(int state) throws Exception {
        // The old activity is taken fully down before a new one is built from the launcher intent.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(HomeActivity.class, TestApp.launcher()).setup();
        home = controller.get();
        // state is the DataSyncher.State value this launch's sync must reach.
        TestApp.waitForSync(state);
        settle();
    }

    /** Badges drawn in the tab strip: shown, and given room there for the whole of them. */
    private int badgesDrawn() {
        // Lays out the whole window first so the badges have real sizes and positions.
        layout(home.getWindow().getDecorView());
        List<View> badges = new ArrayList<>();
        collect(home.findViewById(R.id.tabs), R.id.textViewActiveAlarmBadge, badges);
        int drawn = 0;
        Rect seen = new Rect();
        for (View badge : badges) {
            // A badge counts only if it is shown and its visible rectangle is its full size, so a
            // clipped or hidden badge is not counted.
            if (badge.isShown() && badge.getGlobalVisibleRect(seen) && seen.width() == badge.getWidth() && seen.height() == badge.getHeight()) drawn++;
        }
        return drawn;
    }

    private static void collect(View view, int id, List<View> found) {
        // The starting view itself is included when it has the id; matches are added depth-first.
        if (view.getId() == id) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** Opens the card's overflow menu and taps the item with that title. */
    private void overflow(View card, int title) throws InterruptedException {
        card.findViewById(R.id.overflow_button).performClick();
        // The overflow opens as a popup window whose content is a ListView.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The list needs a layout before it has child rows to search.
        layout(items);
        View item = find(items, home.getString(title));
        while (item.getParent() != items) item = (View) item.getParent();
        // The text is climbed up to its row, the ListView's direct child, so the click gets the
        // row's real position.
        items.performItemClick(item, items.getPositionForView(item), 0);
        settle();
    }

    /** The stand-in up, the launcher started, the sync done and its data in the tabs. */
    private void start() throws Exception {
        // Reuses a backend that startBackendWithBoatParade() already started.
        if (backend == null) backend = TestApp.startBackend();
        controller = Robolectric.buildActivity(HomeActivity.class, TestApp.launcher()).setup();
        home = controller.get();
        TestApp.waitForSync(DataSyncher.State.Success);
        settle();
    }

    /** Runs what the loaders, the handlers and the map's marker threads have posted. */
    private static void settle() throws InterruptedException {
        // Forty rounds of running the main looper and sleeping 25 ms, about one second in all,
        // give background threads time to post work that the next round then runs.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /** The user allows the location asked for at start (the prompt pauses the screen); a fix comes at the lookout. */
    private void locateAtLookout() throws InterruptedException {
        // A pause and resume, as the permission prompt causes, before the grant is reported.
        controller.pause().resume();
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        shadowOf(home).grantPermissions(fine);
        // The grant is reported straight to the activity, as the prompt would do.
        home.onRequestPermissionsResult(1, new String[]{fine}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location lookout = new Location(LocationManager.GPS_PROVIDER);
        lookout.setLatitude(46.8172);
        lookout.setLongitude(-71.2124);
        // Stamped with the current time, so the fix is fresh.
        lookout.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lookout);
        settle();
    }

    private TabLayout.Tab tab(int title) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Matches the tab text against the string resource; a missing tab raises an AssertionError
        // naming it.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (home.getString(title).contentEquals(tabs.getTabAt(i).getText())) return tabs.getTabAt(i);
        }
        throw new AssertionError("No tab " + home.getString(title));
    }

    /** Selects the tab and hands back its fragment, laid out on a phone-sized screen. */
    private Fragment open(int title) throws InterruptedException {
        // Selects the tab, lets it load, then lays out the window before its fragment is returned.
        tab(title).select();
        settle();
        layout(home.getWindow().getDecorView());
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Returns the adapter's item at the pager's current position.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static void layout(View root) {
        // A fixed exact size of 1080x1920 pixels, whatever the device qualifiers say.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static List<String> texts(Fragment fragment) {
        return texts(fragment.getView());
    }

    /** The texts the user sees, in screen order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE drops its whole subtree, so hidden children never count.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty TextViews are skipped; a view's own text comes before its children's, in
        // pre-order.
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static List<String> keep(List<String> texts, String... wanted) {
        List<String> kept = new ArrayList<>(texts);
        // retainAll keeps the order and duplicates of texts and only filters them; for example
        // keep(["A","x","A"], "A") gives ["A","A"].
        kept.retainAll(Arrays.asList(wanted));
        return kept;
    }

    private List<String> after(List<String> texts, int header, int count) {
        // The texts right after the header; if the header is missing, indexOf returns -1 and the
        // list starts at 0.
        int at = texts.indexOf(home.getString(header)) + 1;
        // Throws IndexOutOfBoundsException when fewer than count texts follow the header.
        return texts.subList(at, at + count);
    }

    /** The last view showing the text (a card's title comes after its section header). */
    private static View find(View view, String text) {
        // null when no TextView in the tree has exactly this text.
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inChild = find(((ViewGroup) view).getChildAt(i), text);
            // A later match overrides an earlier one, so the last match in pre-order is returned.
            if (inChild != null) found = inChild;
        }
        return found;
    }

    /** The list row holding the view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The returned view is a direct child of the RecyclerView.
        return view;
    }

    /** A tap lands on the nearest view that reacts to it. */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // Clicks the view that owns the listener, as a real tap would reach it.
        view.performClick();
    }

    /** The next screen opened, past the permission prompts. */
    private Intent nextStarted() {
        Intent intent;
        do {
            // Takes intents off the shadow's queue in order, dropping those of Robolectric's own
            // packages; null once the queue is empty.
            intent = shadowOf(home).getNextStartedActivity();
        } while (intent != null && intent.getPackage() != null && intent.getPackage().startsWith("org.robolectric"));
        return intent;
    }
}
