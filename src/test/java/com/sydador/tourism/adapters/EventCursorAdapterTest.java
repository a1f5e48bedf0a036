/*
 * Tests EventCursorAdapter by filling a MatrixCursor laid out as Event.projection and binding each
 * adapter position into a view holder of its own view type. rows() reads the R.id.title text of
 * each holder, so section headers and event cards are checked as one list. A featured event is
 * listed under the Featured header and again in its time section. A second test shares a card
 * through its toolbar menu before the cover image has loaded.
 */
package com.sydador.tourism.adapters;

import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.viewHolders.EventViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Calendar sections: header rows, their titles and the events under them. */
@RunWith(RobolectricTestRunner.class)
public class EventCursorAdapterTest {

    /**
     * PAST and NOW lie before the test run and SOON and LATER after it. So PAST to LATER is a
     * current event, SOON to LATER an upcoming one, and PAST to NOW a past one.
     */
    private static final String PAST = "2000-01-01T10:00:00Z", NOW = "2001-01-01T10:00:00Z",
            SOON = "2998-01-01T10:00:00Z", LATER = "2999-01-01T10:00:00Z";

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Shared by event() and the adapter each test builds, so every row added before rows() is
     * seen.
     */
    private final MatrixCursor cursor = new MatrixCursor(Event.projection);
    /**
     * Null unless a test sets it. It is read when event() adds a row, so it must be set first.
     */
    private String cover;

    /**
     * Looks each column up by name, so the projection's order does not matter. The id, the title
     * and both language titles all get the given text, and every unset column stays null.
     */
    private void event(String title, String start, String end, int featured) {
        List<String> columns = Arrays.asList(Event.projection);
        Object[] row = new Object[columns.size()];
        row[columns.indexOf("id")] = row[columns.indexOf("title")] = title;
        row[columns.indexOf("titlelanguage1")] = row[columns.indexOf("titlelanguage2")] = title;
        row[columns.indexOf("featured")] = featured;
        row[columns.indexOf("coverimageurl")] = cover;
        row[columns.indexOf(Event.SYNC_COLUMN_START_DATE)] = start;
        row[columns.indexOf(Event.SYNC_COLUMN_END_DATE)] = end;
        cursor.addRow(row);
    }

    /** The title shown on every row, headers and event cards alike, bound as the list binds them. */
    private List<String> rows() {
        // A null listener is enough because rows() only binds and never clicks.
        EventCursorAdapter adapter = new EventCursorAdapter(activity, cursor, null);
        FrameLayout parent = new FrameLayout(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each holder is created for its own view type, so headers and cards use their own
            // layouts. Both layouts are read through R.id.title.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void oneFeaturedEventIsListedUnderFeaturedAndCurrent() {
        event("A", PAST, LATER, 1);
        // One featured current event gives four rows: Featured header, A, current-events header,
        // and A again.
        assertEquals(Arrays.asList(activity.getString(R.string.featured), "A",
                activity.getString(R.string.current_events), "A"), rows());
    }

    /** A card shared while its cover is still loading shares its event without a picture. */
    @Test
    public void aCardSharedBeforeItsCoverLoadsSharesItsEventAlone() {
        // Read by event() on the next line, so the card gets a cover that has not loaded when the
        // share is clicked.
        cover = "file:///cover-still-loading.jpg";
        event("A", PAST, LATER, 0);
        List<String> shared = new ArrayList<>();
        EventCursorAdapter adapter = new EventCursorAdapter(activity, cursor, new EventCursorAdapter.CalendarEventListener() {
            public void onAddEventToCalendar(Event event) {}
            public void onShareEvent(Event event, Bitmap imageBitmap) { shared.add(event.getUniqueId() + " " + imageBitmap); }
            public void onOpenInMaps(Event event) {}
        });
        // Position 0 is the current-events header, so position 1 is the card for A.
        EventViewHolder card = (EventViewHolder) adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(1));
        adapter.bindViewHolder(card, 1);
        card.onMenuItemClick(card.toolbar.getMenu().findItem(R.id.action_share));
        // "A" is the event's unique id and "null" is the bitmap the listener received.
        assertEquals(Arrays.asList("A null"), shared);
    }

    @Test
    public void emptyCurrentSectionOnAReReadCursor() {
        event("U1", SOON, LATER, 1);
        event("U2", SOON, LATER, 0);
        event("P1", PAST, NOW, 0);
        // CalendarFragment hands over a cursor it has already moved to its first row.
        cursor.moveToFirst();
        // The adapter must count from the first row even though the cursor was left there. U1
        // appears under Featured and under Upcoming, and no current-events header is shown because
        // no event is current.
        assertEquals(Arrays.asList(activity.getString(R.string.featured), "U1",
                activity.getString(R.string.upcoming_events_short), "U1", "U2",
                activity.getString(R.string.past_events), "P1"), rows());
    }
}
