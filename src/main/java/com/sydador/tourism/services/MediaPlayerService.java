/*
 * Plays one IAudio item through a MediaPlayer and mirrors its state in an ongoing media
 * notification whose buttons send action intents back to this service. handleIntent routes each
 * action, and init builds a new player and, on API 21+, a MediaSession whose controller's
 * transport controls reach the session callback, which rebuilds the notification and notifies
 * registered Delegates. The prepared flag, the audio and the player are shared by all these paths:
 * init must run before play, pause or seek, and onClickPlay toggles between playing and paused.
 * Bound clients reach the service through LocalBinder.
 */
package com.sydador.tourism.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Rating;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.interfaces.IAudio;

import java.util.ArrayList;

/**
 * Service that plays audio and shows its playback controls in a notification
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = "MediaPlayerService";

    /**
     * Null until initMediaPlayer runs and again after quit or onDestroy; it is replaced, not
     * reused, each time init runs.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Location resolved by init from the current audio; initMediaPlayer and isMediaAvailable read
     * it.
     */
    private Uri audioURL;
    /**
     * Item being played; set from an intent's data extra or LocalBinder.setAudio, and its title
     * fills the notification text.
     */
    private IAudio audio;
    /**
     * True once the current player has finished asynchronous preparation; reset whenever the
     * player is released.
     */
    private boolean prepared;
    private MediaSessionManager mManager;
    private MediaSession mSession;
    /**
     * Bound to mSession's token, so its transport controls end up in the session callback set in
     * initMediaSessions.
     */
    private MediaController mController;
    /**
     * One binder for all clients; it exposes this instance.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Listeners told of pause, resume and dismissal; addDelegate keeps the entries unique.
     */
    private ArrayList<Delegate> delegates = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request, including those from the notification buttons' pending intents, is
        // routed through handleIntent.
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Listens to any intents launched in this service
     * @param intent intent received
     */
    private void handleIntent(Intent intent) {

        // A null intent or one without an action carries no command, so it is ignored.
        if (intent == null || intent.getAction() == null)
            return;

        Bundle b = intent.getExtras();
        // A data extra replaces the current audio before any action runs, so any command can
        // switch the item.
        if (b != null && b.get("data") != null)
            audio = (IAudio) b.get("data");

        switch (intent.getAction()) {
            case "action_init":
                // Prepares the player without starting it; playback begins with a later
                // action_play.
                if (audio != null)
                    init(false);
                else
                    Log.e(TAG, "Audio is null");
                break;


            case "action_play":
                // A prepared player starts at once; otherwise init prepares a new player and
                // starts it from its prepared listener.
                if (prepared) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21+ this reaches the session's onPlay, which shows the Pause
                        // button and tells delegates playback resumed.
                        mController.getTransportControls().play();
                    }
                    onClickPlay();
                }
                else
                    init(true);
                break;
            case "action_pause":
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Reaches the session's onPause, which shows the Play button and notifies
                    // delegates.
                    mController.getTransportControls().pause();
                }
                // onClickPlay toggles, so it is called only while the player is playing.
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    onClickPlay();
                break;
            case "action_stop":
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Reaches the session's onStop, which removes the notification, stops the
                    // service and dismisses delegates; nothing here touches the player directly.
                    mController.getTransportControls().stop();
                }
                break;

            case "action_next":
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // For next and previous, only the notification is rebuilt by the session
                    // callback; the player keeps its item.
                    mController.getTransportControls().skipToNext();
                }
                break;

            case "action_previous":
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mController.getTransportControls().skipToPrevious();
                }
                break;
            case "action_quit":
                quit();
                break;

            case "action_fast_foward":
                // Jumps 5000 ms ahead, capped at the duration: at 58000 of 60000 ms the target
                // 63000 becomes 60000.
                int newPos = mediaPlayer.getCurrentPosition() + 5000;
                newPos = Math.min(mediaPlayer.getDuration(), newPos);
                mediaPlayer.seekTo(newPos);
                break;

            case "action_rewind":
                // Jumps 5000 ms back, floored at zero: at 3000 ms the target -2000 becomes 0.
                newPos = mediaPlayer.getCurrentPosition() - 5000;
                newPos = Math.max(0, newPos);
                mediaPlayer.seekTo(newPos);
                break;

            case "action_seek":
                // Target position in milliseconds; without the extra it seeks to the start.
                int time = intent.getIntExtra("time", 0);

                // seek to time
                mediaPlayer.seekTo(time);

                Log.d(TAG, "Will seek to " + time + " ms");
                break;
        }

    }

    /**
     * Service quit
     */
    public void quit() {

        // Closes system dialogs such as the expanded notification shade, so the panel holding the
        // player controls is dismissed.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Stops the media controller
        if (mController != null) {
            // On API 21+ this also reaches the session's onStop callback.
            mController.getTransportControls().stop();
        }

        // Stops the audio playback
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // A later init must prepare a new player.
        prepared = false;

        cancelNotification();

        // Stops the started service; a bound service stays alive until its clients unbind.
        stopService(new Intent(getApplicationContext(), MediaPlayerService.class));
    }

    /**
     * Cancels the notification bar stream
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // NOTIFICATION_ID is the only id buildNotification posts with, so this removes the player
        // notification.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Initializes the audio playback
     */
    private void init(final boolean playAfterInitialization) {
        // Set media url
        audioURL = Uri.parse(StopMediaDownloader.getMediaURL(this, audio.getMediaURL(), audio.getParentItemId()));

        // Init media sessions
        initMediaSessions();

        // Init the audio manually if we are using a new uri
        if (!prepared) {
            // Wrapped because setDataSource and prepareAsync throw when the player is in the wrong
            // state or the source cannot be opened; the error is logged and the player stays
            // unprepared.
            try {

                // On API 21+ initMediaPlayer already reset the created player, so both branches
                // hand setDataSource an idle player; MediaPlayer.create returns a prepared one
                // that would reject a new source.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                    mediaPlayer.reset();
                }

                mediaPlayer.setDataSource(this, audioURL);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // From now on action_play and onClickPlay start the existing player
                        // instead of preparing again.
                        prepared = true;

                        if (playAfterInitialization) {
                            // The session's onPlay updates the notification and delegates;
                            // onClickPlay then starts the player because it is prepared and not
                            // yet playing.
                            mController.getTransportControls().play();
                            onClickPlay();

                            for (Delegate delegate : delegates)
                                delegate.onAudioResumed();
                        }

                    }
                });

                // Preparation runs in the background; the listener above fires when it completes.
                mediaPlayer.prepareAsync();

            } catch (Exception ex) {
                Log.e(TAG, "Error : " + ex.getMessage());
                ex.printStackTrace();
            }

        }

    }

    /**
     * Initializes the media player and, on API21+, the media session
     */
    private void initMediaSessions() {

        // Recreates the player each time init runs, releasing the previous one.
        initMediaPlayer();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            // Releases the previous session so only the newest one stays active.
            if (mSession != null)
                mSession.release();
            mSession = new MediaSession(getApplicationContext(), "simple player session");
            mController = new MediaController(getApplicationContext(), mSession.getSessionToken());

            // The callbacks only update the notification and delegates; actual playback changes
            // are made by handleIntent and onClickPlay.
            mSession.setCallback(new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();

                    Log.e(TAG, "onPlay");

                    // While playing, the middle notification button offers Pause.
                    buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"));

                    for (Delegate delegate : delegates)
                        delegate.onAudioResumed();

                }

                @Override
                public void onPause() {
                    super.onPause();

                    Log.e(TAG, "onPause");
                    // While paused, the middle button offers Play, which sends action_play.
                    buildNotification(generateAction(android.R.drawable.ic_media_play, "Play", "action_play"));

                    for (Delegate delegate : delegates)
                        delegate.onAudioPaused();
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();

                    Log.e(TAG, "onSkipToNext");
                    // Skipping only refreshes the notification with the Pause button.
                    buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"));
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();

                    Log.e(TAG, "onSkipToPrevious");
                    buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"));
                }

                @Override
                public void onFastForward() {
                    super.onFastForward();

                    Log.e(TAG, "onFastForward");
                }

                @Override
                public void onRewind() {
                    super.onRewind();

                    Log.e(TAG, "onRewind");
                }

                @Override
                public void onStop() {
                    super.onStop();

                    Log.e(TAG, "onStop");
                    cancelNotification();
                    Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
                    stopService(intent);

                    // Iterate over a copy, delegates may unregister themselves when dismissed
                    for (Delegate delegate : new ArrayList<>(delegates))
                        delegate.onDismissed();
                }

                @Override
                public void onSeekTo(long pos) {
                    super.onSeekTo(pos);
                }

                @Override
                public void onSetRating(Rating rating) {
                    super.onSetRating(rating);
                }

            });

        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Initialize MediaPlayer
     */
    private void initMediaPlayer() {

        // Without network access a remote source is skipped, leaving any existing player and the
        // prepared flag unchanged.
        if (!isMediaAvailable(audioURL.toString()))
            return;

        try {

            // The old player is released before a new one is created, so only one holds audio
            // resources.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                prepared = false;
            }

            // Instantiates the media
            mediaPlayer = MediaPlayer.create(getApplicationContext(), audioURL);

            // create returns an already prepared player; on API 21+ reset returns it to the idle
            // state that init's setDataSource needs.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mediaPlayer.reset();
            }

            // Both callbacks come to this service: buffering updates are ignored and completion
            // removes the notification.
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);

        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, "Error : " + e.getMessage());
        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        Log.d(TAG, "Audio stream ended!");

        // The player is kept prepared, so a later start plays the item again from the beginning.
        cancelNotification();
    }

    /**
     * Checks if a certain media is available to be streamed
     *
     */
    protected Boolean isMediaAvailable(String url) {
        Boolean mediaAvailable = false;

        // A null location counts as unavailable.
        if (url == null)
            return mediaAvailable;

        // Checks if is external media
        if (url.indexOf("file://") == -1) {

            // If is external check the internet
            mediaAvailable = NetworkUtils.isConnected(getApplicationContext());
        } else {
            mediaAvailable = true;
        }

        return mediaAvailable;
    }

    /**
     * Apart from NotificationController's push (1) and nearby circuit (2) ids.
     */
    private static final int NOTIFICATION_ID = 3;

    /***
     * On button play click
     */
    private void onClickPlay() {
        try {
            // Toggles: a playing player is paused, otherwise it is started, being prepared first
            // when needed, and the notification's middle button is switched to match.
            if (!mediaPlayer.isPlaying()) {

                if (!prepared) {

                    try {

                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                            mediaPlayer.reset();
                        }

                        // An unprepared player is given the source and prepared asynchronously; it
                        // starts only when preparation ends.
                        mediaPlayer.setDataSource(this, audioURL);
                        mediaPlayer.prepareAsync();

                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                prepared = true;

                                buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"));

                                mediaPlayer.start();
                            }
                        });

                    } catch (Exception ex) {
                        Log.e(TAG, "Error : " + ex.getMessage());
                        ex.printStackTrace();
                    }

                }
                else {
                    // A prepared player that is not playing starts at once.
                    mediaPlayer.start();
                    buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"));
                }
            }
            else {
                // The Play button is shown before pausing, matching the new paused state.
                buildNotification(generateAction(android.R.drawable.ic_media_play, "Play", "action_play"));
                mediaPlayer.pause();
            }
        }
        catch (Exception ex) {
            // Failures are logged and the call does nothing further.
            ex.printStackTrace();
            Log.d(TAG, "Error : " + ex.getMessage());
        }
    }




    public long getDuration() {
        // Both getters return 0 when no player exists, for example before init or after quit;
        // values are in milliseconds.
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }


    /**
     * Binding
     */

    public class LocalBinder extends Binder {

        public MediaPlayerService getService() {
            // Return this service instance so clients can call public methods
            return MediaPlayerService.this;
        }

        public IAudio getAudio() {
            return audio;
        }

        /**
         * The new item takes effect only when a later init prepares a player for it.
         */
        public void setAudio(IAudio audio) {

            // Switching the item while playing is refused, so the current player keeps matching
            // the audio.
            if  (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                Log.e(TAG, "Cannot change audio while playing!");
                return;
            }

            MediaPlayerService.this.audio = audio;
        }
    }

    public boolean isPlaying() {
        // False when no player exists.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public String getCurrentAudioId()
    {
        // Identifies the audio by its parent item id; null when no audio is set.
        return audio != null ? audio.getParentItemId() : null;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {

        // Releases the player and the session when the service ends; prepared is reset so no stale
        // flag remains.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        prepared = false;

        if (mSession != null) {
            mSession.release();
            mSession = null;
        }

        super.onDestroy();

    }

    /**
     * Creates Actions for media player
     *
     * @param icon         resource icon
     * @param title        action title
     * @param mediaAction media action
     */
    private Notification.Action generateAction(int icon, String title, String mediaAction) {
        // Each button sends its action back to this service through onStartCommand.
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(mediaAction);

        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All buttons share request code 1, but their intents differ by action, so each gets
            // its own PendingIntent; FLAG_IMMUTABLE exists from API 23, hence the version check.
            pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent,
                    0);
        }
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Builds up the notification bar stream
     * @param playAction play Action to pass into the notification controls
     */
    private void buildNotification(Notification.Action playAction) {
        Notification.MediaStyle style = new Notification.MediaStyle();
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        // Dismissing the notification sends action_stop, which on API 21+ runs the session's
        // onStop.
        intent.setAction("action_stop");

        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent,
                    0);
        }

        // Ongoing keeps the user from swiping it away; the text comes from the current audio,
        // which must be set.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_outline_large)
                .setOngoing(true)
                .setShowWhen(false)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(audio.getLocalizedTitle())
                .setDeleteIntent(pendingIntent)
                .setStyle(style);

        builder.addAction(generateAction(android.R.drawable.ic_media_rew, "Rewind", "action_rewind"));
        builder.addAction(playAction);
        builder.addAction(generateAction(android.R.drawable.ic_media_ff, "Fast Foward", "action_fast_foward"));
        builder.addAction(generateAction(R.drawable.ic_close_white_24dp, "Quit", "action_quit"));
        // Shows all four buttons in the collapsed view: indexes 0 to 3 are rewind, play or pause,
        // fast forward and quit, in the order added.
        style.setShowActionsInCompactView(0, 1, 2, 3);


        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // Posting with the same id replaces the previous player notification instead of adding
        // another.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * MediaPlayerService Delegate
     */

    public interface Delegate {
        /**
         * Called from the session's onPause.
         */
        void onAudioPaused();
        /**
         * Called from the session's onPlay and, when init was asked to play, once preparation
         * ends.
         */
        void onAudioResumed();
        /**
         * Called from the session's onStop.
         */
        void onDismissed();
    }

    public void addDelegate(Delegate delegate) {
        // Duplicates, as judged by equals, are ignored, so a delegate is notified once per event.
        if (!delegates.contains(delegate))
            delegates.add(delegate);
    }

    public void removeDelegate(Delegate delegate) {
        // Removing an unregistered delegate only logs.
        if (delegates.contains(delegate))
            delegates.remove(delegate);
        else
            Log.d(TAG, "Tried to remove unregistered delegate!");
    }

}
