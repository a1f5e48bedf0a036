/*
 * Builds the home screen's RecyclerView as up to five sections, each made of a section header row
 * followed by a single row that holds a nested list. initItemTypes turns the supplied cursors into
 * an ordered list of view-type codes. getItemCount and getItemViewType read that list, so position
 * n simply shows the nth code. onCreateViewHolder picks a layout and holder for each code, and
 * onBindViewHolder fills it from the cursor or metadata that matches the code. setData swaps in
 * new cursors and metadata, rebuilds the codes and asks the RecyclerView to rebind every row.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.skutils.transform.GradientOverlayTransform;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.utils.PicassoUtils;
import com.sydador.tourism.viewHolders.AboutViewHolder;
import com.sydador.tourism.viewHolders.CircuitsListViewHolder;
import com.sydador.tourism.viewHolders.EventsListViewHolder;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.viewHolders.PartnersListViewHolder;
import com.sydador.tourism.viewHolders.StopsListViewHolder;

import java.util.ArrayList;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final String TAG = "HomeListAdapter";
  /**
   * View-type codes returned by getItemViewType; the five header codes share one layout and holder
   * class, while each item code gets its own holder set-up.
   */
  private static final int TYPE_ABOUT_HEADER_ITEM = 0;
  private static final int TYPE_UPCOMING_EVENTS_HEADER_ITEM = 1;
  private static final int TYPE_UPCOMING_EVENTS_ITEM = 2;
  private static final int TYPE_FEATURED_CIRCUITS_HEADER_ITEM = 3;
  private static final int TYPE_FEATURED_STOPS_HEADER_ITEM = 4;
  private static final int TYPE_NEARBY_ITEMS_HEADER_ITEM = 5;
  private static final int TYPE_ABOUT_ITEM = 6;
  private static final int TYPE_NEARBY_ITEM = 7;
  private static final int TYPE_FEATURED_STOP_ITEM = 8;
  private static final int TYPE_FEATURED_CIRCUIT_ITEM = 9;
  private LayoutInflater mLayoutInflater;
  private Context context;
  private EventCursorAdapter.CalendarEventListener eventClickListener;
  private CircuitListCursorAdapter.ICircuitCardHandler circuitClickListener;
  /**
   * Any of these four cursors may be null; a null or empty cursor drops its whole section from the
   * list.
   */
  private Cursor nearbyStops;
  private Cursor featuredCircuits;
  private Cursor featuredStops;
  private Cursor upcomingEvents;
  private MetaData metaData;
  /**
   * Row codes in display order, rebuilt from scratch by initItemTypes; sections are always added
   * in header-plus-row pairs, so its length is always even and at most 10.
   */
  private ArrayList<Integer> itemTypes;

  public HomeListAdapter(Context context, final Cursor nearbyStops, final Cursor featuredCircuits,
      final Cursor featuredStops, final Cursor upcomingEvents, final MetaData metaData,
      final CircuitListCursorAdapter.ICircuitCardHandler circuitClickListener,
      final EventCursorAdapter.CalendarEventListener eventClickListener) {

    this.context = context;
    // The inflater is fetched once here and reused for every row created in onCreateViewHolder.
    this.mLayoutInflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.nearbyStops = nearbyStops;
    this.featuredCircuits = featuredCircuits;
    this.featuredStops = featuredStops;
    this.upcomingEvents = upcomingEvents;
    this.metaData = metaData;
    this.circuitClickListener = circuitClickListener;
    this.eventClickListener = eventClickListener;
    // Runs last because it reads the context and the cursors assigned above.
    this.initItemTypes();
  }

  private void initItemTypes() {

    itemTypes = new ArrayList<>();

    // On large screens the About section is left out; otherwise it always comes first, even when
    // metadata is null.
    if (!DeviceUtils.isScreenLarge(context.getResources())) {
      itemTypes.add(TYPE_ABOUT_HEADER_ITEM);
      itemTypes.add(TYPE_ABOUT_ITEM);
    }

    // Each non-empty cursor adds a header followed by one nested-list row, in the fixed order
    // events, circuits, featured stops, nearby. Example: on a small screen with only nearby stops,
    // the codes are 0, 6, 5, 7 and getItemCount returns 4.
    if (upcomingEvents != null && upcomingEvents.getCount() > 0) {
      itemTypes.add(TYPE_UPCOMING_EVENTS_HEADER_ITEM);
      itemTypes.add(TYPE_UPCOMING_EVENTS_ITEM);
    }

    if (featuredCircuits != null && featuredCircuits.getCount() > 0) {
      itemTypes.add(TYPE_FEATURED_CIRCUITS_HEADER_ITEM);
      itemTypes.add(TYPE_FEATURED_CIRCUIT_ITEM);
    }

    if (featuredStops != null && featuredStops.getCount() > 0) {
      itemTypes.add(TYPE_FEATURED_STOPS_HEADER_ITEM);
      itemTypes.add(TYPE_FEATURED_STOP_ITEM);
    }

    if (nearbyStops != null && nearbyStops.getCount() > 0) {
      itemTypes.add(TYPE_NEARBY_ITEMS_HEADER_ITEM);
      itemTypes.add(TYPE_NEARBY_ITEM);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

    // Stays null for a code that none of the cases below match.
    RecyclerView.ViewHolder returnedViewHolder = null;
    View itemView;

    // All header codes share the section-header layout; the four nested-list codes share one
    // layout but get different holders.
    switch (type) {

      case TYPE_ABOUT_HEADER_ITEM:
      case TYPE_UPCOMING_EVENTS_HEADER_ITEM:
      case TYPE_FEATURED_CIRCUITS_HEADER_ITEM:
      case TYPE_FEATURED_STOPS_HEADER_ITEM:
      case TYPE_NEARBY_ITEMS_HEADER_ITEM:
        itemView =
            mLayoutInflater.inflate(R.layout.listview_sectionheader, parent, false);
        returnedViewHolder = new HeaderViewHolder(itemView);
        break;

      case TYPE_UPCOMING_EVENTS_ITEM:
        itemView =
            mLayoutInflater.inflate(R.layout.listview_nested_list_item, parent, false);
        // The event listener is handed to the nested holder, so taps on events reach the caller
        // through it.
        returnedViewHolder = new EventsListViewHolder(itemView, eventClickListener);
        break;

      case TYPE_ABOUT_ITEM:
        itemView = mLayoutInflater.inflate(R.layout.card_about, parent, false);
        // The cover image is loaded in onBindViewHolder, on every bind. The height below uses
        // integer division: a 1080 px wide screen gives (1080 - 16) * 9 / 16 = 598.
        returnedViewHolder = new AboutViewHolder(itemView);
        // 16:9 cover image based on the screen width
        final int metadataImageHeight =
            (DeviceUtils.getScreenResolution(context).x - 16) * 9 / 16;
        ((AboutViewHolder) returnedViewHolder).imageView.getLayoutParams().height =
            metadataImageHeight;

        break;

      case TYPE_NEARBY_ITEM:
        itemView =
            mLayoutInflater.inflate(R.layout.listview_nested_list_item, parent, false);
        // The holder receives the cursor at creation, and onBindViewHolder passes the current one
        // again, so a cursor replaced by setData reaches existing holders on rebind.
        returnedViewHolder = new StopsListViewHolder(itemView, nearbyStops);
        break;

      case TYPE_FEATURED_STOP_ITEM:
        itemView =
            mLayoutInflater.inflate(R.layout.listview_nested_list_item, parent, false);
        returnedViewHolder = new StopsListViewHolder(itemView, featuredStops);
        break;

      case TYPE_FEATURED_CIRCUIT_ITEM:
        itemView =
            mLayoutInflater.inflate(R.layout.listview_nested_list_item, parent, false);
        // The circuit card handler goes to the nested holder, which forwards circuit taps through
        // it.
        returnedViewHolder = new CircuitsListViewHolder(itemView, featuredCircuits, circuitClickListener);
        break;

      default:
        break;
    }
    return returnedViewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    // Dispatch here is by holder class rather than by code, so a header's title and icon are
    // looked up again from the position.
    if (viewHolder instanceof HeaderViewHolder) {

      ((HeaderViewHolder) viewHolder).setData(getHeaderByPosition(position),
          getIconByPosition(position));
    } else if (viewHolder instanceof CircuitsListViewHolder) {

      ((CircuitsListViewHolder) viewHolder).setData(featuredCircuits);
    } else if (viewHolder instanceof StopsListViewHolder) {
      // Featured and nearby stops share StopsListViewHolder, so the view type at this position
      // decides which cursor it shows.
      int viewType = getItemViewType(position);

      if (viewType == TYPE_FEATURED_STOP_ITEM) {
        ((StopsListViewHolder) viewHolder).setData(featuredStops);
      } else if (viewType == TYPE_NEARBY_ITEM) {
        ((StopsListViewHolder) viewHolder).setData(nearbyStops);
      }
    } else if (viewHolder instanceof EventsListViewHolder) {
      ((EventsListViewHolder) viewHolder).setData(upcomingEvents);
    } else if (viewHolder instanceof AboutViewHolder) {
      // Reloaded on every bind so that metadata supplied through setData is shown.
      // When metadata or its cover URL is null, the logo is shown instead. If either load fails,
      // the inverted gradient is shown.
      if (metaData != null) {
        if (metaData.getCoverImageURL() != null) {
          Log.d(TAG, "Loading metadata picture with URL : " + metaData.getCoverImageURL());
          // Every branch uses the shared Picasso instance with the same error drawable,
          // top-to-bottom gradient transform and no fade; only the image source differs.
          PicassoUtils.getSharedInstance(context)
              .load(metaData.getCoverImageURL())
              .error(R.drawable.lineargradient_inverted)
              .transform(GradientOverlayTransform.buildTopBottom())
              .noFade()
              .into(((AboutViewHolder) viewHolder).imageView);
        } else {
          Log.e(TAG, "Metadata cover image is null");
          PicassoUtils.getSharedInstance(context)
              .load(R.drawable.sidekick_logo)
              .error(R.drawable.lineargradient_inverted)
              .transform(GradientOverlayTransform.buildTopBottom())
              .noFade()
              .into(((AboutViewHolder) viewHolder).imageView);
        }
      } else {
        Log.e(TAG, "metadata is null");

        PicassoUtils.getSharedInstance(context)
            .load(R.drawable.sidekick_logo)
            .error(R.drawable.lineargradient_inverted)
            .transform(GradientOverlayTransform.buildTopBottom())
            .noFade()
            .into(((AboutViewHolder) viewHolder).imageView);
      }
    } else if (viewHolder instanceof PartnersListViewHolder) {

      // no op
    }
  }

  /**
   * Only called for header rows from onBindViewHolder; it maps each header code to its 24dp icon
   * resource, and any other code yields 0.
   */
  private int getIconByPosition(int position) {

    int itemType = getItemViewType(position);

    switch (itemType) {

      case TYPE_ABOUT_HEADER_ITEM:
        return R.drawable.ic_info_default_24dp;

      case TYPE_UPCOMING_EVENTS_HEADER_ITEM:
        return R.drawable.ic_date_range_default_24dp;

      case TYPE_FEATURED_CIRCUITS_HEADER_ITEM:
        return R.drawable.ic_featured_routes_default_24_dp;

      case TYPE_FEATURED_STOPS_HEADER_ITEM:
        return R.drawable.ic_featured_stops_default_24dp;

      case TYPE_NEARBY_ITEMS_HEADER_ITEM:
        return R.drawable.ic_near_me_default_24dp;

      default:
        return 0;
    }
  }

  /**
   * Returns the localized section title for a header code, read from resources on every call;
   * non-header codes return null.
   */
  private String getHeaderByPosition(int position) {

    int itemType = getItemViewType(position);

    if (itemType == TYPE_ABOUT_HEADER_ITEM) {

      return context.getResources().getString(R.string.about);
    } else if (itemType == TYPE_NEARBY_ITEMS_HEADER_ITEM) {

      return context.getResources().getString(R.string.nearby_stops);
    } else if (itemType == TYPE_FEATURED_CIRCUITS_HEADER_ITEM) {

      return context.getResources().getString(R.string.featured_circuits);
    } else if (itemType == TYPE_FEATURED_STOPS_HEADER_ITEM) {

      return context.getResources().getString(R.string.featured_point_of_interest);
    } else if (itemType == TYPE_UPCOMING_EVENTS_HEADER_ITEM) {

      return context.getResources().getString(R.string.upcoming_events);
    }

    return null;
  }

  @Override
  public int getItemCount() {
    // Each section counts as two rows however many records its cursor holds, because the records
    // are shown inside the nested row.
    return itemTypes.size();
  }

  @Override
  public int getItemViewType(int position) {

    // The code comes straight from itemTypes, so a position outside that list throws
    // IndexOutOfBoundsException.
    return itemTypes.get(position);
  }

  /**
   * Replaces all five sources at once; passing null or an empty cursor removes that section on the
   * next layout.
   */
  public void setData(final Cursor nearbyStops, final Cursor featuredCircuits,
      final Cursor featuredStops, Cursor upcomingEvents, MetaData metaData) {
    this.nearbyStops = nearbyStops;
    this.featuredCircuits = featuredCircuits;
    this.featuredStops = featuredStops;
    this.upcomingEvents = upcomingEvents;
    this.metaData = metaData;
    // The codes must be rebuilt before notifying, because the RecyclerView then queries
    // getItemCount and getItemViewType against the new list.
    this.initItemTypes();

    this.notifyDataSetChanged();
  }

  /**
   * Turns a view-type code into a readable label; any value outside the ten constants falls back
   * to "item".
   */
  private String getItemType(int type) {
    String result;

    switch (type) {
      case TYPE_ABOUT_HEADER_ITEM:
        result = "About Header";
        break;
      case TYPE_UPCOMING_EVENTS_HEADER_ITEM:
        result = "Upcoming Events Header";
        break;
      case TYPE_UPCOMING_EVENTS_ITEM:
        result = "Upcoming Event";
        break;
      case TYPE_FEATURED_CIRCUITS_HEADER_ITEM:
        result = "Featured Circuits Header";
        break;
      case TYPE_FEATURED_STOPS_HEADER_ITEM:
        result = "Featured Stops Header";
        break;
      case TYPE_NEARBY_ITEMS_HEADER_ITEM:
        result = "Nearby Items Header";
        break;
      case TYPE_ABOUT_ITEM:
        result = "About Item";
        break;
      case TYPE_NEARBY_ITEM:
        result = "Nearby Item";
        break;
      case TYPE_FEATURED_STOP_ITEM:
        result = "Featured Stop Item";
        break;
      case TYPE_FEATURED_CIRCUIT_ITEM:
        result = "Featured Circuit Item";
        break;
      default:
        result = "item";
    }

    return result;
  }
}
