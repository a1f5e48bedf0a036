/*
 * Shows one stop passed in the launching intent, with its cover image, details, media, favorite
 * toggle, sharing and offline media sync. onCreate reads the stop and circuit id, sets toolbar
 * colors and transition names, then init loads the cover image. When that load ends,
 * transitionCompleteRunnable either attaches the view pager adapter on small screens or starts a
 * StopMediaLoader whose result fills two recycler lists in onStopMediaLoaded.
 * checkOfflineMediaStatus sets the offline icon and sync button from the stored download state,
 * and runs again after each sync outcome. Without a stop in the intent, nothing is built and no
 * menu is shown.
 */
package com.sydador.tourism.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.skutils.transform.GradientOverlayTransform;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.skutils.utils.ShareContentUtility;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.StopDetailsAdapter;
import com.sydador.tourism.adapters.StopDetailsPagerAdapter;
import com.sydador.tourism.controller.StopSyncController;
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.managers.data.CircuitStopDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.mediaDownloader.BaseMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaLoader;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IScratch;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.utils.PicassoUtils;
import com.sydador.tourism.utils.SyncActionProvider;
import com.sydador.tourism.viewHolders.AudioItemViewHolder;
import com.sydador.tourism.viewHolders.ListItemListViewHolder;
import com.sydador.tourism.views.CustomizedMediaController;
import com.sydador.tourism.views.LoadingView;
import com.sydador.tourism.views.SyncButton;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own sync handler, media-loaded listener and sync action listener; toolbar, menu,
 * viewPager, dataId, mutedColor, handler and mService are inherited from MediaContentActivity.
 */
public class StopActivity extends MediaContentActivity implements StopSyncController.SyncHandler, StopMediaLoader.MediaLoadedListener, SyncActionProvider.Listener {

    private static final String TAG = "StopActivity";

    /**
     * The stop read from the intent; when null, onCreate skips all setup and onCreateOptionsMenu
     * shows no menu.
     */
    private Stop mStopItem;
    /**
     * The action view of the offline-access menu item, set in onCreateOptionsMenu; it stays null
     * until then, which checkOfflineMediaStatus tolerates.
     */
    public SyncButton syncButton;
    private StopDetailsPagerAdapter pagerAdapter;
    private StopMediaDownloadManager downloadManager;
    /**
     * The media-list adapter, built only on large screens in onStopMediaLoaded and scanned there
     * to reconnect audio that is already playing.
     */
    private StopDetailsAdapter stopMediaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition stays on hold until an explicit start call is made for this
        // activity.
        ActivityCompat.postponeEnterTransition(this);

        // Large screens are locked to landscape and use the two-list layout filled by
        // StopMediaLoader; other screens are locked to portrait and use the tabbed view pager.
        if (DeviceUtils.isScreenLarge(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        // Kept for the media adapters built in onStopMediaLoaded.
        this.savedInstanceState = savedInstanceState;

        setContentView(R.layout.activity_stop);

        Intent intent = getIntent();

        // May be null, in which case retrieveCircuitId looks for it among the circuit stops.
        dataId = intent.getStringExtra(getResources().getString(R.string.circuit_id));

        // Without a circuit id in the intent, look it up among the circuit stops
        if (dataId == null) {
            Log.d(TAG, "Circuit Id is null, will try to figure it out");
            retrieveCircuitId();
        }

        mStopItem = intent.getParcelableExtra(getResources().getString(R.string.stop));

        if (mStopItem != null) {
            // Set up Toolbar
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);

            collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setTitleEnabled(false);

            try {
                // Both colors parse the same chosen-or-accent string and differ only in the theme
                // color used when parsing throws, for example on a null or unrecognised value.
                mutedColor = Color.parseColor(mStopItem.getDisplayShouldUseChosenColor() ? mStopItem.getDisplayChosenColor() : mStopItem.getDisplayAccentColor());
            } catch (Exception e) {
                mutedColor = ContextCompat.getColor(this, R.color.colorPrimary);
            }

            try {
                mutedDarkColor = Color.parseColor(mStopItem.getDisplayShouldUseChosenColor() ? mStopItem.getDisplayChosenColor() : mStopItem.getDisplayAccentColor());
            } catch (Exception e) {
                mutedDarkColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            }

            // The content scrim covers the collapsed toolbar; the status-bar scrim tints the area
            // behind the status bar.
            collapsingToolbar.setContentScrimColor(mutedColor);
            collapsingToolbar.setStatusBarScrimColor(mutedDarkColor);

            if (Build.VERSION.SDK_INT >= 21) {
                for (int i = 0; i < toolbar.getChildCount(); ++i) {
                    View child = toolbar.getChildAt(i);

                    // assigns the title text view the appropriate name
                    if (child instanceof TextView) {
                        TextView titleTextView = (TextView) child;
                        // Shared-element transitions pair views by transition name, so appending
                        // the stop's unique id makes the title's name distinct for each stop.
                        titleTextView.setTransitionName("title_text_" + mStopItem.getUniqueId());
                    }
                }
            }

            // Used by checkOfflineMediaStatus to learn whether this stop's media is being
            // downloaded right now.
            downloadManager = StopMediaDownloadManager.get(this);

            init(savedInstanceState);
        }
    }

