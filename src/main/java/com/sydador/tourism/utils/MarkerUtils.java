/*
 * Places stop and event markers on a Google map, building each marker's icon from a cover image
 * that Picasso loads and a configured transformation shapes. Each createMarkerFrom call starts a
 * worker thread. That thread builds the image request, hands marker creation to the UI thread and
 * waits, then adds the wrapper to a shared list. Once the list reaches the expected count, it
 * posts a completion event. The stop list also maps a tapped map marker back to its Stop and feeds
 * the camera-fitting methods. Nothing is drawn while the map is null, so setGoogleMap must come
 * first.
 */
package com.sydador.tourism.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sydador.skutils.utils.BitmapUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.config.MarkerConfig;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.views.EventMarker;
import com.sydador.tourism.views.StopMarker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Marker management
 */

public class MarkerUtils {
    private static final String TAG = "MarkerUtils";
    private GoogleMap googleMap = null;
    /**
     * Wrappers pairing each drawn map marker with its Stop. Worker threads append to this list
     * while holding this object's lock, and its entries are the Picasso targets that clearMarkers
     * cancels.
     */
    private ArrayList<StopMarker> stopMarkers = new ArrayList<>();
    private ArrayList<EventMarker> eventMarkers = new ArrayList<>();
    /**
     * Expected number of stop markers in the current batch, which the caller sets before drawing.
     * OnStopMarkersDrawnEvent is posted when the list size equals it, and clearMarkers resets it
     * to zero.
     */
    private int stopMarkersToDraw = 0;
    /**
     * Same role as stopMarkersToDraw, for event markers and OnEventMarkersDrawnEvent.
     */
    private int eventMarkersToDraw = 0;

    /**
     * Must be an Activity, since the draw methods cast it to run work on the UI thread.
     */
    private Context mContext = null;

    public MarkerUtils(Context context) {
        mContext = context;
        stopMarkers = new ArrayList<>();
        eventMarkers = new ArrayList<>();
    }

    /**
     * Cancels every pending image load that targets a tracked marker, so late results are not
     * delivered into them. It then forgets all markers and resets both expected counts. The
     * markers already placed on the map are not removed here.
     */
    public void clearMarkers() {
        for (StopMarker m : stopMarkers) {
            PicassoUtils.getSharedInstance(mContext).cancelRequest(m);
        }
        for (EventMarker m : eventMarkers) {
            PicassoUtils.getSharedInstance(mContext).cancelRequest(m);
        }
        stopMarkers.clear();
        stopMarkersToDraw = 0;
        eventMarkers.clear();
        eventMarkersToDraw = 0;
    }

    /**
     * Posted on the default EventBus when the number of drawn stop markers reaches
     * stopMarkersToDraw.
     */
    public static class OnStopMarkersDrawnEvent {
    }

    /**
     * Posted on the default EventBus when the number of drawn event markers reaches
     * eventMarkersToDraw.
     */
    public static class OnEventMarkersDrawnEvent {
    }

    /**
     * Scans every stop marker, comparing its wrapped Marker with equals. The last match wins, and
     * null is returned when nothing matches, for example for an event marker.
     */
    public Stop stopForMarker(Marker marker) {
        Stop stop = null;
        if (stopMarkers != null) {
            for (StopMarker stopMarker : stopMarkers) {
                if (stopMarker.getMarker().equals(marker)) {
                    stop = stopMarker.getStop();
                }
            }
        }

        return stop;
    }

    /**
     * Returns at once. Each call draws on its own new thread, so several stops draw concurrently
     * and finish in any order. When no map is set, it only logs.
     */
    public void createMarkerFromStop(final Stop stopItemToDraw) {
        if (googleMap != null) {
            new Thread(new Runnable() {
                public void run() {
                    drawStopMarker(stopItemToDraw);
                }
            }).start();
        } else {
            Log.d(TAG, "Map is null");
        }
    }

    /**
     * Event counterpart of createMarkerFromStop, with the same threading and null-map behaviour.
     */
    public void createMarkerFromEvent(final Event evenToDraw) {
        if (googleMap != null) {
            new Thread(new Runnable() {
                public void run() {
                    drawEventMarker(evenToDraw);
                }
            }).start();
        } else {
            Log.d(TAG, "Map is null");
        }

    }

