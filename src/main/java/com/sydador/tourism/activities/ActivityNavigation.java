/*
 * Static helpers that open the app's screens, an external maps app and the calendar editor. Each
 * method builds an Intent, adds model objects as Parcelable or Serializable extras, and starts it.
 * Most extras use keys read from string resources; a few use literal keys. The receiving activity
 * must read the same keys. The WithTransition variants also pair each given view with its
 * transition name, to build a shared-element scene transition bundle. The only shared state read
 * here is the last known location held by TourismApplication.apiController, which the map helpers
 * use as the route origin.
 */
package com.sydador.tourism.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;

import com.sydador.skutils.utils.AppLauncher;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IScratch;
import com.sydador.tourism.model.vo.interfaces.IVideo;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityNavigation {

    /**
     * Used only by the debug log in addEventToCalendar; the other log calls use a literal tag.
     */
    private static final String TAG = "ActivityNavigation";

    public static void navigateToItineraryActivity(Context context) {
        Intent intent = new Intent(context, ItineraryActivity.class);
        context.startActivity(intent);
    }

    /**
     * stop must be non-null, because getUniqueId is read for the log first. It must also implement
     * Parcelable, or the cast throws ClassCastException. The circuit id travels beside it under
     * its own resource key.
     */
    public static void navigateToStopDetailsActivity(Context context, Stop stop, String circuitId) {
        Log.i("tag","Navigate to stop detail activity: " + stop.getUniqueId());
        Intent intent = new Intent(context, StopActivity.class);
        intent.putExtra(context.getResources().getString(R.string.circuit_id), circuitId);

        intent.putExtra(context.getResources().getString(R.string.stop), (Parcelable) stop);
        context.startActivity(intent);
    }

    /**
     * Unlike navigateToStopDetailsActivity, only the stop is added here, with no circuit id. The
     * Intent is built from the application context but started from the activity, so the scene
     * transition can be tied to that activity's window.
     */
    public static void navigateToStopDetailsActivityWithTransition(Activity activity, Stop stop, View... views) {
        Intent intent = new Intent(activity.getApplicationContext(), StopActivity.class);
         intent.putExtra(activity.getResources().getString(R.string.stop), (Parcelable) stop);

        // The array has one slot per view, filled in argument order, so shared elements keep the
        // order the caller passed. With no views the array is empty.
        Pair[] pairs = new Pair[views.length];
        int index = 0;
        for (View view : views) {
            Pair pair = Pair.create(view, view.getTransitionName());
            pairs[index] = pair;
            index++;
        }
        // Each pair maps a view to its own transition name. The target layout must use the same
        // names for the shared-element animation to line up.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,  pairs);
        activity.startActivity(intent, options.toBundle());
    }

    /**
     * Besides the circuit, its chosen path colour goes under the literal key "pathcolor". The
     * transition variant below sends only the circuit.
     */
    public static void navigateToCircuitActivity(Context context, Circuit circuit) {
        Intent intent = new Intent(context, CircuitActivity.class);
        intent.putExtra(context.getString(R.string.circuit), (Parcelable) circuit);
        intent.putExtra("pathcolor", circuit.getDisplayChosenPathColor());
        context.startActivity(intent);
    }

    public static void navigateToCircuitActivityWithTransition(Activity activity, Circuit circuit, View... views) {
        Intent intent = new Intent(activity, CircuitActivity.class);
        intent.putExtra(activity.getString(R.string.circuit), (Parcelable) circuit);

        // Same pairing loop as in the stop transition. Slot i holds the i-th view passed in.
        Pair[] pairs = new Pair[views.length];
        int index = 0;
        for (View view : views) {
            Pair pair = Pair.create(view, view.getTransitionName());
            pairs[index] = pair;
            index++;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,  pairs);
        activity.startActivity(intent, options.toBundle());
    }

    /**
     * The list goes through the putExtra(String, Serializable) overload, so the whole ArrayList is
     * serialized. Each IImage inside must therefore be Serializable at runtime. "position" is the
     * index of the image to show first.
     */
    public static void navigateToImageGalleryActivity(Context context, ArrayList<IImage> imagesToDisplay, int imagePosition,
                                                       String galleryTitle) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra("position", imagePosition);
        intent.putExtra("images", imagesToDisplay);
        context.startActivity(intent);
    }

    /**
     * Sends the same two extras, under the same literal keys, as the overload above.
     */
    public static void navigateToImageGalleryActivity(Context context, ArrayList<IImage> imagesToDisplay, int imagePosition) {
            Intent intent = new Intent(context, ImageGalleryActivity.class);
            intent.putExtra("position", imagePosition);
            intent.putExtra("images", imagesToDisplay);
            context.startActivity(intent);
    }

    // ** Image gallery with shared element transitions
    // imagePosition => the position of image in stack
    // imagesToDisplay => list of images to display
    public static void navigateToImageGalleryActivityWithTransition(Activity activity, ArrayList<IImage> imagesToDisplay, int imagePosition,
                                                           String galleryTitle, ArrayList<View> views) {
        // Same extras as the non-transition gallery overloads, plus a shared-element bundle built
        // from the views list.
        Intent intent = new Intent(activity, ImageGalleryActivity.class);
        intent.putExtra("position", imagePosition);
        intent.putExtra("images", imagesToDisplay);

        // Each slot is found with views.indexOf, which matches by equals. Each view should appear
        // only once in the list so that every slot gets filled.
        Pair[] pairs = new Pair[views.size()];
        for (View view : views) {
            Pair pair = Pair.create(view, view.getTransitionName());
            pairs[views.indexOf(view)] = pair;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,  pairs);
        activity.startActivity(intent, options.toBundle());
    }

    public static void navigateToImageGalleryActivityWithTransition(Activity activity, ArrayList<IImage> imagesToDisplay, int imagePosition, ArrayList<View> views) {
        Intent intent = new Intent(activity, ImageGalleryActivity.class);
        intent.putExtra("position", imagePosition);
        intent.putExtra("images", imagesToDisplay);

        // Same indexOf-based filling as the other gallery transition overload.
        Pair[] pairs = new Pair[views.size()];
        for (View view : views) {
            Pair pair = Pair.create(view, view.getTransitionName());
            pairs[views.indexOf(view)] = pair;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,  pairs);
        activity.startActivity(intent, options.toBundle());
    }

    /**
     * The scratch goes in as Serializable under the stop_scratch key, beside the circuit id.
     */
    public static void navigateToScratchActivity(Context context, IScratch scratch, String circuitId) {
        Intent intent = new Intent(context, ScratchActivity.class);
        intent.putExtra(context.getResources().getString(R.string.circuit_id), circuitId);
        intent.putExtra(context.getResources().getString(R.string.stop_scratch), (Serializable) scratch);
        context.startActivity(intent);
    }

    /**
     * This overload uses the scratch key, not stop_scratch. ScratchActivity must look up whichever
     * key matches the overload that was called.
     */
    public static void navigateToScratchActivity(Context context, IScratch scratch) {
        Intent intent = new Intent(context, ScratchActivity.class);
        intent.putExtra(context.getResources().getString(R.string.scratch), (Serializable) scratch);
        context.startActivity(intent);
    }

    public static void navigateToAboutActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    public static void navigateToAboutActivityWithTransition(Activity activity, View... views) {
        // No extras are sent. Only the shared-element transition is carried, built from the given
        // views in order.
        Intent intent = new Intent(activity.getApplicationContext(), AboutActivity.class);
        Pair[] pairs = new Pair[views.length];
        int index = 0;
        for (View view : views) {
            Pair pair = Pair.create(view, view.getTransitionName());
            pairs[index] = pair;
            index++;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,  pairs);
        activity.startActivity(intent, options.toBundle());
    }

    /**
     * The video must be Serializable for the cast to succeed. The circuit id is stored next to it
     * under its resource key.
     */
    public static void navigateToVideoActivityWithTransition(Activity activity, IVideo video, String circuitId,
                                                             View... views) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra(activity.getResources().getString(R.string.stop_video), (Serializable) video);
        intent.putExtra(activity.getResources().getString(R.string.circuit_id), circuitId);
        Pair[] pairs = new Pair[views.length];
        int index = 0;
        for (View view : views) {
            Pair pair = Pair.create(view, view.getTransitionName());
            pairs[index] = pair;
            index++;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,  pairs);
        activity.startActivity(intent, options.toBundle());
    }


    /**
     * Sends the same extras as the transition variant but starts without an options bundle, so no
     * shared-element animation runs.
     */
    public static void navigateToVideoActivity(Activity activity, IVideo video, String circuitId) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra(activity.getResources().getString(R.string.stop_video), (Serializable) video);
        intent.putExtra(activity.getResources().getString(R.string.circuit_id), circuitId);
        activity.startActivity(intent);
    }

    /**
     * stop and its coordinates must be non-null. With no known location, only the destination goes
     * to AppLauncher, so the maps app picks the start itself. Otherwise the last known position is
     * passed as the origin.
     */
    public static void navigateToStopInMapsApp(Context context, Stop stop) {
        // getLastLatLng is read again in the calls below rather than stored, so each read fetches
        // the current value.
        if(TourismApplication.apiController.getLastLatLng() == null) {
            AppLauncher.launchMapWithItinerary(context, stop.getCoordinates().latitude, stop.getCoordinates().longitude);
            return;
        }
        AppLauncher.launchMapWithItinerary(context, stop.getCoordinates().latitude,
                stop.getCoordinates().longitude, TourismApplication.apiController.getLastLatLng().latitude,
                TourismApplication.apiController.getLastLatLng().longitude);
    }

    /**
     * Unlike the stop version, a null event or missing coordinates make this a no-op instead of
     * throwing.
     */
    public static void navigateToEventInMapsApp(Context context, Event event) {
        if(event != null && event.getCoordinates() != null) {
            // The known-location check chooses between the origin-aware and destination-only
            // launcher calls, as in navigateToStopInMapsApp.
            if(TourismApplication.apiController.getLastLatLng() != null) {
                AppLauncher.launchMapWithItinerary(context, event.getCoordinates().latitude, event.getCoordinates().longitude,
                        TourismApplication.apiController.getLastLatLng().latitude,
                        TourismApplication.apiController.getLastLatLng().longitude);
            } else {
                AppLauncher.launchMapWithItinerary(context, event.getCoordinates().latitude, event.getCoordinates().longitude);
            }
        }
    }

    /**
     * Builds a maps URL with only a destination, using Java's default double formatting. For
     * example, 48.85 and 2.35 give daddr=48.85,2.35. startActivity throws
     * ActivityNotFoundException if no app handles the VIEW intent.
     */
    public static void launchMapWithItinerary(Context context, double destinationLat, double destinationLng) {
        String url = "http://maps.google.com/maps?daddr="+ destinationLat + "," + destinationLng;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static void navigateToEventDetailsActivity(Context context, Event event) {
        // event must be non-null, since its unique id is read for the log before the Intent is
        // built.
        Log.i("tag","Navigate to event detail activity: " + event.getUniqueId());
        Intent intent = new Intent(context, EventActivity.class);
        // The event must implement Parcelable for the cast, and it goes under the event resource
        // key.
        intent.putExtra(context.getResources().getString(R.string.event), (Parcelable) event);
        context.startActivity(intent);

    }

    public static void navigateToEventDetailsActivityWithTransition(Activity activity, Event event, View... views) {
        // Built from the application context like the stop variant, with the same in-order pairing
        // of views to transition names.
        Intent intent = new Intent(activity.getApplicationContext(), EventActivity.class);
        intent.putExtra(activity.getResources().getString(R.string.event), (Parcelable) event);

        Pair[] pairs = new Pair[views.length];
        int index = 0;
        for (View view : views) {
            Pair pair = Pair.create(view, view.getTransitionName());
            pairs[index] = pair;
            index++;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,  pairs);
        activity.startActivity(intent, options.toBundle());
    }

    /**
     * ACTION_EDIT with the calendar event item type opens an editor prefilled with these fields
     * rather than saving directly. Begin and end are epoch milliseconds from Date.getTime, so both
     * dates must be non-null. Only the street is used as the location.
     */
    public static void addEventToCalendar(Context context, Event event) {
        Log.d(TAG, "add event to calendar");
        Intent calIntent = new Intent(Intent.ACTION_EDIT);
        calIntent.setType("vnd.android.cursor.item/event");
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartDate().getTime());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndDate().getTime());
        calIntent.putExtra(CalendarContract.Events.TITLE, event.getLocalizedTitle());
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, event.getLocalizedText());
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getStreet());

        context.startActivity(calIntent);

    }
}
