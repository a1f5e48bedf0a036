/*
 * Robolectric unit tests for the model and loader layer. Value objects built from one-row
 * MatrixCursors pick the column of the device's language and parse ISO media dates.
 * CursorLoaderController delivers all requested results even when the stop query finds nothing.
 * The public loader ids on the controller must differ from StopListFragment's own id.
 */
package com.sydador.tourism;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.app.AppCompatActivity;

import com.sydador.skutils.utils.DateUtils;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.fragments.StopListFragment;
import com.sydador.tourism.model.vo.Message;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.model.vo.StopImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalizedTextAndLoaderTest {

    /** One cursor row of the given columns; pairs name a column and its text, the rest are NULL. */
    private static Cursor row(String[] projection, String... pairs) {
        // Each pair's value goes to its column's index; columns not named stay null.
        Object[] values = new Object[projection.length];
        for (int i = 0; i < pairs.length; i += 2) {
            // A name not in the projection gives index -1 and an ArrayIndexOutOfBoundsException.
            values[Arrays.asList(projection).indexOf(pairs[i])] = pairs[i + 1];
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(values);
        // The cursor is moved to its row so constructors can read it directly.
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void cursorRowsReadTheDeviceLanguageAndIsoMediaDates() {
        // The default locale is restored in finally, so later tests do not run in French.
        Locale before = Locale.getDefault();
        try {
            // Entries are matched on their language part, whatever the region and case.
            TourismApplication.clientConfig.setLanguagesEnabled("EN-us, FR-ca");
            // Language "fr" matches the second enabled entry, "FR-ca", so the second-language
            // columns are read.
            Locale.setDefault(Locale.FRANCE);
            Message message = new Message(row(Message.projection, "titlelanguage1", "Hello", "titlelanguage2", "Bonjour"));
            assertEquals("Bonjour", message.getLocalizedTitle());
            MetaData about = new MetaData(row(MetaData.projection, "aboutlanguage1", "About", "aboutlanguage2", "A propos"));
            assertEquals("A propos", about.getLocalizedAbout());
        } finally {
            Locale.setDefault(before);
        }

        String iso = "2017-03-03T14:05:00.000Z";
        StopImage image = new StopImage(row(StopImage.projection, "mediaupdatedat", iso));
        // The cursor's text is parsed the same way DateUtils.parseDate parses it.
        assertEquals(DateUtils.parseDate(iso), image.getMediaUpdatedAt());
    }

    @Test
    public void anEmptyStopListStillDeliversTheOtherData() throws InterruptedException {
        // A bare activity is enough to supply the loader manager.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final SparseArrayCompat<?>[] delivered = new SparseArrayCompat<?>[1];
        new CursorLoaderController(activity).load(new CursorLoaderController.ICursorLoaderCallback() {
            @Override
            public void onDataLoaded(SparseArrayCompat<Object> dataMap) {
                delivered[0] = dataMap;
            }

            @Override
            public void onLoadFailed() {
            }
        }, CursorLoaderController.STOPS_LOADER_ID, CursorLoaderController.EVENTS_LOADER_ID);

        // Loaders query on a background thread and report on the main looper.
        for (int i = 0; i < 500 && delivered[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("load never finished", delivered[0]);
        // The stops result is read under the nearby-stops id and has no rows, yet the events
        // result is still present.
        assertEquals(0, ((Cursor) delivered[0].get(CursorLoaderController.NEARBY_STOPS_LOADER_ID)).getCount());
        assertNotNull(delivered[0].get(CursorLoaderController.EVENTS_LOADER_ID));
    }

    @Test
    public void stopListLoaderIdIsNoControllerId() throws IllegalAccessException {
        // Both live in the activity's loader manager.
        for (Field id : CursorLoaderController.class.getFields()) {
            if (id.getName().endsWith("_LOADER_ID")) {
                assertNotEquals(id.getName(), id.getInt(null), StopListFragment.STOP_LIST_LOADER_ID);
            }
        }
    }
}
