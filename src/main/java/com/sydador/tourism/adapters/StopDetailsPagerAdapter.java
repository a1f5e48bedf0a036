/*
 * Supplies the two tabs of a stop detail screen, description first and media second, creating each
 * fragment on its first request and caching it until reload clears the cache. Tab titles come from
 * string resources through the stored context.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sydador.tourism.R;
import com.sydador.tourism.fragments.StopDescriptionFragment;
import com.sydador.tourism.fragments.StopMediaFragment;
import com.sydador.tourism.model.vo.Stop;

public class StopDetailsPagerAdapter extends FragmentStatePagerAdapter {

    private StopDescriptionFragment descriptionFragment;
    private StopMediaFragment mediaFragment;

    private Stop stop;
    private String circuitId;
    private Context context;

    private int pageColor;

    public static final int DESCRIPTION = 0;
    public static final int MEDIAS      = 1;

    @Override
    public int getCount() {
        // Always two pages, matching DESCRIPTION and MEDIAS.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        switch(position) {
            case MEDIAS:
                // The media fragment is built with the circuit id, stop and page colour that are
                // current at its first request.
                if (mediaFragment == null ) {
                    mediaFragment = StopMediaFragment.newInstance(circuitId, stop, pageColor);
                }
                return mediaFragment;

            case DESCRIPTION:
                if (descriptionFragment == null) {
                    descriptionFragment = StopDescriptionFragment.newInstance(stop);
                }
                return descriptionFragment;
            default:
                return null;
        }
    }

    /**
     * Constructor of the Adapter
     *
     * @param fm      the FragmentManager.
     */
    public StopDetailsPagerAdapter(FragmentManager fm, Context context, Stop stop, String circuitId, int pageColor) {
        super(fm);
        this.stop = stop;
        this.context = context;
        this.circuitId = circuitId;
        this.pageColor = pageColor;
    }

    /**
     * This method returns the title of the tab according to the position.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case MEDIAS:
                return context.getString(R.string.medias);

            case DESCRIPTION:
                return context.getString(R.string.description);

        }
        // Any other position gets an empty title.
        return "";
    }

    /**
     * A new colour only reaches a media fragment created after this call, because the colour is
     * passed in when the fragment is built.
     */
    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
    }

    /**
     * Returns the stored page colour.
     */
    public int setPageColor() {
        return this.pageColor;
    }

    /**
     * Drops both cached fragments so the next getItem call creates new ones, then notifies the
     * pager.
     */
    public void reload() {
        this.descriptionFragment = null;
        this.mediaFragment = null;
        notifyDataSetChanged();
    }

    /**
     * Null until the media tab has been requested, and again after reload.
     */
    public StopMediaFragment getMediaFragment() {
        return mediaFragment;
    }
}
