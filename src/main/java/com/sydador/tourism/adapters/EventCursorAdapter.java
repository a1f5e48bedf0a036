/*
 * Builds a sectioned RecyclerView list of events from a cursor. Each row becomes an Event and is
 * sorted into current, upcoming or past by comparing its start and end times with the current
 * time. Current and upcoming events that are featured are also copied into a featured section. The
 * four sections are joined into one flat list in the order featured, current, upcoming, past, and
 * a header position is recorded in the inherited nonItemPositions for each non-empty section.
 * Binding maps an adapter position back to the flat list by subtracting the number of headers
 * above it. swapCursor clears every list and position before rebuilding, so the derived state
 * follows the latest cursor.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.viewHolders.EventViewHolder;
import com.sydador.tourism.viewHolders.HeaderViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class EventCursorAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * View type constants returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    private static final String TAG = "EventCursorAdapter";
    private Activity activity;
    /**
     * A featured event is also kept in currentEvents or upcomingEvents, so it appears twice in
     * events and takes two rows.
     */
    private ArrayList<Event> featuredEvents = new ArrayList<Event>();
    private ArrayList<Event> currentEvents = new ArrayList<Event>();
    private ArrayList<Event> upcomingEvents = new ArrayList<Event>();
    private ArrayList<Event> pastEvents = new ArrayList<Event>();
    /**
     * The four sections joined in display order; an item row's index here is its adapter position
     * minus the number of headers at or above it.
     */
    private ArrayList<Event> events  = new ArrayList<>();
    private EventCursorAdapter.CalendarEventListener listener;
    private LayoutInflater mLayoutInflater;

    /**
     * Instantiates a new event cursor adapter.
     *
     * @param activity the activity
     * @param cursor   the cursor
     * @param listener the listener
     */
    public EventCursorAdapter(Activity activity, Cursor cursor, EventCursorAdapter.CalendarEventListener listener) {
        super(activity, cursor);
        this.activity = activity;
        this.listener = listener;
        this.mLayoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Sections are built at once so counts and header positions are ready before the first
        // layout; the superclass is handed the same cursor.
        initItems(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // initItems only appends, so without these clears a new cursor would add its rows and
        // header positions on top of the old ones. A null cursor leaves everything empty, and
        // getItemCount then reports 0.
        clearNonItemPositions();
        featuredEvents.clear();
        currentEvents.clear();
        upcomingEvents.clear();
        pastEvents.clear();
        events.clear();
        initItems(cursor);
        return super.swapCursor(cursor);
    }

    /**
     * A null or closed cursor leaves all lists and header positions unchanged. Every row is read,
     * whatever position the cursor was left at.
     */
    protected void initItems(Cursor cursor) {
        if (cursor == null)
            return;
        if (cursor.isClosed()){
            return;
        }
        Date today = new Date();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Event event = new Event(cursor);

            // With now at 12:00: start 10:00 and end 11:00 is past; start 10:00 and end 14:00 is
            // current; start 13:00 and end 14:00 is upcoming. Any other combination lands in the
            // final branch, including an end exactly at now and a start after now with an end
            // before it.
            if (event.getStartDate().getTime() < today.getTime() && event.getEndDate().getTime() < today.getTime()) {
                pastEvents.add(event);
            } else if (event.getStartDate().getTime() < today.getTime() && event.getEndDate().getTime() > today.getTime()) {
                currentEvents.add(event);
                // Only current and upcoming events reach addFeatured, so past events never enter
                // the featured section.
                addFeatured(event);
            } else if (event.getStartDate().getTime() > today.getTime() && event.getEndDate().getTime() > today.getTime()) {
                upcomingEvents.add(event);
                addFeatured(event);
            } else {
                // start or end exactly now: treated as upcoming
                upcomingEvents.add(event);
                addFeatured(event);

            }
        }
        // most recent past events first
        Collections.sort(pastEvents, new Comparator<Event>() {
            public int compare(Event o1, Event o2) {

                // Pairs with a null start compare equal. Collections.sort is stable, so such
                // events keep their cursor order relative to each other.
                if (o1.getStartDate() != null && o2.getStartDate() != null) {
                    return o2.getStartDate().compareTo(o1.getStartDate());
                }

                return 0;
            }
        });

        // Each header sits one row past the previous non-empty section's header plus its items;
        // an empty section takes no row. Positions are added in ascending order, which
        // onBindViewHolder relies on. Example: 2 featured, 3 current, 1 upcoming, 4 past gives
        // headers at 0, 3, 7 and 9.
        int headerPosition = 0;
        for (ArrayList<Event> section : Arrays.asList(featuredEvents, currentEvents, upcomingEvents, pastEvents)) {
            if (section.size() > 0) {
                addNonItemPosition(headerPosition);
                headerPosition += section.size() + 1;
            }
        }
        // The order of these loops must match the header order above, because binding finds an
        // event's index by subtracting the headers above its position.
        for(Event event: featuredEvents){
            events.add(event);
        }
        for(Event event: currentEvents){
            events.add(event);
        }
        for(Event event: upcomingEvents){
            events.add(event);
        }
        for(Event event: pastEvents){
            events.add(event);
        }
    }

    /**
     * Adds a second reference to the same Event; the event stays in its time section as well.
     */
    private void addFeatured(Event event) {
        if (event.getIsFeatured()) {
            featuredEvents.add(event);
        }
    }

    /**
     * Header rows get the section header layout, and item rows get an EventViewHolder wired to the
     * listener. An unknown type yields null, but getItemViewType only returns the two types
     * declared above.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view = null;

        switch (viewType) {
            case TYPE_HEADER:
                view = mLayoutInflater.inflate(R.layout.listview_sectionheader, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case TYPE_ITEM:
                view = mLayoutInflater.inflate(R.layout.card_event, parent, false);
                viewHolder = new EventViewHolder(activity, view, listener, false);
                view.setTag(viewHolder);
                break;

            default:
                viewHolder = null;
                break;
        }

        if (view != null) {
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Rows are bound from the section lists, so no cursor row is looked up for the position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, getCursor());
    }

    /**
     * offset counts the headers at or before the row. Example with headers at 0, 3, 7, 9: position
     * 8 is at least 7 but below 9, so offset is 3 and index 5 is read. That is the single upcoming
     * event after 2 featured and 3 current.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        if (holder instanceof EventViewHolder) {
            int position = ((EventViewHolder) holder).getLayoutPosition();
            // number of section headers above this position
            int offset = 1;
            if (nonItemPositions.size() == 4) {
                if (position >= nonItemPositions.get(3)) {
                    offset = 4;
                } else if (position >= nonItemPositions.get(2)) {
                    offset = 3;
                } else if (position >= nonItemPositions.get(1)) {
                    offset = 2;
                }
            } else if (nonItemPositions.size() == 3) {

                if (position >= nonItemPositions.get(2)) {
                    offset = 3;
                } else if (position >= nonItemPositions.get(1)) {
                    offset = 2;
                }
            } else if (nonItemPositions.size() == 2) {
                if (position >= nonItemPositions.get(1)) {
                    offset = 2;
                }
            } else if (nonItemPositions.size() == 1) {
                // With a single header, offset stays 1 and every row maps to position minus one.
                Log.d(TAG, "here");
            }


            Event event = events.get(position-offset);
            ( (EventViewHolder) holder).setData(event );
        } else {

            // Header rows get a title and an icon chosen from which sections are non-empty.
            String title =  getHeaderByPosition( holder.getLayoutPosition());
            ( (HeaderViewHolder) holder).setData(title, getIconResByPosition(holder.getLayoutPosition()));

        }
    }

    /**
     * A header's rank in nonItemPositions identifies its section, because only non-empty sections
     * get a header, in the order featured, current, upcoming, past. Example: with only current (3
     * events) and past non-empty, headers sit at 0 and 4. Position 4 matches rank 1, isFeatured is
     * false, isUpcoming is false, so the past icon is returned.
     */
    private int getIconResByPosition(int adapterPosition) {
        boolean isFeatured = false;
        boolean isCurrent = false;
        boolean isUpcoming = false;
        if (featuredEvents.size() > 0) {
            isFeatured = true;
        }
        if (currentEvents.size() > 0) {
            isCurrent = true;
        }
        if (upcomingEvents.size() > 0) {
            isUpcoming = true;
        }
        Log.e("nonItemPositions", "nonItemPositions size"+nonItemPositions.size());
        // get returns an Integer that is unboxed for the comparison with the int, so values are
        // compared, not references.
        if (adapterPosition == nonItemPositions.get(0)) {
            if (isFeatured) {
                return R.drawable.ic_featured_events;
            } else if (isCurrent) {
                return R.drawable.ic_event_default_24dp;
            } else if (isUpcoming) {
                return R.drawable.ic_date_range_default_24dp;
            } else{
                return R.drawable.ic_past_event_default_24_dp;
            }
        } else if (adapterPosition == nonItemPositions.get(1)) {
            if (isFeatured && isCurrent) {
                return R.drawable.ic_event_default_24dp;
            } else if (isUpcoming && (isFeatured || isCurrent)) {
                return R.drawable.ic_date_range_default_24dp;
            } else{
                return R.drawable.ic_past_event_default_24_dp;
            }
        } else if (adapterPosition == nonItemPositions.get(2)) {
            if (isFeatured && isCurrent && isUpcoming) {
                return R.drawable.ic_date_range_default_24dp;
            } else{
                return R.drawable.ic_past_event_default_24_dp;
            }
        } else if (adapterPosition == nonItemPositions.get(3)) {
            return R.drawable.ic_past_event_default_24_dp;

        }

        return R.drawable.ic_past_event_default_24_dp;
    }

    /**
     * Uses the same rank-to-section logic as getIconResByPosition but returns string resources. It
     * returns the fixed fallback string when no branch matches.
     */
    private String getHeaderByPosition(int adapterPositon) {
        boolean isFeatured = false;
        boolean isCurrent = false;
        boolean isUpcoming = false;
        boolean isPast = false;
        if (featuredEvents.size() > 0) {
            isFeatured = true;
        }
        if (currentEvents.size() > 0) {
            isCurrent = true;
        }
        if (upcomingEvents.size() > 0) {
            isUpcoming = true;
        }
        if (pastEvents.size() > 0) {
            isPast = true;
        }
        if (adapterPositon == nonItemPositions.get(0)) {
            if (isFeatured) {
                return activity.getResources().getString(R.string.featured);
            } else if (isCurrent) {
                return activity.getResources().getString(R.string.current_events);
            } else if (isUpcoming) {
                return activity.getResources().getString(R.string.upcoming_events_short);
            } else if (isPast) {
                return activity.getResources().getString(R.string.past_events);
            }
        } else if (adapterPositon == nonItemPositions.get(1)) {
            if (isFeatured && isCurrent) {
                return activity.getResources().getString(R.string.current_events);
            } else if (isUpcoming && (isFeatured || isCurrent)) {
                return activity.getResources().getString(R.string.upcoming_events_short);
            } else if (!isFeatured && !isCurrent && isUpcoming && isPast) {
                return activity.getResources().getString(R.string.past_events);
            } else if (isPast) {
                return activity.getResources().getString(R.string.past_events);
            }
        } else if (adapterPositon == nonItemPositions.get(2)) {
            if (isFeatured && isCurrent && isUpcoming) {
                return activity.getResources().getString(R.string.upcoming_events_short);
            } else if (!isFeatured && !isCurrent && isUpcoming && isPast) {
                return activity.getResources().getString(R.string.past_events);
            } else if (isPast) {
                return activity.getResources().getString(R.string.past_events);
            }
        } else if (adapterPositon == nonItemPositions.get(3)) {
            // The single & evaluates both operands; on these booleans it gives the same result as
            // &&.
            if (isFeatured && isCurrent && isUpcoming & isPast) {
                return activity.getResources().getString(R.string.past_events);
            }
        }
        return "dont know";
    }

    @Override
    public int getItemViewType(int position) {

        // A position is a header exactly when it was recorded while building the sections.
        if (nonItemPositions.contains(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * One row per header plus every section's size, with featured events counted again though they
     * also sit in their time section; this equals events.size() plus the headers. It returns 0
     * when no cursor is set.
     */
    @Override
    public int getItemCount()
    { if(this.getCursor() != null)
            return nonItemPositions.size() + featuredEvents.size() + pastEvents.size() + currentEvents.size() + upcomingEvents.size();
        return 0;
    }

    /**
     * Callback handed to each EventViewHolder for calendar, share and map actions on an event.
     */
    public interface CalendarEventListener {
        void onAddEventToCalendar(Event event);

        void onShareEvent(Event event, Bitmap imageBitmap);

        void onOpenInMaps(Event event);
    }

}
