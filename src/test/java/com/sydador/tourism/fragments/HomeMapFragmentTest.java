/*
 * Tests HomeMapFragment's markers by replacing the Play services map side with dynamic proxies
 * that log each call into calls. showTwoStops runs in a fixed order: it installs the proxies in
 * both factories, builds HomeActivity, swaps in a MapView that captures the map callback, and
 * pauses and resumes so the fragment asks for the map again. It then fires the callback with a
 * proxied GoogleMap and loads two stops. drawn() returns only the calls made since the last
 * "clear", so each check sees just the markers currently on the map.
 */
package com.sydador.tourism.fragments;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.model.vo.Stop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home map markers under a filter and in the favourites state. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapFragmentTest {

    /** Calls reaching the stand-in for the Play services map side ("setTitle s1" keeps its text). */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Found among HomeActivity's fragments in showTwoStops. Every test goes through this instance.
     */
    private HomeMapFragment map;

    /**
     * Each call is logged by name, plus its argument when there is one String argument. addMarker
     * returns a marker proxy whose getPosition gives back the MarkerOptions position. Interface
     * results get new proxies, primitive results their default value, and anything else null.
     */
    private <T> T fake(Class<T> type, Object position) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            calls.add(method.getName() + (args != null && args.length == 1 && args[0] instanceof String ? " " + args[0] : ""));
            if (method.getName().equals("addMarker")) return fake(result, ((MarkerOptions) args[0]).getPosition());
            if (method.getName().equals("getPosition")) return position;
            if (result.isInterface()) return fake(result, null);
            // Element 0 of a new one-element array is the type's default, such as false for
            // boolean or 0.0 for double. void is excluded because no void array exists.
            return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
        }));
    }

    /**
     * Lets the markers' worker threads and the loaders finish, then hands over what was called
     * since the map was last cleared, that is, for the markers now on it.
     */
    private List<String> drawn() throws InterruptedException {
        // Forty rounds of idling and 25 ms sleeps give worker threads about a second to post their
        // results to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // lastIndexOf returns -1 when nothing was cleared, so adding 1 takes the log from index 0.
        List<String> done = new ArrayList<>(calls.subList(calls.lastIndexOf("clear") + 1, calls.size()));
        // Emptying the log means the next drawn() sees only later calls.
        calls.clear();
        return done;
    }

    /**
     * Builds a published stop row using the id as its title and cover name, the given latitude and
     * a fixed longitude. Columns are found by name in Stop.projection.
     */
    private Object[] stop(String id, double latitude) {
        List<String> columns = Arrays.asList(Stop.projection);
        Object[] row = new Object[columns.size()];
        row[columns.indexOf("id")] = row[columns.indexOf("title")] = id;
        row[columns.indexOf("published")] = 1;
        row[columns.indexOf("latitude")] = latitude;
        row[columns.indexOf("longitude")] = -71.2;
        row[columns.indexOf("coverimageurl")] = id + ".jpg";
        return row;
    }

    /**
     * Reaches the fragment's private dialog and that dialog's filterUpdateListener, then applies
     * one filter id exactly as the dialog's callback would, without showing the dialog.
     */
    private void filter(String filterId) throws Exception {
        Field dialog = HomeMapFragment.class.getDeclaredField("dialog");
        Field listener = FiltersDialogFragment.class.getDeclaredField("filterUpdateListener");
        dialog.setAccessible(true);
        listener.setAccessible(true);
        ((FiltersDialogFragment.FilterUpdateListener) listener.get(dialog.get(map)))
                .onFilterUpdate(Collections.singletonList(filterId), false);
    }

    @Before
    public void showTwoStops() throws Exception {
        // Both proxies are installed before the activity is built, so they are in place before any
        // map code runs.
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class, null));
        BitmapDescriptorFactory.zza(fake(zze.class, null));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeMapFragment) map = (HomeMapFragment) fragment;
        }
        // A one-element array lets the anonymous MapView store the callback that onMapReady is
        // later called on.
        OnMapReadyCallback[] ready = new OnMapReadyCallback[1];
        // getMapAsync only keeps the callback, so the map is ready only when the test calls
        // onMapReady itself.
        map.mMapView = new MapView(home.get()) {
            @Override
            public void getMapAsync(OnMapReadyCallback callback) {
                ready[0] = callback;
            }
        };
        // Created as the fragment creates its own map view, which is then paused and resumed.
        map.mMapView.onCreate(null);
        // The map is asked for again when the screen comes back.
        home.pause().resume();
        // Every call the fragment makes on this GoogleMap reaches the logging proxy.
        ready[0].onMapReady(new GoogleMap(fake(IGoogleMapDelegate.class, null)));
        MatrixCursor stops = new MatrixCursor(Stop.projection);
        stops.addRow(stop("s1", 46.8));
        stops.addRow(stop("s2", 46.9));
        SparseArrayCompat<Object> data = new SparseArrayCompat<>();
        // The stops cursor goes under key 4 in the data handed to onDataLoaded.
        data.put(4, stops);
        map.onDataLoaded(data);
        // Both stops must be drawn before any filter or favourites change is tested.
        assertEquals(2, frequency(drawn(), "addMarker"));
    }

    @Test
    public void filterDrawsOnlyMatchingStopsAndZoomsOnThem() throws Exception {
        ContentValues link = new ContentValues();
        link.put("id", "fs1");
        link.put("filterid", "f1");
        link.put("stopid", "s1");
        // Links filter f1 to stop s1 in the local database. Filter f2 has no link, so it matches
        // no stop.
        TourismApplication.dbHelper.getWritableDatabase().insert("FilterStop", null, link);

        filter("f2");
        assertEquals(0, frequency(drawn(), "addMarker"));

        filter("f1");
        List<String> done = drawn();
        assertEquals(1, frequency(done, "addMarker"));
        // The marker's title is logged with its text, which shows the one marker drawn is s1.
        assertTrue(done.contains("setTitle s1"));
        // After a filter that matches, the camera moves to the matching stops.
        assertTrue(done.contains("animateCamera"));
    }

    @Test
    public void favouritesDrawOnlyFavouriteStops() throws Exception {
        TourismApplication.dbHelper.insertFavoriteItemForStopId("s2");
        // Only s2 was marked favourite, so choosing the favourites menu item must leave a single
        // marker, titled s2.
        map.onOptionsItemSelected(new RoboMenuItem(R.id.action_map_view_favs));
        List<String> done = drawn();
        assertEquals(1, frequency(done, "addMarker"));
        assertTrue(done.contains("setTitle s2"));
    }
}
