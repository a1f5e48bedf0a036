/*
 * Shows the circuit's stops as a grid of cards, with a menu that switches between all stops and
 * favorites. The grid stays empty until onCircuitStopsLoaded builds an adapter over the
 * CircuitActivity's merged stops cursor and hides the status views. The menu choice restarts the
 * activity's stops loader, either with a favorites ID list or with no arguments.
 */
package com.sydador.tourism.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.adapters.StopListCursorAdapter;
import com.sydador.tourism.views.PreCachingGridLayoutManager;

import java.util.ArrayList;

public class CircuitStopListFragment extends BaseHomeFragment implements IContentFragment {

    public static final String TAG = "CircuitStopListFragment";
    private RecyclerView listView;
    private StopListCursorAdapter adapter;
    protected ImageView mStatusImageView;
    protected TextView mStatusTextView;
    protected ProgressBar mProgressSpinner;
    protected Button mRetrySyncButton;
    private int STATE_ALL = 0;
    private int STATE_FAVORITES = 1;
    /**
     * Holds the last requested list state, so that choosing the active menu option again does
     * nothing.
     */
    private int currentState = STATE_ALL;

    public static CircuitStopListFragment newInstance() {
        return new CircuitStopListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached rootView is returned when the view is asked for again, so the setup below
        // runs only once per instance.
        if (null != rootView) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_circuit_stop_list, container, false);

        mStatusImageView = (ImageView) rootView.findViewById(R.id.statusImageView);
        mStatusTextView = (TextView) rootView.findViewById(R.id.statusTextView);
        mProgressSpinner = (ProgressBar) rootView.findViewById(R.id.progressSpinner);
        mRetrySyncButton = (Button) rootView.findViewById(R.id.retryButton);

        listView = (RecyclerView) rootView.findViewById(R.id.list);

        // The grid uses four columns on large screens and two on all others.
        int spanCount = DeviceUtils.isScreenLarge(getResources()) ? 4 : 2;
        final PreCachingGridLayoutManager linearLayoutManager =
                new PreCachingGridLayoutManager(getContext(), spanCount);
        listView.setLayoutManager(linearLayoutManager);

        setHasOptionsMenu(true);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void onNotifyDataChanged() {
        // Nothing is done here beyond logging.
        Log.d(TAG, "Here");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // As in the map fragment, the menu needs the circuit feature, and its view item is hidden
        // when favorites are off.
        if (TourismApplication.config.usesCircuitFeature()) {
            inflater.inflate(R.menu.menu_stop_list_view, menu);
        }
        if (TourismApplication.config.usesCircuitFeature()
                && !TourismApplication.config.usesFavoritesFeature()) {
            menu.findItem(R.id.action_view).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Repeating the current choice is consumed without reloading, while a new choice restarts
        // the activity's loader.
        if (id == R.id.action_list_all) {
            if (currentState != STATE_ALL) {
                currentState = STATE_ALL;
                setListState(STATE_ALL);
            }
            return true;

        } else if (id == R.id.action_list_favs) {
            if (currentState != STATE_FAVORITES) {
                currentState = STATE_FAVORITES;
                setListState(STATE_FAVORITES);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showListView(){
        // The list is shown and every status view is hidden, including the spinner and the retry
        // button.
        listView.setVisibility(View.VISIBLE);
        mStatusImageView.setVisibility(View.GONE);
        mStatusTextView.setVisibility(View.GONE);
        mRetrySyncButton.setVisibility(View.GONE);
        mProgressSpinner.setVisibility(View.GONE);
    }

    private void setListState(int state) {
        Bundle args = null;
        // Only the favorites state sends arguments, namely the favorite IDs under "favorites";
        // null arguments ask for all stops.
        if (state == STATE_FAVORITES) { //only load favorites
            ArrayList<String> favoritesList = TourismApplication.dbHelper.getFavoriteIDsList();
            args = new Bundle();
            args.putStringArrayList("favorites", favoritesList);
        }
        ((CircuitActivity) getActivity()).restartStopsLoader(args);
    }

    @Override
    public void hideContentView() {
        // Slides the list out of view, and showContentView slides it back in.
        listView.startAnimation(
                AnimationUtils.loadAnimation(getContext(),
                        R.anim.slide_down));
    }

    @Override
    public void showContentView() {
        listView.startAnimation(
                AnimationUtils.loadAnimation(getContext(),
                        R.anim.slide_up));
    }

    public void onCircuitStopsLoaded() {
        // The fragment is not attached at this point, so there is no context to measure with or
        // activity to read from.
        if (getContext() == null) {
            return;
        }

        // Card size is half of the screen width less 62 pixels; for example, a width of 1080 gives
        // (1080 − 62) / 2 = 509.
        int size = (DeviceUtils.getScreenResolution(getContext()).x - 62) / 2;

        // A new adapter is built on each call, replacing the previous one with the activity's
        // current merged cursor.
        adapter = new StopListCursorAdapter(getActivity(),
                ((CircuitActivity) getActivity()).getMergedStopsCursor(), size);
        listView.setAdapter(adapter);
        showListView();
    }

    @Override
    public void onNewNotification() {
    }

}
