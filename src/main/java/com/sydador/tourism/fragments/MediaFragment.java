/*
 * Shows the media of either a stop or an event as a vertical list and plays audio items inline,
 * with an animated swap between an item's button and its player controller. A factory method
 * stores the stop and circuit id, or the event, in the arguments. onCreate reads them and starts
 * the matching loader, whose callback builds an adapter for the list created in onCreateView. An
 * audio click checks connectivity, links the controller to the host activity's media service, then
 * calls animateReveal. The open button and controller are kept in selectedAudioFab and
 * selectedAudioMediaController, and a previous pair is stopped and collapsed by animateUnreveal
 * when a new reveal starts. Image, video and scratch clicks stop the open audio and move to
 * another screen.
 */
package com.sydador.tourism.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeImageTransform;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.activities.IMutedDarkColorActivity;
import com.sydador.tourism.activities.MediaContentActivity;
import com.sydador.tourism.adapters.EventMediasAdapter;
import com.sydador.tourism.adapters.StopMediasAdapter;
import com.sydador.tourism.mediaDownloader.EventMediaLoader;
import com.sydador.tourism.mediaDownloader.StopMediaLoader;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IScratch;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.services.MediaPlayerService;
import com.sydador.tourism.viewHolders.MediaItemClickListener;
import com.sydador.tourism.views.CustomizedMediaController;

import java.util.ArrayList;

/**
 * Receives both loader callbacks and every item click from whichever adapter gets built. onCreate
 * starts at most one loader, so normally only one of the two adapters is set.
 */
