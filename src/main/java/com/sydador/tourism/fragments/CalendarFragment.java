/*
 * Shows events as a home tab. The view is built once, and rows come from the events cursor passed
 * to onDataLoaded. The list slides in from the bottom of the screen on the first load after
 * creation or after a sync. Large screens get a two-column grid and others a vertical list padded
 * for the navigation bar. Each row calls back here to share its event, add it to the calendar or
 * open it in a maps app, and an empty cursor shows an image and message instead.
 */
package com.sydador.tourism.fragments;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.skutils.utils.ShareContentUtility;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.adapters.EventCursorAdapter;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.views.PreCachingLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CalendarFragment extends BaseHomeFragment implements CursorLoaderController.ICursorLoaderCallback, EventCursorAdapter.CalendarEventListener {

    public final String TAG = "CalendarFragment";
    private RecyclerView listView;
    private View emptyListView;
    private ImageView emptyListImageView;
    private TextView emptyListTextView;
    /**
     * Set to true once the slide-in has run. onSynching clears it so the next load animates again.
     */
    private Boolean isListShown = false;
    private EventCursorAdapter adapter;

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    /**
     * Later calls return the existing rootView, so inflation, layout setup and registration with
     * the data-sync listener run once per fragment instance. rootView must be set before
     * super.onCreateView, which looks up the loading view inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.list);


        if(DeviceUtils.isScreenLarge(getResources())) {

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // Rows of view type 0 span both columns and every other row takes one. Before an
                // adapter exists, each position takes one column.
                @Override
                public int getSpanSize(int position) {
                    if(adapter == null) return 1;
                    return adapter.getItemViewType(position) == 0 ? 2 : 1;
                }
            });

            listView.setLayoutManager(gridLayoutManager);
        }
        else {

            LinearLayoutManager linearLayoutManager = new PreCachingLinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(linearLayoutManager);
            listView.setHasFixedSize(true);
        }

        // Bottom padding equal to the navigation bar height keeps the last row from sitting under
        // the bar.
        int navBarHeight = DeviceUtils.getNavBarHeight(getContext());
        listView.setPadding(0,0,0,navBarHeight);

        emptyListImageView = (ImageView)rootView.findViewById(R.id.empty_list_image_view);
        emptyListTextView = (TextView)rootView.findViewById(R.id.empty_list_text_view);
        emptyListView = rootView.findViewById(R.id.empty_list_view);
        emptyListView.setVisibility(View.GONE);

        super.onCreateView(inflater, container, savedInstanceState);
        TourismApplication.dataSyncListener.register(this);

        return rootView;
    }

    /**
     * Redraws rows from the same cursor without running a new query.
     */
    @Override
    protected void onNotifyDataChanged() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        initialized = false;
        super.onDestroyView();
    }

    private void showListView() {

        // Because && binds tighter than ||, this tests (adapter set and empty) or (cursor set and
        // empty). The empty path returns without setting isListShown, so a later load tries the
        // animation again.
        if(adapter != null && adapter.getItemCount() == 0 || cursor != null && cursor.getCount() == 0) {
            loadingView.hide();
            emptyListImageView.setImageResource(R.drawable.no_event);
            emptyListTextView.setText(R.string.no_event_msg);
            emptyListView.setVisibility(View.VISIBLE);
            return;
        }

        if(getActivity() == null) return;

        // The list is placed one screen height down and animated back to its layout top. For a
        // 1920-pixel display and a top of 0, it moves from y 1920 to 0 over 500 ms after a 250 ms
        // delay.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int previousY = listView.getTop();

        Point size = new Point();
        display.getSize(size);
        listView.setY(size.y);

        listView.setVisibility(View.VISIBLE);
        listView.animate()
                .y(previousY)
                .setStartDelay(250)
                .setDuration(500)
                .alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        emptyListView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        loadingView.hide();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        emptyListView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();

        isListShown = true;
    }

    /**
     * A new adapter is built on every load rather than swapping the cursor into the old one.
     */
    @Override
    public void onDataLoaded(SparseArrayCompat<Object> data) {
        Log.d(TAG, "Data loaded !");

        // A null entry at EVENTS_LOADER_ID fails at getCount below.
        cursor = (Cursor)data.get(CursorLoaderController.EVENTS_LOADER_ID);

        // A cursor that an earlier reader left past its last row is moved back to the first row,
        // and an empty cursor is left as it is.
        if(cursor.getCount() > 0 && cursor.isAfterLast()) {
            cursor.moveToFirst();
        }

        adapter = new EventCursorAdapter(getActivity(), cursor, this);
        listView.setAdapter(adapter);

        if(!isListShown) {

            showListView();
            listView.getParent().requestLayout();
        }

        // The empty state follows the row count here whether or not showListView ran.
        if(cursor != null && cursor.getCount() > 0) {
            emptyListView.setVisibility(View.GONE);
        }
        else
            emptyListView.setVisibility(View.VISIBLE);

        loadingView.hide();
    }

    @Override
    public void onLoadFailed() {
        Log.e(TAG, "Data load failed !");
    }

    /**
     * Left empty so onDataReady never reaches the base version, which throws. Rows reach this
     * class through onDataLoaded instead.
     */
    @Override
    protected void fillData() {

    }

    @Override
    public void onShareEvent(Event event, Bitmap bitmap) {
        Log.d(TAG, "Share Event !");

        // Builds the store link from a prefix string resource followed by the package name.
        String playStoreUrl = getResources().getString(R.string.google_play_store_app_url_prefix) + getActivity().getApplicationContext().getPackageName();
        String shareTextTitle = "", shareText = "", shareSubject = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH'h'mm", Locale.getDefault());

        // The lines are the title, the date range, the time range (such as 14h30 - 16h00), a share
        // message, the store link and four address fields. The subject uses the localized title
        // and the app name.
        shareText = event.getTitle()
                + "\n" + dateFormat.format(event.getStartDate()) + " " + getResources().getString(R.string.to) + " " + dateFormat.format(event.getEndDate())
                + "\n" + timeFormat.format(event.getStartDate()) + " - " + timeFormat.format(event.getEndDate())
                + "\n" + getResources().getString(R.string.share_event)
                + "\n" + playStoreUrl
                + "\n" + event.getStreet()
                + "\n" + event.getCity()
                + "\n" + event.getProvince()
                + "\n" + event.getPostalCode();
        shareTextTitle = getResources().getString(R.string.share_message_title);
        shareSubject = event.getLocalizedTitle() + " - " + getResources().getString(R.string.app_name);

        ShareContentUtility.navigateToSharingContent(getActivity(), bitmap, shareText, shareTextTitle, playStoreUrl, shareSubject);
    }

    @Override
    public void onAddEventToCalendar(Event event) {
        Log.d(TAG, "Add Event to Calendar!");

        ActivityNavigation.addEventToCalendar(getContext(), event);
    }

    @Override
    public void onOpenInMaps(Event event) {
        Log.d(TAG, "Open Event in Maps!");

        ActivityNavigation.navigateToEventInMapsApp(getContext(), event);
    }

    /**
     * Hides the list and clears isListShown so the next onDataLoaded replays the slide-in.
     */
    @Override
    public void onSynching() {
        super.onSynching();

        if(isListShown) {
            isListShown = false;
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewNotification() {

    }
}
