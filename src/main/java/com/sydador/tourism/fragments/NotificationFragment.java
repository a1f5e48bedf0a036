/*
 * Shows stored notification messages in a list with an empty-state view, fed by a cursor that
 * arrives through a loader callback and refreshed around data syncs. onCreateView builds the list,
 * shows the syncing state and registers with the application-wide sync listener. onDataLoaded
 * wraps each new cursor in a new adapter. onSynching hides the list and resets isListShown, so the
 * next load runs showListView again. Tapping a row opens NotificationActivity with the tapped
 * message.
 */
package com.sydador.tourism.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.NotificationActivity;
import com.sydador.tourism.adapters.NotificationCursorAdapter;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.Message;

import java.io.Serializable;

public class NotificationFragment extends BaseHomeFragment implements CursorLoaderController.ICursorLoaderCallback, NotificationCursorAdapter.NotificationListener {

    public final String TAG = "NotificationFragment";
    private NotificationCursorAdapter adapter;
    private RecyclerView listView;
    private LinearLayout noNotificationsView;
    /**
     * Set by showListView and reset by onSynching. It starts false, so the first load after
     * creation always runs the full show.
     */
    private Boolean isListShown = false;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned as is, so the sync listener registration below happens only
        // on the first inflate.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        listView = (RecyclerView) rootView.findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
        listView.setHasFixedSize(true);
        noNotificationsView = (LinearLayout) rootView.findViewById(R.id.empty_list_view);
        int nbHeight = DeviceUtils.getNavBarHeight(getContext());
        listView.setPadding(0, 0, 0, nbHeight);
        super.onCreateView(inflater, container, savedInstanceState);
        // The syncing indicator stays up until the first load reaches loadingView.hide().
        loadingView.showSyncingView();
        TourismApplication.dataSyncListener.register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        initialized = false;
        super.onDestroyView();
    }

    @Override
    protected void fillData() {

    }

    @Override
    protected void onNotifyDataChanged() {
        Log.d(TAG, "here");
    }

    @Override
    public void onNewNotification() {

    }

    private void showListView() {
        // A null cursor or a count of zero shows the empty view instead of the list.
        if (cursor != null && cursor.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            noNotificationsView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            noNotificationsView.setVisibility(View.VISIBLE);
        }
        loadingView.hide();
        isListShown = true;
    }

    @Override
    public void onDataLoaded(SparseArrayCompat<Object> data) {
        Log.d(TAG, "Data loaded !");
        // The cursor is read under the notifications loader id. A missing entry gives null, which
        // leads to the empty view.
        cursor = (Cursor) data.get(CursorLoaderController.NOTIFICATIONS_LOADER_ID);
        adapter = new NotificationCursorAdapter(getActivity(), cursor, this);
        listView.setAdapter(adapter);
        // The full show runs once per sync: onSynching resets isListShown and hides the list, and
        // the next load shows it again. Later loads only toggle the list and empty views.
        if (!isListShown) {
            this.showListView();
            listView.getParent().requestLayout();
        }
        // When the count is zero, only the empty view is made visible, and the list keeps whatever
        // visibility it already had.
        if (cursor != null && cursor.getCount() > 0) {
            Log.d(TAG, cursor.getCount() + " notifications loaded !");
            listView.setVisibility(View.VISIBLE);
            noNotificationsView.setVisibility(View.GONE);
        } else {
            noNotificationsView.setVisibility(View.VISIBLE);
        }
        loadingView.hide();
    }

    @Override
    public void onLoadFailed() {
        Log.e(TAG, "Data load failed !");
    }

    @Override
    public void onClickNotification(Message message) {
        Intent intent = new Intent(getContext(), NotificationActivity.class);
        // The Message must be Serializable, or this cast throws ClassCastException.
        intent.putExtra("notification", (Serializable) message);
        startActivity(intent);
    }

    @Override
    public void onSynching() {
        super.onSynching();
        isListShown = false;
        // The list stays hidden for the whole sync until onDataLoaded shows it again.
        listView.setVisibility(View.GONE);
    }
}
