/*
 * Shows the details of one event that is passed in the launching Intent. It tints the collapsing
 * toolbar from the event's colours, loads a cover image with a gradient overlay, and builds the
 * content only once that load finishes, whether it succeeds or fails. Smaller screens get a tabbed
 * ViewPager. Large screens wait for EventMediaLoader, which calls back into onEventMediaLoaded to
 * fill two RecyclerViews. The map view held by the info adapter gets the activity's lifecycle
 * calls forwarded to it, and the menu offers share, calendar and maps actions. When the network
 * returns, the content is reloaded, or built if it never was.
 */
package com.sydador.tourism.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.sydador.skutils.transform.GradientOverlayTransform;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.skutils.utils.ShareContentUtility;
import com.sydador.tourism.R;
import com.sydador.tourism.adapters.EventDetailsAdapter;
import com.sydador.tourism.adapters.EventDetailsPagerAdapter;
import com.sydador.tourism.mediaDownloader.EventMediaDownloader;
import com.sydador.tourism.mediaDownloader.EventMediaLoader;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.utils.GradientTransformation;
import com.sydador.tourism.utils.GradientUtils;
import com.sydador.tourism.utils.PicassoUtils;
import com.sydador.tourism.utils.ToolbarUtils;
import com.sydador.tourism.viewHolders.AudioItemViewHolder;
import com.sydador.tourism.viewHolders.ListItemListViewHolder;
import com.sydador.tourism.views.CustomizedMediaController;
import com.sydador.tourism.views.LoadingView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the loader's listener so that, on large screens, EventMediaLoader can hand the loaded
 * images, audios and videos back to this activity.
 */
public class EventActivity extends MediaContentActivity implements EventMediaLoader.MediaLoadedListener {
    private static final String TAG = "EventActivity";

    /**
     * Null when the Intent lacks the extra; onCreate then builds nothing, and onNetworkAvailable
     * returns early.
     */
    private Event event;

    ImageView mCoverImageView;
    ImageView mGradientImageView;

    /**
     * Built only on screens that are not large. A null value also tells onNetworkAvailable that
     * the pager content was never built.
     */
    private EventDetailsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition waits until the cover image has loaded; it is restarted inside the
        // Picasso callback in init.
        ActivityCompat.postponeEnterTransition(this);

