/*
 * Binds one Stop card. setData stores the stop, drops the cached bitmap and calls updateView.
 * updateView sets the title, loads the cover image sized from the screen width, wires every button
 * to onClick, shows the distance from the last GPS fix and sets the sync button state. onClick
 * dispatches on the view id to one of these actions: toggle the favorite in dbHelper, share, open
 * directions, sync or remove media, show the overflow menu, or open the stop details. Sync results
 * come from two sources. StopSyncController callbacks are matched against syncingStopId. Callbacks
 * from the shared StopMediaDownloadManager, registered in the constructor, are matched against the
 * bound stop's id. The context is cast to Activity in several places, so it must be one.
 */
package com.sydador.tourism.viewHolders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydador.skutils.transform.GradientOverlayTransform;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.skutils.utils.ShareContentUtility;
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
import com.sydador.tourism.views.SyncButton;
import com.squareup.picasso.Callback;

public class StopViewHolder extends RecyclerView.ViewHolder implements StopSyncController.SyncHandler, PopupMenu.OnMenuItemClickListener, View.OnClickListener, StopMediaDownloadManager.Delegate {

    private static final String TAG = "StopViewHolder";
    private Context context;
    public TextView titleTextView;
    public TextView distanceTextView;
    public ImageView imageView;
    public ImageButton favoriteButton;
    public ImageButton shareButton;
    public ImageButton directionsButton;
    public SyncButton syncButton;
    public ImageButton overflowButton;
    /**
     * Filled in when the cover load succeeds and passed to the share action. setData resets it to
     * null, so a share made before the new cover loads sends null rather than the previous stop's
     * picture.
     */
    public Bitmap bitmap;
    private Stop data;
    /**
     * Id of the stop this holder last started a sync for. The sync callbacks compare it with the
     * bound stop, because the holder may be rebound to another stop before the result arrives.
     */
    private String syncingStopId;
    private StopMediaDownloadManager downloadManager;

    public StopViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        titleTextView = (TextView) itemView.findViewById(R.id.stopitem_stopname);
        distanceTextView = (TextView) itemView.findViewById(R.id.text_distance);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        favoriteButton = (ImageButton) itemView.findViewById(R.id.favorite_button);
        shareButton = (ImageButton) itemView.findViewById(R.id.share_button);
        directionsButton = (ImageButton) itemView.findViewById(R.id.directions_button);
        syncButton = (SyncButton) itemView.findViewById(R.id.sync_button);
        overflowButton = (ImageButton) itemView.findViewById(R.id.overflow_button);
        // With the favorites feature off, the button is hidden here, and updateView also skips
        // updateFavoriteButton.
        if (!TourismApplication.config.usesFavoritesFeature()) {
            favoriteButton.setVisibility(View.GONE);
        }


