/*
 * Shows a floating card for one map stop: cover image, title, distance and a toolbar with share,
 * sync and directions actions. show() binds a stop, loads its cover through Picasso and only then
 * pops the card in with an overshoot scale and fade, while hide() shrinks it away to GONE. Offline
 * media state is read from StopMediaDownloadManager and StopMediaDownloader and mirrored into the
 * SyncButton, both by checkOfflineMediaStatus() and by the manager's delegate callbacks, which
 * ignore events for other stops. show() has to run before the status, sync or share code, because
 * they read the stop field, which stays null until then.
 */
package com.sydador.tourism.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydador.skutils.transform.GradientOverlayTransform;
import com.sydador.skutils.utils.ShareContentUtility;
import com.sydador.skutils.views.RippleTarget;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.controller.StopSyncController;
import com.sydador.tourism.mediaDownloader.BaseMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.CalculHandler;
import com.sydador.tourism.utils.PicassoUtils;
import com.sydador.tourism.utils.SyncActionProvider;
import com.squareup.picasso.Callback;

public class MarkerPopup extends RelativeLayout implements StopSyncController.SyncHandler, Toolbar.OnMenuItemClickListener,
        SyncActionProvider.Listener, StopMediaDownloadManager.Delegate, View.OnClickListener {

    private static final String TAG = "MarkerInterface";
    /**
     * Milliseconds shared by the pop-in, the title slide and the shrink-out animations.
     */
    private static final int FADE_IN_ANIMATION_DURATION = 300;

    /**
     * Set by show() and read by every click, sync and download handler; each later show() replaces
     * it.
     */
    private Stop stop;

    private Handler handler = new Handler();

    private ImageView coverImage;
    private FontTextView name;
    private Toolbar toolbar;

    private SyncButton syncButton;

    private StopMediaDownloadManager downloadManager;

    /**
     * Kept so the next show() can cancel a cover load still running for the previous stop before
     * starting a new one.
     */
    private RippleTarget target;
    /**
     * Success and failure both start the pop-in, so the card never stays invisible at scale 0 when
     * the cover cannot be loaded (Lollipop and later path).
     */
    private RippleTarget.RippleTargetDelegate delegate = new RippleTarget.RippleTargetDelegate() {
        @Override
        public void onRippleTargetLoadComplete() {
            playShowAnimation();
        }

        @Override
        public void onRippleTargetLoadFailed() {
            playShowAnimation();
        }
    };

    private Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
            setOnClickListener(MarkerPopup.this);
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    };

    public MarkerPopup(Context context) {
        super(context);
        init();
    }

    public MarkerPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarkerPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Registers with the shared download manager here. hide() is the only place that unregisters,
     * and show() registers again.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.marker_popup, this, true);

        // Registration starts at construction, so download events can reach this view before any
        // stop is bound.
        downloadManager = StopMediaDownloadManager.get(getContext());
        downloadManager.registerDelegate(MarkerPopup.this);

        coverImage = (ImageView) findViewById(R.id.image);
        name = (FontTextView) findViewById(R.id.stopitem_stopname);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_marker_popup);
        toolbar.setOnMenuItemClickListener(this);

        // The sync menu item's action view is the SyncButton; it is dark-styled here, before any
        // state setter changes its icon.
        SyncActionProvider syncActionProvider = new SyncActionProvider(getContext(), this);
        MenuItemCompat.setActionProvider(toolbar.getMenu().findItem(R.id.action_sync), syncActionProvider);
        syncButton = (SyncButton) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_sync));
        syncButton.setIsDark(true);

        // Clicking anywhere on the card opens the stop details for the current stop.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showStopDetailsActivity();
    }

    /**
     * The card is made visible at alpha 0 and scale 0 now, and the binding and cover load are
     * posted so they run on a later pass of the main looper.
     */
    public void show(final Stop stop) {
        Log.d(TAG, "show():: show marker popup with stop id : " + stop.getUniqueId());
        this.stop = stop;

        // Re-registers the delegate after a hide(), which unregistered it; removing first pairs
        // with the registration made by init() or an earlier show().
        downloadManager.unregisterDelegate(this);
        downloadManager.registerDelegate(this);

        checkOfflineMediaStatus();

        setAlpha(0);
        setScaleX(0);
        setScaleY(0);
        setVisibility(VISIBLE);


        handler.post(new Runnable() {
            @Override
            public void run() {
                String stopMediaURL = StopMediaDownloader.getMediaURL(getContext(), MarkerPopup.this.stop.getCoverImageURL(), MarkerPopup.this.stop.getUniqueId());

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // A pending load for the previous stop is cancelled, so its late result cannot
                    // land in coverImage after a new stop was bound.
                    if (target != null) {
                        PicassoUtils.getSharedInstance(getContext()).cancelRequest(target);
                    }
                    target = new RippleTarget(getContext(), coverImage, delegate);
                    PicassoUtils.getSharedInstance(getContext()).load(stopMediaURL)
                            .error(R.drawable.no_media_image)
                            .noFade()
                            .transform(new GradientOverlayTransform(getContext()))
                            .placeholder(R.color.dark_grey)
                            .into(target);
                }
                else {

                    // Before Lollipop there is no RippleTarget, so Picasso fits and crops straight
                    // into the ImageView and its Callback starts the pop-in on success or error
                    // alike.
                    PicassoUtils.getSharedInstance(getContext()).load(stopMediaURL)
                            .error(R.drawable.no_media_image)
                            .centerCrop()
                            .noFade()
                            .fit()
                            .transform(new GradientOverlayTransform(getContext()))
                            .placeholder(R.color.dark_grey)
                            .into(coverImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    playShowAnimation();
                                }

                                @Override
                                public void onError(Exception e) {
                                    Log.d(TAG, "Cover Image Could Not Be Loaded !");
                                    playShowAnimation();
                                }
                            });
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A per-stop transition name, for example marker_cover_image_42 for stop id
                    // 42, so a shared-element transition can match this cover.
                    String cover_transitionName = "marker_cover_image_" + MarkerPopup.this.stop.getUniqueId();
                    coverImage.setTransitionName(cover_transitionName);
                }
                name.setText(MarkerPopup.this.stop.getLocalizedTitle());

                // Without a last GPS fix the toolbar title is an empty string rather than a
                // distance.
                String distanceText = "";
                if(TourismApplication.apiController.getLastGPSLocation() != null) {
                    distanceText = CalculHandler.getDistanceToLastLocation(TourismApplication.apiController.getLastGPSLocation(), MarkerPopup.this.stop.getCoordinates());
                }
                toolbar.setTitle(distanceText);

                // Runs a second time, after the view has been bound on the main looper.
                checkOfflineMediaStatus();
            }
        });
    }

    private void showStopDetailsActivity() {
        ActivityNavigation.navigateToStopDetailsActivity(getContext(), this.stop, null);
    }

    /**
     * Resets the card to hidden, then scales and fades it in; only when that ends does the title
     * grow and slide in.
     */
    private void playShowAnimation() {
        Log.i(TAG, "playShowAnimation");

        setAlpha(0);
        setScaleX(0);
        setScaleY(0);
        setVisibility(VISIBLE);

        float nameInitialPositionY = name.getY();
        name.setScaleY(0);
        name.setAlpha(0);
        // The title starts at the bottom edge of its parent, so it can slide up from there.
        name.setY(((View)name.getParent()).getBottom());

        this.animate()
                .setDuration(FADE_IN_ANIMATION_DURATION)
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(new OvershootInterpolator())
                .alpha(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is dropped once it has run, so it does not start the title
                        // animation again when this view is animated later.
                        animation.removeListener(this);
                        animation.removeAllListeners();
                        // The target y is read at animation end: the parent's bottom minus the
                        // title height, so the title finishes flush with that bottom edge.
                        name.animate()
                                .alpha(1)
                                .setDuration(FADE_IN_ANIMATION_DURATION)
                                .setInterpolator(new OvershootInterpolator())
                                .scaleY(1)
                                .y(name.getY() - name.getHeight());
                    }
                });
    }

    /**
     * Unregistering first means download events no longer touch the button while the card is away.
     */
    public void hide() {
        downloadManager.unregisterDelegate(this);

        setAlpha(1);
        this.animate()
                .setDuration(FADE_IN_ANIMATION_DURATION)
                .alpha(0)
                .scaleX(0)
                .scaleY(0)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only after the shrink finishes, so the card stays drawn
                        // while it animates out.
                        animation.removeAllListeners();
                        setVisibility(GONE);
                    }
                });
    }

    /**
     * Animates the title back to its laid-out top with the same 300 ms and overshoot as the
     * pop-in, without a listener.
     */
    public void showText() {
        name.animate().scaleY(1)
                .alpha(1)
                .setInterpolator(new OvershootInterpolator())
                .y(name.getTop())
                .setDuration(300)
                .setListener(null);
    }

    /*
     * SYNC
     *
     */

    @Override
    public void onStopSyncComplete() {
        Log.d(TAG, "onStopSyncComplete");

        checkOfflineMediaStatus();
    }

    @Override
    public void onStopSyncFailed() {
        Log.d(TAG, "onStopSyncFailed");

        checkOfflineMediaStatus();
    }

    /**
     * Picks one of four button states in priority order: downloading shows the spinner; downloaded
     * at least once shows either needs-update or synced; otherwise not synced.
     */
    public void checkOfflineMediaStatus() {

        int downloadState = downloadManager.getDownloadStateForStop(stop.getUniqueId());
        Boolean isStopSynched = StopMediaDownloader.mediaDownloadedOnce(getContext(), stop.getUniqueId());

        // Downloading: the stop's media is currently being downloaded
        if(downloadState == BaseMediaDownloader.DownloadingState.Downloading) {
            syncButton.isSynching(true);
        }
        else if(isStopSynched) {
            syncButton.isSynching(false);

            // Media already on the device may be outdated for this stop; that case shows the
            // refresh icon instead of the synced one.
            if(StopMediaDownloader.needsUpdateMediaForStop(stop)) {
                syncButton.setNeedsUpdate(true);
            }
            else {
                syncButton.setIsSynched(true);
            }

        }
        else {
            syncButton.setIsSynched(false);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.action_share) {
            // The share image is taken from the cover's drawing cache; when no bitmap comes back,
            // nothing is shared.
            coverImage.buildDrawingCache();
            Bitmap bitmap = coverImage.getDrawingCache();

            if(bitmap != null) {
                // The shared link is the store URL prefix followed by this app's package name.
                String link = getResources().getString(R.string.google_play_store_app_url_prefix) + getContext().getApplicationContext().getPackageName();
                String subject = getResources().getString(R.string.share_stop) + "\n" + link;
                String title = getResources().getString(R.string.share_message_title);
                String chooser = stop.getLocalizedTitle() + " - " + getResources().getString(R.string.app_name);

                // The cast needs the popup to live inside an Activity context.
                ShareContentUtility.navigateToSharingContent((Activity) getContext(), bitmap, subject, title, link, chooser);
            }
        }
        else if(item.getItemId() == R.id.action_sync){
            onClickSync();
        }
        else if(item.getItemId() == R.id.action_directions) {
            ActivityNavigation.navigateToStopInMapsApp(getContext(), stop);
        }
        // Returns false for every item, including ones handled above.
        return false;
    }

    /**
     * Toggles offline media: if the stop was downloaded once, the click deletes its folder;
     * otherwise it starts a sync whose result comes back through onStopSyncComplete or
     * onStopSyncFailed.
     */
    @Override
    public void onClickSync() {
        // The spinner shows at once, before either branch does its work.
        syncButton.isSynching(true);
        Boolean isStopSynched = StopMediaDownloader.mediaDownloadedOnce(getContext(), stop.getUniqueId());
        if(isStopSynched) {
            // On a successful delete the button goes back to the download icon; on failure only a
            // log line is written.
            if(StopMediaDownloadManager.get(getContext()).deleteStopFolder(stop)){
                Log.d(TAG, "Deleted folder");
                syncButton.setIsSynched(false);
            }
            else {
                Log.d(TAG, "Error deleting folder");
            }
        }
        else {
            StopSyncController syncController = new StopSyncController(getContext(), this);
            syncController.syncContent(stop);
        }
    }

    @Override
    public void onStopMediaDownloadStarted(String stopUniqueID) {
        // Events for other stops, or those arriving before a stop is bound, are ignored.
        if(stop != null && stopUniqueID != null && stopUniqueID.equals(stop.getUniqueId()) && syncButton != null) {
            syncButton.isSynching(true);
        }
    }

    @Override
    public void onStopMediaDownloadComplete(String stopUniqueID) {
        if(stop != null && stopUniqueID != null && stopUniqueID.equals(stop.getUniqueId()) && syncButton != null) {
            syncButton.setIsSynched(true);
        }
    }

    @Override
    public void onStopMediaDownloadFailed(String stopUniqueID) {
        // Nothing was kept: the button shows not synced, as after a removal.
        onStopMediaUnsyncComplete(stopUniqueID);
    }

    @Override
    public void onStopMediaUnsyncComplete(String stopUniqueID) {
        if(stop != null && stopUniqueID != null && stopUniqueID.equals(stop.getUniqueId()) && syncButton != null) {
            syncButton.setIsSynched(false);
        }
    }

    @Override
    public void onStopMediaUnsyncFailed(String stopUniqueID) {
        if(stop != null && stopUniqueID != null && stopUniqueID.equals(stop.getUniqueId()) && syncButton != null) {
            // A failed removal leaves the media on the device, so the button stays synced.
            syncButton.setIsSynched(true);
        }
    }
}
