package com.sydador.tourism.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.HomeViewPagerAdapter;
import com.sydador.tourism.adapters.InfoListAdapter;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.net.dataSync.DataSyncListenerDelegate;
import com.sydador.tourism.net.dataSync.DataSyncher;

import java.util.ArrayList;

/**
 * Home screen: one tab per enabled feature. It starts the data sync, loads the tabs' data once the
 * local data is ready and hands it to the tabs, shows a badge on the notifications tab when new
 * messages arrive, follows the device position once the location permission is granted, and
 * shows the client's info list from its toolbar.
 */
public class HomeActivity extends AppCompatActivity implements DataSyncListenerDelegate,
        CursorLoaderController.ICursorLoaderCallback {

    private static final String TAG = "HomeActivity";
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Extra set by push notifications; its presence opens the notifications tab.
     */
    private static final String EXTRA_NOTIFICATION = "notification";

    private Toolbar toolbar;
    private TabLayout tabs;
    private ViewPager viewPager;
    private HomeViewPagerAdapter pagerAdapter;

    private CursorLoaderController cursorLoaderController;
    /**
     * Last data handed to the tabs; null until the first load completes.
     */
    private SparseArrayCompat<Object> data;
    private AlertDialog newContentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        pagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(), this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Every tab is kept alive, so each one receives the loaded data and the sync states.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setupWithViewPager(viewPager);
        initTabViews();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Opening the notifications tab means the new messages were seen.
                if (tab.getPosition() == getNotificationTabPosition()) {
                    DataSyncher.newMessages = false;
                    setTabBadge(tab.getPosition(), false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        cursorLoaderController = new CursorLoaderController(this);
        TourismApplication.dataSyncListener.register(this);

        handleNotificationIntent(getIntent());
        initLocation();

        TourismApplication.dataSyncher.syncDataIfNeeded();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNotificationIntent(intent);
    }

    @Override
    protected void onDestroy() {
        TourismApplication.dataSyncListener.unregister(this);
        // Followed from this screen's start; a new home screen follows it again.
        TourismApplication.apiController.disconnect();
        if (newContentDialog != null && newContentDialog.isShowing()) {
            newContentDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            showInfoList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The client's info list (about, contact, links) in a dialog, once the client's MetaData is
     * loaded. Its rows start their screens from this activity.
     */
    private void showInfoList() {
        MetaData metaData = data == null ? null : (MetaData) data.get(CursorLoaderController.META_DATA_LOADER_ID);
        if (metaData == null) {
            return;
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new InfoListAdapter(this, metaData));
        new AlertDialog.Builder(this, R.style.DialogTheme).setView(list).show();
    }

    /**
     * Custom tab views with icon and title; the notifications tab shows the badge while new
     * messages are unread.
     */
    private void initTabViews() {
        int notificationPosition = getNotificationTabPosition();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.getTabView(i, i == notificationPosition && DataSyncher.newMessages));
            }
        }
    }

    private void setTabBadge(int position, boolean showBadge) {
        TabLayout.Tab tab = tabs.getTabAt(position);
        if (tab == null) {
            return;
        }
        // The tab view keeps a custom view until it is unset, so the old one is taken off first.
        tab.setCustomView(null);
        tab.setCustomView(pagerAdapter.getTabView(position, showBadge));
    }

    /**
     * Position of the notifications tab, or -1 when that feature is off.
     */
    private int getNotificationTabPosition() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getDrawableId(i) == R.drawable.selector_notification_icon) {
                return i;
            }
        }
        return -1;
    }

    private void handleNotificationIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_NOTIFICATION)) {
            return;
        }
        Log.d(TAG, "Opened from notification : " + intent.getStringExtra(EXTRA_NOTIFICATION));
        int position = getNotificationTabPosition();
        if (position >= 0) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Follows the position right away when allowed, otherwise asks for the permission.
     */
    private void initLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            TourismApplication.apiController.connect(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    /**
     * Handles the location permission whoever asked for it (this screen or one of its tabs).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                TourismApplication.apiController.connect(this);
                // Fences added before the grant were skipped.
                if (TourismApplication.geofencingManager != null) {
                    TourismApplication.geofencingManager.initGeofences();
                }
            }
        }
    }

    /**
     * Loader ids of the data the enabled tabs read.
     */
    private ArrayList<Integer> getHomeLoaderIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        // Client configuration first: the other results are localized with it.
        ids.add(CursorLoaderController.CLIENT_CONFIG_LOADER_ID);
        ids.add(CursorLoaderController.META_DATA_LOADER_ID);
        if (TourismApplication.config.usesCircuitFeature()) {
            ids.add(CursorLoaderController.CIRCUIT_LOADER_ID);
            ids.add(CursorLoaderController.FEATURED_CIRCUIT_LOADER_ID);
        }
        if (TourismApplication.config.usesStopFeature()) {
            ids.add(CursorLoaderController.STOPS_LOADER_ID);
        }
        if (TourismApplication.config.usesCalendarFeature()) {
            ids.add(CursorLoaderController.EVENTS_LOADER_ID);
            ids.add(CursorLoaderController.UPCOMING_EVENTS_LOADER_ID);
        }
        if (TourismApplication.config.usesNotificationFeature()) {
            ids.add(CursorLoaderController.NOTIFICATIONS_LOADER_ID);
        }
        return ids;
    }

    public SparseArrayCompat<Object> getData() {
        return data;
    }

    public CursorLoaderController getCursorLoaderController() {
        return cursorLoaderController;
    }

    /**
     * Asks whether to fetch the new content now. Only one prompt is shown at a time, however many
     * tabs report the new content.
     */
    public void showNewContentAlertView() {
        if (isFinishing() || (newContentDialog != null && newContentDialog.isShowing())) {
            return;
        }
        newContentDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle(getString(R.string.new_content_title))
                .setMessage(getString(R.string.new_content_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.refresh), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TourismApplication.dataSyncher.syncDataIfNeeded();
                    }
                })
                .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        newContentDialog.show();
    }

    /*
     * Data sync states
     */

    @Override
    public void onNoConnection() {
        pagerAdapter.onNoConnection();
    }

    @Override
    public void onSynching() {
        pagerAdapter.onSynching();
    }

    @Override
    public void onDataReady() {
        cursorLoaderController.load(this, getHomeLoaderIds());
    }

    @Override
    public void onFail() {
        pagerAdapter.onFail();
    }

    @Override
    public void onNewContent() {
        showNewContentAlertView();
    }

    /**
     * Called from the sync's worker thread, so the tab is changed on the UI thread.
     */
    @Override
    public void onNewNotification() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = getNotificationTabPosition();
                if (position < 0 || isFinishing()) {
                    return;
                }
                // Already looking at the messages: nothing is left unread.
                if (viewPager.getCurrentItem() == position) {
                    DataSyncher.newMessages = false;
                    return;
                }
                setTabBadge(position, true);
            }
        });
    }

    /*
     * Cursor loading
     */

    @Override
    public void onDataLoaded(SparseArrayCompat<Object> dataMap) {
        Log.d(TAG, "Home data loaded");
        data = dataMap;
        pagerAdapter.onDataLoaded(dataMap);
    }

    @Override
    public void onLoadFailed() {
        Log.e(TAG, "Home data load failed");
        pagerAdapter.onFail();
    }
}
