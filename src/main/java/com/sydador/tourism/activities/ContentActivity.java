/*
 * Base for content screens. It holds the views and colors that subclasses fill in, registers with
 * the application's network receiver in onStart and unregisters in onDestroy, and sets up tabs for
 * a subclass's pager. On a configuration change it finishes and starts the intent the subclass
 * supplies. Back plays a slide-down on the pager or list before finishing after the transition.
 */
package com.sydador.tourism.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.receivers.NetworkStateReceiver;

public abstract class ContentActivity
		extends AppCompatActivity
		implements NetworkStateReceiver.Delegate,
		IMutedDarkColorActivity {

	protected Menu menu;
	protected ViewPager viewPager;
	protected Toolbar toolbar;
	protected CollapsingToolbarLayout collapsingToolbar;
	protected TabLayout tabs;
	protected ImageView coverImageView;
	protected RecyclerView listView;
	/**
	 * Created with the activity, so posted work runs on the main thread.
	 */
	protected Handler handler = new Handler();
	/**
	 * Set by subclasses in onCreate; CircuitActivity reads it to add tabs only on a fresh start.
	 */
	protected Bundle savedInstanceState;
	/**
	 * Parsed scrim colors set by subclasses; mutedDarkColor is exposed through getMutedDarkColor.
	 */
	protected int mutedColor;
	protected int mutedDarkColor;

	protected Bitmap bitmap;

	@Override
	protected void onStart() {
		super.onStart();
		TourismApplication.networkStateReceiver.registerDelegate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TourismApplication.networkStateReceiver.unregisterDelegate(this);
	}

	abstract public Intent getActivityRecreationIntent();

	/**
	 * viewPager and its adapter have to be set first; the tabs take their titles and pages from
	 * them.
	 */
	protected void initTabLayout() {
		tabs = (TabLayout) findViewById(R.id.tabs);
		tabs.setTabMode(TabLayout.MODE_FIXED);
		tabs.setTabGravity(TabLayout.GRAVITY_FILL);
		tabs.setupWithViewPager(viewPager);
		tabs.requestFocus();
	}

	@Override
	public void onBackPressed() {
		// The slide-down runs only on Lollipop MR1 and later, on the pager when present, else on
		// the list; earlier versions finish without animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

			if (viewPager != null) {
				viewPager.startAnimation(
						AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down
						)
				);
			} else if (listView != null) {
				listView.startAnimation(
						AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down
						)
				);
			}

			ActivityCompat.finishAfterTransition(ContentActivity.this);
		} else {
			finish();
		}
	}

	/**
	 * No state is kept; the screen is rebuilt from getActivityRecreationIntent alone.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
		startActivity(getActivityRecreationIntent());
	}

	public int getMutedDarkColor() {
		return this.mutedDarkColor;
	}

	public abstract void onNetworkAvailable();
	public abstract void onNetworkDisconnected();

}