public class MediaFragment extends Fragment implements StopMediaLoader.MediaLoadedListener, EventMediaLoader.MediaLoadedListener,
        MediaItemClickListener {

    public final String TAG = "MediaFragment";
    /**
     * Values are in milliseconds. The circular reveal waits REVEAL_ANIMATION_DELAY (350) and then
     * runs 500 ms. The pre-Lollipop sub-animations run 500 - 100 = 400 ms.
     */
    private static final long REVEAL_ANIMATION_DURATION = 500;
    private static final long REVEAL_ANIMATION_DELAY = 350;
    private RecyclerView mHomeListView;
    private StopMediasAdapter stopMediaAdapter;
    private EventMediasAdapter eventMediaAdapter;
    private String circuitId;

    /**
     * Both fields are assigned in a reveal listener and are null while no audio item is open. The
     * API 21 unreveal clears both at its start, and the fallback unreveal leaves them set.
     */
    private View selectedAudioFab;
    private CustomizedMediaController selectedAudioMediaController;

    /**
     * Passed to the adapters and used as the background color that the pre-Lollipop reveal fades
     * to and the unreveal fades away from.
     */
    private int pageColor;
    private Event event;
    protected View rootView;


    /**
     * The keys "stop", "circuit" and "pageColor" must match the ones onCreate reads back.
     */
    public static MediaFragment newInstance(String circuitId, Stop stop, int pageColor) {
        MediaFragment mediaFragment = new MediaFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("stop", stop);
        bundle.putString("circuit", circuitId);
        bundle.putInt("pageColor", pageColor);
        mediaFragment.setArguments(bundle);
        return mediaFragment;
    }

    /**
     * No "circuit" key is written, so circuitId stays null for events and is passed as null to
     * every navigation call.
     */
    public static MediaFragment newInstance(Event event, int pageColor) {
        MediaFragment mediaFragment = new MediaFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        bundle.putInt("pageColor", pageColor);
        mediaFragment.setArguments(bundle);
        return mediaFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached hierarchy so the adapter already set on the list survives.
        // Re-inflating would give an empty list, because the loader is started only in onCreate.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_stop_details, container, false);
        mHomeListView = (RecyclerView) rootView.findViewById(R.id.list_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mHomeListView.setLayoutManager(llm);
        int nbHeight = DeviceUtils.getNavBarHeight(getContext());
        // The bottom padding equals the navigation bar height, so the last item can scroll above
        // the bar.
        mHomeListView.setPadding(0, 0, 0, nbHeight);
        setHasOptionsMenu(true);

        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) {
            setSharedElementEnterTransition(new ChangeImageTransform());
            setSharedElementReturnTransition(new ChangeImageTransform());
        }
        // Arguments must exist, so the fragment has to be created through one of the factory
        // methods. The stop is checked first, so if both keys were present the event would be
        // ignored for loading.
        Bundle args = getArguments();
        Stop stop = args.getParcelable("stop");
        circuitId = args.getString("circuit");
        pageColor = args.getInt("pageColor");
        event = args.getParcelable("event");
        if (stop != null) {
            StopMediaLoader stopMediaLoader = new StopMediaLoader(getContext(), this, stop);
            stopMediaLoader.load();
        }
        else if (event != null){
            EventMediaLoader eventMediaLoader = new EventMediaLoader(getContext(), this, event);
            eventMediaLoader.load();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStopMediaLoaded(ArrayList<IImage> images, ArrayList<IAudio> audios, ArrayList<IVideo> videos, ArrayList<IScratch> scratches) {
        Log.d(TAG, "onStopMediaLoaded");
        // If the fragment is detached when loading finishes, the result is dropped. The callbacks
        // write into mHomeListView, which exists only after onCreateView.
        if (getActivity() != null) {
            stopMediaAdapter = new StopMediasAdapter(getActivity(), circuitId, audios, images, videos, scratches, pageColor, this);
            mHomeListView.setAdapter(stopMediaAdapter);
        }
    }

    @Override
    public void onEventMediaLoaded(ArrayList<IImage> images, ArrayList<IAudio> audios, ArrayList<IVideo> videos) {
        Log.d(TAG, "onEventMediaLoaded");
        if (getActivity() != null) {
            eventMediaAdapter = new EventMediasAdapter(getActivity(), event, audios, images, videos, pageColor, this);
            mHomeListView.setAdapter(eventMediaAdapter);
        }
    }

    /**
     * cx and cy are the circle center in destView's coordinates. sourceView is the button and
     * destView the controller that replaces it. The start radius is the button height, so the
     * circle begins about the size of the button. The end radius is the parent's diagonal, for
     * example 1080x300 gives hypot of about 1120.9, which is enough to cover the whole row.
     */
    private void animateReveal(int cx, int cy, final View sourceView, final View destView) {
        float finalRadius = (float) Math.hypot(((ViewGroup) destView.getParent()).getWidth(), ((ViewGroup) destView.getParent()).getHeight());
        if (Build.VERSION.SDK_INT >= 21) {
            Animator anim = ViewAnimationUtils.createCircularReveal(destView, cx, cy, sourceView.getHeight(), finalRadius);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Any previously open controller is stopped and collapsed before the new pair
                    // is stored. The unreveal then clears the fields, and they are reassigned on
                    // the next two lines.
                    if (selectedAudioMediaController != null) {
                        selectedAudioMediaController.stop();
                        animateUnreveal(selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);
                    }
                    selectedAudioFab = sourceView;
                    selectedAudioMediaController = (CustomizedMediaController) destView;
                    selectedAudioMediaController.stopIfNeeded();
                    TextView title = (TextView) ((ViewGroup) sourceView.getParent()).findViewById(R.id.title);
                    sourceView.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.GONE);
                    // Cancels a pending view-property animation on the controller and forces alpha
                    // to 1, so the circle reveals a fully opaque view.
                    destView.animate().cancel();
                    destView.setAlpha(1);
                    destView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The selection can be cleared during the 350 + 500 ms, because closing the
                    // item runs an unreveal that nulls the fields. In that case playback must not
                    // start.
                    if (selectedAudioMediaController == null) {
                        return;
                    }
                    // Starts playback only when the controller is idle. If it is already playing,
                    // only the seek bar position is refreshed.
                    if (!selectedAudioMediaController.isPlaying()) {
                        selectedAudioMediaController.play();
                    } else {
                        selectedAudioMediaController.updateSeekBar();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(REVEAL_ANIMATION_DURATION);
            anim.setStartDelay(REVEAL_ANIMATION_DELAY);
            anim.start();
        } else {
            // Pre-Lollipop fallback: fade the views and animate the background color
            final TextView title = (TextView) ((ViewGroup) sourceView.getParent()).findViewById(R.id.title);
            // Fallback path: the background of the button's grandparent goes from white to
            // pageColor over 500 ms. Meanwhile the button shrinks to scale 0, the title fades out
            // and the controller fades in, each over 400 ms.
            final int initBackgroundColor = ContextCompat.getColor(getContext(), android.R.color.white);
            final int finalBackgroundColor = pageColor;

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), initBackgroundColor, finalBackgroundColor);
            colorAnimation.setDuration(REVEAL_ANIMATION_DURATION);
            colorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (selectedAudioMediaController != null) {
                        selectedAudioMediaController.stop();
                        animateUnreveal(selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);
                    }
                    // Unlike the API 21 path, selectedAudioMediaController is assigned only in
                    // onAnimationEnd. Until then it still refers to the previously open
                    // controller, if there is one.
                    selectedAudioFab = sourceView;
                    sourceView.animate()
                            .scaleX(0)
                            .scaleY(0)
                            .setDuration(REVEAL_ANIMATION_DURATION - 100)
                            .setInterpolator(new AnticipateInterpolator())
                            .start();
                    title.animate()
                            .alpha(0f)
                            .setDuration(REVEAL_ANIMATION_DURATION - 100)
                            .setInterpolator(new AnticipateInterpolator())
                            .start();

                    destView.setAlpha(0f);
                    destView.setVisibility(View.VISIBLE);
                    destView.animate()
                            .alpha(1.0f)
                            .setDuration(REVEAL_ANIMATION_DURATION - 100)
                            .setInterpolator(new AnticipateInterpolator())
                            .start();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hides the button and title only after the fades, then plays or refreshes the
                    // controller, the same way as the API 21 path.
                    sourceView.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.GONE);

                    selectedAudioMediaController = (CustomizedMediaController) destView;
                    if (!selectedAudioMediaController.isPlaying())
                        selectedAudioMediaController.play();
                    else
                        selectedAudioMediaController.updateSeekBar();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // On each frame, the interpolated ARGB value from the evaluator is applied to the
            // button's grandparent.
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ((View) sourceView.getParent().getParent()).setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }
    }


    /**
     * Reverses animateReveal for one controller and its button. The circular version runs only on
     * API 21+ and only while the controller is attached to a window, since a circular reveal
     * cannot start on a detached view. Any other case takes the fade branch.
     */
    private void animateUnreveal(final CustomizedMediaController view, final FloatingActionButton fab) {
        if (Build.VERSION.SDK_INT >= 21 && view.isAttachedToWindow()) {
            // The shrink is centered on the middle of the button. For example, x = 40 and width =
            // 56 give cx = 68.
            int cx = (int) fab.getX() + (fab.getWidth() / 2);
            int cy = (int) fab.getY() + (fab.getHeight() / 2);
            // The circle starts at the controller's own diagonal and shrinks to radius 0.
            float finalRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Clearing the fields here makes a pending reveal end return early, and a
                    // later reveal finds nothing to stop.
                    selectedAudioFab = null;
                    selectedAudioMediaController = null;
                    TextView title = (TextView) ((ViewGroup) view.getParent()).findViewById(R.id.title);
                    title.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The controller is hidden only at the end, so the shrinking circle stays
                    // visible until then.
                    view.setVisibility(View.INVISIBLE);
                }
            });
            anim.setDuration(REVEAL_ANIMATION_DURATION);
            anim.start();
        } else {
            final TextView title = (TextView) ((ViewGroup) view.getParent()).findViewById(R.id.title);
            // Fallback: the background goes from pageColor back to white. Once that finishes, the
            // controller fades out while the button scales back to 1 and the title fades in, each
            // over 400 ms with overshoot. The selection fields are not cleared in this branch.
            final int initBackgroundColor = pageColor;
            final int finalBackgroundColor = ContextCompat.getColor(getContext(), android.R.color.white);

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), initBackgroundColor, finalBackgroundColor);
            colorAnimation.setDuration(REVEAL_ANIMATION_DURATION);
            colorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    view.animate()
                            .alpha(0f)
                            .setDuration(REVEAL_ANIMATION_DURATION - 100)
                            .setInterpolator(new OvershootInterpolator())
                            .start();

                    fab.setVisibility(View.VISIBLE);
                    fab.animate()
                            .scaleY(1f)
                            .scaleX(1f)
                            .setDuration(REVEAL_ANIMATION_DURATION - 100)
                            .setInterpolator(new OvershootInterpolator())
                            .start();

                    title.setVisibility(View.VISIBLE);
                    title.animate()
                            .alpha(1f)
                            .setDuration(REVEAL_ANIMATION_DURATION - 100)
                            .setInterpolator(new OvershootInterpolator())
                            .start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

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

    @Override
    public void onClickAudioItem(final View fab, final CustomizedMediaController mediaController) {
        if (mediaController.getAudio().getMediaURL().indexOf("file://") == -1 && !NetworkUtils.isConnected(getContext())) {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.no_connection))
                    .setMessage(getContext().getString(R.string.no_connection_message))
                    .setCancelable(true)
                    .setNegativeButton(getContext().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK asks WifiManager to switch Wi-Fi on. Cancel only closes the
                            // dialog.
                            WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(getContext().WIFI_SERVICE);
                            wifi.setWifiEnabled(true);
                            dialog.cancel();
                        }
                    })
                    .create();
            dialog.show();

        } else {
            // The host must be a MediaContentActivity. When its service is null, the controller is
            // not registered with it, but the reveal still runs.
            MediaPlayerService mediaPlayerService = ((MediaContentActivity) getActivity()).getMediaService();
            if (mediaPlayerService != null) {
                mediaPlayerService.addDelegate(mediaController);
                mediaController.setMediaService(mediaPlayerService);
            }
            (mediaController.getHandler() == null ? new Handler() : mediaController.getHandler()).post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the controller's handler, or on a new Handler for the current thread
                    // when the controller has none. The host must also implement
                    // IMutedDarkColorActivity.
                    mediaController.setBufferColor(((IMutedDarkColorActivity) getActivity()).getMutedDarkColor());
                    // The reveal center is the button's right edge at half its height. For
                    // example, x = 40, width = 56, y = 20, height = 56 give (96, 48).
                    int cx = (int) fab.getX() + fab.getWidth();
                    int cy = (int) fab.getY() + fab.getHeight() / 2;
                    animateReveal(cx, cy, fab, mediaController);
                }
            });
        }
    }

    @Override
    public void onClickCloseAudioItem() {
        // Closing by hand stops the audio and collapses the controller with animation.
        stopSelectedAudioItem(true);
    }

    @Override
    public void onClickImageItem(View v, IImage image) {
        // The screen is being left, so the audio is stopped without the collapse animation, and
        // the selection fields keep their values.
        stopSelectedAudioItem(false);
        // The stop adapter is preferred when present. Its indexOf returns -1 for an image not in
        // the list, and the event adapter resolves the index with its own getImageIndex.
        int imagePosition = stopMediaAdapter != null ? stopMediaAdapter.getImages().indexOf(image) : eventMediaAdapter.getImageIndex(image);
        ArrayList<IImage> selectedImages = new ArrayList<>();
        ArrayList<IImage> images;
        if (stopMediaAdapter != null) {
            images = stopMediaAdapter.getImages();
        } else {
            images = eventMediaAdapter.getImages();
        }
        // The gallery opens on the full image list of the loaded adapter, starting at the clicked
        // image's index.
        ActivityNavigation.navigateToImageGalleryActivity(getActivity(), images, imagePosition, circuitId);
    }

    @Override
    public void onClickCoverPhoto(View v, IImage image) {
        stopSelectedAudioItem(false);

        ArrayList<IImage> images = new ArrayList<>();
        ArrayList<IImage> selectedImages = new ArrayList<>();
        selectedImages.add(image);
        // A cover photo opens the gallery with a one-image list, so the start index is 0.
        ActivityNavigation.navigateToImageGalleryActivity(getActivity(), selectedImages, 0, circuitId);
    }

    @Override
    public void onClickVideoItem(View v, IVideo video) {
        stopSelectedAudioItem(false);
        ArrayList<IImage> selectedImages = new ArrayList<>();
        ActivityNavigation.navigateToVideoActivity(getActivity(), video, circuitId);
    }

    @Override
    public void onClickScratchItem(View v, IScratch scratch) {
        stopSelectedAudioItem(false);
        ActivityNavigation.navigateToScratchActivity(getActivity(), scratch, circuitId);
    }

    /**
     * Stops the open controller, if any. Only when animate is true is it also collapsed, through
     * animateUnreveal.
     */
    private void stopSelectedAudioItem(Boolean animate) {
        if (selectedAudioMediaController != null) {
            selectedAudioMediaController.stop();
            if (animate) {
                animateUnreveal(selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);
            }
        }
    }
}