    /**
     * Renders a stop's marker icon into an ImageView instead of onto the map. The cover image is
     * cropped to a square 6 px narrower than the custom_marker drawable (54×54 for a 60 px wide
     * drawable) and then framed by StopMarkTransform. Picasso loads it asynchronously.
     */
    public void createMarkerBitmapForStop(Stop stop, ImageView view) {
        Bitmap myLogo = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.custom_marker));

        String url = CircuitMediaDownloader.getMediaURL(mContext, stop.getCoverImageURL(), null);
        // Draw the image in it
        PicassoUtils.getSharedInstance(mContext).load(url)
                .resize(myLogo.getWidth() - 6, myLogo.getWidth() - 6)
                .centerCrop()
                .transform(new StopMarkTransform(mContext))
                .into(view);
    }


    /**
     * Runs on a worker thread and blocks until the UI thread has added the marker. If the
     * configured transformation cannot be instantiated or the request cannot be built, nothing is
     * drawn and the stop is never added, so it does not count toward stopMarkersToDraw.
     */
    private void drawStopMarker(final Stop stopItem) {

        final String url = StopMediaDownloader.getMediaURL(mContext, stopItem.getCoverImageURL(), stopItem.getUniqueId());
        final MarkerConfig config = TourismApplication.config.getStopMarkerConfig();
        // Single-element arrays let the UI-thread Runnable hand the created objects back to this
        // thread, because captured locals must be final.
        final Marker[] myMarker = new Marker[1];
        final MarkerOptions myMarkerOptions = new MarkerOptions().position(
                stopItem.getCoordinates());
        final StopMarker[] marker = new StopMarker[1];


        // The tinted config drawable is both the size reference and the image shown if the cover
        // fails to load.
        Bitmap myLogo = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(mContext, config.getDrawableRes()));
        Bitmap tintedLogo = BitmapUtils.changeImageColor(myLogo, ContextCompat.getColor(mContext, config.getColorRes()));

        //assemble stop marker picture
        final Drawable errorDrawable = new BitmapDrawable(mContext.getResources(), tintedLogo);
        RequestCreator finalRequestCreator = null;

        try {
            // The transformation class comes from MarkerConfig and needs a public constructor
            // taking a Context. Any reflection failure lands in the catch below.
            Transformation tr = (Transformation) config.getTransform().getConstructor(Context.class).newInstance(mContext);
            RequestCreator requestCreator = PicassoUtils.getSharedInstance(mContext).load(url);
            // Both sides are derived from the drawable's width. With width 80, offsetX 10 and
            // offsetY 12, the image is cropped to 70×68.
            finalRequestCreator = requestCreator
                    .resize(myLogo.getWidth() - config.getOffsetX(), myLogo.getWidth() - config.getOffsetY())
                    .centerCrop()
                    .transform(tr);

        } catch (Exception e) {
            Log.e(TAG, "Error : " + e.getMessage());
            e.printStackTrace();
        }

        if (finalRequestCreator != null) {
            final RequestCreator finalRequestCreator1 = finalRequestCreator;

            // Map calls must happen on the UI thread, so both marker creation and the Picasso
            // request run inside this task.
            Runnable uiTask = new Runnable() {
                @Override
                public void run() {
                    myMarkerOptions.flat(true);
                    myMarkerOptions.anchor(config.getAnchorX(), config.getAnchorY());
                    myMarker[0] = googleMap.addMarker(myMarkerOptions);

                    myMarker[0].setTitle(stopItem.getTitle());

                    marker[0] = new StopMarker(stopItem, myMarker[0]);
                    try {

                        // The StopMarker is the Picasso target, so its icon arrives asynchronously
                        // after the marker already exists on the map.
                        finalRequestCreator1.error(errorDrawable).into(marker[0]);
                    } catch (Exception e) {
                        Log.e(TAG, "Error : " + e.getMessage());
                        e.printStackTrace();
                    }

                    // Inside the Runnable, this is uiTask itself, the same monitor the worker
                    // thread waits on.
                    synchronized (this) {
                        this.notify();
                    }
                }
            };

            // The worker holds uiTask's monitor while posting, so the UI thread cannot reach
            // notify until wait has released that monitor. The signal therefore cannot be missed,
            // provided this runs off the UI thread.
            synchronized (uiTask) {
                ((Activity) mContext).runOnUiThread(uiTask);
                try {
                    uiTask.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "drawStopMarker runOnUiThread has thrown an InterruptedException", e.getCause());
                }
            }

            // Locks this MarkerUtils so concurrent worker threads add and compare the size one at
            // a time. With stopMarkersToDraw at 3, only the third addition posts the event.
            synchronized (this) {
                stopMarkers.add(marker[0]);
                if (stopMarkersToDraw == stopMarkers.size()) {
                    EventBus.getDefault().post(new OnStopMarkersDrawnEvent());
                }
            }

        }
    }

    /**
     * Same flow as drawStopMarker, except that a missing cover URL falls back to the default cover
     * image and the marker gets no title.
     */
    private void drawEventMarker(final Event eventItem) {
        final String url = CircuitMediaDownloader.getMediaURL(mContext, eventItem.getCoverImageURL(), null);
        final MarkerConfig config = TourismApplication.config.getEventMarkerConfig();
        final Marker[] myMarker = new Marker[1];
        final MarkerOptions myMarkerOptions = new MarkerOptions().position(
                eventItem.getCoordinates());
        final EventMarker[] marker = new EventMarker[1];


        Bitmap myLogo = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(mContext, config.getDrawableRes()));
        Bitmap tintedLogo = BitmapUtils.changeImageColor(myLogo, ContextCompat.getColor(mContext, config.getColorRes()));
        final Drawable errorDrawable = new BitmapDrawable(mContext.getResources(), tintedLogo);
        RequestCreator finalRequestCreator = null;

        try {
            Transformation tr = (Transformation) config.getTransform().getConstructor(Context.class).newInstance(mContext);
            finalRequestCreator = loadUrlOrNoMediaImage(PicassoUtils.getSharedInstance(mContext), url)
                    .resize(myLogo.getWidth() - config.getOffsetX(), myLogo.getWidth() - config.getOffsetY())
                    .centerCrop()
                    .transform(tr);
        } catch (Exception e) {
            Log.e(TAG, "Error : " + e.getMessage());
            e.printStackTrace();
        }

        if (finalRequestCreator != null) {
            final RequestCreator finalRequestCreator1 = finalRequestCreator;

            Runnable uiTask = new Runnable() {
                @Override
                public void run() {
                    myMarkerOptions.flat(true);
                    myMarkerOptions.anchor(config.getAnchorX(), config.getAnchorY());
                    myMarker[0] = googleMap.addMarker(myMarkerOptions);

                    marker[0] = new EventMarker(eventItem, myMarker[0]);
                    try {

                        finalRequestCreator1.error(errorDrawable).into(marker[0]);
                    } catch (Exception e) {
                        Log.e(TAG, "Error : " + e.getMessage());
                        e.printStackTrace();
                    }

                    synchronized (this) {
                        this.notify();
                    }
                }
            };

            synchronized (uiTask) {
                ((Activity) mContext).runOnUiThread(uiTask);
                try {
                    uiTask.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "drawStopMarker runOnUiThread has thrown an InterruptedException", e.getCause());
                }
            }

            synchronized (this) {
                eventMarkers.add(marker[0]);
                if (eventMarkersToDraw == eventMarkers.size()) {
                    EventBus.getDefault().post(new OnEventMarkersDrawnEvent());
                }
            }

        }
    }

    /**
     * A null or empty URL loads the bundled default cover image instead.
     */
    private RequestCreator loadUrlOrNoMediaImage(Picasso picasso, String url) {
        RequestCreator requestCreator;

        if (url == null || url.isEmpty()) {
            requestCreator = picasso.load(R.drawable.default_cover_image);

        } else {
            requestCreator = picasso.load(url);
        }
        return requestCreator;
    }


    /**
     * Fits the camera to all stop markers with 240 px padding.
     */
    public void zoomOnMarkers() {
        zoomOnMarkers(240);
    }

    /**
     * Event markers are not included, and entries with a null marker or position are skipped. If
     * animating with the requested padding throws, the fit is retried once with no padding. A
     * second failure is only logged.
     */
    public void zoomOnMarkers(int paddingPx) {
        //If there is no marker, don't zoom
        if (stopMarkers != null && stopMarkers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (StopMarker m : stopMarkers) {
                if (m != null) {
                    if (m.getMarker() != null) {
                        if (m.getMarker().getPosition() != null) {
                            builder.include(m.getMarker().getPosition());
                        }
                    }
                }
            }
            LatLngBounds bounds = builder.build();

            int padding = paddingPx; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            if (googleMap != null) {
                try {
                    googleMap.animateCamera(cu);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                        googleMap.animateCamera(cu);
                    } catch (Exception e2) {
                        Log.e(TAG, "2 things went wrong : " + e.getMessage() + "\n" + e2.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Works like zoomOnMarkers with 100 px padding, but also brings the device's last known
     * position into view when one exists. Unlike that method, it has no null checks and needs a
     * map to be set.
     */
    public void zoomOnMarkersAndPosition() {
        if (stopMarkers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (StopMarker m : stopMarkers) {
                builder.include(m.getMarker().getPosition());
            }
            if (TourismApplication.apiController.getLastGPSLocation() != null) {
                builder.include(TourismApplication.apiController.getLastLatLng());
            }
            LatLngBounds bounds = builder.build();

            int padding = 100; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.animateCamera(cu);

        }
    }

    public ArrayList<StopMarker> getStopMarkers() {
        return stopMarkers;
    }

    /**
     * Replaces the list reference, so later draws, lookups and zooms use the new list.
     */
    public void setStopMarkers(ArrayList<StopMarker> stopMarkers) {
        this.stopMarkers = stopMarkers;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * Clears everything already on the given map, so the map must be non-null and set before any
     * markers are drawn.
     */
    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.clear();
    }

    public int getStopMarkersToDraw() {
        return stopMarkersToDraw;
    }

    /**
     * The comparison runs after each addition, so a value already below the current list size
     * never triggers the event.
     */
    public void setStopMarkersToDraw(int stopMarkersToDraw) {
        this.stopMarkersToDraw = stopMarkersToDraw;
    }

    public int getEventMarkersToDraw() {
        return eventMarkersToDraw;
    }

    public void setEventMarkersToDraw(int eventMarkersToDraw) {
        this.eventMarkersToDraw = eventMarkersToDraw;
    }

}
