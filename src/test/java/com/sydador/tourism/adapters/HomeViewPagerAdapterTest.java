/*
 * Sets the six uses…Feature flags on TourismApplication.config through reflection, then builds a
 * HomeViewPagerAdapter and reads its page titles. The titles are compared with string resources in
 * tab order: Featured, Circuits or Stops, Map, Calendar, Notifications. With Circuit and Stop both
 * on, only the Circuits tab appears, and Stop alone gives a Stops tab.
 */
package com.sydador.tourism.adapters;

import android.content.Context;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.config.TourismConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Home tabs follow the feature set: one tab per feature on, circuits and stops sharing one. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewPagerAdapterTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private List<CharSequence> tabs(String... featuresOn) throws Exception {
        // Every flag is written on each call, on only when named, so flags from an earlier call
        // never carry over.
        for (String feature : new String[]{"Featured", "Circuit", "Stop", "Map", "Calendar", "Notification"}) {
            Field flag = TourismConfig.class.getDeclaredField("uses" + feature + "Feature");
            flag.setAccessible(true);
            flag.setBoolean(TourismApplication.config, Arrays.asList(featuresOn).contains(feature));
        }
        // Only getCount and getPageTitle are called, so no fragment manager is passed.
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(null, app);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i));
        }
        return titles;
    }

    private List<CharSequence> titles(int... ids) {
        List<CharSequence> titles = new ArrayList<>();
        for (int id : ids) {
            titles.add(app.getString(id));
        }
        return titles;
    }

    @Test
    public void tabsMatchTheFeatureSet() throws Exception {
        assertEquals(titles(R.string.notifications), tabs("Notification"));
        // Circuit with Stop gives one Circuits tab and no Stops tab.
        assertEquals(titles(R.string.circuits, R.string.map), tabs("Circuit", "Stop", "Map"));
        assertEquals(titles(R.string.map, R.string.calendar, R.string.notifications), tabs("Map", "Calendar", "Notification"));
        assertEquals(titles(R.string.featured, R.string.circuits, R.string.calendar), tabs("Featured", "Circuit", "Stop", "Calendar"));
        // Stop without Circuit gets its own Stops tab.
        assertEquals(titles(R.string.stops, R.string.map, R.string.calendar, R.string.notifications),
                tabs("Stop", "Map", "Calendar", "Notification"));
    }
}
