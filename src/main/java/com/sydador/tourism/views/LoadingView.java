/*
 * A status panel that inflates its own layout and switches among no-connection, syncing, loading,
 * error-with-retry and hidden states. Each of these five methods sets the visibility of all four
 * child views, so they can be called in any order without leaving views shown from an earlier
 * state. The retry button only asks the application's shared data syncher to sync; it does not
 * switch this view's state itself.
 */
package com.sydador.tourism.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;

public class LoadingView extends LinearLayout {

    private ImageView mStatusImageView;
    private TextView mStatusTextView;
    private ProgressBar mProgressSpinner;
    private Button mRetrySyncButton;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this. Inflating with attachToRoot true makes the layout's children
     * children of this LinearLayout, so the findViewById lookups that follow must come after it.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view_layout, this, true);
        mStatusImageView = (ImageView) findViewById(R.id.statusImageView);
        // INVISIBLE keeps the image's space in the layout until a state method sets it VISIBLE or
        // GONE.
        mStatusImageView.setVisibility(INVISIBLE);
        mStatusTextView = (TextView) findViewById(R.id.statusTextView);
        mProgressSpinner = (ProgressBar) findViewById(R.id.progressSpinner);
        mRetrySyncButton = (Button) findViewById(R.id.retryButton);
        mRetrySyncButton.setVisibility(INVISIBLE);
        mRetrySyncButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TourismApplication.dataSyncher.syncDataIfNeeded();
            }
        });
        // SRC_ATOP paints the primary colour only where the spinner drawable is already opaque,
        // keeping its shape.
        mProgressSpinner.getIndeterminateDrawable().setColorFilter
                (ContextCompat.getColor(getContext(),  R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
    }

    public void showNoConnectionView() {
        mStatusImageView.setVisibility(VISIBLE);
        mStatusTextView.setVisibility(VISIBLE);
        mProgressSpinner.setVisibility(GONE);
        mRetrySyncButton.setVisibility(GONE);
        mStatusTextView.setText(getContext().getString(R.string.no_connection));
    }

    /**
     * Differs from showLoadingView only in the status text.
     */
    public void showSyncingView() {
        mStatusImageView.setVisibility(GONE);
        mStatusTextView.setVisibility(VISIBLE);
        mProgressSpinner.setVisibility(VISIBLE);
        mRetrySyncButton.setVisibility(GONE);
        mStatusTextView.setText(getContext().getString(R.string.syncing));
    }

    public void showLoadingView() {
        mStatusImageView.setVisibility(GONE);
        mStatusTextView.setVisibility(VISIBLE);
        mProgressSpinner.setVisibility(VISIBLE);
        mRetrySyncButton.setVisibility(GONE);
        mStatusTextView.setText(getContext().getString(R.string.loading));
    }

    public void showErrorView() {
        mStatusImageView.setVisibility(VISIBLE);
        mStatusTextView.setVisibility(VISIBLE);
        mProgressSpinner.setVisibility(GONE);
        mRetrySyncButton.setVisibility(VISIBLE);
        mStatusTextView.setText(getContext().getString(R.string.syncing_impossible));
    }

    /**
     * Hides the children but not this view itself, and leaves the last status text in place.
     */
    public void hide() {
        mStatusImageView.setVisibility(GONE);
        mStatusTextView.setVisibility(GONE);
        mRetrySyncButton.setVisibility(GONE);
        mProgressSpinner.setVisibility(GONE);
    }
}
