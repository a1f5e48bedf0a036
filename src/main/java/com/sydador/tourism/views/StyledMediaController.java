/*
 * Restyles the platform media controller's seek bar with the app's primary colour and a custom
 * thumb. The styling runs right after setAnchorView(), once the superclass has built its
 * controller layout.
 */
package com.sydador.tourism.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.sydador.tourism.R;

public class StyledMediaController extends MediaController {

    public StyledMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public StyledMediaController(Context context) {
        super(context);
    }

    private void initProgressBarStyle() {
        // Finds the SeekBar by position in the platform's controller layout: the second child of
        // the first child's second child.
        ViewGroup vgroup = (ViewGroup) ((ViewGroup) this.getChildAt(0)).getChildAt(1);
        SeekBar progressBar = (SeekBar) vgroup.getChildAt(1);
        if (progressBar!=null) {
            // MULTIPLY tints the existing progress drawable with the primary colour.
            progressBar.getProgressDrawable().setColorFilter(
                    new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY));

            Drawable thumb = ContextCompat.getDrawable(getContext(), R.drawable.thumb);
            progressBar.setThumb(thumb);

            // Below API 21 the bar height is set to the thumb's intrinsic height, so the thumb
            // fits within the bar.
            if (Build.VERSION.SDK_INT < 21)
                progressBar.getLayoutParams().height = thumb.getIntrinsicHeight();
        }
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        initProgressBarStyle();
    }


}
