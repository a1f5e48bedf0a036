/*
 * Supplies the two pages of an event's detail view pager: a description page and a media page,
 * titled from string resources. Each fragment is created on first request and cached, so later
 * calls for the same position return the same instance. reload drops both cached fragments and
 * calls notifyDataSetChanged.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sydador.tourism.R;
import com.sydador.tourism.fragments.EventDescriptionFragment;
import com.sydador.tourism.fragments.MediaFragment;
import com.sydador.tourism.model.vo.Event;

/**
 * Provides the appropriate {@link Fragment} for a view pager.
 */
public class EventDetailsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page positions, used by both getItem and getPageTitle.
     */
    public static final int DESCRIPTION = 0;
    public static final int MEDIAS = 1;
    private Context context;
    private Event event;
    private int pageColor;
    private EventDescriptionFragment eventDescriptionFragment;
    private MediaFragment mediaFragment;

    public EventDetailsPagerAdapter(FragmentManager fm, Context context,
                                    Event event, int pageColor) {
        super(fm);
        this.event = event;
        this.context = context;
        this.pageColor = pageColor;
    }

    @Override
    public Fragment getItem(int position) {
        // The cached fragment is returned when present, so a new event or color only takes effect
        // after reload.
        switch (position) {
            case DESCRIPTION:
                if (eventDescriptionFragment == null)
                    eventDescriptionFragment = EventDescriptionFragment.newInstance(event);
                return eventDescriptionFragment;
            case MEDIAS:
                if (mediaFragment == null)
                    mediaFragment = MediaFragment.newInstance(event, pageColor);
                return mediaFragment;
            // Positions outside 0 and 1 return null.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Always two pages, matching the two cases handled in getItem.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case DESCRIPTION:
                return context.getString(R.string.description);
            case MEDIAS:
                return context.getString(R.string.medias);
            default:
                // Unknown positions get an empty title.
                return "";
        }
    }

    /**
     * Only a media fragment created after this call uses the new color, because the color is
     * passed in at creation.
     */
    public void setPageColor(int color) {
        pageColor = color;
    }

    /**
     * Returns the current page color without changing it.
     */
    public int setPageColor() {
        return pageColor;
    }

    /**
     * Clearing both caches makes the next getItem calls create fresh fragments.
     */
    public void reload() {
        eventDescriptionFragment = null;
        mediaFragment = null;
        notifyDataSetChanged();
    }
}
