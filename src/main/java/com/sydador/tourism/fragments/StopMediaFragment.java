/*
 * Shows a stop's media (images, audio, video and scratch items) in a vertical list and runs the
 * inline audio player for it. onCreate reads the stop, circuit id and page colour from the
 * arguments that newInstance writes and starts a StopMediaLoader, whose onStopMediaLoaded callback
 * builds the adapter. Clicks come back through MediaItemClickListener: image, video and scratch
 * items open other activities, while an audio item expands its button into a
 * CustomizedMediaController with a reveal animation. selectedAudioFab and
 * selectedAudioMediaController track the single open audio item; opening another item closes the
 * earlier one, and animateUnreveal clears them.
 */
package com.sydador.tourism.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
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
import com.sydador.tourism.adapters.StopMediasAdapter;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaLoader;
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
 * @class StopMediaFragment
 *
 * @brief Fragment responsible for showing all the content of the stop.
 */
public class StopMediaFragment extends Fragment implements StopMediaLoader.MediaLoadedListener,
	MediaItemClickListener
{

	public final String TAG = "StopMediaFragment";

	/**
	 * Filled in onCreate from the fragment arguments; when stop is null no media load is started.
	 */
	private Stop stop;
	private String circuitId;
	private int pageColor;
	/**
	 * Kept across view re-creation so onCreateView can hand back the already inflated tree with
	 * its adapter.
	 */
	protected View rootView;
	private RecyclerView mHomeListView;
	private StopMediasAdapter adapter;
	/**
	 * Durations in milliseconds; the delay is only applied to the circular reveal on API 21 and
	 * later.
	 */
	protected static final long REVEAL_ANIMATION_DURATION = 500L;
	protected static final long REVEAL_ANIMATION_DELAY = 350L;

	/**
	 * Button and player of the audio item that is open now, or null when none is; reveal sets both
	 * together, and unreveal or stopSelectedAudioItem use them as a pair.
	 */
	private View selectedAudioFab;
	private CustomizedMediaController selectedAudioMediaController;

	/**
	 * The keys "stop", "circuit" and "pageColor" written here must match the ones read in
	 * onCreate.
	 */
	public static StopMediaFragment newInstance(String circuitID, Stop stop, int pageColor)
	{
		StopMediaFragment f = new StopMediaFragment();

		Bundle args = new Bundle();
		args.putParcelable("stop", stop);
		args.putString("circuit", circuitID);
		args.putInt("pageColor",pageColor);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Returning the cached view avoids inflating again and losing the list's adapter.
		if (rootView != null)
		{
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_stop_details, container, false);

		// Get the list view
		mHomeListView = (RecyclerView) rootView.findViewById(R.id.list_view);
		mHomeListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// We use the navigation bar as padding so that the content
		// not hide under the navigation bar
		int navBarHeight = DeviceUtils.getNavBarHeight(getContext());
		mHomeListView.setPadding(0,0,0, navBarHeight);

		setHasOptionsMenu(true);
		super.onCreateView(inflater, container, savedInstanceState);

		return rootView;
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		if (Build.VERSION.SDK_INT >= 21)
		{
			setSharedElementEnterTransition(new ChangeImageTransform());
			setSharedElementReturnTransition(new ChangeImageTransform());
		}

		// Relies on the arguments set by newInstance being present.
		Bundle args = getArguments();

		stop = (Stop) args.getParcelable("stop");
		circuitId = args.getString("circuit");
		pageColor = args.getInt("pageColor");

		// Load stop content
		if (stop != null)
		{
			// The loader reports back through onStopMediaLoaded with the media split into images,
			// audios, videos and scratches.
			StopMediaLoader mediaLoader = new StopMediaLoader(getContext(), this,stop);
			mediaLoader.load();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStopMediaLoaded (ArrayList<IImage> images, ArrayList<IAudio> audios, ArrayList<IVideo> videos,
			ArrayList<IScratch> scratches)
	{
		Log.d(TAG, "onStopMediaLoaded");

		// A callback that arrives after the fragment has left its activity builds no adapter.
		if (getActivity() == null)
		{
			return;
		}

		// Create the adapter
		if (stop == null)
		{
			adapter = new StopMediasAdapter(getActivity(), circuitId, audios, images, videos, scratches, pageColor, this);
		}
		else
		{
			adapter = new StopMediasAdapter(getActivity(), stop, audios, images, videos, scratches, pageColor, this);
		}

		mHomeListView.setAdapter(adapter);
	}

	/**
	 * Opens an audio item by growing destinationView over its row. The end radius is the diagonal
	 * of the parent, so the circle covers it from any start point; a 300 by 400 parent gives 500.
	 * The start radius is the button's height, so the circle begins about the size of the button.
	 * Before API 21 the row's background fades from white to pageColor instead, while the button
	 * and title shrink and fade.
	 */
	private void animateReveal (final int cx, final int cy, final View sourceView, final View destinationView)
	{
		float finalRadius = (float) Math.hypot(((ViewGroup) destinationView.getParent()).getWidth(),
			((ViewGroup) destinationView.getParent()).getHeight());

		if (Build.VERSION.SDK_INT >= 21)
		{
			Animator animator = ViewAnimationUtils
				.createCircularReveal(destinationView, cx, cy, sourceView.getHeight(), finalRadius);

			animator.addListener(new Animator.AnimatorListener() {
				@Override public void onAnimationStart (Animator animation)
				{
					// Any item that is already open is stopped and closed first, and the new pair
					// is recorded before anything becomes visible.
					if (selectedAudioMediaController != null)
					{
						selectedAudioMediaController.stop();
						animateUnreveal(selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);
					}
					selectedAudioFab = sourceView;
					selectedAudioMediaController = ((CustomizedMediaController) destinationView);
					selectedAudioMediaController.stopIfNeeded();

					final TextView titleTextView = (TextView) ((ViewGroup) sourceView.getParent()).findViewById(R.id.title);
					// The player now covers the row, so the button and the title are hidden.
					sourceView.setVisibility(View.INVISIBLE);
					titleTextView.setVisibility(View.GONE);
					// Cancels any alpha animation still running on the player and resets alpha to
					// 1 so the reveal shows it fully.
					destinationView.animate().cancel();
					destinationView.setAlpha(1);
					destinationView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd (Animator animation)
				{
					// A closed or replaced item does not resume playing.
					if (selectedAudioMediaController != destinationView)
					{
						return;
					}
					// Resumes playing
					if (!selectedAudioMediaController.isPlaying())
					{
						selectedAudioMediaController.play();
					} else
					{
						selectedAudioMediaController.updateSeekBar();
					}
				}

				@Override public void onAnimationCancel (Animator animation)
				{

				}

				@Override public void onAnimationRepeat (Animator animation)
				{

				}
			});

			// The reveal waits 350 ms and then runs for 500 ms.
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(REVEAL_ANIMATION_DURATION);
			animator.setStartDelay(REVEAL_ANIMATION_DELAY);

			animator.start();
		}
		else
		{
			// Fallback for systems without circular reveal: background colour plus scale and alpha
			// animations.
			final TextView titleTextView = (TextView) ((ViewGroup) sourceView.getParent()).findViewById(R.id.title);
			Integer colorFrom = ContextCompat.getColor(getContext(), android.R.color.white);
			Integer colorTo = pageColor;

			ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
			colorAnimation.setDuration(REVEAL_ANIMATION_DURATION);

			colorAnimation.addListener(new Animator.AnimatorListener() {
				@Override public void onAnimationStart (Animator animation)
				{
					// Any open audio item is stopped and closed first, so only one stays selected.
					if (selectedAudioMediaController != null)
					{
						selectedAudioMediaController.stop();
						animateUnreveal(selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);
					}
					selectedAudioFab = sourceView;
					selectedAudioMediaController = ((CustomizedMediaController) destinationView);

					// The button and title shrink and fade over 400 ms while the player fades in.
					sourceView.animate().scaleX(0).scaleY(0).setDuration(400).setInterpolator(new AnticipateInterpolator())
						.start();
					titleTextView.animate().alpha(0).setDuration(400).setInterpolator(new AnticipateInterpolator()).start();
					destinationView.setAlpha(0);
					destinationView.setVisibility(View.VISIBLE);
					destinationView.animate().alpha(1).setDuration(400).setInterpolator(new AnticipateInterpolator()).start();
				}

				@Override
				public void onAnimationEnd (Animator animation)
				{
					sourceView.setVisibility(View.INVISIBLE);
					titleTextView.setVisibility(View.GONE);

					// A closed or replaced item does not resume playing.
					if (selectedAudioMediaController != destinationView)
					{
						return;
					}

					// Resumes playing
					if (!selectedAudioMediaController.isPlaying())
					{
						selectedAudioMediaController.play();
					} else
					{
						selectedAudioMediaController.updateSeekBar();
					}
				}

				@Override public void onAnimationCancel (Animator animation)
				{

				}

				@Override public void onAnimationRepeat (Animator animation)
				{

				}
			});

			// itemView is the grandparent of the button; ArgbEvaluator blends the two colours on
			// each frame.
			colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override public void onAnimationUpdate (ValueAnimator animator)
				{
					View itemView = (View) sourceView.getParent().getParent();
					itemView.setBackgroundColor((Integer) animator.getAnimatedValue());

				}

			});
			colorAnimation.start();
		}
	}

	/**
	 * Closes an audio item, the reverse of animateReveal. On API 21 and later the circle is
	 * centred on the button and shrinks from the player's diagonal to 0; a button at x 20 with
	 * width 56 gives cx 48. A player that is no longer attached to a window takes the colour fade
	 * path instead.
	 */
	private void animateUnreveal (final CustomizedMediaController mediaController, final FloatingActionButton fab)
	{
		if (Build.VERSION.SDK_INT >= 21 && mediaController.isAttachedToWindow())
		{
			Animator anim = ViewAnimationUtils.createCircularReveal(mediaController,
				(int) fab.getX() + fab.getWidth() / 2,
				(int) fab.getY() + fab.getHeight() / 2,
				(float) Math.hypot(mediaController.getWidth(), mediaController.getHeight()), 0);

			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart (Animator animation)
				{
					super.onAnimationStart(animation);
					// The selection is cleared at the start, so a reveal that ends later sees that
					// it no longer owns the player and does not start playback.
					selectedAudioFab = null;
					selectedAudioMediaController = null;
					final TextView titleTextView = (TextView) ((ViewGroup) mediaController.getParent()).findViewById(R.id.title);
					titleTextView.setVisibility(View.VISIBLE);
					fab.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd (Animator animation)
				{
					super.onAnimationEnd(animation);
					// The player is hidden only once the circle has fully shrunk.
					mediaController.setVisibility(View.INVISIBLE);
				}
			});

			anim.setDuration(REVEAL_ANIMATION_DURATION);
			anim.start();
		}
		else
		{
			// Without a context the colour cannot be resolved, so nothing is animated.
			if (getContext() == null)
			{
				return;
			}

			final TextView titleTextView = (TextView) ((ViewGroup) mediaController.getParent()).findViewById(R.id.title);
			Integer colorFrom = pageColor;
			Integer colorTo = ContextCompat.getColor(getContext(), android.R.color.white);

			ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
			colorAnimation.setDuration(REVEAL_ANIMATION_DURATION);

			colorAnimation.addListener(new Animator.AnimatorListener() {
				@Override public void onAnimationStart (Animator animator)
				{
					// Cleared only if this player is still the selected one, because a new reveal
					// may already have replaced it.
					if (selectedAudioMediaController == mediaController)
					{
						selectedAudioFab = null;
						selectedAudioMediaController = null;
					}
				}

				@Override
				public void onAnimationEnd (Animator animator)
				{
					// Once the background is back to white, the player fades out and the button
					// and title grow and fade back in over 400 ms.
					mediaController.animate().alpha(0).setDuration(400).setInterpolator(new OvershootInterpolator()).start();
					fab.setVisibility(View.VISIBLE);
					fab.animate().scaleX(1).scaleY(1).setDuration(400).setInterpolator(new OvershootInterpolator()).start();
					titleTextView.setVisibility(View.VISIBLE);
					titleTextView.animate().alpha(1).setDuration(400).setInterpolator(new OvershootInterpolator()).start();
				}

				@Override public void onAnimationCancel (Animator animation)
				{

				}

				@Override public void onAnimationRepeat (Animator animation)
				{

				}
			});

			colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override public void onAnimationUpdate (ValueAnimator animator)
				{
					View itemView = (View) fab.getParent().getParent();
					itemView.setBackgroundColor((Integer) animator.getAnimatedValue());
				}

			});
			colorAnimation.start();
		}

	}

	@Override
	public void onClickAudioItem (final View fab, final CustomizedMediaController mediaController)
	{
		// A downloaded audio plays from its file, without network.
		if (StopMediaDownloader.getMediaURL(getContext(), mediaController.getAudio().getMediaURL(), mediaController.getAudio().getParentItemId()).indexOf("file://")==-1 && !NetworkUtils.isConnected(getContext()))
		{
			// The user is offered a choice to turn Wi-Fi on; the click returns in either case, so
			// audio starts only on a later tap.
			new AlertDialog.Builder(getContext())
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
							WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
							wifiManager.setWifiEnabled(true);
							dialog.cancel();
						}
					})
					.create()
					.show();
			return;
		}

		// The host activity must be a MediaContentActivity. When it has no service, the player is
		// not connected to one here.
		MediaPlayerService mediaService = ((MediaContentActivity) getActivity()).getMediaService();

		if (mediaService != null)
		{
			mediaService.addDelegate(mediaController);
			mediaController.setMediaService(mediaService);
		}
		// Posted so the views are laid out and have their sizes before the reveal starts
		Handler viewHandler = mediaController.getHandler() == null ? new Handler() : mediaController.getHandler();
		viewHandler.post(new Runnable() {
			@Override
			public void run()
			{
				// The host must also implement IMutedDarkColorActivity, which supplies the buffer
				// colour.
				mediaController.setBufferColor(((IMutedDarkColorActivity) getActivity()).getMutedDarkColor());
				// The reveal starts at the button's right edge and vertical centre; a button at x
				// 16, width 56 and height 56 gives cx 72 and cy 28 more than its y.
				int cx = (int) fab.getX() + fab.getWidth();
				int cy = (int) fab.getY() + fab.getHeight() / 2;
				animateReveal(cx, cy, fab, mediaController);
			}
		});
	}

	@Override
	public void onClickCloseAudioItem ()
	{
		// The close button stops playback and runs the unreveal animation.
		stopSelectedAudioItem(true);
	}

	@Override
	public void onClickImageItem(View view, IImage image)
	{
		// Position of the clicked image among the adapter's images, so the gallery opens on it
		// with all images available.
		int index = adapter.getImageIndex(image);

		ArrayList<IImage> selection = new ArrayList<>();
		ArrayList<IImage> allImages = adapter.getImages();

		ActivityNavigation.navigateToImageGalleryActivity(getActivity(), allImages, index, circuitId);
	}

	@Override
	public void onClickCoverPhoto(View view, IImage image)
	{
		ArrayList<IImage> selection = new ArrayList<>();
		ArrayList<IImage> allImages = new ArrayList<>();
		// The cover photo opens a gallery that holds only that one image, at index 0.
		allImages.add(image);

		ActivityNavigation.navigateToImageGalleryActivity(getActivity(), allImages, 0, circuitId);
	}

	@Override
	public void onClickVideoItem(View view, IVideo video)
	{
		// Audio is stopped without animation before the video activity opens, and the item stays
		// expanded.
		stopSelectedAudioItem(false);

		ArrayList<IVideo> allVideos = new ArrayList<>();

		ActivityNavigation.navigateToVideoActivity(getActivity(), video, circuitId);
	}

	@Override
	public void onClickScratchItem (View view, IScratch scratch)
	{
		ActivityNavigation.navigateToScratchActivity(getActivity(), scratch, circuitId);
	}
	
	/**
	 * Does nothing when no audio item is open. Only the animated path goes through
	 * animateUnreveal, which clears the selection; without animation both fields remain set.
	 */
	private void stopSelectedAudioItem (Boolean animation) {
		if (selectedAudioMediaController != null) {
			selectedAudioMediaController.stop();
			if (animation)
			{
				animateUnreveal(selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);
			}
		}
	}
}
