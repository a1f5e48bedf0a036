/*
 * Reads the image list and the start index from the intent extras and feeds them to a pager of
 * image pages. The adapter reports back through its Listener: taps toggle the chrome, zoom changes
 * lock or unlock paging, and a loaded image lets the enter transition run. The toolbar title and
 * subtitle follow whichever page is selected.
 */
package com.sydador.tourism.activities;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.ImageGalleryPagerAdapter;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.views.CustomViewPager;

import java.util.ArrayList;

/**
 * Full-screen gallery: one zoomable page per image, opened at the tapped one. A tap on the image
 * shows or hides the toolbar and the system bars; while a picture is zoomed or moved the pager
 * does not swipe.
 */
public class ImageGalleryActivity extends AppCompatActivity implements ImageGalleryPagerAdapter.Listener {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_POSITION = "position";

    private Toolbar toolbar;
    private CustomViewPager viewPager;
    private ImageGalleryPagerAdapter pagerAdapter;
    private boolean uiVisible = true;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        // Unchecked cast: the extra must hold an ArrayList of IImage. A missing or empty list
        // finishes the screen at once, and the return keeps the rest of setup from running with no
        // page to show.
        ArrayList<IImage> images = (ArrayList<IImage>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // An out-of-range index falls back to the first image: position 5 with 3 images opens
        // image 0.
        if (position < 0 || position >= images.size()) {
            position = 0;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (CustomViewPager) findViewById(R.id.image_gallery_pager);
        pagerAdapter = new ImageGalleryPagerAdapter(getSupportFragmentManager(), images, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });

        // A re-created pager restores its own page.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(position, false);
        }
        // Set directly because no page change may be reported for the first page, for example when
        // opening at index 0 or when the restored pager keeps its page.
        showTitle(viewPager.getCurrentItem());
    }

    private void showTitle(int position) {
        IImage image = pagerAdapter.getImage(position);
        getSupportActionBar().setTitle(image.getLocalizedTitle());
        // The shown position is one-based: the third of five images passes 3 and 5 to the format
        // string.
        getSupportActionBar().setSubtitle(getString(R.string.image_gallery_position, position + 1, pagerAdapter.getCount()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike a plain finish, this plays the return transition where the platform supports
            // one.
            ActivityCompat.finishAfterTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ImageGalleryPagerAdapter.Listener
     */

    @Override
    public void toggleUIVisibility() {
        // uiVisible starts true, so the first tap hides the toolbar and system bars.
        uiVisible = !uiVisible;
        View decorView = getWindow().getDecorView();
        if (uiVisible) {
            toolbar.setVisibility(View.VISIBLE);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            toolbar.setVisibility(View.GONE);
            // LAYOUT_STABLE is set in both branches so the content does not jump when the bars
            // come and go; IMMERSIVE keeps them hidden until the user swipes from an edge.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    public void onScrollAllowed() {
        // Called when the image is back at its resting scale, so swipes page again.
        viewPager.setTouchEnabled(true);
    }

    @Override
    public void onScrollDenied() {
        viewPager.setTouchEnabled(false);
    }

    @Override
    public void onImageLoaded() {
        // Runs the activity's postponed enter transition now that the image has content to show.
        ActivityCompat.startPostponedEnterTransition(this);
    }
}
