/*
 * Binds one Event into a card of fixed size. The card shows the start day, month and year, an
 * optional end date, the title, and a start–end time in the toolbar. The cover is loaded with
 * Picasso: greyed out under a black gradient for past events, or with a top-and-bottom overlay and
 * an optional colour gradient otherwise. The constructor fixes the card size from the screen
 * width. setData stores the event and redraws, and must run before any click or menu action, since
 * those read data. Image clicks open event details, and toolbar menu items go to the
 * CalendarEventListener. animateItemsOnReturn defers its text animation until the next layout.
 */
package com.sydador.tourism.viewHolders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.skutils.transform.GradientOverlayTransform;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.adapters.EventCursorAdapter;
import com.sydador.tourism.mediaDownloader.EventMediaDownloader;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.utils.DateUtil;
import com.sydador.tourism.utils.GradientTransformation;
import com.sydador.tourism.utils.GradientUtils;
import com.sydador.tourism.utils.GreyOutOverlayTransform;
import com.sydador.tourism.utils.PicassoUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    private final static String TAG = "EventViewHolder";
    private Context context;
    private EventCursorAdapter.CalendarEventListener listener;

    public ImageView imageView;
    public TextView date;
    public TextView month;
    public TextView until;
    public TextView title;
    public Toolbar toolbar;
    public ImageView mGradientImageView;
    private Event data;
    private int itemWidth;
    private int itemHeight;

    private GradientDrawable gradientDrawable = null;

    public EventViewHolder(Context context, View itemView, EventCursorAdapter.CalendarEventListener listener, boolean hasSidePadding) {
        super(itemView);
        this.context = context;
        imageView = (ImageView) itemView.findViewById(R.id.image);
        date = (TextView) itemView.findViewById(R.id.date);
        month = (TextView) itemView.findViewById(R.id.month);
        until = (TextView) itemView.findViewById(R.id.until);
        title = (TextView) itemView.findViewById(R.id.title);
        mGradientImageView = (ImageView) itemView.findViewById(R.id.gradient_image);
        toolbar = (Toolbar) itemView.findViewById(R.id.toolbar);
        // The menu is inflated once per holder, and this class handles its items in
        // onMenuItemClick.
        toolbar.inflateMenu(R.menu.menu_event_card);
        toolbar.setOnMenuItemClickListener(this);
        this.listener = listener;

        // A 128 px margin, in raw pixels, is subtracted only when side padding is requested and
        // the screen is not large.
        int marginPixels;
        if (hasSidePadding)
            marginPixels = 128;
        else
            marginPixels = 0;
        boolean smallestScreenWidthIs600dp = DeviceUtils.isScreenLarge(itemView.getResources());

        // Lock the width and height of the CardView
        Point displaySize = DeviceUtils.getScreenResolution(context);
        // A large screen 1600 px wide gives cards 800 px wide. A 1080 px screen with side padding
        // gives 1080 - 128 = 952.
        if (smallestScreenWidthIs600dp) {
            this.itemWidth = displaySize.x / 2;
        } else {
            this.itemWidth = displaySize.x - marginPixels;
        }
        // A 952 px width gives 8568 / 16 = 535 (integer division) + 16 = 551 px tall. The same
        // width and height are reused to resize the Picasso bitmap, so the image matches the card.
        this.itemHeight = (this.itemWidth * 9 / 16) + 16;
        // The item view must already have layout params here, or these assignments fail.
        this.itemView.getLayoutParams().width = this.itemWidth;
        this.itemView.getLayoutParams().height = this.itemHeight;
    }

    private void updateView() {

        // The gradient uses the chosen colour when the flag is set, and the accent colour
        // otherwise. It is displayed only for events that are not past and only when the
        // chosen-colour flag is set.
        gradientDrawable = GradientUtils.getGradientDrawable(
                (data.getDisplayShouldUseChosenColor() ?
                        data.getDisplayChosenColor() :
                        data.getDisplayAccentColor()));

        // The resolved URL may be null or empty; loadUrlOrNoMediaImage then falls back to the
        // default cover.
        String imageURL = EventMediaDownloader.getMediaURL(itemView.getContext(), data.getCoverImageURL(), data.getUniqueId());
        String title = data.getLocalizedTitle();

        // This gives the day of the month without a leading zero; the next format gives the full
        // month name and a four-digit year, both in the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d", Locale.getDefault());
        this.date.setText(dateFormat.format(data.getStartDate()));

        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        this.month.setText(monthFormat.format(data.getStartDate()));

        // A single-day event leaves the end line blank. Otherwise it reads the "to" string
        // followed by the full end date.
        if (DateUtil.AreSameDay(data.getStartDate(), data.getEndDate())) {
            this.until.setText("");
        } else {
            SimpleDateFormat untilFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
            this.until.setText(context.getString(R.string.to) + " " + untilFormat.format(data.getEndDate()));
        }

        this.title.setText(title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String imageTransitionName = "event_image_" + data.getUniqueId();
            this.imageView.setTransitionName(imageTransitionName);
        }

        final int overlay_color = itemView.getResources().getColor(R.color.colorOverlay);

        //Greyout past events
        Date now = new Date();
        // An event counts as past only when both its start and its end are before now. An event
        // that has started but not ended gets the normal styling.
        if (data.getStartDate().getTime() < now.getTime() && data.getEndDate().getTime() < now.getTime()) {
            // The colour gradient view is hidden, and the grey-out is applied before the black
            // gradient transformation.
            mGradientImageView.setVisibility(View.GONE);
            GreyOutOverlayTransform greyOut = new GreyOutOverlayTransform();
            loadUrlOrNoMediaImage(PicassoUtils.getSharedInstance(context), imageURL)
                    .error(R.drawable.default_cover_image)
                    .placeholder(R.color.dark_grey)
                    .transform(greyOut)

                    .transform(new GradientTransformation(itemView.getContext(), android.R.color.black))

                    .resize(this.itemWidth, this.itemHeight)
                    .centerCrop()
                    .into(this.imageView);

        } else {
            mGradientImageView.setVisibility(View.VISIBLE);

            // Overlay, transparent, overlay darkens the top and bottom edges and leaves the middle
            // clear, at the default top-bottom stop positions.
            final int[] newColors = {overlay_color, Color.TRANSPARENT, overlay_color};
            GradientOverlayTransform overlayTransform = new
                    GradientOverlayTransform(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    newColors,
                    GradientOverlayTransform.defaultTopBottomPositions);
            loadUrlOrNoMediaImage(PicassoUtils.getSharedInstance(context), imageURL)
                    .error(R.drawable.default_cover_image)
                    .placeholder(R.color.dark_grey)
                    .transform(overlayTransform)
                    .resize(itemWidth, itemHeight)
                    .centerCrop()
                    .into(this.imageView);

            if (data.getDisplayShouldUseChosenColor()) {
                //Draw gradient
                if (gradientDrawable != null)
                    mGradientImageView.setImageDrawable(gradientDrawable);
            } else {
                // Clearing the drawable stops a recycled holder from showing the previous event's
                // gradient.
                mGradientImageView.setImageDrawable(null);
            }
        }
        Log.d(TAG, "id = '" + data.getUniqueId() + "', title = '" + title + "', hideTimeInViews = '" + data.getHideTimeInViews() + "'.");
        if (data.getHideTimeInViews()) {
            toolbar.setTitle("");
        } else {
            // The pattern prints hours without padding, followed by a literal h and two-digit
            // minutes: 9:05 to 14:30 becomes "9h05 - 14h30".
            SimpleDateFormat timeFormat = new SimpleDateFormat("H'h'mm", Locale.getDefault());

            String startTime = timeFormat.format(data.getStartDate());
            String endTime = timeFormat.format(data.getEndDate());
            toolbar.setTitle(startTime + " - " + endTime);
        }

        // Only the image is clickable, not the whole card.
        imageView.setOnClickListener(this);
    }

    private RequestCreator loadUrlOrNoMediaImage(Picasso sharedInstance, String media) {
        // A null or empty URL loads the default cover directly. Callers also set the same drawable
        // as the error fallback, so a failed load looks the same.
        if (media == null || media.isEmpty()) {
            return sharedInstance.load(R.drawable.default_cover_image);
        }
        return sharedInstance.load(media);

    } //loadUrlOrNoMediaImage


    public void hideTextAndNavigateToEventDetails() {
        //Start activity
        ActivityNavigation.navigateToEventDetailsActivity(context, data);
    }

    public void animateItemsOnReturn() {
        itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on the first layout change, so each call animates
                // the text only once.
                itemView.removeOnLayoutChangeListener(this);
                showText();
            }
        });

    }

    private void showText() {
        // The toolbar slides up, while date, month and until share a single slide-down Animation
        // instance. Both animations start after 450 ms with an overshoot.
        Animation anim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slide_text_up);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setStartOffset(450);

        Animation anim2 = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slide_all_down);
        anim2.setInterpolator(new OvershootInterpolator());
        anim2.setStartOffset(450);

        this.date.startAnimation(anim2);
        this.month.startAnimation(anim2);
        this.until.startAnimation(anim2);
        this.toolbar.startAnimation(anim);
    }


    public Event getData() {
        return this.data;
    }

    public void setData(Event data) {
        this.data = data;
        updateView();
    }

    @Override
    public void onClick(View view) {
        if (view == imageView) {
            Log.d(TAG, "Click");
            // Both branches open the details screen for the bound event, so the API level does not
            // change the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                hideTextAndNavigateToEventDetails();
            } else {
                ActivityNavigation.navigateToEventDetailsActivity(context, data);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_share) {
            // Shares the loaded cover; while it is still loading only the text is shared.
            Drawable shown = imageView.getDrawable();
            // The placeholder is a colour resource, so while the cover is still loading the
            // listener receives a null bitmap.
            Bitmap imageSource = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
            listener.onShareEvent(data, imageSource);
        } else if (menuItem.getItemId() == R.id.action_add_to_calendar) {
            // The calendar and maps actions pass only the event; item ids that match none of the
            // three branches do nothing.
            listener.onAddEventToCalendar(data);
        } else if (menuItem.getItemId() == R.id.action_open_in_maps) {
            listener.onOpenInMaps(data);
        }
        return false;
    }
}