        // Orientation is requested before super.onCreate, so large screens stay in landscape and
        // others stay in portrait.
        if (DeviceUtils.isScreenLarge(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        // Kept so that init, the adapters and onNetworkAvailable can use it after onCreate
        // returns.
        this.savedInstanceState = savedInstanceState;

        setContentView(R.layout.activity_event);

        event = (Event) getIntent().getParcelableExtra(getResources().getString(R.string.event));

        if (event != null) {
            dataId = event.getUniqueId();

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            mGradientImageView = (ImageView) findViewById(R.id.gradient_image);
            collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            collapsingToolbar.setTitleEnabled(false);

            try {
                // Uses the chosen colour when the event's flag says so, and the accent colour
                // otherwise. If parsing throws any exception, such as for a malformed string, the
                // primary colour is used instead.
                mutedColor = Color.parseColor(event.getDisplayShouldUseChosenColor() ? event.getDisplayChosenColor() : event.getDisplayAccentColor());
            } catch (Exception e) {
                mutedColor = ContextCompat.getColor(this, R.color.colorPrimary);
            }

            try {
                // The same string is parsed again, so both scrim colours are equal unless parsing
                // fails, in which case each falls back to a different resource.
                mutedDarkColor = Color.parseColor(event.getDisplayShouldUseChosenColor() ? event.getDisplayChosenColor() : event.getDisplayAccentColor());
            } catch (Exception e) {
                mutedDarkColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            }

            collapsingToolbar.setContentScrimColor(mutedColor);
            collapsingToolbar.setStatusBarScrimColor(mutedDarkColor);

            GradientDrawable mGradientDrawable = GradientUtils.getGradientDrawable(event.getDisplayShouldUseChosenColor() ? event.getDisplayChosenColor() : event.getDisplayAccentColor());

            // The gradient image is only replaced when the chosen-colour flag is set and
            // GradientUtils returned a drawable.
            if (event.getDisplayShouldUseChosenColor() && mGradientDrawable != null) {
                mGradientImageView.setImageDrawable(mGradientDrawable);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Gives the toolbar title a transition name so it can take part in the
                // shared-element transition on Lollipop and later.
                ToolbarUtils.setToolbarTitleTransitionName(toolbar, "toolbarTitle");
            }

            // Only reached with a non-null event, so init can dereference event freely.
            init(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // dataDetailsAdapter is assigned in this class only in onEventMediaLoaded. Until then, and
        // whenever the adapter has no map view, nothing is forwarded. The cast assumes the field
        // holds an EventDetailsAdapter.
        if (dataDetailsAdapter != null) {
            if (((EventDetailsAdapter) dataDetailsAdapter).getMapView() != null) {
                ((EventDetailsAdapter) dataDetailsAdapter).getMapView().onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (dataDetailsAdapter != null) {
            if (((EventDetailsAdapter) dataDetailsAdapter).getMapView() != null) {
                ((EventDetailsAdapter) dataDetailsAdapter).getMapView().onPause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed after the superclass teardown, using the same null checks as
        // onResume.
        super.onDestroy();

        if (dataDetailsAdapter != null) {
            if (((EventDetailsAdapter) dataDetailsAdapter).getMapView() != null) {
                ((EventDetailsAdapter) dataDetailsAdapter).getMapView().onDestroy();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (dataDetailsAdapter != null) {
            if (((EventDetailsAdapter) dataDetailsAdapter).getMapView() != null) {
                ((EventDetailsAdapter) dataDetailsAdapter).getMapView().onLowMemory();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map writes its own state into the activity's outState bundle.
        if (dataDetailsAdapter != null) {
            if (((EventDetailsAdapter) dataDetailsAdapter).getMapView() != null) {
                ((EventDetailsAdapter) dataDetailsAdapter).getMapView().onSaveInstanceState(outState);
            }
        }
    }

    private void init(final Bundle savedInstanceState) {
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        mCoverImageView = (ImageView) findViewById(R.id.cover_image);

        // The cover URL is resolved through EventMediaDownloader together with the event's unique
        // id, the same way getAudioURL resolves audio.
        String imageURL = EventMediaDownloader.getMediaURL(this, event.getCoverImageURL(), event.getUniqueId());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The name includes the event id so it can match the shared element of the view that
            // launched this screen.
            String name = "event_image_" + event.getUniqueId();
            mCoverImageView.setTransitionName(name);
        }

        Date today = new Date();
        Transformation transformation;

        // An event counts as past only when both its start and its end are before now. For
        // example, an event that ended yesterday gets the black gradient, while one that started
        // yesterday and ends tomorrow gets the overlay.
        if (event.getStartDate().getTime() < today.getTime() && event.getEndDate().getTime() < today.getTime()) {
            transformation = new GradientTransformation(this, android.R.color.black);
        } else {
            // The overlay colour sits at the top and bottom, with transparent zero in the middle,
            // so the centre of the cover stays unshaded.
            int transformationColors[] = {ContextCompat.getColor(this, R.color.colorOverlay), 0, ContextCompat.getColor(this, R.color.colorOverlay)};

            transformation = new GradientOverlayTransform(GradientDrawable.Orientation.TOP_BOTTOM, transformationColors, GradientOverlayTransform.defaultTopBottomPositions);
        }

        // resize(0, 300) fixes the height at 300 pixels, and Picasso keeps the aspect ratio
        // because the width is zero.
        loadUrlOrNoMediaImage(PicassoUtils.getSharedInstance(this), imageURL)
                .transform(transformation)
                .resize(0, 300)
                .into(mCoverImageView, new com.squareup.picasso.Callback.EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        // The UI building is posted to the handler rather than run directly inside
                        // the Picasso callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On a fresh activity pagerAdapter is always null here, so the
                                // content is built. Small screens set up the pager and tabs; large
                                // screens start the media loader, which finishes in
                                // onEventMediaLoaded.
                                if (savedInstanceState == null || pagerAdapter == null) {
                                    if (!DeviceUtils.isScreenLarge(getResources())) {
                                        pagerAdapter = new EventDetailsPagerAdapter(getSupportFragmentManager(), EventActivity.this, event, mutedColor);

                                        viewPager = (ViewPager) findViewById(R.id.viewpager);
                                        viewPager.setAdapter(pagerAdapter);
                                        viewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));

                                        initTabLayout();

                                        ActivityCompat.startPostponedEnterTransition(EventActivity.this);
                                    } else {
                                        ActivityCompat.startPostponedEnterTransition(EventActivity.this);

                                        new EventMediaLoader(EventActivity.this, EventActivity.this, event).load();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        // The content is built whether the cover loads or not.
                        onSuccess();
                    }
                });
    }


    /**
     * A null or empty URL falls back to the bundled default cover, so Picasso is never asked to
     * load an empty path.
     */
    private RequestCreator loadUrlOrNoMediaImage(Picasso picasso, String imageURL) {
        if (imageURL != null && !imageURL.isEmpty()) {
            return picasso.load(imageURL);
        } else {
            return picasso.load(R.drawable.default_cover_image);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_details, menu);

        // Kept in the inherited field for use elsewhere in the activity hierarchy.
        this.menu = menu;

        if (event != null) {
            // The title is set here, after the menu is inflated, and only when an event was
            // received.
            getSupportActionBar().setTitle(event.getLocalizedTitle());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // On Lollipop and later, whichever content view exists slides down before
            // finishAfterTransition plays the reverse shared-element transition. Older versions
            // simply finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (viewPager != null) {
                    viewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down));
                } else if (listView != null) {
                    listView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down));
                }

                ActivityCompat.finishAfterTransition(this);
            } else {
                finish();
            }

            return true;
        } else if (id == R.id.action_share) {
            shareEventDetails();

            return true;
        } else if (id == R.id.action_add_to_calendar) {
            ActivityNavigation.addEventToCalendar(this, event);

            return true;
        } else if (id == R.id.action_open_in_maps) {
            ActivityNavigation.navigateToEventInMapsApp(this, event);

            return true;
        }

        // Unrecognised items are also reported as handled.
        return true;
    }

    private void shareEventDetails() {
        // Takes the cover as currently drawn, including the gradient transformation, as the image
        // to share.
        mCoverImageView.buildDrawingCache();
        Bitmap bitmap = mCoverImageView.getDrawingCache();

        // The link is the Play Store prefix followed by this app's package name.
        String deepLink = getResources().getString(R.string.google_play_store_app_url_prefix) + getApplicationContext().getPackageName();

        SimpleDateFormat fullDateSimpleDateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        // With this pattern, a start at 14:05 prints as "14h05".
        SimpleDateFormat justTimeSimpleDateFormat = new SimpleDateFormat("HH'h'mm", Locale.getDefault());

        String title = event.getTitle();

        // The text reads: title, date range, time range, the share message, the link, then street,
        // city, province and postal code, each on its own line.
        title += "\n" + fullDateSimpleDateFormat.format(event.getStartDate()) + " " +
                getResources().getString(R.string.to) + " " + fullDateSimpleDateFormat.format(event.getEndDate())
                + "\n" + justTimeSimpleDateFormat.format(event.getStartDate()) + " - " + justTimeSimpleDateFormat.format(event.getEndDate())
                + "\n" + getResources().getString(R.string.share_event)
                + "\n" + deepLink
                + "\n" + event.getStreet() + "\n" + event.getCity() + "\n" + event.getProvince() + "\n" + event.getPostalCode();

        String shareSubject = getResources().getString(R.string.share_message_title);
        String chooserDialogDescriptionText = event.getLocalizedTitle() + " - " + getResources().getString(R.string.app_name);

        ShareContentUtility.navigateToSharingContent(this, bitmap, title, shareSubject, deepLink, chooserDialogDescriptionText);
    }

    @Override
    public void onEventMediaLoaded(ArrayList<IImage> images, ArrayList<IAudio> audios, ArrayList<IVideo> videos) {
        Log.d(TAG, "onEventMediaLoaded");

        // Both lists exist only in the large-screen layout, which is the only case where
        // EventMediaLoader is started.
        listView = (RecyclerView) findViewById(R.id.list);
        mediaListView = (RecyclerView) findViewById(R.id.media_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(linearLayoutManager);

        LinearLayoutManager linearMediaListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mediaListView.setLayoutManager(linearMediaListLayoutManager);

        loadingView.hide();

        // The field keeps the info list adapter (mode 0), whose map gets the lifecycle calls; the
        // media list gets its own adapter (mode 1).
        dataDetailsAdapter = new EventDetailsAdapter(this, event, mutedColor, images, audios, videos, this, savedInstanceState, 0);
        listView.setAdapter(dataDetailsAdapter);

        mediaListView.setAdapter(new EventDetailsAdapter(this, event, mutedColor, images, audios, videos, this, savedInstanceState, 1));

        // If audio is already playing, the code looks for the audio holder whose parent item id
        // matches the current audio id. It then replays its click to reattach the playback
        // controls. Only holders that are already laid out can be found this way.
        if (mService != null) {
            if (mService.isPlaying()) {
                String currentAudioId = mService.getCurrentAudioId();

                // The outer loop walks the media list, and the inner loop walks each nested list
                // inside a ListItemListViewHolder.
                for (int i = 0; i < mediaListView.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder viewHolder = mediaListView.findViewHolderForAdapterPosition(i);

                    if (viewHolder instanceof ListItemListViewHolder) {
                        // Holders of other media types are skipped.
                        for (int j = 0; j < ((ListItemListViewHolder) viewHolder).listView.getAdapter().getItemCount(); j++) {
                            RecyclerView.ViewHolder nestedViewHolder = ((ListItemListViewHolder) viewHolder).listView.findViewHolderForAdapterPosition(j);
                            AudioItemViewHolder audioItemViewHolder = nestedViewHolder instanceof AudioItemViewHolder ? (AudioItemViewHolder) nestedViewHolder : null;

                            // Holders of items that are not laid out are null
                            if (audioItemViewHolder != null && currentAudioId.equals(audioItemViewHolder.getData().getParentItemId())) {
                                onClickAudioItem(audioItemViewHolder.fab, audioItemViewHolder.mediaController);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getAudioURL(CustomizedMediaController mediaController) {
        // Audio is resolved with dataId, which is set to the event's unique id in onCreate.
        return EventMediaDownloader.getMediaURL(this, mediaController.getAudio().getMediaURL(), dataId);
    }

    @Override
    public Intent getActivityRecreationIntent() {
        Intent eventActivityIntent = new Intent(getApplicationContext(), EventActivity.class);
        // The new Intent carries the same event extra under the same key that onCreate reads.
        eventActivityIntent.putExtra(getString(R.string.event), (Parcelable) event);

        return eventActivityIntent;
    }

    @Override
    public void onNetworkAvailable() {
        // Nothing was built when onCreate had no event.
        if (event == null) return;
        // Small screens refresh the pager. Large screens rerun the media loader, and
        // onEventMediaLoaded then replaces both adapters.
        if (!DeviceUtils.isScreenLarge(getResources())) {
            // Opened offline before its cover loaded, the screen is built from a new cover load.
            if (pagerAdapter == null) {
                init(savedInstanceState);
                return;
            }
            // The current tab is restored after the adapter is re-set.
            int currentTabIndex = viewPager.getCurrentItem();

            // After the reload, the adapter is set again so the pager rebuilds its pages, the
            // saved tab index is restored, and the tabs are rebound to the pager.
            pagerAdapter.reload();

            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentTabIndex);

            tabs.setupWithViewPager(viewPager);
        } else {
            new EventMediaLoader(this, this, event).load();
        }
    }
}
