/*
 * Picasso Target that puts a loaded bitmap into a GestureImageView and, when a listener is given,
 * calls onImageLoaded after both success and failure. Placeholder and error drawables replace the
 * current image only when they are non-null.
 */
package com.sydador.tourism.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.sydador.tourism.adapters.ImageGalleryPagerAdapter;
import com.sydador.tourism.views.GestureImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class GestureImageTarget implements Target {

    private Context context;
    private GestureImageView imageView;
    private ImageGalleryPagerAdapter.Listener listener;

    public GestureImageTarget(Context context, GestureImageView imageView, ImageGalleryPagerAdapter.Listener listener) {

        this.context = context;
        this.imageView = imageView;
        this.listener = listener;
    }

    /**
     * The listener stays null here, so results are shown without any callback.
     */
    public GestureImageTarget(Context context, GestureImageView imageView) {

        this.context = context;
        this.imageView = imageView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

        // Each load starts from a new identity Matrix, so no earlier transform on the view carries
        // over.
        imageView.setImageBitmap(bitmap, new Matrix(), 1, 3);

        if (listener != null) {

            listener.onImageLoaded();
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {

        // A null error drawable leaves whatever image is already shown.
        if (drawable != null) {

            imageView.setImageDrawable(drawable);
        }

        if (listener != null) {

            // The listener is notified on failure too, so a caller waiting for the image does not
            // stay pending.
            listener.onImageLoaded();
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

        if (drawable != null) {

            imageView.setImageDrawable(drawable);
        }
    }
}
