/*
 * Robolectric test of the app's entry point: it asks the package manager which activity answers a
 * launcher intent for this package, then builds that home screen from the same intent without any
 * backend and checks its tab bar.
 */
package com.sydador.tourism;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;

import com.sydador.tourism.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsHomeWithItsTabs() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first matching activity must be the home screen.
        assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        // The tab bar must have at least five tabs, each with a custom view set.
        assertTrue(tabs.getTabCount() >= 5);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertTrue(tabs.getTabAt(i).getCustomView() != null);
        }
    }
}
