/*
 * Supplies a ViewPager with the three pages of a circuit: details, stop list and map. Each page
 * fragment is created on first request and cached in a field. getItemPosition reports the cached
 * fragments as unchanged and any other fragment as gone. reload clears the cache before
 * notifyDataSetChanged, so the pager drops the old pages and getItem creates new ones.
 * onCircuitStopsLoaded forwards the stops-loaded event only to fragments that already exist.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sydador.tourism.R;
import com.sydador.tourism.fragments.CircuitDetailsFragment;
import com.sydador.tourism.fragments.CircuitMapFragment;
import com.sydador.tourism.fragments.CircuitStopListFragment;
import com.sydador.tourism.fragments.FeaturedFragment;
import com.sydador.tourism.model.vo.Circuit;

/**
 * The Adapter for the Circuit Pager Fragment
 */
public class CircuitPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Page positions, fixed at 0 to 2 by getCount.
     */
    public static final int DETAILS = 0;
    public static final int LIST = 1;
    public static final int MAP = 2;

    private CircuitDetailsFragment detailsFragment;
    private CircuitStopListFragment stopListFragment;
    private CircuitMapFragment mapFragment;

    private Circuit circuit;
    private Context context;

    /**
     * Instanciates the Adapater using the given context and circuit.
     * @param fm
     * @param context
     * @param circuit
     */
    public CircuitPagerAdapter(FragmentManager fm, Context context, Circuit circuit)
    {
        super(fm);
        this.context = context;
        this.circuit = circuit;
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position)
        {
            case DETAILS:
                // Created once; later requests for this position return the same fragment until
                // reload clears it.
                if (detailsFragment == null)
                {
                    detailsFragment = CircuitDetailsFragment.newInstance(circuit);
                }
                return detailsFragment;

            case LIST:
                if (stopListFragment == null)
                {
                    stopListFragment = CircuitStopListFragment.newInstance();
                }
                return stopListFragment;

            case MAP:
                if (mapFragment == null)
                {
                    mapFragment = CircuitMapFragment.newInstance(circuit);
                }
                return mapFragment;

        }

        // Reached only for positions outside 0 to 2.
        return FeaturedFragment.newInstance();
    }

    @Override
    public int getCount()
    {
        return 3;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Compares identity with the cached fragments. After reload clears the fields, every old
        // fragment gets POSITION_NONE and is replaced.
        if (object == detailsFragment || object == stopListFragment || object == mapFragment)
        {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            case DETAILS:
                return context.getString(R.string.more_details);

            case MAP:
                return context.getString(R.string.map);

            case LIST:
                return context.getString(R.string.points);
        }

        // Returned for positions outside 0 to 2.
        return "";
    }

    /**
     * Notifies the map and stop list fragments, if created, that the circuit stops are loaded.
     */
    public void onCircuitStopsLoaded()
    {
        // Fragments not yet created are skipped.
        if(mapFragment != null)
        {
            mapFragment.onCircuitStopsLoaded();
        }
        if(stopListFragment != null)
        {
            stopListFragment.onCircuitStopsLoaded();
        }
    }

    /**
     * Destroy all the fragments.
     */
    public void reload()
    {
        // The fields must be cleared before notifyDataSetChanged, or getItemPosition would still
        // match the old fragments and keep them.
        stopListFragment = null;
        mapFragment = null;
        detailsFragment = null;
        notifyDataSetChanged();
    }
}