        downloadManager = StopMediaDownloadManager.get(context);
        // The manager reports downloads for every stop to each registered delegate, which is why
        // each delegate method below checks the stop id first.
        downloadManager.registerDelegate(this);
    }

    /**
     * Requires data to be set; setData assigns it before calling this.
     */
    private void updateView() {

        titleTextView.setText(data.getLocalizedTitle());

        final String imageid = data.getCoverImageURL();
        final String url = StopMediaDownloader.getMediaURL(context, imageid, data.getUniqueId());

        // The cover size is a quarter of the screen width on large screens and half of it
        // otherwise, minus 16 px. On a 1080 px screen that gives 1080/4 − 16 = 254 on a large
        // screen, or 540 − 16 = 524 otherwise.
        int size =0;
        if(DeviceUtils.isScreenLarge(itemView.getResources())){
            size = (DeviceUtils.getScreenResolution(context).x / 4);
        }else{
            size = (DeviceUtils.getScreenResolution(context).x / 2);
        }
        size -=16;
        // Only large screens resize the card. For size 254 the card is 254 wide and (int)(304.8) =
        // 304 high.
        if(DeviceUtils.isScreenLarge(itemView.getResources())){
            itemView.getLayoutParams().width = size;
            itemView.getLayoutParams().height = (int) (size * 1.2);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            String curTransitionName = "stop_cover_image_" + data.getUniqueId();
            imageView.setTransitionName(curTransitionName);
        }
        // size is reassigned above, so the Runnable needs this effectively final copy.
        int finalSize = size;
        // Posting runs the load as a later message on this thread's looper, after updateView has
        // returned.
        new Handler().post(new Runnable() {
            public void run() {

            // The image is resized to a finalSize square and center-cropped, with a top-to-bottom
            // gradient overlay applied by the transform.
            PicassoUtils.getSharedInstance(context)
                    .load(url)
                    .resize(finalSize, finalSize)
                    .error(R.drawable.no_media_image)
                    .transform(GradientOverlayTransform.buildTopBottom())
                    .centerCrop()
                    .placeholder(R.color.dark_grey)
                    .into(imageView, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            // This resumes the Activity's postponed enter transition once the
                            // cover is drawn. It throws a ClassCastException if the context is not
                            // an Activity.
                            ActivityCompat.startPostponedEnterTransition((Activity) context);
                            // The bitmap is read back from the drawable Picasso just set and kept
                            // for sharing.
                            bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();

                        }
                    });
            }
        });

        // Sums the widths and horizontal margins of the sync, share and directions buttons, which
        // must have LinearLayout params. For example, three 48 px buttons with 8 px margins on
        // each side give 3 × 64 = 192; against a 254 px card (half is 127) that collapses
        // directions into the overflow menu.
        int width = syncButton.getLayoutParams().width + shareButton.getLayoutParams().width  + directionsButton.getLayoutParams().width
                + ((LinearLayout.LayoutParams) syncButton.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) syncButton.getLayoutParams()).rightMargin
                + ((LinearLayout.LayoutParams) shareButton.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) shareButton.getLayoutParams()).rightMargin
                + ((LinearLayout.LayoutParams) directionsButton.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) directionsButton.getLayoutParams()).rightMargin
                ;
        if(width >= itemView.getLayoutParams().width/2){
            directionsButton.setVisibility(View.GONE);
            // Some card layouts may not have an overflow button, so it is null-checked before use.
            if(overflowButton != null) {
                overflowButton.setVisibility(View.VISIBLE);
                overflowButton.setOnClickListener(this);
            }
        }
        favoriteButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        directionsButton.setOnClickListener(this);
        if (TourismApplication.config.usesFavoritesFeature()) {
            updateFavoriteButton();
        }
        // Shows the distance from the last GPS fix, or "N/A" when no fix has been recorded.
        if (TourismApplication.apiController.getLastGPSLocation() != null) {
            String dist = CalculHandler.getDistanceToLastLocation(TourismApplication.apiController.getLastGPSLocation(), getData().getCoordinates());
            distanceTextView.setText(dist);

        } else {
            distanceTextView.setText("N/A");
        }
        itemView.setOnClickListener(this);

        // When the manager reports Downloading the button shows synching. Otherwise it shows whether
        // media was ever downloaded and, if so, whether an update is needed.
        int downloadState = downloadManager.getDownloadStateForStop(data.getUniqueId());
        boolean mediaHasBeenDownloaded = StopMediaDownloader.mediaDownloadedOnce(context, data.getUniqueId());
        if (downloadState == BaseMediaDownloader.DownloadingState.Downloading) {
            syncButton.isSynching(true);
        } else {
            if (mediaHasBeenDownloaded) {
                syncButton.isSynching(false);
                // Media downloaded before but now outdated shows the needs-update state rather
                // than the synced state.
                if (StopMediaDownloader.needsUpdateMediaForStop(data)) {
                    syncButton.setNeedsUpdate(true);
                } else {
                    syncButton.setIsSynched(true);
                }
            } else {
                syncButton.setIsSynched(false);
            }
        }
    }

    /**
     * Menu items are hidden by index, so this depends on the order of items in menu_stop_details.
     * Items 0 and 1 are always hidden, and item 3 follows the favorites setting.
     */
    private void showPopupMenu() {
        PopupMenu popup = new PopupMenu(context, overflowButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_stop_details, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(1).setVisible(false);
        popup.getMenu().getItem(3).setVisible(TourismApplication.config.usesFavoritesFeature());
        popup.setGravity(Gravity.TOP);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_directions:
                ActivityNavigation.navigateToStopInMapsApp(context, data);
                return true;
            case R.id.action_favStop:
                // Reuses the favorite button's click path, so choosing this item toggles the
                // favorite exactly as the button would.
                onClick(favoriteButton);
                return true;
            default:
                return false;
        }
    }

    /**
     * The icon is filled when dbHelper has a favorite for this stop and outlined otherwise.
     */
    public void updateFavoriteButton() {
        int favoriteImage = R.drawable.ic_favorite_border_black_24dp;
        
        if (TourismApplication.dbHelper.hasFavoriteItemForStopId(data.getUniqueId())) {
            favoriteImage = R.drawable.ic_favorite_black_24dp;
        }

        favoriteButton.setImageResource(favoriteImage);
    }

    /**
     * Navigates to the stop details
     */
    public void hideTextAndNavigateToStopDetails() {
        ActivityNavigation.navigateToStopDetailsActivity(context, data, null);
    }

    /**
     * Animate on layout change, it is call only if the view is ready
     */
    public void animateTitleOnReturn() {
        // A one-shot listener: it removes itself on the first layout change, so showText runs
        // once, after the next layout pass.
        itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                               @Override
                                               public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                                   itemView.removeOnLayoutChangeListener(this);
                                                   showText();
                                               }
                                           }
        );
    }

    private void showText() {
        Animation animMove = AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.slide_text_up);
        // With the overshoot interpolator the title passes its end point and springs back. The 800
        // ms offset delays the start of the slide.
        animMove.setInterpolator(new OvershootInterpolator());
        animMove.setStartOffset(800);
        titleTextView.startAnimation(animMove);
    }

    private void moveTextUp() {
        Animation animMove = AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.move_text_up);
        titleTextView.startAnimation(animMove);
    }

    public Stop getData() {
        return data;
    }

    public void setData(Stop data) {
        // data must be set before updateView, which reads it; the bitmap is cleared so the
        // previous stop's cover is never shared.
        this.data = data;
        bitmap = null;
        updateView();
    }


    @Override
    public void onStopSyncComplete() {
        Log.d(TAG, "onStopSyncComplete");
        // A result for a stop other than the one now bound is ignored, so a rebound holder keeps
        // its own state.
        if (data != null && data.getUniqueId().equals(syncingStopId)) {
            syncButton.setIsSynched(true);
        }
    }

    @Override
    public void onStopSyncFailed() {
        Log.d(TAG, "onStopSyncFailed");
        // A failed sync leaves the button showing not synced, but only if this holder still shows
        // the stop that started the sync.
        if (data != null && data.getUniqueId().equals(syncingStopId)) {
            syncButton.setIsSynched(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Stop stop = getData();
        if (id == R.id.favorite_button) {
            // Toggles the favorite: it removes an existing row, otherwise inserts one, then
            // refreshes the icon from the database.
            if (TourismApplication.dbHelper.hasFavoriteItemForStopId(stop.getUniqueId())) {
                TourismApplication.dbHelper.deleteFavoriteItemForStopId(stop.getUniqueId());
            } else {
                TourismApplication.dbHelper.insertFavoriteItemForStopId(stop.getUniqueId());
            }
            updateFavoriteButton();
        } else if (id == R.id.share_button) {
            // The store link is the configured prefix followed by the app's package name. The stop
            // title and app name form the share title, and bitmap may still be null if the cover
            // has not loaded.
            String storeURL = context.getResources().getString(R.string.google_play_store_app_url_prefix)
                    + context.getApplicationContext().getPackageName();
            String shareText = context.getResources().getString(R.string.share_stop) + "\n" + storeURL;
            String shareIntentTitle = context.getResources().getString(R.string.share_message_title);
            String shareTitle = stop.getLocalizedTitle()  + " - " + context.getResources().getString(R.string.app_name);
            ShareContentUtility.navigateToSharingContent((Activity) context, bitmap, shareText, shareIntentTitle, storeURL, shareTitle);
        } else if (id == R.id.directions_button) {
            ActivityNavigation.navigateToStopInMapsApp(context, stop);
        } else if (id == R.id.sync_button || id == R.id.button) {
            // Sync works as a toggle. If media was downloaded once and is current, the stop folder
            // is deleted. Otherwise a sync starts, which fetches what changed, and its result
            // arrives through onStopSyncComplete or onStopSyncFailed.
            syncButton.isSynching(true);


            Boolean b = Boolean.valueOf(StopMediaDownloader.mediaDownloadedOnce(context, stop.getUniqueId()));
            // Media that was downloaded once and is still current is removed. Missing or outdated
            // media starts a sync instead.
            if (b && !StopMediaDownloader.needsUpdateMediaForStop(stop)) {

                Boolean delete = StopMediaDownloadManager.get(context).deleteStopFolder(stop);
                // If the delete works the button shows not synced; if it fails, only the spinner
                // is stopped.
                if (delete) {
                    Log.d(TAG, "Deleted folder");
                    syncButton.setIsSynched(false);
                } else {
                    syncButton.isSynching(false);
                    Log.d(TAG, "Error deleting folder");
                }
            } else {
                // Recorded before the sync starts so the callbacks can tell whether this holder
                // still shows the same stop.
                syncingStopId = stop.getUniqueId();
                StopSyncController syncController = new StopSyncController(context, this);
                syncController.syncContent(stop);
            }
        } else if (id == R.id.overflow_button) {

            showPopupMenu();

        }else if (id == R.id.image || id == itemView.getId()) {
            // Both the cover image and the card itself open the stop details.
            hideTextAndNavigateToStopDetails();
        }
    }

    @Override
    public void onStopMediaDownloadStarted(String stopId) {
        // Only events for the bound stop change the button; the null check covers callbacks that
        // arrive before setData.
        if (data != null && stopId.equals(data.getUniqueId())) {
            if (syncButton != null) {
                syncButton.isSynching(true);
            }
        }
    }

    @Override
    public void onStopMediaDownloadComplete(String stopId) {
        if (data != null && stopId.equals(data.getUniqueId())) {
            if (syncButton != null) {
                syncButton.setIsSynched(true);
            }
        }
    }

    @Override
    public void onStopMediaDownloadFailed(String stopId) {
        // Nothing was kept: the button shows not synced, as after a removal.
        onStopMediaUnsyncComplete(stopId);
    }

    @Override
    public void onStopMediaUnsyncComplete(String stopId) {
        if (data != null && stopId.equals(data.getUniqueId())) {
            if (syncButton != null) {
                syncButton.setIsSynched(false);
            }
        }
    }

    @Override
    public void onStopMediaUnsyncFailed(String stopId) {
        // A failed removal means the files are still there, so the button goes back to synced.
        if (data != null && stopId.equals(data.getUniqueId())) {
            if (syncButton != null) {
                syncButton.setIsSynched(true);
            }
        }
    }
}
