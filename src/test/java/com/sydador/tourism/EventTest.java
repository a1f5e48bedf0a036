package com.sydador.tourism;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.activities.EventActivity;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.activities.ImageGalleryActivity;
import com.sydador.tourism.activities.VideoActivity;
import com.sydador.tourism.adapters.EventDetailsPagerAdapter;
import com.sydador.tourism.adapters.EventMediasAdapter;
import com.sydador.tourism.contentProviders.EventContentProvider;
import com.sydador.tourism.mediaDownloader.EventMediaDownloader;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.EventAudio;
import com.sydador.tourism.model.vo.EventImage;
import com.sydador.tourism.model.vo.EventVideo;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.net.dataSync.DataSyncher;
import com.sydador.tourism.services.MediaPlayerService;
import com.sydador.tourism.viewHolders.AudioItemViewHolder;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.viewHolders.MediaListViewHolder;
import com.sydador.tourism.utils.PicassoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event screen, opened from the synced data with the intent the event cards start. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * The sections string for an event with audio, photos and videos: each header becomes "
     * Title:" and each list its adapter's simple name, and the leading space is trimmed away.
     */
    private static final String ALL = "Audio guide:AudioListAdapter Photos:PhotoListAdapter Videos:VideoListAdapter Cover image:CoverPhotoAdapter";

    /**
     * Set by start and replaced in the offline test, so that the backend running at the end is the
     * one stopped.
     */
    private StandInBackend backend;
    private HomeActivity home;
    /**
     * Robolectric only records startService intents, so idle hands those meant for this service to
     * it by hand.
     */
    private MediaPlayerService player;

    @After
    public void stopBackend() {
        // Null when a test fails before start, or in the last test, which never starts one.
        if (backend != null) backend.stop();
    }

    /** The stand-in, the app from its launcher, the sync; the player service binds as on a device. */
    private void start() throws Exception {
        // Every media source reports a 60 000 ms duration and no preparation delay, so audio is
        // still playing when the test checks it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        backend = TestApp.startBackend();
        home = TestApp.launch();
        TestApp.waitForSync(DataSyncher.State.Success);
        Intent service = new Intent(home, MediaPlayerService.class);
        player = Robolectric.setupService(MediaPlayerService.class);
        // Any bind to this intent from the app gets this instance's binder, so the activities talk
        // to the same service the test inspects.
        shadowOf(home.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(home, MediaPlayerService.class), player.onBind(service));
    }

    private Event event(String id) {
        // The cursor is closed by try-with-resources; assertTrue fails when the sync brought no
        // row with this id.
        try (Cursor c = home.getContentResolver().query(EventContentProvider.getContentURI(home), Event.projection, "id=?", new String[]{id}, null)) {
            assertTrue(c.moveToFirst());
            return new Event(c);
        }
    }

    private EventActivity open(String id) throws InterruptedException {
        ActivityNavigation.navigateToEventDetailsActivity(home, event(id));
        // The navigation starts from home, so the intent is read from home's started activities.
        return (EventActivity) next(home, EventActivity.class);
    }

    /** Builds the activity the given one started last, and lets its loads finish. */
    private Activity next(Activity from, Class<? extends Activity> type) throws InterruptedException {
        // Each call pops one intent, so an activity can be built only once per start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs posted work and the clock (Picasso and the player post delayed); the player gets its intents. */
    private void idle() throws InterruptedException {
        // Thirty rounds of 100 ms of looper time, about 3 s of clock, with 20 ms of real sleep
        // each so background threads can post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every started-service intent; intents for other services are dropped.
            for (Intent start; player != null && (start = shadowOf(player.getApplication()).getNextStartedService()) != null; ) {
                if (start.getComponent().getClassName().equals(MediaPlayerService.class.getName())) player.onStartCommand(start, 0, 0);
            }
            Thread.sleep(20);
        }
    }

    private static RecyclerView mediaList(EventActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Reads the view of the media page's fragment, which exists only once the activity has
        // been set up and idled.
        return ((EventDetailsPagerAdapter) pager.getAdapter()).getItem(EventDetailsPagerAdapter.MEDIAS).getView().findViewById(R.id.list_view);
    }

    /** The inner list of the media list's row at a position, as laid out. */
    private static RecyclerView row(EventActivity activity, int position) {
        // A row gets a view holder only once laid out, so it is scrolled into view and the looper
        // run before it is looked up.
        mediaList(activity).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((MediaListViewHolder) mediaList(activity).findViewHolderForAdapterPosition(position)).listView;
    }

    /** The media list's sections in order: each header's title and the list under it. */
    private static String sections(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a holder per position instead of reading laid-out views, so every
            // row counts whatever the screen size; a header followed by a photo row gives "
            // Photos:PhotoListAdapter".
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.append(holder instanceof HeaderViewHolder ? " " + ((HeaderViewHolder) holder).title.getText() + ":"
                    : ((MediaListViewHolder) holder).listView.getAdapter().getClass().getSimpleName());
        }
        return out.toString().trim();
    }

    private static void network(boolean on) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // On gives a connected Wi-Fi network; off leaves no active network at all.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void eachMediaMixShowsItsSectionsAndTheCoverOnce() throws Exception {
        start();
        assertEquals(ALL, sections(mediaList(open("ev-lantern-walk"))));
        // The cover section ends every mix, even one with a single kind of media.
        assertEquals("Audio guide:AudioListAdapter Cover image:CoverPhotoAdapter", sections(mediaList(open("ev-harvest-market"))));
        assertEquals("Videos:VideoListAdapter Cover image:CoverPhotoAdapter", sections(mediaList(open("ev-quay-concert"))));
        assertEquals("Audio guide:AudioListAdapter Videos:VideoListAdapter Cover image:CoverPhotoAdapter",
                sections(mediaList(open("ev-raft-regatta"))));
    }

    @Test
    public void shareCarriesTheEventTextAndLinkInTheirPlaces() throws Exception {
        start();
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventActivity activity = open("ev-lantern-walk");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_message_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = activity.getString(R.string.google_play_store_app_url_prefix) + activity.getPackageName();
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only the title line at the start and the link with the address lines at the end are
        // checked; the text between is free.
        assertTrue(text, text.startsWith("Lantern Walk\n") && text.endsWith("\n" + link + "\n3 Chapel Row\nBrumeval\nQC\nG0A 1B0"));
        assertEquals("Lantern Walk - " + activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void addToCalendarFillsTitleTimesAndPlace() throws Exception {
        start();
        EventActivity activity = open("ev-harvest-market");
        shadowOf(activity).clickMenuItem(R.id.action_add_to_calendar);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals("Harvest Market", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Quay Square", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The expected begin time is the backend's stored ISO-8601 start, parsed to epoch
        // milliseconds; a missing extra reads as 0 and fails.
        assertEquals(Instant.parse((String) backend.row("Event", "ev-harvest-market").get("startdatetime")).toEpochMilli(),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(Instant.parse((String) backend.row("Event", "ev-harvest-market").get("enddatetime")).toEpochMilli(),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void playsItsAudioOpensAnImageAndAVideo() throws Exception {
        start();
        EventActivity activity = open("ev-lantern-walk");
        // Under the full layout, rows 0, 2, 4 and 6 are headers and rows 1, 3, 5 and 7 their
        // lists, so row 1 holds the audio and its item 0 the event's track.
        AudioItemViewHolder audio = (AudioItemViewHolder) row(activity, 1).findViewHolderForAdapterPosition(0);
        audio.fab.performClick();
        idle();
        assertTrue(player.isPlaying());
        assertEquals("ev-lantern-walk", player.getCurrentAudioId());
        // Opened again while it plays, its row binds expanded on the running audio.
        assertEquals(View.VISIBLE, ((AudioItemViewHolder) row(open("ev-lantern-walk"), 1).findViewHolderForAdapterPosition(0)).mediaController.getVisibility());
        // Opening the event a second time leaves playback running.
        assertTrue(player.isPlaying());

        // Row 3 is the photo list; its item 1 is the second photo.
        row(activity, 3).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        ImageGalleryActivity gallery = (ImageGalleryActivity) next(activity, ImageGalleryActivity.class);
        assertEquals("The chapel at night", gallery.getSupportActionBar().getTitle());

        // A video of the event kept on the device plays from there.
        String url = (String) backend.row("EventVideo", "ev-video-lantern").get("mediaurl");
        // The local path comes from the media URL and the event id; an empty file there is enough
        // for the app to play from the device.
        File file = new File(EventMediaDownloader.getLocalMediaPath(activity, url, "ev-lantern-walk"));
        // Both calls must create something new, so the folder must not exist yet.
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        row(activity, 5).findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoActivity video = (VideoActivity) next(activity, VideoActivity.class);
        assertEquals("file://" + file, ((PlayerView) video.findViewById(R.id.video_fragment_videoView)).getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void openedOfflineItReloadsWhenTheNetworkComesBack() throws Exception {
        // A new install: no cover cached by an earlier test in the app's one Picasso (a static outlives a test).
        java.lang.reflect.Field picasso = PicassoUtils.class.getDeclaredField("sharedInstance");
        picasso.setAccessible(true);
        picasso.set(null, null);
        start();
        // With the backend down and no network, the event opens fully offline.
        backend.stop();
        network(false);
        EventActivity activity = open("ev-lantern-walk");
        // The cover cannot be fetched, and the pages are shown all the same.
        assertNotNull(((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter());

        // Stored in the field so that the @After step stops this new backend.
        backend = TestApp.startBackend();
        network(true);
        // The activity learns of the returning network only through this broadcast.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // After the reload the full media layout appears.
        assertEquals(ALL, sections(mediaList(activity)));
    }

    @Test
    public void mediaSectionsFollowAudioPhotosVideosThenTheCover() {
        // A plain activity is enough as context; no backend or synced data is used.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // mix is a bit set from 1 to 7: bit 1 audio, 2 photos, 4 videos; mix 5 expects "Audio
        // guide:AudioListAdapter Videos:VideoListAdapter Cover image:CoverPhotoAdapter".
        for (int mix = 1; mix < 8; mix++) {
            ArrayList<IAudio> audios = new ArrayList<>();
            ArrayList<IImage> images = new ArrayList<>();
            ArrayList<IVideo> videos = new ArrayList<>();
            if ((mix & 1) != 0) audios.add(new EventAudio());
            if ((mix & 2) != 0) images.add(new EventImage());
            if ((mix & 4) != 0) videos.add(new EventVideo());
            // The event and media objects are empty; only which lists are non-empty drives the
            // sections.
            list.setAdapter(new EventMediasAdapter(activity, new Event(), audios, images, videos, 0, null));
            assertEquals(((mix & 1) != 0 ? "Audio guide:AudioListAdapter " : "") + ((mix & 2) != 0 ? "Photos:PhotoListAdapter " : "")
                    + ((mix & 4) != 0 ? "Videos:VideoListAdapter " : "") + "Cover image:CoverPhotoAdapter", sections(list));
        }
    }
}
