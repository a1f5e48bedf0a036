/*
 * Shows one circuit passed in the launching intent: a cover image with a colored collapsing
 * toolbar, then the circuit's stops. Phones get tabbed pages in portrait and large screens get a
 * two-column grid in landscape. onCreate reads the circuit, sets the colors and the pager, and
 * asks CursorLoaderController for the circuit-stop, stop and optional path cursors; onDataLoaded
 * stores them and fills the pager or builds the grid, and pages read them back through the public
 * getters. A toolbar sync button downloads the circuit's media through CircuitSyncController or,
 * when the media is already current, deletes it, while checkSyncStatus keeps the icon and button
 * state in step. The enter transition stays postponed until the cover image has loaded or failed.
 */
package com.sydador.tourism.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.sydador.skutils.permissions.PermissionManager;
import com.sydador.skutils.permissions.PermissionsConstants;
import com.sydador.skutils.transform.GradientOverlayTransform;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.skutils.utils.ShareContentUtility;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.CircuitDetailsAdapter;
import com.sydador.tourism.adapters.CircuitPagerAdapter;
import com.sydador.tourism.contentProviders.StopContentProvider;
import com.sydador.tourism.controller.CircuitSyncController;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.fragments.IContentFragment;
import com.sydador.tourism.mediaDownloader.BaseMediaDownloader;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.CalculHandler;
import com.sydador.tourism.utils.GradientUtils;
import com.sydador.tourism.utils.PicassoUtils;
import com.sydador.tourism.utils.SyncActionProvider;
import com.sydador.tourism.utils.ToolbarUtils;
import com.sydador.tourism.views.PreCachingGridLayoutManager;
import com.sydador.tourism.views.SyncButton;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CircuitActivity extends ContentActivity implements
        CircuitSyncController.SyncHandler,
        CursorLoaderController.ICursorLoaderCallback,
        SyncActionProvider.Listener {


    private static final String TAG = "CircuitActivity";

    /**
     * Read from the intent in onCreate; when null, onCreate stops early and several later methods
     * return without work.
     */
    private Circuit circuit;

    /**
     * These cursors are replaced on each onDataLoaded, and stopsCursor also by restartStopsLoader;
     * those never requested stay null.
     */
    private Cursor circuitStopsCursor;
    private Cursor stopsCursor;
    private Cursor filterCursor;
    private Cursor filterStopCursor;
    private Cursor openingHoursCursor;
    private Cursor stopsPathCursor;
    private CursorLoaderController cursorLoaderController;

    /**
     * Built only on non-large screens, so pager uses check the screen size or null first.
     */
    private CircuitPagerAdapter pagerAdapter;
    /**
     * Built only on large screens by initList, and rebuilt each time it runs.
     */
    private CircuitDetailsAdapter circuitDetailsAdapter;
    /**
     * Set from the action provider in onCreateOptionsMenu; null until the menu exists.
     */
    private SyncButton syncButton;

    private CircuitMediaDownloadManager downloadManager;
    private ImageView mGradientImageView;


    /**
     * Life cycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Postponed here and resumed by CoverCallback on either load result, so the shared-element
        // entry waits for the cover image.
        ActivityCompat.postponeEnterTransition(this);

        // Set before super.onCreate and the layout. The same size test picks the branch below: a
        // pager on phones and a grid on large screens.
        if (DeviceUtils.isScreenLarge(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        // Kept for CoverCallback, which adds the tabs only on a fresh start.
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_circuit);

        // Same key that getActivityRecreationIntent writes, so a relaunch after a configuration
        // change finds the circuit again.
        circuit = getIntent().getParcelableExtra(getString(R.string.circuit));
        getIntent().getStringExtra("pathcolor");


        initCoverImage();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (circuit != null) {
            getSupportActionBar().setTitle(circuit.getLocalizedTitle());
        } else {
            getSupportActionBar().setTitle(getString(R.string.circuit));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a circuit only the error dialog of initCoverImage is shown; its OK closes the
        // screen.
        if (circuit == null) {
            return;
        }

        /**
         * translate toolbar to header on Lollipop and higher versions
         */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ToolbarUtils.setToolbarTitleTransitionName(toolbar, "toolbarTitle");
        }

        mGradientImageView = (ImageView) findViewById(R.id.gradient_image);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        collapsingToolbar.setTitleEnabled(false);


        // Both scrim colors come from the same string: the chosen color when the circuit asks for
        // it, else the accent color. A null or malformed string makes parsing throw, and the
        // theme's primary or primary dark color is used instead.
        try {
            mutedColor = Color.parseColor(circuit.getDisplayShouldUseChosenColor() ? circuit.getDisplayChosenColor() : circuit.getDisplayAccentColor());
        } catch (Exception e) {
            mutedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        }

        try {
            mutedDarkColor = Color.parseColor(circuit.getDisplayShouldUseChosenColor() ? circuit.getDisplayChosenColor() : circuit.getDisplayAccentColor());
        } catch (Exception e) {
            mutedDarkColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        }

        collapsingToolbar.setContentScrimColor(mutedColor);
        collapsingToolbar.setStatusBarScrimColor(mutedDarkColor);

        // The gradient image is replaced only when the chosen color is in use and GradientUtils
        // returned a drawable; otherwise the layout's own image stays.
        GradientDrawable gradientDrawable = GradientUtils.getGradientDrawable(circuit.getDisplayShouldUseChosenColor() ? circuit.getDisplayChosenColor() : circuit.getDisplayAccentColor());

        if (circuit.getDisplayShouldUseChosenColor() && gradientDrawable != null) {
            mGradientImageView.setImageDrawable(gradientDrawable);
        }


        if ((savedInstanceState == null || pagerAdapter == null) && !DeviceUtils.isScreenLarge(getResources())) {
            pagerAdapter = new CircuitPagerAdapter(getSupportFragmentManager(), this, circuit);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(pagerAdapter);
            // Keeps up to two pages on each side of the current one alive, so switching tabs does
            // not rebuild them.
            viewPager.setOffscreenPageLimit(2);
            initTabLayout();
        }

        // Shared manager, also queried by checkSyncStatus for the running download state and used
        // by onClickSync to delete media.
        downloadManager = CircuitMediaDownloadManager.get(this);

        initLoaders();
    }

    /**
     * Sends the loader ids to CursorLoaderController, which delivers the results to onDataLoaded.
     * The path id is added only when the configuration enables circuit paths, so stopsPathCursor
     * stays null otherwise.
     */
    private void initLoaders() {
        cursorLoaderController = new CursorLoaderController(this, circuit);

        ArrayList<Integer> loaderIds = new ArrayList<>();

        // Circuit stops
        loaderIds.add(10);

        if (TourismApplication.config.usesCircuitPathFeature()) {
            // Path points
            loaderIds.add(12);
        }

        // Stops
        loaderIds.add(4);

        cursorLoaderController.load(this, loaderIds);

    }

    /**
     * Receives the loaded cursors keyed by loader id and hands them on. On large screens the grid
     * is built anew; on phones the pager is told the stops arrived, and its pages read the cursors
     * through the getters.
     */
    @Override
    public void onDataLoaded(SparseArrayCompat<Object> data) {


        // Without the circuit feature the circuit-stops cursor keeps its previous value, null on
        // first load, and the stop count is not logged.
        if (TourismApplication.config.usesCircuitFeature()) {
            circuitStopsCursor = (Cursor) data.get(CursorLoaderController.CIRCUIT_STOPS_LOADER_ID);
        }
        stopsCursor = (Cursor) data.get(CursorLoaderController.STOPS_LOADER_ID);
        // OPENING_HOURS_LOADER_ID, FILTER_LOADER_ID and FILTERSTOP_LOADER_ID are not requested in
        // initLoaders. SparseArrayCompat.get returns null for absent keys.
        openingHoursCursor = (Cursor) data.get(CursorLoaderController.OPENING_HOURS_LOADER_ID);
        stopsPathCursor = (Cursor) data.get(CursorLoaderController.CIRCUIT_PATHS_LOADER_ID);
        filterStopCursor = (Cursor) data.get(CursorLoaderController.FILTERSTOP_LOADER_ID);
        filterCursor = (Cursor) data.get(CursorLoaderController.FILTER_LOADER_ID);

        if (circuitStopsCursor != null) {
            Log.d(TAG, "Circuit " + circuit.getLocalizedTitle() + " has " + circuitStopsCursor.getCount() + " stops");
        }

        if (DeviceUtils.isScreenLarge(getResources())) {
            initList();
        } else {
            pagerAdapter.onCircuitStopsLoaded();
        }
    }

    /**
     * Loads the cover into coverImageView through Picasso with a top-to-bottom gradient overlay;
     * the callback releases the postponed transition. With no circuit it only shows the error
     * dialog.
     */
    private void initCoverImage() {
        coverImageView = (ImageView) findViewById(R.id.cover_image);
        // The dialog finishes the activity only when OK is tapped. onCreate stops after the
        // toolbar.
        if (circuit == null) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.error_message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).show();
            return;
        }
        // CircuitMediaDownloader builds the address from the cover URL and the circuit's unique
        // id.
        String coverImageUrl = CircuitMediaDownloader.getMediaURL(this, circuit.getCoverImageURL(), circuit.getUniqueId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The unique id keeps each circuit's transition name distinct.
            String transitionName = "circuit_cover_image_" + circuit.getUniqueId();
            coverImageView.setTransitionName(transitionName);
        }
        CoverCallback coverCallback = new CoverCallback();

        // Placeholder and error use the same gradient. Resize with width 0 scales the image to a
        // height of 300 pixels and keeps its aspect ratio.
        PicassoUtils.getSharedInstance(this)
                .load(coverImageUrl)
                .placeholder(R.drawable.lineargradient_inverted)
                .error(R.drawable.lineargradient_inverted)
                .transform(GradientOverlayTransform.buildTopBottom())
                .resize(0, 300)
                .into(coverImageView, coverCallback);
    }


    /**
     * SyncActionProvider.Listener's implementation
     */

    @Override
    public void onClickSync() {
        // Runs from the menu item and from the SyncActionProvider listener; both need
        // onCreateOptionsMenu to have set syncButton and menu first.
        Log.w(TAG, "\nsyncContent()\n");
        syncButton.isSynching(true);
        // The sync button toggles. If media was downloaded before and is up to date, it is
        // deleted; otherwise a download starts, which fetches what changed.
        Boolean downloadedOnce = CircuitMediaDownloader.mediaDownloadedOnce(circuit.getUniqueId());
        if (downloadedOnce && !CircuitMediaDownloader.needsUpdateMediaForCircuit(circuit)) {

            // The circuit stops are collected and passed with the circuit to deleteCircuitFolder;
            // an empty or missing cursor gives an empty list.
            ArrayList<CircuitStop> circuitStopsArray = new ArrayList<>();
            if (circuitStopsCursor != null && circuitStopsCursor.getCount() > 0) {
                // Move to start and then back so that all elements are iterated in the next while.
                circuitStopsCursor.moveToFirst();
                circuitStopsCursor.moveToPrevious();

                while (circuitStopsCursor.moveToNext()) {
                    circuitStopsArray.add(new CircuitStop(circuitStopsCursor));
                }
            }

            boolean deleted = downloadManager.deleteCircuitFolder(circuit, circuitStopsArray);
            if (deleted) {
                Log.d(TAG, "Deleted folders");
                // After deletion the button and icon return to the download state. checkSyncStatus
                // then re-reads the flags, and the pages and grid are refreshed so they redraw
                // with the new state.
                syncButton.setIsSynched(false);
                menu.findItem(R.id.action_sync).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_download_white_24dp));

                checkSyncStatus();
                if (pagerAdapter != null) {
                    pagerAdapter.onCircuitStopsLoaded();
                }
                if (circuitDetailsAdapter != null) {
                    circuitDetailsAdapter.notifyDataSetChanged();
                }
            } else {
                Log.d(TAG, "Error deleting folder");
                syncButton.isSynching(false);
            }
        } else {
            Log.w(TAG, "Starting to sync circuit " + circuit.getLocalizedTitle());
            // This activity is passed as the SyncHandler; onCircuitSyncComplete and
            // onCircuitSyncFailed then refresh the views and the button state.
            CircuitSyncController circuitSyncController = new CircuitSyncController(this, this);
            circuitSyncController.syncContent(circuit);
        }
    }


    /**
     * Shares the cover as currently drawn, taken from the view's drawing cache, with a store link
     * made of the store prefix followed by this app's package name.
     */
    private void shareCircuit() {
        coverImageView.buildDrawingCache();
        Bitmap bm = coverImageView.getDrawingCache();
        String url = getResources().getString(R.string.google_play_store_app_url_prefix) +
                getApplicationContext().getPackageName();
        ShareContentUtility.navigateToSharingContent(
                this,
                bm,
                getResources().getString(R.string.share_circuit) + '\n' + url,
                getResources().getString(R.string.share_message_title),
                url,
                circuit.getLocalizedTitle() + " - " + getResources().getString(R.string.app_name));
    }


    /**
     * Only the first grant result is checked, and only a granted write-storage request leads to
     * sharing. Other grants, such as the location request from initList, do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PermissionsConstants.getRequestCodeForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                shareCircuit();
            }
        } else {

            Log.d(TAG, "Cannot share because external storage permission is not granted");
        }

    }

    /**
     * Menu
     **/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false leaves the screen without a menu when there is no circuit.
        if (circuit == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_circuit, menu);
        getSupportActionBar().setTitle(circuit.getLocalizedTitle());
        // Kept for checkSyncStatus and onClickSync, which change the sync item's icon.
        this.menu = menu;


        /**
         * Add sync button to toolbar
         */
        super.onCreateOptionsMenu(menu);
        // The action provider supplies the sync item's view, which is then fetched and cast, so
        // the provider's view has to be a SyncButton.
        MenuItemCompat.setActionProvider(toolbar.getMenu().findItem(R.id.action_sync), new SyncActionProvider(this, this));
        syncButton = (SyncButton) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_sync));

        /**
         * Check if sync status button needs to be updated
         */
        checkSyncStatus();

        return true;
    }

    /**
     * Brings the sync icon and button in line with the media state: a cloud-off icon once media
     * was downloaded, a download icon otherwise. It needs menu to be set, and the button part is
     * skipped until syncButton exists.
     */
    private void checkSyncStatus() {
        Boolean downloadedOnce = CircuitMediaDownloader.mediaDownloadedOnce(circuit.getUniqueId());
        if (downloadedOnce) {
            menu.findItem(R.id.action_sync).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_off_white_24dp));
        } else {
            menu.findItem(R.id.action_sync).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_download_white_24dp));
        }
        if (syncButton == null) {
            return;
        }
        // The Downloading state takes precedence over the downloaded flag and shows the button as
        // syncing.
        if (downloadManager.getDownloadStateForCircuit(circuit.getUniqueId()) == BaseMediaDownloader.DownloadingState.Downloading) {
            syncButton.isSynching(true);
        } else if (downloadedOnce) {
            syncButton.isSynching(false);
            if (CircuitMediaDownloader.needsUpdateMediaForCircuit(circuit)) {
                syncButton.setNeedsUpdate(true);
            } else {
                syncButton.setIsSynched(true);
            }
        } else {
            syncButton.isSynching(false);
        }
    }

    /**
     * On Lollipop and later, Up hides the up arrow and runs finishAfterTransition 100 ms later on
     * the main thread; older versions finish at once. Share and sync are handled here, and other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ActivityCompat.finishAfterTransition(CircuitActivity.this);
                    }
                }, 100);
            } else {
                finish();
            }
            return true;
        }

        if (id == R.id.action_share) {
            shareCircuit();

            return true;
        }
        if (id == R.id.action_sync) {
            onClickSync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On phones the current page's fragment is asked to hide its content view, and the screen
     * still closes through ContentActivity. On large screens an open grid popup is closed and the
     * screen stays; without one the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (!DeviceUtils.isScreenLarge(getResources()) && pagerAdapter != null) {
            IContentFragment contentFragment = (IContentFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            contentFragment.hideContentView();
        } else {
            if (circuitDetailsAdapter != null && circuitDetailsAdapter.isPopupShown()) {
                circuitDetailsAdapter.hidePopup();
                return;

            }
        }
        super.onBackPressed();
    }


    /**
     * Called once a sync succeeds: the pages and the grid are refreshed, and checkSyncStatus takes
     * the button out of the syncing state.
     */
    @Override
    public void onCircuitSyncComplete() {
        Log.d(TAG, "onCircuitSyncComplete");
        if (pagerAdapter != null) {
            pagerAdapter.onCircuitStopsLoaded();
        }
        if (circuitDetailsAdapter != null) {
            circuitDetailsAdapter.notifyDataSetChanged();
        }
        checkSyncStatus();
    }

    /**
     * A failed sync only resets the icon and button through checkSyncStatus.
     */
    @Override
    public void onCircuitSyncFailed() {
        Log.d(TAG, "onCircuitSyncFailed");
        checkSyncStatus();
    }

    /**
     * Builds a two-column grid. Positions 0 and 1 take one column each and sit side by side, and
     * every later position spans both. Each reload calls this again, so the layout manager and
     * adapter are replaced each time.
     */
    private void initList() {
        listView = (RecyclerView) findViewById(R.id.list);

        PreCachingGridLayoutManager layoutManager = new PreCachingGridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < 2) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        listView.setLayoutManager(layoutManager);

        // Location is requested when missing; onRequestPermissionsResult does not act on the
        // reply.
        boolean locationPermission = PermissionManager.getInstance(this).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!locationPermission) {
            PermissionManager.getInstance(this).requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // The adapter receives the cursors current at this moment, so a later cursor change needs
        // another initList call.
        circuitDetailsAdapter = new CircuitDetailsAdapter(this, circuit, stopsCursor, stopsPathCursor);
        listView.setAdapter(circuitDetailsAdapter);
    }

    /**
     * Reloads the circuit's stops, only those listed under "favorites" when args is given, and
     * redraws the list and the map. One "id=?" per stop; with none, the unbound "?" matches no row.
     */
    public void restartStopsLoader(Bundle args) {
        // Walks every circuit stop from before the first row; with args, only ids found in its
        // "favorites" list are kept.
        final ArrayList<String> stopIds = new ArrayList<>();
        circuitStopsCursor.moveToPosition(-1);
        while (circuitStopsCursor.moveToNext()) {
            String stopId = new CircuitStop(circuitStopsCursor).getStopId();
            if (args == null || args.getStringArrayList("favorites").contains(stopId)) {
                stopIds.add(stopId);
            }
        }
        // The first placeholder is already in the string, so the loop starts at 1; three ids give
        // "id=? OR id=? OR id=?".
        String where = "id=?";
        for (int i = 1; i < stopIds.size(); i++) {
            where += " OR id=?";
        }
        final String selection = where;
        // Loader id 0 is restarted on each call, so a new query replaces the previous one, and
        // onDestroy destroys it. Results come sorted by title.
        getSupportLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
                return new CursorLoader(CircuitActivity.this, StopContentProvider.getContentURI(CircuitActivity.this),
                        Stop.projection, selection, stopIds.toArray(new String[stopIds.size()]), "title ASC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // The fresh cursor replaces stopsCursor, and the list or pages are rebuilt from it
                // just as in onDataLoaded.
                stopsCursor = cursor;
                if (DeviceUtils.isScreenLarge(getResources())) {
                    initList();
                } else {
                    pagerAdapter.onCircuitStopsLoaded();
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }


    /**
     * The getters return the cursors last stored by onDataLoaded or restartStopsLoader: null
     * before the first load, or when that loader was not requested.
     */
    public Cursor getStopsCursor() {
        return stopsCursor;
    }


    public Cursor getFilterStopCursor() {
        return filterStopCursor;
    }

    public Cursor getFilterCursor() {
        return filterCursor;
    }

    public Cursor getOpeningHoursCursor() {
        return openingHoursCursor;
    }

    public Cursor getCircuitStopsCursor() {
        return circuitStopsCursor;
    }

    /**
     * Returns a copy of the published stops in stopsCursor, ordered by a number CalculHandler
     * takes from each title. Each kept stop records its row position and the list is sorted by
     * that number. For each stop the cursor is moved back to its row so stopRows can copy it into
     * a MatrixCursor with Stop.projection columns. Numbers 5, 2 and 9 at rows 0, 1 and 2 give rows
     * 1, 0, 2 in that order. An empty stopsCursor yields an empty cursor.
     */
    public Cursor getMergedStopsCursor() {
        String columnNames[] = Stop.projection;
        MatrixCursor c = new MatrixCursor(columnNames);
        List<Stop> stops = new ArrayList<Stop>();
        stopsCursor.moveToFirst();
        stopsCursor.moveToFirst();
        while (!stopsCursor.isAfterLast()) {
            Stop stop = new Stop(stopsCursor);
            if (stop.getIsPublished()) {
                stop.setOrderCount(CalculHandler.getNumberFromString(stop.getTitle()));
                stop.setIndex(stopsCursor.getPosition());
                stops.add(stop);
            }
            stopsCursor.moveToNext();
        }

        // The comparator subtracts the two numbers, so 2 against 5 gives -3 and puts the stop
        // numbered 2 first.
        Collections.sort(stops, new Comparator<Stop>() {
            @Override
            public int compare(Stop lhs, Stop rhs) {
                return lhs.getOrderCount() - rhs.getOrderCount();
            }
        });
        if (stops.size() > 0)
            stopsCursor.moveToPosition(stops.get(0).getIndex());
        // The shared stopsCursor is left on the row of the last copied stop, so its position
        // changes for other readers.
        for (int i = 0; i < stops.size(); i++) {
            Stop currentStop = stops.get(i);

            if (currentStop.getIndex() != -1)
                stopsCursor.moveToPosition(stops.get(i).getIndex());
            c.addRow(currentStop.stopRows(stopsCursor));
        }
        return c;
    }

    public Cursor getStopsPathPointsCursor() {
        return stopsPathCursor;
    }


    /**
     * Only loader 0 from restartStopsLoader is destroyed here; ContentActivity.onDestroy
     * unregisters the network delegate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);
    }


    /**
     * Picasso callback for the cover load. Both outcomes start the postponed transition; otherwise
     * the screen would stay waiting to enter.
     */
    private class CoverCallback extends Callback.EmptyCallback {
        @Override
        public void onSuccess() {
            // On success the work is posted to the main handler; on a fresh start on phones the
            // tabs are set up again before the transition runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (savedInstanceState == null && !DeviceUtils.isScreenLarge(getResources()))
                        initTabLayout();
                    ActivityCompat.startPostponedEnterTransition(CircuitActivity.this);
                }
            });
        }

        @Override
        public void onError(Exception e) {
            ActivityCompat.startPostponedEnterTransition(CircuitActivity.this);
        }
    }

    /**
     * Used by ContentActivity.onConfigurationChanged to relaunch with the same circuit, stored
     * under the key onCreate reads.
     */
    @Override
    public Intent getActivityRecreationIntent() {
        Intent i = new Intent(getApplicationContext(), CircuitActivity.class);
        i.putExtra(getString(R.string.circuit), (Parcelable) circuit);
        return i;
    }

    /**
     * Repeats the display step of onDataLoaded with the cursors already held, rebuilding the grid
     * or refreshing the pages.
     */
    @Override
    public void onNetworkAvailable() {
        Log.d(TAG, "Reload!");
        // Nothing was built when onCreate returned early without a circuit.
        if (circuit == null) return;
        if (DeviceUtils.isScreenLarge(getResources())) {
            initList();
        } else {
            pagerAdapter.onCircuitStopsLoaded();
        }
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onNetworkDisconnected() {
    }

}
