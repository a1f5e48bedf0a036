/*
 * A compound view that drives audio playback in MediaPlayerService. Commands go out as service
 * intents with the actions "action_play", "action_pause", "action_seek" and "action_quit". Playing
 * state, position and duration are read from the service reference passed to setMediaService. As
 * the service's Delegate, it swaps the play/pause icon on resume and pause. On resume it also
 * starts a seek bar refresh that reposts itself every 100 ms until its callbacks are removed.
 * setAudio must run before play, because the current audio is sent as the "data" extra.
 */
package com.sydador.tourism.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.services.MediaPlayerService;
import com.sydador.tourism.utils.CalculHandler;

import java.io.Serializable;

/**
 * A customized media controller without VideoView reference
 * It also has a title
 */
public class CustomizedMediaController extends LinearLayout implements  View.OnClickListener, View.OnTouchListener,
        MediaPlayerService.Delegate {

    public static final long MEDIA_PLAYER_ANIM_DURATION = 250; // in ms

    private static final String TAG = "MediaController";
    private Uri audioURL;
    private IAudio audio;

    private ImageButton playButton;
    private ImageButton closeButton;
    private TextView titleText;
    private TextView currentTimerText, totalTimerText;
    private SeekBar seekBar;

    /**
     * Null until setMediaService; without it isPlaying is false, so every play press sends
     * "action_play".
     */
    private MediaPlayerService mService;

    private Handler seekbarHandler;
    private Listener listener;
    private boolean initialized;

    public CustomizedMediaController(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init(){
        // With attachToRoot true, the layout's children go straight into this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.customized_media_controller, this, true);

        playButton = (ImageButton) findViewById(R.id.customized_mediacontroller_play);
        closeButton = (ImageButton) findViewById(R.id.customized_mediacontroller_close);
        titleText = (TextView) findViewById(R.id.customized_mediacontroller_title);
        currentTimerText = (TextView) findViewById(R.id.customized_mediacontroller_currenttimer);
        totalTimerText = (TextView) findViewById(R.id.customized_mediacontroller_totaltimer);
        seekBar = (SeekBar) findViewById(R.id.customized_mediacontroller_bar);

        playButton.setOnClickListener(this);

        try{
            seekBar.setProgress(0); // initial progress
            // The bar is kept on a 0–100 percentage scale; updateSeekBar and onTouch both convert
            // between milliseconds and this scale.
            seekBar.setMax(100); // 100 percents
            seekBar.setOnTouchListener(this);
            // A no-argument Handler posts to the looper of the constructing thread, so the refresh
            // runnable runs on that thread.
            seekbarHandler = new Handler();
        }
        catch (IllegalArgumentException iae){
            iae.printStackTrace();
        }
        catch (IllegalStateException ise){
            ise.printStackTrace();
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void updateSeekBar() {
        try {
            if(mService==null){
                Log.e(TAG, "Media Player Service is null !");
                return;
            }

            long totalDuration = mService.getDuration();
            long currentDuration = mService.getCurrentPosition();

            // A zero duration would make the percentage divide by zero, so this frame is skipped
            // and the check retried in 100 ms.
            if(totalDuration==0){
                Log.d(TAG,"duration = 0");
                seekbarHandler.postDelayed(seekBarRunnable, 100/*ms*/);
                return;
            }

            // Position 30000 ms of a 120000 ms track gives 30000 * 100 / 120000 = 25.
            int progress = (int) ((int) currentDuration * 100 / totalDuration);

            seekBar.setProgress(progress);

            currentTimerText.setText(CalculHandler.milliSecondsToTimer(currentDuration));
            totalTimerText.setText(CalculHandler.milliSecondsToTimer(totalDuration));

            // Reposting keeps the loop alive until stop, onDismissed, stopUpdatingSeekbar or
            // stopIfNeeded removes the runnable.
            seekbarHandler.postDelayed(seekBarRunnable, 100/*ms*/);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(){
        // Guards against onClickPlay toggling an already playing track into pause.
        if(!isPlaying())
            onClickPlay();
    }

    public void pause(){
        try{
            // The icon switches here at once instead of waiting for the service's onAudioPaused
            // callback.
            Intent i = new Intent(getContext().getApplicationContext(), MediaPlayerService.class);
            i.setAction("action_pause");
            getContext().startService(i);

            playButton.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_play_circle_outline_white_24dp));
            if(listener!=null) {
                listener.onPause();
            }
        } catch(Exception e){
            // Any failure is logged and swallowed, so listener.onPause is skipped if sending the
            // intent throws.
            Log.e(TAG, "Could not pause");
        }
    }

    public void stop(){
        Intent i = new Intent(getContext().getApplicationContext(), MediaPlayerService.class);
        i.setAction("action_quit");
        // The refresh loop is stopped too, so it does not keep polling a service that is quitting.
        getContext().startService(i);

        if(seekbarHandler!=null) {
            seekbarHandler.removeCallbacks(seekBarRunnable);
        }
    }

    public void setAudio(IAudio audio){
        // Compares references: passing the same instance keeps the title and URL, while an equal
        // but distinct object rebinds them. audio must not be null.
        if(this.audio==audio)
            return;

        this.audio = audio;
        titleText.setText(audio.getLocalizedTitle());
        audioURL = Uri.parse(StopMediaDownloader.getMediaURL(getContext(),audio.getMediaURL(), audio.getParentItemId()));
    }

    public IAudio getAudio(){ return audio; }

    /**
     * Toggles between play and pause
     */
    @Override
    public void onClick(View view) {
        onClickPlay();
    }

    private void onClickPlay(){
        Intent i = new Intent(getContext().getApplicationContext(), MediaPlayerService.class);
        // The action is chosen from isPlaying, so one button toggles. The cast requires the IAudio
        // implementation to be Serializable, or it throws ClassCastException.
        i.setAction(isPlaying()?"action_pause":"action_play");
        i.putExtra("data", (Serializable) audio);
        getContext().startService(i);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Seeking is sent only while playing; touches while paused send nothing to the service.
        if(isPlaying()) {
            int totalDuration = (int) mService.getDuration();
            // The duration is divided by 100 first: 200050 ms at progress 40 gives 2000 * 40 =
            // 80000 ms.
            int seekTime = (totalDuration/100) * seekBar.getProgress();
            Intent i = new Intent(getContext().getApplicationContext(), MediaPlayerService.class);
            i.setAction("action_seek");
            i.putExtra("time", seekTime);
            getContext().startService(i);
            Log.d(TAG,"Will seek to "+seekTime+" ms");
        }

        // Returning false lets the SeekBar handle the touch itself and move its thumb.
        return false;
    }

    private Runnable seekBarRunnable = new Runnable(){
        @Override
        public void run() {
            updateSeekBar();
        }
    };

    public void setBufferColor(int bufferColor){
        LayerDrawable progressBar = (LayerDrawable) seekBar.getProgressDrawable();
        // Expects the progress drawable to be a LayerDrawable whose secondary-progress layer is a
        // GradientDrawable; any other drawable makes these casts throw.
        GradientDrawable buffer = (GradientDrawable) progressBar.findDrawableByLayerId(android.R.id.secondaryProgress);
        buffer.setColor(bufferColor);
    }

    public ImageButton getCloseButton(){
        return closeButton;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    public void onAudioResumed() {
        // Resuming restarts the refresh loop that pausing or dismissal may have stopped.
        playButton.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_pause_circle_outline_white_24dp));
        updateSeekBar();
    }

    @Override
    public void onAudioPaused() {
        playButton.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_play_circle_outline_white_24dp));
    }

    @Override
    public void onDismissed() {
        // Fires the close button's own click handler only when the service's current audio id
        // matches this controller's audio parent id.
        if(mService!=null && audio!=null && mService.getCurrentAudioId()!=null && mService.getCurrentAudioId().equals(audio.getParentItemId()) && closeButton!=null){
            closeButton.callOnClick();
        }

        if(seekbarHandler!=null) {
            seekbarHandler.removeCallbacks(seekBarRunnable);
        }

        if(mService!=null)
            mService.removeDelegate(this);
    }

    /**
     * Stops the refresh loop; the next onAudioResumed starts it again.
     */
    public void stopUpdatingSeekbar(){
        if(seekbarHandler!=null){
            seekbarHandler.removeCallbacks(seekBarRunnable);
        }
    }

    public void setMediaService(MediaPlayerService service){
        this.mService = service;
    }

    public boolean isPlaying(){
        return mService!=null && mService.isPlaying();
    }

    public interface Listener {
        public void onPlay();
        public void onPause();
        public void onError();
    }

    public void stopIfNeeded() {
        if(mService!=null) {
            String currentAudioId = mService.getCurrentAudioId();
            // Quits only when the service holds a different audio; no audio or the same audio
            // leaves playback running. audio must already be set.
            if (currentAudioId != null && !currentAudioId.equals(audio.getParentItemId())) {
                Log.d(TAG, "Service was already playing audio with id " + mService.getCurrentAudioId() + ", will quit first");
                mService.quit();
                if (seekbarHandler != null) {
                    seekbarHandler.removeCallbacks(seekBarRunnable);
                }
            }
        }
    }
}
