/*
 * Loads two pictures of a scratch item one after the other through Picasso targets kept in fields.
 * The first becomes the ErasableImageView's image and the second the layer to erase, after which a
 * one-time tutorial may appear. The view's first-touch callback marks the tutorial as done in the
 * default shared preferences. Pictures are read from a downloaded copy when the media downloader
 * has one. A missing extra or a failed load ends in a dialog whose button closes the screen, and
 * onDestroy cancels whichever requests are still pending.
 */
package com.sydador.tourism.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.sydador.tourism.R;
import com.sydador.tourism.fragments.ScratchTutorialFragment;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.interfaces.IScratch;
import com.sydador.tourism.utils.PicassoUtils;
import com.sydador.tourism.views.ErasableImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Before/after picture: the "after" picture lies over the "before" one and the user scratches it
 * away with a finger; a double tap covers the picture again. A tutorial is shown until the user
 * has scratched once.
 */
public class ScratchActivity extends AppCompatActivity implements ErasableImageView.ScratchListener {

    private static final String TAG = "ScratchActivity";
    private static final String TUTORIAL_TAG = "scratch_tutorial";
    /**
     * Set to true by onFirstTouch and never cleared here, so once the user has scratched, the
     * tutorial stays hidden on later visits.
     */
    private static final String PREF_SCRATCH_TUTORIAL_DONE = "scratch_tutorial_done";

    private IScratch scratch;
    private ErasableImageView scratchImageView;
    private ProgressBar progressBar;

    // Picasso holds targets weakly: they are kept here until the pictures arrive.
    private Target beforeImageTarget;
    private Target afterImageTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scratchImageView = (ErasableImageView) findViewById(R.id.scratch_image_view);
        progressBar = (ProgressBar) findViewById(R.id.scratch_progress);

        // Sent under stop_scratch together with a circuit id, or under scratch alone.
        scratch = (IScratch) getIntent().getSerializableExtra(getString(R.string.stop_scratch));
        // The stop extra is tried first; the plain scratch extra is only read when that one is
        // absent.
        if (scratch == null) {
            scratch = (IScratch) getIntent().getSerializableExtra(getString(R.string.scratch));
        }

        // Without an item nothing is loaded and the listener is never set; the error dialog is the
        // only way forward.
        if (scratch == null) {
            showErrorDialog();
            return;
        }

        getSupportActionBar().setTitle(scratch.getLocalizedTitle());
        scratchImageView.setListener(this);
        loadImages();
    }

    /**
     * The "before" picture is loaded first and shown as the view's image; the "after" picture is
     * then loaded at exactly the same size so the scratch layer covers it pixel for pixel.
     */
    private void loadImages() {
        progressBar.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The longer screen side bounds both dimensions. For example, on a 1080x1920 screen a
        // 3000x2000 picture becomes 1920x1280, while a 800x600 picture keeps its size because of
        // onlyScaleDown.
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);

        beforeImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                scratchImageView.setImageBitmap(bitmap);
                // The after request starts only from here, so it always knows the final size of
                // the before bitmap; the two loads never run in parallel.
                loadAfterImage(bitmap.getWidth(), bitmap.getHeight());
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(TAG, "Could not load the before image", e);
                progressBar.setVisibility(View.GONE);
                showErrorDialog();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        PicassoUtils.getSharedInstance(this)
                .load(getLocalOrRemoteURL(scratch.getBeforeImageURL()))
                .resize(maxSide, maxSide)
                .centerInside()
                .onlyScaleDown()
                .into(beforeImageTarget);
    }

    private void loadAfterImage(int width, int height) {
        afterImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                progressBar.setVisibility(View.GONE);
                scratchImageView.setScratchableBitmap(bitmap);
                // Forces a redraw so the newly set layer appears without waiting for another
                // layout pass.
                scratchImageView.invalidate();
                // Runs only after both pictures are in place, so the tutorial is shown over a
                // finished picture and never while loading.
                showTutorialIfNeeded();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(TAG, "Could not load the after image", e);
                progressBar.setVisibility(View.GONE);
                showErrorDialog();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        PicassoUtils.getSharedInstance(this)
                .load(getLocalOrRemoteURL(scratch.getAfterImageURL()))
                .resize(width, height)
                .into(afterImageTarget);
    }

    /**
     * The downloaded copy in the stop's folder when there is one, the remote URL otherwise.
     */
    private String getLocalOrRemoteURL(String url) {
        return StopMediaDownloader.getMediaURL(this, url, scratch.getParentItemId());
    }

    private void showTutorialIfNeeded() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The tag check keeps a second tutorial from stacking when the after picture is delivered
        // again, for example after the screen is recreated while one is still showing.
        if (preferences.getBoolean(PREF_SCRATCH_TUTORIAL_DONE, false)
                || getFragmentManager().findFragmentByTag(TUTORIAL_TAG) != null) {
            return;
        }
        ScratchTutorialFragment.newInstance(R.string.scratch_tutorial_text, R.drawable.ic_scratch_tutorial)
                .show(getFragmentManager(), TUTORIAL_TAG);
    }

    /**
     * ErasableImageView.ScratchListener: the user has scratched, so the tutorial is not needed
     * any more.
     */
    @Override
    public void onFirstTouch() {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next showTutorialIfNeeded in this process already sees the flag.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean(PREF_SCRATCH_TUTORIAL_DONE, true)
                .apply();
    }

    private void showErrorDialog() {
        // No dialog is built for a screen that is already closing, whichever of the three error
        // paths called this.
        if (isFinishing()) {
            return;
        }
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike the notification screen, up here closes the screen directly.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either target may still be null, for example when no item was found or the before
        // picture never arrived. Cancelling stops Picasso from delivering a bitmap to a destroyed
        // screen.
        if (afterImageTarget != null) {
            PicassoUtils.getSharedInstance(this).cancelRequest(afterImageTarget);
        }
        if (beforeImageTarget != null) {
            PicassoUtils.getSharedInstance(this).cancelRequest(beforeImageTarget);
        }
    }
}
