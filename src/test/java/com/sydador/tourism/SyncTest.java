/*
 * Checks that launching HomeActivity pulls this client's content from a StandInBackend into the
 * local database. The backend listens on the port the app reads from its settings. Each test
 * drives the sync through TestApp.waitForSync, which idles the main looper until DataSyncher
 * reaches the expected state, and then compares every local table with the backend's rows. The
 * backend field is shared by startBackend, the assertions and the @After hook. Tests that begin
 * with failedStart start the backend only afterwards, so the first sync finds no server.
 */
package com.sydador.tourism;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;

import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.net.dataSync.DataSyncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The content sync from the backend stand-in into the local database, started as the launcher
 * starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Set only by startBackend; it stays null for as long as a test has not started the backend.
     */
    private StandInBackend backend;

    @After
    public void stopBackend() {
        // A test that fails before startBackend leaves the field null, so the check avoids
        // stopping a server that was never started.
        if (backend != null) backend.stop();
    }

    @Test
    public void launcherStartSyncsTheClientsContent() throws Exception {
        startBackend();
        TestApp.launch();
        TestApp.waitForSync(DataSyncher.State.Success);
        // Every table: this client's rows, no other client's, no row deleted on the server.
        assertLocalMatchesBackend();
        assertNotNull(TourismApplication.dataSyncher.getLastSuccessfulDate());
    }

    @Test
    public void pullsEveryPageOfATable() throws Exception {
        // With two rows to a page, any table holding more than two matching rows can only match
        // the local copy if the sync follows every page.
        startBackend().setPageSize(2);
        TestApp.launch();
        TestApp.waitForSync(DataSyncher.State.Success);
        assertLocalMatchesBackend();
    }

    @Test
    public void failedStartOffersRetryAndATableFailureIsNoSuccess() throws Exception {
        // No backend is running yet, so the launch sync ends in Failed and shows the Retry button.
        View retry = failedStart();
        // The stand-in is back, but one Stop row cannot be stored: that table fails.
        String bad = (String) startBackend().add("Stop", Map.of("clientId", StandInBackend.CLIENT_ID, "latitude", "north")).get("id");
        retry.performClick();
        TestApp.waitForSync(DataSyncher.State.Failed);
        // No sync has succeeded yet, so no successful date has been recorded.
        assertNull(TourismApplication.dataSyncher.getLastSuccessfulDate());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Giving the bad row a numeric latitude lets the next retry store it, using the id kept
        // from the add call.
        backend.change("Stop", bad, Collections.singletonMap("latitude", 46.8));
        retry.performClick();
        TestApp.waitForSync(DataSyncher.State.Success);
        assertLocalMatchesBackend();
    }

    @Test
    public void networkReturnAfterAFailedStartBringsTheData() throws Exception {
        failedStart();
        startBackend();
        // No Retry click here: only the connectivity broadcast can start the second sync.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.waitForSync(DataSyncher.State.Success);
        assertLocalMatchesBackend();
    }

    @Test
    public void newContentIsOfferedAndAcceptingPullsIt() throws Exception {
        startBackend();
        // The controller is kept so this first activity can be destroyed before the backend
        // changes.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, TestApp.launcher()).setup();
        TestApp.waitForSync(DataSyncher.State.Success);
        first.pause().stop().destroy();
        backend.change("Stop", "st-mill", Collections.singletonMap("title", "The New Mill"));
        backend.markDeleted("Stop", "st-chapel");
        // A message pull pushed in between must not hide the new content.
        TourismApplication.dataSyncher.forceSyncNotifications();
        TestApp.waitForSync(DataSyncher.State.Success);

        // The second launch sees changed content and must stop at NewContent, with a dialog,
        // instead of pulling it straight away.
        TestApp.launch();
        TestApp.waitForSync(DataSyncher.State.NewContent);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitForSync(DataSyncher.State.Success);
        // The from argument can carry a WHERE clause, so column reads a single row's title here.
        assertEquals(Collections.singleton("The New Mill"), column("title", "Stop WHERE id = 'st-mill'"));
        assertLocalMatchesBackend(); // st-chapel, deleted on the stand-in, is gone
    }

    private StandInBackend startBackend() throws Exception {
        backend = TestApp.startBackend();
        return backend;
    }

    /** Starts with the stand-in down; returns the Retry button the failed state shows. */
    private static View failedStart() throws Exception {
        HomeActivity home = TestApp.launch();
        TestApp.waitForSync(DataSyncher.State.Failed);
        View retry = home.findViewById(R.id.retryButton);
        assertEquals(View.VISIBLE, retry.getVisibility());
        return retry;
    }

    /**
     * For each table, builds the expected ids from non-deleted rows, taking a row when it has this
     * client's id or when the table is OpeningHours. Both sides are TreeSets, so order does not
     * matter. The table name is the failure message.
     */
    private void assertLocalMatchesBackend() {
        for (String table : StandInBackend.TABLES) {
            Set<String> expected = new TreeSet<>();
            for (Map<String, Object> row : backend.rows(table)) {
                // OpeningHours rows belong to no client and are all pulled.
                if (!Boolean.TRUE.equals(row.get("deleted"))
                        && (table.equals("OpeningHours") || StandInBackend.CLIENT_ID.equals(row.get("clientId")))) {
                    expected.add((String) row.get("id"));
                }
            }
            assertEquals(table, expected, column("id", table));
        }
    }

    /**
     * Runs a query selecting column from the given table expression and collects the first column
     * of each row as a string. Duplicates collapse into one entry. The cursor is closed by
     * try-with-resources.
     */
    private static Set<String> column(String column, String from) {
        Set<String> values = new TreeSet<>();
        try (Cursor cursor = TourismApplication.dbHelper.getReadableDatabase().rawQuery("SELECT " + column + " FROM " + from, null)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }
}