    /**
     * Scans every circuit stop not marked deleted and sets dataId to the circuit id of a matching
     * row; the result arrives through the loader listener, not as a return value.
     */
    private void retrieveCircuitId() {
        CircuitStopDataSource circuitStopDataSource = new CircuitStopDataSource(TourismApplication.dbHelper.getReadableDatabase());
        // __deleted holds 1, 0 or NULL.
        String selection = "__deleted IS NOT ?";
        // IS NOT keeps rows whose flag is 0 or NULL; a plain != comparison would drop the NULL
        // rows, because no comparison with NULL is true in SQL.
        String[] selectionArgs = {"1"};

        EntityLoader pLoader = new EntityLoader(this, circuitStopDataSource, selection, selectionArgs, null, null, null);
        pLoader.registerListener(0, new Loader.OnLoadCompleteListener<List<Entity>>() {
            @Override
            public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> data) {
                if (data.size() > 0) {
                    Log.d(TAG, "Loaded " + data.size() + " circuit stops with data source");
                }

                List<CircuitStop> circuitStops = CircuitStop.getPoiListFromEntityList(data);

                // There is no early exit, so if several circuits contain this stop, the last match
                // in list order wins.
                for (CircuitStop circuitStop : circuitStops) {
                    if (mStopItem.getUniqueId().equals(circuitStop.getStopId())) {
                        dataId = circuitStop.getCircuitId();
                        Log.d(TAG, "Found circuit Id associated to stop");
                    }
                }
            }
        });
        pLoader.startLoading();
    }

    private void init(Bundle savedInstanceState) {
        coverImageView = (ImageView) findViewById(R.id.cover_image);

        String coverImageURL = mStopItem.getCoverImageURL();

        // Downloads keep a stop's cover in the stop's own folder.
        String coverImagePath = StopMediaDownloader.getMediaURL(this, coverImageURL, mStopItem.getUniqueId());

        // Matches the cover image to its shared-element counterpart by a per-stop name.
        if (Build.VERSION.SDK_INT >= 21) {
            String coverImageTransitionName = "stop_cover_image_" + mStopItem.getUniqueId();
            coverImageView.setTransitionName(coverImageTransitionName);
        }

        // On small screens the adapter is built now but attached only after the cover image load finishes.
        if (!DeviceUtils.isScreenLarge(getResources())) {
            // Set the adapter
            pagerAdapter =
                    new StopDetailsPagerAdapter(getSupportFragmentManager(), this,
                            mStopItem, dataId, mutedColor);

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            initTabLayout();
        }

        // A width of 0 with a height of 300 scales the image to 300 px high and keeps its aspect
        // ratio. Content is attached whether the image loads or fails to load.
        PicassoUtils.getSharedInstance(this).load(coverImagePath)
                .transform(new GradientOverlayTransform(this))
                .resize(0, 300)
                .into(coverImageView, new Callback.EmptyCallback() {
                    // With resize(0, 300), an 800×600 source comes out at 400×300 before the
                    // gradient overlay is applied.
                    @Override
                    public void onSuccess() {
                        // Queues the runnable on handler instead of running it inside the Picasso
                        // callback.
                        handler.post(transitionCompleteRunnable);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.post(transitionCompleteRunnable);
                    }
                });
    }

    /**
     * Attaches the page content once the cover image load has finished.
     */
    private Runnable transitionCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            // Large screens never build a pager adapter, so their media are loaded here and shown
            // once onStopMediaLoaded runs.
            if (DeviceUtils.isScreenLarge(getResources())) {
                new StopMediaLoader(StopActivity.this, StopActivity.this, mStopItem).load();
            } else {
                // Set the adapter once the cover image load has finished
                viewPager.setAdapter(pagerAdapter);
            }
        }
    };

    /**
     * Shows the filled heart when a favorite row exists for the stop and the outlined heart
     * otherwise; it relies on the menu stored in onCreateOptionsMenu.
     */
    private void updateFavoriteMenuItem() {
        boolean isFavorite = TourismApplication.dbHelper.hasFavoriteItemForStopId(mStopItem.getUniqueId());
        MenuItem favoriteMenuItem = menu.findItem(R.id.action_favStop);
        int favoriteMenuIconResId = isFavorite ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp;
        if (menu != null) favoriteMenuItem.setIcon(favoriteMenuIconResId);
    }

    /**
     * Deletes an existing favorite row or inserts a new one, then refreshes the icon by reading
     * the database again rather than from the toggled value.
     */
    private void changeFavoriteStatus() {
        DBHelper dbHelper = TourismApplication.dbHelper;
        if (dbHelper.hasFavoriteItemForStopId(mStopItem.getUniqueId())) {
            dbHelper.deleteFavoriteItemForStopId(mStopItem.getUniqueId());
        } else {
            dbHelper.insertFavoriteItemForStopId(mStopItem.getUniqueId());
        }
        updateFavoriteMenuItem();
    }

    /**
     * Icon states: never downloaded shows the download icon, downloaded but out of date shows
     * refresh, and downloaded and current shows cloud-off, the state onClickSync treats as a
     * request to delete.
     */
    private void checkOfflineMediaStatus() {
        boolean mediaInitiallyDownloaded = StopMediaDownloader.mediaDownloadedOnce(this, mStopItem.getUniqueId());

        boolean needsUpdate = StopMediaDownloader.needsUpdateMediaForStop(mStopItem);

        MenuItem offlineMenuItem = menu.findItem(R.id.action_offlineAccess);

        if (mediaInitiallyDownloaded) {
            if (needsUpdate) {
                offlineMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_refresh_white_24dp));
            } else {
                offlineMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_off_white_24dp));
            }
        } else {
            offlineMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_download_white_24dp));
        }

        // The icon above needs only the menu; the button part waits until the action view exists.
        if (syncButton == null) return;

        // Downloading: the stop's media is currently being downloaded
        if (downloadManager.getDownloadStateForStop(mStopItem.getUniqueId()) == BaseMediaDownloader.DownloadingState.Downloading) {
            syncButton.isSynching(true);
        } else {
            // When not downloading, a downloaded stop shows either needs-update or synced, while
            // an undownloaded stop only stops showing progress.
            if (mediaInitiallyDownloaded) {
                syncButton.isSynching(false);
                if (StopMediaDownloader.needsUpdateMediaForStop(mStopItem)) {
                    syncButton.setNeedsUpdate(true);
                } else {
                    syncButton.setIsSynched(true);
                }
            } else {
                syncButton.isSynching(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu from being displayed when no stop was passed.
        if (mStopItem == null) {
            return false;
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stop_details, menu);
        // Stored for the icon updates in updateFavoriteMenuItem, checkOfflineMediaStatus and
        // onClickSync.
        this.menu = menu;

        if (TourismApplication.config.usesFavoritesFeature()) {
            updateFavoriteMenuItem();
        } else {
            MenuItem favoriteMenuItem = menu.findItem(R.id.action_favStop);
            favoriteMenuItem.setVisible(false);
        }

        getSupportActionBar().setTitle(mStopItem.getLocalizedTitle());

        // The provider supplies the item's action view, which is why the SyncButton is read right
        // after it is set; this activity is passed in as its listener.
        MenuItem offlineAccessMenuItem = toolbar.getMenu().findItem(R.id.action_offlineAccess);
        SyncActionProvider syncActionProvider = new SyncActionProvider(this, this);
        MenuItemCompat.setActionProvider(offlineAccessMenuItem, syncActionProvider);

        syncButton = (SyncButton) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_offlineAccess));

        // Runs after syncButton is assigned, so both the icon and the button reflect the current
        // download state.
        checkOfflineMediaStatus();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch ends in true, including directions and unknown ids, so the superclass never
     * handles these clicks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and later, finishing after the transition lets shared elements animate
                // back to the previous screen.
                finishAfterTransition();
            } else {
                finish();
            }
            return true;
        } else if (id == R.id.action_shareStop) {
            shareStopDetails();
            return true;
        } else if (id == R.id.action_favStop) {
            changeFavoriteStatus();
            return true;
        } else if (id == R.id.action_offlineAccess) {
            onClickSync();
            return true;
        } else if (id == R.id.action_directions) {
            ActivityNavigation.navigateToStopInMapsApp(this, mStopItem);
        }

        return true;
    }

    /**
     * If media was downloaded once and is current, this deletes the stop's folder and marks the
     * button unsynced. Otherwise it starts a sync, which fetches what changed, whose outcome
     * arrives in onStopSyncComplete or onStopSyncFailed.
     */
    @Override
    public void onClickSync() {
        // The button shows progress first; the delete branch then resets it to unsynced, while the
        // sync branch leaves it to the completion callbacks.
        syncButton.isSynching(true);

        Boolean mediaInitiallyDownloaded = StopMediaDownloader.mediaDownloadedOnce(this, mStopItem.getUniqueId());

        // Only the downloaded-and-current state deletes; stops that were never downloaded and
        // stops that are out of date both start a sync.
        if (mediaInitiallyDownloaded && !StopMediaDownloader.needsUpdateMediaForStop(mStopItem)) {
            boolean successfulFolderDeletion = StopMediaDownloadManager.get(this).deleteStopFolder(mStopItem);
            if (successfulFolderDeletion) {
                Log.d(TAG, "Deleted folder");
                MenuItem offlineMenuItem = menu.findItem(R.id.action_offlineAccess);
                offlineMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_download_white_24dp));
            } else {
                Log.d(TAG, "Error deleting folder");
            }
            syncButton.setIsSynched(false);
        } else {
            StopSyncController stopSyncController = new StopSyncController(this, this);
            stopSyncController.syncContent(mStopItem);
        }

    }

    /**
     * Shares the cover image as currently drawn, taken from the view's drawing cache, with text
     * built from the share message and a store link made from this app's package name.
     */
    private void shareStopDetails() {
        coverImageView.buildDrawingCache();
        Bitmap bitmap = coverImageView.getDrawingCache();

        String playStoreUrl = getResources().getString(R.string.google_play_store_app_url_prefix) + getApplicationContext().getPackageName();

        ShareContentUtility.navigateToSharingContent(this, bitmap, getResources().getString(R.string.share_stop) + "\n" + playStoreUrl, getResources().getString(R.string.share_message_title), playStoreUrl, mStopItem.getLocalizedTitle() + " - " + getResources().getString(R.string.app_name));

    }

    @Override
    public void onStopSyncComplete() {
        Log.d(TAG, "onStopSyncComplete");
        // Success and failure both re-read the stored state, so the icon and button match what is
        // on disk either way.
        checkOfflineMediaStatus();
    }

    @Override
    public void onStopSyncFailed() {
        Log.d(TAG, "onStopSyncFailed");
        checkOfflineMediaStatus();
    }

    @Override
    public void onStopMediaLoaded(ArrayList<IImage> images, ArrayList<IAudio> audios, ArrayList<IVideo> videos, ArrayList<IScratch> scratches) {
        // Reached only on large screens, after StopMediaLoader finishes; both lists are filled
        // from the same media lists.
        Log.d(TAG, "onStopMediaLoaded");
        // Set the adapter
        listView = (RecyclerView) findViewById(R.id.list);
        mediaListView = (RecyclerView) findViewById(R.id.media_list);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        listView.setLayoutManager(linearLayoutManager1);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mediaListView.setLayoutManager(linearLayoutManager2);

        loadingView =
                (LoadingView) findViewById(R.id.loading_view);

        // Media are ready, so the loading indicator is removed before the adapters are attached.
        loadingView.hide();

        // The two adapters receive identical arguments except the final one: 0 for the details
        // list and 1 for the media list.
        dataDetailsAdapter =
                new StopDetailsAdapter(this,
                        mStopItem, dataId, mutedColor, images, audios, videos, scratches, this, savedInstanceState, 0);
        listView.setAdapter(dataDetailsAdapter);

        stopMediaAdapter =
                new StopDetailsAdapter(this,
                        mStopItem, dataId, mutedColor, images, audios, videos, scratches, this, savedInstanceState, 1);
        mediaListView.setAdapter(stopMediaAdapter);

        // If audio is already playing, this finds the nested audio item whose parent item id
        // matches it and passes that item's button and controller to onClickAudioItem, linking the
        // running playback to on-screen controls. Only positions with a bound view holder are
        // found, since findViewHolderForAdapterPosition returns null otherwise.
        if (mService != null && mService.isPlaying()) {
            String currentAudioId = mService.getCurrentAudioId();
            for (int i = 0; i <= stopMediaAdapter.getItemCount(); i++) {

                RecyclerView.ViewHolder genericItem = mediaListView.findViewHolderForAdapterPosition(i);

                if (genericItem instanceof ListItemListViewHolder) {

                    for (int j = 0; j < ((ListItemListViewHolder) genericItem).listView.getAdapter().getItemCount(); j++) {
                        RecyclerView.ViewHolder nestedVH = ((ListItemListViewHolder) genericItem).listView.findViewHolderForAdapterPosition(j);
                        AudioItemViewHolder audioVH = nestedVH instanceof AudioItemViewHolder ? (AudioItemViewHolder) nestedVH : null;
                        if (audioVH != null && currentAudioId.equals(audioVH.getData().getParentItemId())) {
                            onClickAudioItem(audioVH.fab, audioVH.mediaController);
                        }
                    }

                }
            }

        }

    }

    @Override
    protected String getAudioURL(CustomizedMediaController mediaController) {
        // Audio files are located by their parent item's id, the same way the cover image is
        // located by the stop id.
        return StopMediaDownloader.getMediaURL(this, mediaController.getAudio().getMediaURL(), mediaController.getAudio().getParentItemId());
    }

    @Override
    public void onClickVideoItem(View view, IVideo videoItem) {
        // The selected audio is stopped before the video screen opens.
        stopSelectedAudioItem(false);
        ArrayList<IImage> emptyImages = new ArrayList<IImage>();
        ActivityNavigation.navigateToVideoActivity(this, videoItem, dataId);
    }

    @Override
    public Intent getActivityRecreationIntent() {
        // Carries the same two extras that onCreate reads, so a recreated activity shows the same
        // stop and circuit.
        Intent intent = new Intent(getApplicationContext(), StopActivity.class);

        intent.putExtra(getString(R.string.stop), (Parcelable) mStopItem);

        intent.putExtra(getString(R.string.circuit_id), dataId);

        return intent;
    }

    @Override
    public void onNetworkAvailable() {
        Log.d(TAG, "Reload!");
        // Nothing was built when onCreate had no stop.
        if (mStopItem == null) return;
        if (!DeviceUtils.isScreenLarge(getResources())) {
            // Keeps the user's tab: reattaching the reloaded adapter can move the pager back to
            // its first page, so the saved index, for example 2, is restored, and the tabs are
            // rebound to the new adapter.
            int currentViewPagerPage = viewPager.getCurrentItem();
            pagerAdapter.reload();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentViewPagerPage);
            tabs.setupWithViewPager(viewPager);
        } else {
            // Reloading the media rebuilds both list adapters in onStopMediaLoaded.
            new StopMediaLoader(this, this, mStopItem).load();
        }
    }

}
