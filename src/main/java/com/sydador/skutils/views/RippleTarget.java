/*
 * Puts each stage of a Picasso load into the ImageView: the placeholder, the error drawable, or
 * the loaded bitmap followed by a circular reveal. The optional delegate is told of success or
 * failure after the view is updated. It hears nothing for the placeholder stage.
 */
package com.sydador.skutils.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso Target that shows the loaded bitmap in an ImageView with a circular reveal ("ripple")
 * growing from the centre of the view. Keep a reference to it while loading: Picasso holds
 * Targets weakly.
 */
public class RippleTarget implements Target {

    /**
     * Reveal length in milliseconds, as Animator.setDuration expects.
     */
    private static final int REVEAL_DURATION = 400;

    public interface RippleTargetDelegate {
        void onRippleTargetLoadComplete();

        void onRippleTargetLoadFailed();
    }

    private final Context context;
    private final ImageView imageView;
    /**
     * May be null; both result callbacks check it before calling.
     */
    private final RippleTargetDelegate delegate;

    public RippleTarget(Context context, ImageView imageView) {
        this(context, imageView, null);
    }

    public RippleTarget(Context context, ImageView imageView, RippleTargetDelegate delegate) {
        this.context = context;
        this.imageView = imageView;
        this.delegate = delegate;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Wrapping with the resources makes the drawable use the screen density.
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        playReveal();
        if (delegate != null) {
            delegate.onRippleTargetLoadComplete();
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        imageView.setImageDrawable(errorDrawable);
        if (delegate != null) {
            delegate.onRippleTargetLoadFailed();
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        imageView.setImageDrawable(placeHolderDrawable);
    }

    private void playReveal() {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // The reveal API exists only from Lollipop and cannot run on a detached view. A zero size
        // means the view has not been laid out yet. In each of these cases the image is still
        // shown, just without animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !imageView.isAttachedToWindow()
                || width == 0 || height == 0) {
            return;
        }
        // Half the diagonal, so the circle grown from the centre reaches every corner: a 200x150
        // view gives hypot(100, 75) = 125.
        float radius = (float) Math.hypot(width / 2d, height / 2d);
        Animator reveal = ViewAnimationUtils.createCircularReveal(imageView, width / 2, height / 2, 0, radius);
        reveal.setDuration(REVEAL_DURATION);
        reveal.start();
    }
}
