package com.sydador.tourism.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.adapters.DataDetailsAdapter;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IScratch;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.services.MediaPlayerService;
import com.sydador.tourism.viewHolders.MediaItemClickListener;
import com.sydador.tourism.views.CustomizedMediaController;
import com.sydador.tourism.views.LoadingView;

import java.util.ArrayList;

/**
 * A detail screen whose lists hold media items. It binds to the MediaPlayerService for as long as
 * it lives, keeps one audio item expanded at a time with its controller attached to the service,
 * and opens the gallery, video and scratch screens for the other media.
 */
public abstract class MediaContentActivity extends ContentActivity implements MediaItemClickListener {

    private static final String TAG = "MediaContentActivity";

    /**
     * Duration and start delay of the API 21+ circular reveal. The pre-21 colour fade uses only
     * the duration.
     */
    protected static final long REVEAL_ANIMATION_DURATION = 500L;
    protected static final long REVEAL_ANIMATION_DELAY = 350L;

    /**
     * Id of the item whose media is shown (the circuit of a stop, or the event itself).
     */
    protected String dataId;
    protected DataDetailsAdapter dataDetailsAdapter;
    protected RecyclerView mediaListView;
    protected LoadingView loadingView;
    protected MediaPlayerService mService;

    private boolean serviceBound;
    private View selectedAudioFab;
    private CustomizedMediaController selectedAudioMediaController;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((MediaPlayerService.LocalBinder) binder).getService();
            // An item opened before the connection came up gets the service now.
            if (selectedAudioMediaController != null) {
                attachMediaController(selectedAudioMediaController);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceBound = bindService(new Intent(this, MediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (mService != null && selectedAudioMediaController != null) {
            mService.removeDelegate(selectedAudioMediaController);
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        mService = null;
        super.onDestroy();
    }

    /**
     * The bound player service, or null while the connection is not up.
     */
    public MediaPlayerService getMediaService() {
        return mService;
    }

    /**
     * The URL the controller's audio plays from: a file:// URL when it is stored on the device,
     * the remote URL otherwise.
     */
    protected abstract String getAudioURL(CustomizedMediaController mediaController);

    private void attachMediaController(CustomizedMediaController mediaController) {
        if (mService != null) {
            mService.addDelegate(mediaController);
            mediaController.setMediaService(mService);
        }
    }

    /**
     * Media item clicks
     */

    @Override
    public void onClickAudioItem(final View fab, final CustomizedMediaController mediaController) {
        if (getAudioURL(mediaController).indexOf("file://") == -1 && !NetworkUtils.isConnected(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_connection_message))
                    .setCancelable(true)
                    .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            wifiManager.setWifiEnabled(true);
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();
            return;
        }

        attachMediaController(mediaController);

        // Posted so the row is laid out and its sizes are known when the reveal starts. A
        // controller not yet attached to a window has no handler of its own.
        Handler viewHandler = mediaController.getHandler() == null ? handler : mediaController.getHandler();
        viewHandler.post(new Runnable() {
            @Override
            public void run() {
                mediaController.setBufferColor(getMutedDarkColor());
                // The reveal starts at the button's right edge, vertically centred.
                int cx = (int) fab.getX() + fab.getWidth();
                int cy = (int) fab.getY() + fab.getHeight() / 2;
                animateReveal(cx, cy, fab, mediaController);
            }
        });
    }

    @Override
    public void onClickCloseAudioItem() {
        stopSelectedAudioItem(true);
    }

    @Override
    public void onClickImageItem(View view, IImage imageItem) {
        stopSelectedAudioItem(false);
        ArrayList<IImage> images = dataDetailsAdapter.getImages();
        int index = dataDetailsAdapter.getImageIndex(imageItem);
        ActivityNavigation.navigateToImageGalleryActivity(this, images, Math.max(index, 0), dataId);
    }

    @Override
    public void onClickCoverPhoto(View view, IImage coverPhoto) {
        stopSelectedAudioItem(false);
        ArrayList<IImage> images = new ArrayList<>();
        images.add(coverPhoto);
        ActivityNavigation.navigateToImageGalleryActivity(this, images, 0, dataId);
    }

    @Override
    public void onClickVideoItem(View view, IVideo videoItem) {
        stopSelectedAudioItem(false);
        ActivityNavigation.navigateToVideoActivity(this, videoItem, dataId);
    }

    @Override
    public void onClickScratchItem(View view, IScratch scratchItem) {
        stopSelectedAudioItem(false);
        ActivityNavigation.navigateToScratchActivity(this, scratchItem, dataId);
    }

    /**
     * Stops the expanded audio item's playback; with animation true it is also collapsed back to
     * its play button. Does nothing when no item is expanded.
     */
    protected void stopSelectedAudioItem(boolean animation) {
        if (selectedAudioMediaController != null) {
            selectedAudioMediaController.stop();
            if (animation) {
                animateUnreveal(selectedAudioMediaController, selectedAudioFab);
            }
        }
    }

    /**
     * Streaming audio cannot go on without a network: the expanded item is closed unless it plays
     * from a file on the device.
     */
    @Override
    public void onNetworkDisconnected() {
        if (selectedAudioMediaController != null
                && getAudioURL(selectedAudioMediaController).indexOf("file://") == -1) {
            stopSelectedAudioItem(true);
        }
    }

    /**
     * Expands the controller (destView) out of its play button (sourceView) around (cx, cy).
     * The controller becomes the selected one; any other expanded item is stopped and collapsed.
     */
    private void animateReveal(int cx, int cy, final View sourceView, final View destView) {
        final CustomizedMediaController mediaController = (CustomizedMediaController) destView;
        final TextView title = (TextView) ((ViewGroup) sourceView.getParent()).findViewById(R.id.title);

        if (Build.VERSION.SDK_INT >= 21) {
            float finalRadius = (float) Math.hypot(((ViewGroup) destView.getParent()).getWidth(),
                    ((ViewGroup) destView.getParent()).getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(destView, cx, cy, sourceView.getHeight(), finalRadius);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    selectAudioItem(sourceView, mediaController);
                    sourceView.setVisibility(View.INVISIBLE);
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                    destView.animate().cancel();
                    destView.setAlpha(1);
                    destView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    startOrRefresh(mediaController);
                }
            });
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(REVEAL_ANIMATION_DURATION);
            anim.setStartDelay(REVEAL_ANIMATION_DELAY);
            anim.start();
        } else {
            // Fades the row's background from white to the page colour while the button and
            // title shrink away and the controller fades in.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    ContextCompat.getColor(this, android.R.color.white), mutedColor);
            colorAnimation.setDuration(REVEAL_ANIMATION_DURATION);
            colorAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    selectAudioItem(sourceView, mediaController);
                    sourceView.animate().scaleX(0).scaleY(0).setDuration(400).setInterpolator(new AnticipateInterpolator()).start();
                    if (title != null) {
                        title.animate().alpha(0).setDuration(400).setInterpolator(new AnticipateInterpolator()).start();
                    }
                    destView.setAlpha(0);
                    destView.setVisibility(View.VISIBLE);
                    destView.animate().alpha(1).setDuration(400).setInterpolator(new AnticipateInterpolator()).start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    sourceView.setVisibility(View.INVISIBLE);
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                    startOrRefresh(mediaController);
                }
            });
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    ((View) sourceView.getParent().getParent()).setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }
    }

    /**
     * Makes this item the expanded one. Another expanded item is stopped and collapsed first; the
     * service quits audio that belongs to another item.
     */
    private void selectAudioItem(View fab, CustomizedMediaController mediaController) {
        if (selectedAudioMediaController != null && selectedAudioMediaController != mediaController) {
            selectedAudioMediaController.stop();
            animateUnreveal(selectedAudioMediaController, selectedAudioFab);
        }
        selectedAudioFab = fab;
        selectedAudioMediaController = mediaController;
        selectedAudioMediaController.stopIfNeeded();
    }

    /**
     * Starts playback, or only resumes the seek bar updates when this audio already plays.
     */
    private void startOrRefresh(CustomizedMediaController mediaController) {
        if (!mediaController.isPlaying()) {
            mediaController.play();
        } else {
            mediaController.updateSeekBar();
        }
    }

    /**
     * Collapses the controller back into its play button.
     */
    private void animateUnreveal(final CustomizedMediaController mediaController, final View fab) {
        if (selectedAudioMediaController == mediaController) {
            selectedAudioFab = null;
            selectedAudioMediaController = null;
        }
        if (mService != null) {
            mService.removeDelegate(mediaController);
        }
        final TextView title = (TextView) ((ViewGroup) mediaController.getParent()).findViewById(R.id.title);

        // A circular reveal cannot run on a view that is not attached to a window; such a
        // controller takes the colour path.
        if (Build.VERSION.SDK_INT >= 21 && mediaController.isAttachedToWindow()) {
            Animator anim = ViewAnimationUtils.createCircularReveal(mediaController,
                    (int) fab.getX() + fab.getWidth() / 2,
                    (int) fab.getY() + fab.getHeight() / 2,
                    (float) Math.hypot(mediaController.getWidth(), mediaController.getHeight()), 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    fab.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mediaController.setVisibility(View.INVISIBLE);
                }
            });
            anim.setDuration(REVEAL_ANIMATION_DURATION);
            anim.start();
        } else {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    mutedColor, ContextCompat.getColor(this, android.R.color.white));
            colorAnimation.setDuration(REVEAL_ANIMATION_DURATION);
            colorAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mediaController.animate().alpha(0).setDuration(400).setInterpolator(new OvershootInterpolator()).start();
                    fab.setVisibility(View.VISIBLE);
                    fab.animate().scaleX(1).scaleY(1).setDuration(400).setInterpolator(new OvershootInterpolator()).start();
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                        title.animate().alpha(1).setDuration(400).setInterpolator(new OvershootInterpolator()).start();
                    }
                }
            });
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    ((View) fab.getParent().getParent()).setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }
    }
}
