/*
 * Plays one video passed in the intent with ExoPlayer, choosing its address through the media
 * downloader that matches the video's type. onCreate sets the toolbar title and calls init, which
 * shows a non-cancelable progress dialog and then builds the player in initVideo. The dialog
 * closes when playback becomes ready or on an error; an error also opens a dialog whose OK button
 * finishes the activity. Every lifecycle method below uses the player field: playback pauses in
 * onPause and resumes in onResume, and the position is saved and restored when the activity is
 * recreated.
 */
package com.sydador.tourism.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.mediaDownloader.EventMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.EventVideo;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.model.vo.interfaces.IVideo;

public class VideoActivity extends AppCompatActivity {

    private PlayerView videoView;
    /**
     * Bundle key for the playback position, in milliseconds.
     */
    public static final String POSITION_KEY = "pos";

    private IVideo mVideo;
    private ProgressDialog progressDialog;
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read with getSerializableExtra, so the sender must put the video in as a Serializable
        // under this same resource key.
        mVideo = (IVideo) getIntent().getSerializableExtra(getResources().getString(R.string.stop_video));

        setContentView(R.layout.activity_video);

        // Set up Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(mVideo.getLocalizedTitle());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();

    }

    private void init() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(mVideo.getLocalizedTitle());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        // Not cancelable, so it stays up until the player reports that it is ready or reports an
        // error.
        progressDialog.setCancelable(false);
        progressDialog.show();

        videoView = (PlayerView) findViewById(R.id.video_fragment_videoView);
        initVideo();
    }

    private void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setMessage(getString(R.string.error_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();

    }

    private void initVideo() {
        Uri videoUri = getVideoUri(mVideo);

        player = new SimpleExoPlayer.Builder(this).build();

        videoView.setPlayer(player);

        // DefaultDataSourceFactory handles both file and http(s) URIs, so downloaded copies and
        // remote links play the same way; the user agent is built from the app name.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));

        // A progressive source plays a single media file, with no adaptive streaming.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));

        player.prepare(mediaSource);

        // Playback starts once enough is buffered; onResume and onPause toggle this same flag.
        player.setPlayWhenReady(true);

        videoView.requestFocus();

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                progressDialog.dismiss();
                showErrorDialog();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only STATE_READY closes the dialog; the buffering and ended states leave it as
                // it is.
                if (playbackState == Player.STATE_READY) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= 21) {
                finishAfterTransition();
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (player != null) {
            // Releases the player right away, before the activity finishes.
            player.release();
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the position in milliseconds, for example 65000 after one minute and five
        // seconds.
        long pos = player.getCurrentPosition();
        outState.putLong(POSITION_KEY, pos);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has built the player; a missing key yields 0, the start of the
        // video.
        long pos = savedInstanceState.getLong(POSITION_KEY);
        player.seekTo(pos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps its window from outliving the activity.
        progressDialog.dismiss();
        player.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.setPlayWhenReady(false);
    }

    /**
     * StopVideo and EventVideo files are keyed by the parent item id. Every other type is keyed
     * by the video's own id.
     */
    private Uri getVideoUri(IVideo video) {
        return Uri.parse(video instanceof StopVideo
                ? StopMediaDownloader.getMediaURL(getApplicationContext(), mVideo.getMediaURL(), mVideo.getParentItemId())
                : video instanceof EventVideo
                ? EventMediaDownloader.getMediaURL(getApplicationContext(), mVideo.getMediaURL(), mVideo.getParentItemId())
                : CircuitMediaDownloader.getMediaURL(getApplicationContext(), mVideo.getMediaURL(), mVideo.getId()));
    }
}
