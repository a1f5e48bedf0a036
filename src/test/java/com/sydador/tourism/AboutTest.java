/*
 * Robolectric tests that start the StandInBackend, launch the home screen, wait for a successful
 * data sync, and then use the About screen, the info menu's dialog and a message's detail screen
 * as a user would. Each check compares what is shown or started against rows read back from the
 * backend. An activity started by a tap is taken from the shadow's next started intent and, where
 * the test needs its views, built and set up from that intent. The backend field links each test
 * to the teardown that stops it.
 */
package com.sydador.tourism;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydador.tourism.activities.AboutActivity;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.activities.NotificationActivity;
import com.sydador.tourism.fragments.NotificationFragment;
import com.sydador.tourism.net.dataSync.DataSyncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About screen and a message's detail, reached from Home after the sync. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private StandInBackend backend;

    /**
     * Runs after every test, passed or failed, so no backend outlives its test; the null check
     * covers a test that stopped before starting one.
     */
    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    /**
     * Order matters: the backend is up before the launch so the sync can reach it, and the method
     * returns only once that sync reports Success.
     */
    private HomeActivity syncedHome() throws Exception {
        backend = TestApp.startBackend();
        HomeActivity home = TestApp.launch();
        TestApp.waitForSync(DataSyncher.State.Success);
        return home;
    }

    @Test
    public void aboutShowsTheDescriptionAndEachPartnerWhoseTapOpensItsLink() throws Exception {
        HomeActivity home = syncedHome();
        ActivityNavigation.navigateToAboutActivity(home);
        // The intent the home screen fired is read from its shadow and used to build and set up
        // the About screen.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = about.findViewById(R.id.about_list);
        // Three rows are expected: the first carries the about text, and the third holds the
        // nested partner list.
        PushTest.await(() -> list.getChildCount() == 3);
        // The expected text is read from the backend's MetaData row, not written into the test.
        assertEquals(backend.row("MetaData", "md-brumeval").get("about"), ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        RecyclerView partners = list.getChildAt(2).findViewById(R.id.list);
        Set<Object> opened = new HashSet<>();
        // Each partner row is tapped in turn and the VIEW intent it fires is taken off the shadow,
        // so the next round reads its own intent and not a leftover one.
        for (int i = 0; i < partners.getChildCount(); i++) {
            partners.getChildAt(i).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            opened.add(view.getDataString());
        }
        // The other client's partner and the deleted one are left out.
        Set<Object> expected = new HashSet<>();
        // Compared as sets, so neither the order of the rows nor the order of these ids matters;
        // exactly these three partners' website values must have been opened.
        for (String id : new String[]{"pt-ferry", "pt-inn", "pt-cidery"}) expected.add(backend.row("Partner", id).get("websiteurl"));
        assertEquals(expected, opened);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone: the whole list fits in the dialog
    public void theInfoActionListsTheClientsRowsWhoseTapsCallWriteAndOpenTheSite() throws Exception {
        // The MetaData row is changed before the launch so the first sync already carries it: four
        // link columns are cleared and a website without a scheme is set.
        backend = TestApp.startBackend();
        Map<String, Object> twitterAndInstagramOnly = new HashMap<>();
        for (String link : new String[]{"partnersurl", "facebookid", "youtubename", "tripadvisorurl"}) twitterAndInstagramOnly.put(link, null);
        twitterAndInstagramOnly.put("websiteurl", "brumeval.example");
        backend.change("MetaData", "md-brumeval", twitterAndInstagramOnly);
        HomeActivity home = TestApp.launch();
        TestApp.waitForSync(DataSyncher.State.Success);
        // The finished sync alone is not waited on; the test also waits until the home screen
        // holds its data before it uses the menu.
        PushTest.await(() -> home.getData() != null);

        assertTrue(shadowOf(home).clickMenuItem(R.id.action_info));
        RecyclerView list = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Seven children: the loop below skips the first one and reads the titles of the other
        // six, which are the rows left after the four links were cleared.
        PushTest.await(() -> list.getChildCount() == 7);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("About", "Call us", "Write to us", "Website", "Follow us on Twitter", "Follow us on Instagram"), rows);

        // Rows 1 to 4 are tapped in order, and each tap's intent is taken before the next tap:
        // About opens the About screen, the call row fires a dial intent, the write row a mail
        // intent, and the website row a VIEW intent.
        list.getChildAt(1).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(2).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Uri.decode undoes any percent-encoding, so the comparison is made on the plain text.
        assertEquals("tel:555-0142,12", Uri.decode(call.getDataString()));
        list.getChildAt(3).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals("mailto:info@brumeval.example", Uri.decode(mail.getDataString()));
        assertEquals("Tourism (version 1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT)); // the manifest's versionName
        list.getChildAt(4).performClick();
        assertEquals("http://brumeval.example", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTappedMessageShowsItsTitleTextAndDate() throws Exception {
        HomeActivity home = syncedHome();
        View tab = null;
        // The messages tab is found by its type among the home screen's fragments, and its list is
        // read from that fragment's view.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationFragment) tab = fragment.getView();
        }
        RecyclerView messages = tab.findViewById(R.id.list);
        // Two messages are expected after the sync; the first row is tapped, and its detail screen
        // is built from the intent that tap fired.
        PushTest.await(() -> messages.getChildCount() == 2);
        View row = messages.getChildAt(0);
        row.performClick();
        Activity detail = Robolectric.buildActivity(NotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The detail screen must show exactly the title and text its row showed; the date only has
        // to be non-empty.
        for (int id : new int[]{R.id.title, R.id.text}) {
            assertEquals(((TextView) row.findViewById(id)).getText().toString(), ((TextView) detail.findViewById(id)).getText().toString());
        }
        assertNotEquals("", ((TextView) detail.findViewById(R.id.date)).getText().toString());
    }
}
