package com.sydador.tourism.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sydador.skutils.utils.BitmapUtils;

/**
 * Picasso Target that sets the loaded image as the icon of a map marker. Keep a reference to it
 * while loading: Picasso holds Targets weakly.
 */
public class PicassoMarker implements Target {

    private Marker marker;

    public PicassoMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        if (errorDrawable != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.drawableToBitmap(errorDrawable)));
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.drawableToBitmap(placeHolderDrawable)));
        }
    }
}
