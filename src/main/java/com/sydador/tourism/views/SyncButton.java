/*
 * Compound sync control: an image button and an indeterminate progress bar stacked in one layout,
 * with only one of them visible at a time. isSynching() swaps between them, while setIsSynched()
 * and setNeedsUpdate() each hide the spinner and pick a cloud icon. Every icon and spinner
 * drawable comes in a dark and a white variant chosen by isDark, which is read from a styled
 * attribute and can be changed at runtime.
 */
package com.sydador.tourism.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sydador.tourism.R;

public class SyncButton extends RelativeLayout {

    private ImageButton button;
    private ProgressBar progressBar;

    /**
     * Picks the dark or the white icon and spinner variants; defaults to white when the attribute
     * is absent.
     */
    private Boolean isDark = false;

    private Boolean isSynching = false;
    private Boolean synched = false;
    private Boolean needsUpdate = false;

    public SyncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SyncButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);

    }

    public SyncButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SyncButton, 0, 0);
        try {
            // Reads the first attribute of the SyncButton styleable; recycling in finally returns
            // the TypedArray even if the read throws.
            isDark = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sync_button, this, true);

        this.button = (ImageButton) this.findViewById(R.id.button);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        this.progressBar.setIndeterminate(true);

        // Applies the variant read from the attribute, which also sets the initial download icon
        // and spinner drawable.
        setIsDark(isDark);

        // Until a listener is set, taps on the inner button are forwarded to this layout's own
        // click handling.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }

    public Boolean getIsSynching() {
        return this.isSynching;
    }

    /**
     * INVISIBLE rather than GONE keeps both children sized, so swapping between spinner and button
     * does not shift the layout.
     */
    public void isSynching(Boolean value) {
        this.isSynching = value;

        if(this.isSynching) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        else {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
        this.button.setVisibility(this.isSynching ? View.INVISIBLE : View.VISIBLE);
    }

    public Boolean getIsSynched() {
        return this.synched;
    }

    /**
     * Synced shows the cloud-off icon and not synced shows the download icon; the spinner is
     * always hidden first.
     */
    public void setIsSynched(Boolean value) {
        this.synched = value;
        isSynching(false);
        if(this.synched) {
            if(isDark) {
                button.setImageResource(R.drawable.ic_cloud_off_default_24dp);
            }
            else {
                button.setImageResource(R.drawable.ic_cloud_off_white_24dp);
            }
        }
        else {
            if(isDark) {
                button.setImageResource(R.drawable.ic_cloud_download_default_24dp);
            }
            else {
                button.setImageResource(R.drawable.ic_cloud_download_white_24dp);
            }
        }
    }

    public Boolean getNeedsUpdate() {
        return this.needsUpdate;
    }

    /**
     * When no update is needed the icon falls back to download, not to synced.
     */
    public void setNeedsUpdate(Boolean value) {
        this.needsUpdate = value;
        isSynching(false);
        if(this.needsUpdate) {
            if(isDark) {
                button.setImageResource(R.drawable.ic_cloud_refresh_default_24_dp);
            }
            else {
                button.setImageResource(R.drawable.ic_cloud_refresh_white_24dp);
            }
        }
        else {
            if(isDark) {
                button.setImageResource(R.drawable.ic_cloud_download_default_24dp);
            }
            else {
                button.setImageResource(R.drawable.ic_cloud_download_white_24dp);
            }
        }
    }

    /**
     * The listener is also put on the inner button, replacing the forwarding set in init(), so
     * taps on the icon reach the listener directly with the button as the view.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        if(button != null) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * Always resets the icon to download, whatever the current synced or needs-update state, so
     * state setters should be called after this.
     */
    public void setIsDark(Boolean isDark) {
        this.isDark = isDark;

        if(isDark) {
            button.setImageResource(R.drawable.ic_cloud_download_default_24dp);
            this.progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_black));
        }
        else {
            button.setImageResource(R.drawable.ic_cloud_download_white_24dp);
            this.progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_white));
        }
    }
}
