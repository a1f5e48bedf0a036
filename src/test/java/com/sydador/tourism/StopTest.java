package com.sydador.tourism;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.activities.ImageGalleryActivity;
import com.sydador.tourism.activities.ScratchActivity;
import com.sydador.tourism.activities.StopActivity;
import com.sydador.tourism.activities.VideoActivity;
import com.sydador.tourism.adapters.StopDetailsPagerAdapter;
import com.sydador.tourism.controller.NotificationController;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.net.dataSync.DataSyncher;
import com.sydador.tourism.services.MediaPlayerService;
import com.sydador.tourism.utils.PicassoUtils;
import com.sydador.tourism.viewHolders.AudioItemViewHolder;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.viewHolders.InfosViewHolder;
import com.sydador.tourism.viewHolders.ListItemListViewHolder;
import com.sydador.tourism.viewHolders.MapViewHolder;
import com.sydador.tourism.viewHolders.MediaListViewHolder;
import com.sydador.tourism.viewHolders.TextViewHolder;
import com.sydador.tourism.views.ErasableImageView;
import com.sydador.tourism.views.GestureImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stop screen, opened as a stop card or a circuit's stop list opens it, and the audio player,
 * gallery, scratch and video screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the audio row's circular reveal ends only here
public class StopTest {

    // Media rows of the stop "The Old Mill" (StopMediasAdapter: header, list, ...).
    private static final int SCRATCHES = 1, AUDIOS = 3, PHOTOS = 5, VIDEOS = 7, COVER = 9;

    /**
     * Started anew in each test's startApp and stopped after it; one test stops it early to act
     * offline.
     */
    private StandInBackend backend;
    /**
     * The context ActivityNavigation starts stops from. openIntent reads that start back from this
     * activity's queue.
     */
    private HomeActivity home;
    /**
     * Created by setupService and never by the system. Binds reach it through the shadow binding,
     * and started intents reach it only through serve or tapNotification.
     */
    private MediaPlayerService player;

    /** The stand-in, the launcher, the sync; the player service bound as the system binds it. */
    @Before
    public void startApp() throws Exception {
        // The field names must match the static fields exactly, or getDeclaredField throws before
        // any test runs.
        Field downloads = StopMediaDownloadManager.class.getDeclaredField("sStopMediaDownloadManager");
        downloads.setAccessible(true);
        downloads.set(null, null); // a process-wide singleton: each test's application gets its own
        Field images = PicassoUtils.class.getDeclaredField("sharedInstance");
        images.setAccessible(true);
        images.set(null, null); // so is the image loader, whose disk cache lies in the application's cache folder
        // Granted before home launches, so the app runs with location permission from its first
        // screen.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        backend = TestApp.startBackend();
        home = TestApp.launch();
        TestApp.waitForSync(DataSyncher.State.Success);
        // setupService creates the service directly; without the binding below, the app's
        // bindService calls would get no binder.
        player = Robolectric.setupService(MediaPlayerService.class);
        // Any bindService to this component now gets the binder returned by player.onBind(null).
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MediaPlayerService.class), player.onBind(null));
        // ShadowMediaPlayer needs media info registered for a data source before it can be
        // prepared. Here the duration is 60000 ms and the preparation delay 10 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.baseUrl() + "media/mill-tale.wav"), new ShadowMediaPlayer.MediaInfo(60000, 10));
    }

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    @Test
    public void opensWithDescriptionInfoHoursMapAndEachMediaList() throws Exception {
        StopActivity stop = open("st-mill", "ci-riverside"); // as a circuit's stop list opens it
        RecyclerView description = page(stop, StopDetailsPagerAdapter.DESCRIPTION);
        // The description list puts the info row at position 1, hours at 2, the text at 4 and the
        // map at 6.
        InfosViewHolder infos = (InfosViewHolder) row(description, 1);
        assertEquals("12 Mill Lane", infos.addressTextView.getText().toString());
        infos.websiteTextView.performClick();
        // The website tap must start an activity whose data is the stop's website.
        assertEquals("https://brumeval.example/mill", shadowOf(stop).getNextStartedActivity().getDataString());
        assertEquals(6, ((ListItemListViewHolder) row(description, 2)).listView.getAdapter().getItemCount()); // open Tuesday to Sunday
        assertEquals("A stone mill from 1832 whose wheel still turns on summer days.", ((TextViewHolder) row(description, 4)).textView.getText().toString());
        assertTrue(row(description, 6) instanceof MapViewHolder);

        RecyclerView media = page(stop, StopDetailsPagerAdapter.MEDIAS);
        List<String> sections = new ArrayList<>();
        // The media list alternates a header row and a list row, so the loop steps by 2. Each
        // entry is the header's title plus the item count of the list below it.
        for (int position = 0; position < media.getAdapter().getItemCount(); position += 2) {
            sections.add(((HeaderViewHolder) row(media, position)).title.getText() + " " + items(media, position + 1));
        }
        assertEquals(Arrays.asList("Before / after 1", "Audio guide 1", "Photos 3", "Videos 1", "Cover image 1"), sections);
    }

    /** Error paths: the pages show when the cover cannot be fetched, and on a screen rebuilt from its saved state. */
    @Test
    public void pagesShowWithoutTheCoverAndAfterARestore() throws Exception {
        // A null circuit id opens the stop as a stop card does.
        Intent intent = openIntent("st-mill", null);
        ActivityController<StopActivity> screen = Robolectric.buildActivity(StopActivity.class, intent).setup();
        shown(screen.get());
        Bundle saved = new Bundle();
        // The saved bundle feeds a second screen built from the same intent, which must show its
        // pages too.
        screen.saveInstanceState(saved);
        shown(Robolectric.buildActivity(StopActivity.class, intent).setup(saved).get());
        // Points the chapel's stored cover at a media path the backend does not serve, so the
        // cover load fails. page then must still find the description list.
        TourismApplication.dbHelper.getWritableDatabase().execSQL("UPDATE Stop SET coverimageurl = ? WHERE id = ?",
                new Object[]{backend.baseUrl() + "media/missing.jpg", "st-chapel"});
        page(open("st-chapel", null), StopDetailsPagerAdapter.DESCRIPTION);
    }

    @Test
    public void playsAudioWithNotificationControlsAndKeepsItsRowWhenRotated() throws Exception {
        // The controller is kept because the rotation below needs it.
        ActivityController<StopActivity> screen = Robolectric.buildActivity(StopActivity.class, openIntent("st-mill", null)).setup();
        shown(screen.get());
        AudioItemViewHolder audio = (AudioItemViewHolder) item(page(screen.get(), StopDetailsPagerAdapter.MEDIAS), AUDIOS, 0);
        play(audio);
        assertTrue(player.isPlaying());
        // Action 1 of the player notification reads "Pause" while audio plays and "Play" while
        // paused.
        assertEquals("Pause", notificationAction(1));

        tapNotification("Pause");
        assertFalse(player.isPlaying());
        assertEquals("Play", notificationAction(1));
        tapNotification("Play");
        assertTrue(player.isPlaying());

        // Rotated, the screen is rebuilt from its recreation intent: the playing row is expanded again.
        screen.configurationChange(landscape());
        // After the configuration change, the rebuilt screen comes from the intent the old one
        // started, taken from its started-activity queue.
        StopActivity rotated = start(StopActivity.class, shadowOf(screen.get()).getNextStartedActivity());
        RecyclerView media = page(rotated, StopDetailsPagerAdapter.MEDIAS);
        AudioItemViewHolder again = (AudioItemViewHolder) item(media, AUDIOS, 0);
        // 1500 ms lets the reveal animation end, then serve delivers what the new row sent to the
        // player.
        run(1500);
        serve();
        assertEquals(View.VISIBLE, again.mediaController.getVisibility());
        assertTrue(player.isPlaying());
        // Opened from a card, the stop's circuit was looked up; the rebuilt screen has it and keeps the cover.
        assertTrue(Arrays.asList("ci-riverside", "ci-heritage").contains(rotated.getActivityRecreationIntent().getStringExtra(rotated.getString(R.string.circuit_id))));
        // Each section is a header plus a list, so 10 rows make the same 5 sections, cover
        // included.
        assertEquals(5, media.getAdapter().getItemCount() / 2);

        // Quit must stop playback and remove the player's notification.
        tapNotification("Quit");
        assertFalse(player.isPlaying());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void anAudioClosedAndPlayedAgainShowsItsTimeRunning() throws Exception {
        StopActivity stop = open("st-mill", null);
        AudioItemViewHolder audio = (AudioItemViewHolder) item(page(stop, StopDetailsPagerAdapter.MEDIAS), AUDIOS, 0);
        play(audio);
        // The close button sends the stop to the player; serve delivers it before the check.
        audio.mediaController.getCloseButton().performClick();
        serve();
        assertFalse(player.isPlaying());
        // Second play on the same row; 2000 ms of looper time must change the shown time, so the
        // timer runs again after a close.
        play(audio);
        TextView time = audio.mediaController.findViewById(R.id.customized_mediacontroller_currenttimer);
        String shown = time.getText().toString();
        run(2000);
        assertNotEquals(shown, time.getText().toString());
    }

    @Test
    public void tappedImageOpensTheGalleryThereSwipesOnAndZooms() throws Exception {
        StopActivity stop = open("st-mill", null);
        RecyclerView media = page(stop, StopDetailsPagerAdapter.MEDIAS);
        // Cell 1 of the photo list; the 300 ms run lets the tap start the gallery.
        item(media, PHOTOS, 1).itemView.performClick();
        run(300);
        Intent intent = shadowOf(stop).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("position", -1));
        ImageGalleryActivity gallery = start(ImageGalleryActivity.class, intent);
        ViewPager pager = gallery.findViewById(R.id.image_gallery_pager);
        // Index 1 of 3 photos shows as subtitle "2 / 3", with the photo's title as the title.
        assertEquals("2 / 3 The wheel", gallery.getSupportActionBar().getSubtitle() + " " + gallery.getSupportActionBar().getTitle());

        // A leftward drag of 240 px on the pager moves from page 1 to page 2.
        drag(pager, 280, 40);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Unsorted photo", gallery.getSupportActionBar().getTitle());

        // instantiateItem on an existing page returns the fragment already shown, not a new one.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()); // the one shown
        GestureImageView image = page.getView().findViewById(R.id.layout_fullscreen_image_imageView);
        // The pinch needs a drawable in place, so the test waits for the image to load first.
        until(() -> image.getDrawable() != null);
        pinch(image);
        // The current scale is the assertion message, so a failure shows how far the zoom got.
        assertTrue("" + image.getScale(), image.getScale() > 1.5f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    public void erasingTheAfterImageUnderTheFingerRevealsTheBeforeImage() throws Exception {
        // The class runs in legacy graphics; this test switches to native so drawn pixels can be
        // read.
        StopActivity stop = open("st-mill", null);
        ((ViewGroup) item(page(stop, StopDetailsPagerAdapter.MEDIAS), SCRATCHES, 0).itemView).getChildAt(0).performClick();
        ScratchActivity scratch = start(ScratchActivity.class, shadowOf(stop).getNextStartedActivity());
        // The progress view gone marks both images as loaded and drawn.
        until(() -> scratch.findViewById(R.id.scratch_progress).getVisibility() == View.GONE);
        ErasableImageView view = scratch.findViewById(R.id.scratch_image_view);
        // Before erasing, a point 80 px above the middle shows the after image.
        assertEquals(AFTER, pixel(view, 80, view.getHeight() / 2 - 80));
        // fromX equals toX, so the finger is held at one point through ten moves; only the area
        // under it gets erased.
        drag(view, 80, 80, view.getHeight() / 2 - 80);
        assertNear(BEFORE, pixel(view, 80, view.getHeight() / 2 - 80)); // under the finger
        // A point 160 px lower and 160 px to the right, outside the erased area.
        assertEquals(AFTER, pixel(view, 240, view.getHeight() / 2 + 80)); // away from it
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp") // large screen: the two lists of StopDetailsAdapter
    public void videoOpensOnceInThePlayer() throws Exception {
        StopActivity stop = open("st-mill", null);
        // On this large screen the media list has its own RecyclerView instead of a tab page.
        RecyclerView media = stop.findViewById(R.id.media_list);
        until(() -> media.getAdapter() != null);
        // Row 3 of that list holds the video list; its first cell is tapped.
        row(((ListItemListViewHolder) row(media, 3)).listView, 0).itemView.performClick();
        List<Intent> players = new ArrayList<>();
        // Drains every started activity and keeps only those aimed at VideoActivity; implicit
        // intents have no component and are skipped.
        for (Intent started; (started = shadowOf(stop).getNextStartedActivity()) != null; ) {
            if (VideoActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) players.add(started);
        }
        // A single tap must start exactly one player.
        assertEquals(1, players.size()); // one player, not two
        VideoActivity video = start(VideoActivity.class, players.get(0));
        assertEquals(backend.baseUrl() + "media/mill-wheel.mp4", playing(video));
    }

    @Test
    public void favouriteOnThenOff() throws Exception {
        StopActivity stop = open("st-mill", null);
        // The menu item is kept so its icon can be checked after each toggle.
        MenuItem favourite = shadowOf(stop).getOptionsMenu().findItem(R.id.action_favStop);
        // clickMenuItem returns true only when the item is found and handled.
        assertTrue(shadowOf(stop).clickMenuItem(R.id.action_favStop));
        assertEquals(Collections.singletonList("st-mill"), TourismApplication.dbHelper.getFavoriteIDsList()); // what the Stops list's favourites read
        // The shadow drawable keeps the resource id the icon was created from.
        assertEquals(R.drawable.ic_favorite_white_24dp, shadowOf(favourite.getIcon()).getCreatedFromResId());
        assertTrue(shadowOf(stop).clickMenuItem(R.id.action_favStop));
        assertTrue(TourismApplication.dbHelper.getFavoriteIDsList().isEmpty());
        assertEquals(R.drawable.ic_favorite_border_white_24dp, shadowOf(favourite.getIcon()).getCreatedFromResId());
    }

    @Test
    public void downloadedStopPlaysItsAudioFromTheFileOffline() throws Exception {
        StopActivity stop = open("st-mill", null);
        // A successful download fetches every media item of the stop to local files.
        download(stop, true);
        // Local paths are derived from the stop and the media URL, so the same call later finds
        // the files.
        String audio = StopMediaDownloader.getLocalMediaPath(stop, backend.baseUrl() + "media/mill-tale.wav", "st-mill");
        assertTrue(new File(audio).isFile());
        assertTrue(new File(StopMediaDownloader.getLocalMediaPath(stop, backend.baseUrl() + "media/mill-wheel.mp4", "st-mill")).isFile());
        // The sync button must show the stop as synced once every file is in place.
        assertTrue(stop.syncButton.getIsSynched());

        // Later, offline, the app started afresh (nothing in memory, the cover gone from the image
        // cache): the stop opens from its files.
        offline();
        // With the backend stopped, any fetch over the network fails, so what plays must come from
        // files.
        backend.stop();
        // The first screen is finished; its context is still used below for paths and the image
        // loader.
        stop.finish();
        // The cover is dropped from the image loader's memory and its disk cache files are
        // deleted, so it cannot come from any cache.
        PicassoUtils.getSharedInstance(stop).invalidate(backend.baseUrl() + "media/mill.jpg");
        for (File cached : new File(app().getCacheDir(), "picasso-cache").listFiles()) cached.delete();
        // The audio is now played from the local file, which needs its own registered media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + audio), new ShadowMediaPlayer.MediaInfo(60000, 10));
        StopActivity again = open("st-mill", null);
        RecyclerView media = page(again, StopDetailsPagerAdapter.MEDIAS);
        play((AudioItemViewHolder) item(media, AUDIOS, 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no "No connection"
        assertTrue(player.isPlaying());
        item(media, VIDEOS, 0).itemView.performClick();
        VideoActivity video = start(VideoActivity.class, shadowOf(again).getNextStartedActivity());
        // The video must play from the downloaded file's URI, not from the backend.
        assertEquals("file://" + StopMediaDownloader.getLocalMediaPath(stop, backend.baseUrl() + "media/mill-wheel.mp4", "st-mill"), playing(video));
    }

    @Test
    public void directionsOpenTheMapsWithTheStopsCoordinates() throws Exception {
        StopActivity stop = open("st-mill", null);
        assertTrue(shadowOf(stop).clickMenuItem(R.id.action_directions));
        Intent maps = shadowOf(stop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The data string is the assertion message, so a failure shows the URI the app built.
        assertTrue(maps.getDataString(), maps.getDataString().endsWith("daddr=46.815,-71.207"));
    }

    @Test
    public void offlineTheMediaNotDownloadedAreRefusedAndTheirCellsOpenNothing() throws Exception {
        StopActivity stop = open("st-mill", null);
        RecyclerView media = page(stop, StopDetailsPagerAdapter.MEDIAS);
        // The photo list is taken while online; its first cell is then bound in that state.
        RecyclerView photos = ((MediaListViewHolder) row(media, PHOTOS)).listView;
        RecyclerView.ViewHolder cell = row(photos, 0); // bound online: it opens the gallery
        offline();
        // Binding again after going offline is how a recycled cell would pick up the new state.
        photos.getAdapter().bindViewHolder(cell, 0); // rebound offline, as a recycled cell is
        cell.itemView.performClick();
        run(300);
        // The 300 ms run gives the tap time to start something; nothing may start.
        assertNull(shadowOf(stop).getNextStartedActivity());

        play((AudioItemViewHolder) item(media, AUDIOS, 0));
        // Audio offline and not downloaded must raise the no-connection dialog and not start
        // playback.
        assertEquals(stop.getString(R.string.no_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(player.isPlaying());
    }

    @Test
    public void thePlayingAudiosRowIsTheOneExpanded() throws Exception {
        StopActivity mill = open("st-mill", null);
        RecyclerView millMedia = page(mill, StopDetailsPagerAdapter.MEDIAS);
        play((AudioItemViewHolder) item(millMedia, AUDIOS, 0));

        // Another stop's audio row stays closed, and the mill's audio goes on.
        AudioItemViewHolder chapel = (AudioItemViewHolder) item(page(open("st-chapel", null), StopDetailsPagerAdapter.MEDIAS), 1, 0);
        // Waits out the chapel row's reveal and delivers its intents to the player.
        run(1500);
        serve();
        // A row whose audio is not playing keeps its controller invisible.
        assertEquals(View.INVISIBLE, chapel.mediaController.getVisibility());
        assertTrue(player.isPlaying());

        // Scrolled away and back, the mill's row is expanded on the playing audio.
        row(millMedia, COVER);
        AudioItemViewHolder again = (AudioItemViewHolder) item(millMedia, AUDIOS, 0);
        run(1500);
        serve();
        // The row bound again must come back expanded because its audio is the one playing.
        assertEquals(View.VISIBLE, again.mediaController.getVisibility());
        assertTrue(player.isPlaying());
    }

    @Test
    public void aFailedDownloadIsReportedOnceAsAFailure() throws Exception {
        StopActivity stop = open("st-mill", null);
        download(stop, false);
        // A failed download shows exactly one toast, the syncing-impossible text.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(stop.getString(R.string.syncing_impossible), ShadowToast.getTextOfLatestToast());
        assertFalse(stop.syncButton.getIsSynching());
        assertFalse(stop.syncButton.getIsSynched());
        // The stop must not be recorded as downloaded after a failure.
        assertFalse(StopMediaDownloader.mediaDownloadedOnce(stop, "st-mill"));
    }

    // ---- helpers

    private static final int AFTER = 0xFFD9B26F, BEFORE = 0xFF5C4A3A; // mill-after.png, mill-before.png

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the stop as a stop card does (circuitId null) or a circuit's stop list does. */
    private StopActivity open(String stopId, String circuitId) throws Exception {
        // Every call starts a new screen; earlier ones stay open unless finished.
        return start(StopActivity.class, openIntent(stopId, circuitId));
    }

    private Intent openIntent(String stopId, String circuitId) {
        // Queries the stop by id from the synced database; the cursor must sit on its first row
        // before the Stop is built.
        try (Cursor cursor = TourismApplication.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM Stop WHERE id = ?", new String[]{stopId})) {
            cursor.moveToFirst();
            ActivityNavigation.navigateToStopDetailsActivity(home, new Stop(cursor), circuitId);
        }
        // Pops the intent navigation queued on home; if navigation started nothing this is null.
        return shadowOf(home).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Only stop screens wait for their pages; other activities return right after setup.
        if (activity instanceof StopActivity) shown((StopActivity) activity);
        return activity;
    }

    /** The page's content is attached once the cover image is loaded. */
    private static void shown(StopActivity stop) throws Exception {
        ViewPager pager = stop.findViewById(R.id.viewpager);
        // With no pager in the layout, only the 200 ms run happens.
        if (pager != null) until(() -> pager.getAdapter() != null);
        run(200);
    }

    /** The list of the description or media tab. */
    private static RecyclerView page(StopActivity stop, int tab) throws Exception {
        ViewPager pager = stop.findViewById(R.id.viewpager);
        // Selecting the tab makes its fragment build its view, which the wait below needs.
        pager.setCurrentItem(tab);
        StopDetailsPagerAdapter adapter = (StopDetailsPagerAdapter) pager.getAdapter();
        // Both the fragment's view and its list adapter must exist before the list is returned.
        BooleanSupplier listed = () -> adapter.getItem(tab).getView() != null
                && ((RecyclerView) adapter.getItem(tab).getView().findViewById(R.id.list_view)).getAdapter() != null;
        until(listed);
        return adapter.getItem(tab).getView().findViewById(R.id.list_view);
    }

    /** The row at the position, scrolled into view. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        // scrollToPosition takes effect on a layout pass, so until idles the looper until the
        // holder exists.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static int items(RecyclerView list, int position) throws Exception {
        return ((MediaListViewHolder) row(list, position)).listView.getAdapter().getItemCount();
    }

    /** An item of the media section listed at the position. */
    private static RecyclerView.ViewHolder item(RecyclerView list, int position, int index) throws Exception {
        // position is a section's list row in the outer list; index is the item within that
        // section's inner list.
        return row(((MediaListViewHolder) row(list, position)).listView, index);
    }

    /** Taps the row's play button and lets the reveal run; the player gets what was sent to it. */
    private void play(AudioItemViewHolder audio) throws Exception {
        // 1500 ms lets the row's reveal run, serve delivers the play intent, and 200 ms more lets
        // the player change state.
        audio.fab.performClick();
        run(1500);
        serve();
        run(200);
    }

    /** Hands the intents sent to the player service to it, as the system would. */
    private void serve() {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            // Intents for other services are removed from the queue without being delivered.
            if (MediaPlayerService.class.getName().equals(intent.getComponent().getClassName())) player.onStartCommand(intent, 0, 1);
        }
    }

    private static List<Notification> notifications() {
        List<Notification> shown = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the active notifications and checks that none uses a push notification id.
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            // The player keeps its own id, apart from the push ones.
            assertNotEquals(NotificationController.PUSH_NOTIFICATION_ID, posted.getId());
            assertNotEquals(NotificationController.NEARBY_CIRCUIT_NOTIFICATION_ID, posted.getId());
            shown.add(posted.getNotification());
        }
        return shown;
    }

    private static String notificationAction(int index) {
        // Exactly one notification must be active, the player's, before its action is read.
        assertEquals(1, notifications().size());
        return notifications().get(0).actions[index].title.toString();
    }

    private void tapNotification(String action) throws Exception {
        for (Notification.Action each : notifications().get(0).actions) {
            // The action's PendingIntent is not sent; its saved intent goes straight to the
            // player, then 200 ms and serve let the result settle.
            if (action.contentEquals(each.title)) player.onStartCommand(shadowOf(each.actionIntent).getSavedIntent(), 0, 1);
        }
        run(200);
        serve();
    }

    private static Configuration landscape() {
        // A copy of the current configuration with only the orientation changed to landscape.
        Configuration configuration = new Configuration(app().getResources().getConfiguration());
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return configuration;
    }

    /** Taps the sync button, accepts the dialogs of a first download; the device's downloads succeed or fail. */
    private static void download(StopActivity stop, boolean succeed) throws Exception {
        stop.syncButton.findViewById(R.id.button).performClick();
        // At most two dialogs are confirmed; the loop stops early once no dialog is showing.
        for (int i = 0; i < 2 && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            run(100);
        }
        if (succeed) Downloads.completeAll(stop);
        else Downloads.fail(stop, "st-mill");
        run(200);
        // Cleared so a later getLatestAlertDialog does not see these dialogs; the offline playback
        // check expects null.
        ShadowAlertDialog.reset();
    }

    private static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, then the connectivity broadcast; idling lets the registered receivers
        // run before returning.
        shadowOf(manager).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static String playing(VideoActivity video) {
        PlayerView view = video.findViewById(R.id.video_fragment_videoView);
        // The URI of the media item the player is on, as a string for comparison.
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** The brush's soft edge leaves a trace of the after image. */
    private static void assertNear(int expected, int actual) {
        // Checks the low three bytes, shifts 0, 8 and 16, and leaves alpha out. Each must differ
        // by less than 16, so a channel off by 15 passes and off by 16 fails.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 16);
        }
    }

    private static int pixel(View view, int x, int y) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** A finger put down at fromX and moved to toX, at height y (the view's middle if y is omitted). */
    private static void drag(View view, int fromX, int toX, int... y) throws Exception {
        // Ten moves follow the down, 10 ms apart, then the up at 110 ms. For drag(pager, 280, 40)
        // each step moves 24 px: 256, 232, and so on down to 40.
        float at = y.length > 0 ? y[0] : view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, at, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10f, at, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, at, 0));
        // 1000 ms lets flings and page settling finish before the caller checks.
        run(1000);
    }

    /** Two fingers spread apart around the view's middle. */
    private static void pinch(View view) throws Exception {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        long down = SystemClock.uptimeMillis();
        // Pointer 0 goes down alone, then pointer 1 joins at step 0. The gap starts at 20 px and
        // grows 28 px per step to 300 px at step 10, with events 20 ms apart.
        for (int step = 0; step <= 10; step++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = cx - 10 - step * 14; coords[0].y = cy;
            coords[1].x = cx + 10 + step * 14; coords[1].y = cy;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (step == 0) view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        run(200);
    }

    /** Runs the main looper with the clock moving (Picasso, loaders, animations) until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each moving the looper 50 ms and sleeping 10 ms, so about 10 s of
        // looper time before the final assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void run(long ms) throws InterruptedException {
        // The time is covered in whole 50 ms steps rounded up: run(1500) takes 30 steps and
        // run(130) takes 3, which is 150 ms.
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
