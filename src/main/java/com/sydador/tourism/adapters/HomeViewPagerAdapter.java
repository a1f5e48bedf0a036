/*
 * Supplies the home screen's pager with one fragment per enabled feature tab, chosen from the app
 * configuration. getItemType maps a page position to a tab type constant. getItem, getPageTitle,
 * getDrawableId and getTabView all go through it, so tabs, titles and icons stay in the same
 * order. The six fragment fields are a shared cache. They are filled lazily by getItem or
 * getItemByType and refreshed by instantiateItem when the pager restores saved fragments.
 * onDataLoaded, onSynching, onNoConnection and onFail read them, and reload clears them.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.fragments.CalendarFragment;
import com.sydador.tourism.fragments.CircuitListFragment;
import com.sydador.tourism.fragments.FeaturedFragment;
import com.sydador.tourism.fragments.HomeMapFragment;
import com.sydador.tourism.fragments.NotificationFragment;
import com.sydador.tourism.fragments.StopListFragment;

/**
 * As a FragmentStatePagerAdapter, off-screen pages may have their fragments destroyed and their
 * state saved, then rebuilt later through instantiateItem.
 */
public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Tab type ids. They also index drawablesIds, and getItemType compares their numeric order, so
     * STOPS (1) counts as coming before CIRCUITS (2). Changing a value changes both icon lookup
     * and tab order.
     */
    public final static int FEATURED = 0;
    public final static int CIRCUITS = 2;
    public final static int STOPS = 1;
    public final static int MAP = 3;
    public final static int CALENDAR = 4;
    public final static int NOTIFICATION = 5;

    // Log Tag
    private static final String TAG = "HomeViewPagerAdapter";

    /**
     * One cached fragment per tab type. Each is null until created or restored, and reload sets it
     * back to null; only non-null ones receive the broadcast callbacks.
     */
    private CalendarFragment calendarFragment;
    private FeaturedFragment featuredFragment;
    private CircuitListFragment circuitListFragment;
    private HomeMapFragment homeMapFragment;
    private NotificationFragment notificationFragment;
    private StopListFragment stopListFragment;


    //Context
    private Context context;


    /**
     * Icon selectors indexed by tab type constant, not by position. Index 1 is the stop icon for
     * STOPS and index 2 the circuit icon for CIRCUITS, so this order must follow the constants.
     */
    protected int[] drawablesIds = {R.drawable.selector_featured_icon,
            R.drawable.selector_stop_icon,
            R.drawable.selector_circuit_icon,
            R.drawable.selector_circuit_map_icon,
            R.drawable.selector_calendar_icon,
            R.drawable.selector_notification_icon};

    /**
     * The context is kept for string lookup, layout inflation, resources and the application
     * theme.
     */
    public HomeViewPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Reuses the cached fragment for this tab type when one exists, so the broadcast methods
        // reach the same instance the pager shows.
        switch (getItemType(position)) {
            case FEATURED:
                if (featuredFragment == null) {
                    featuredFragment = FeaturedFragment.newInstance();
                }
                return featuredFragment;
            case CIRCUITS:
                if (circuitListFragment == null) {
                    circuitListFragment = CircuitListFragment.newInstance();
                }
                return circuitListFragment;
            case STOPS:
                if (stopListFragment == null) {
                    stopListFragment = StopListFragment.newInstance();
                }
                return stopListFragment;
            case MAP:
                if (homeMapFragment == null) {
                    homeMapFragment = HomeMapFragment.newInstance();
                }
                return homeMapFragment;
            case CALENDAR:
                if (calendarFragment == null) {

                    calendarFragment = CalendarFragment.newInstance();
                }
                return calendarFragment;
            case NOTIFICATION:
                if (notificationFragment == null) {
                    notificationFragment = NotificationFragment.newInstance();
                }
                return notificationFragment;
            // getItemType returns only the six constants or throws, so this branch is not reached
            // from getItem.
            default:
                return FeaturedFragment.newInstance();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Restored fragments do not pass through getItem, so the cached fields are set here too.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Overwrites the cache with whatever the pager returned. After a configuration change that
        // is the restored instance rather than one built by getItem.
        switch (getItemType(position)) {
            case FEATURED:
                featuredFragment = (FeaturedFragment) fragment;
                break;
            case CIRCUITS:
                circuitListFragment = (CircuitListFragment) fragment;
                break;
            case STOPS:
                stopListFragment = (StopListFragment) fragment;
                break;
            case MAP:
                homeMapFragment = (HomeMapFragment) fragment;
                break;
            case CALENDAR:
                calendarFragment = (CalendarFragment) fragment;
                break;
            case NOTIFICATION:
                notificationFragment = (NotificationFragment) fragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Cached fragments keep their page. Anything else is reported as POSITION_NONE, including
        // every page after reload() has nulled the cache, so notifyDataSetChanged makes the pager
        // drop it and call getItem again.
        if (object == featuredFragment || object == circuitListFragment || object == stopListFragment
                || object == homeMapFragment || object == calendarFragment || object == notificationFragment) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    /**
     * Looks up by tab type rather than position, creating and caching on first request, so callers
     * can reach a tab's fragment before the pager has instantiated it. An unknown type yields a
     * new FeaturedFragment that is not cached.
     */
    public Fragment getItemByType(int type){
        switch (type) {
            case FEATURED:
                if (featuredFragment == null) {
                    featuredFragment = FeaturedFragment.newInstance();
                }
                return featuredFragment;
            case CIRCUITS:
                if (circuitListFragment == null) {
                    circuitListFragment = CircuitListFragment.newInstance();
                }
                return circuitListFragment;
            case STOPS:
                if (stopListFragment == null) {
                    stopListFragment = StopListFragment.newInstance();
                }
                return stopListFragment;
            case MAP:
                if (homeMapFragment == null) {
                    homeMapFragment = HomeMapFragment.newInstance();
                }
                return homeMapFragment;
            case CALENDAR:
                if (calendarFragment == null) {

                    calendarFragment = CalendarFragment.newInstance();
                }
                return calendarFragment;
            case NOTIFICATION:
                if (notificationFragment == null) {
                    notificationFragment = NotificationFragment.newInstance();
                }
                return notificationFragment;
            default:
                return FeaturedFragment.newInstance();
        }
    }

    /**
     * Each position picks the first enabled feature, in a fixed order, that comes after the
     * previous position's type (found by recursing to it) in the order of the type constants. For example, with featured, circuits,
     * map and calendar on, the tabs are FEATURED, CIRCUITS, MAP, CALENDAR.
     */
    private int getItemType(int position) {
        // For the first tab, the fallback order is circuits, stops, map, calendar, then
        // notification, checked only when featured is off.
        switch (position) {
            case 0:
                if (TourismApplication.config.usesFeaturedFeature()) {
                    return FEATURED;
                } else {
                    if (TourismApplication.config.usesCircuitFeature()) {
                        return CIRCUITS;
                    } else if (TourismApplication.config.usesStopFeature()) {
                        return STOPS;
                    } else if (TourismApplication.config.usesMapFeature()) {
                        return MAP;
                    } else if (TourismApplication.config.usesCalendarFeature()) {
                        return CALENDAR;
                    } else if (TourismApplication.config.usesNotificationFeature()) {
                        return NOTIFICATION;
                    } else {
                        // Throws java.lang.Error rather than an Exception, so a catch (Exception)
                        // around pager calls does not stop it when no feature is enabled.
                        throw new Error("Error with first tab. Configuration needs to use featured, circuits, stops or calendar feature.");
                    }

                }

            case 1:
                // Each condition calls getItemType(0) again and nothing is cached, so later
                // positions re-run the whole chain of earlier positions and config checks.
                // Example: with only stops and map enabled, position 0 is STOPS (1). STOPS is
                // skipped here because 1 < 1 is false, and MAP (3) is returned.
                if (TourismApplication.config.usesCircuitFeature() && getItemType(0) < CIRCUITS) {
                    return CIRCUITS;
                } else if (TourismApplication.config.usesStopFeature() && getItemType(0) < STOPS) {
                    return STOPS;
                } else if (TourismApplication.config.usesMapFeature() && getItemType(0) < MAP) {
                    return MAP;
                } else if (TourismApplication.config.usesCalendarFeature() && getItemType(0) < CALENDAR) {
                    return CALENDAR;
                } else if (TourismApplication.config.usesNotificationFeature() && getItemType(0) < NOTIFICATION) {
                    return NOTIFICATION;
                } else {
                    throw new Error("Error with second tab. Configuration needs to use circuit, stop, map, calendar or notification feature.");
                }
            case 2:
                // Map is tried before stops here. A type is eligible only if it is enabled and its
                // constant is larger than the previous tab's type.
                if (TourismApplication.config.usesMapFeature() && getItemType(1) < MAP) {
                    return MAP;
                } else if (TourismApplication.config.usesStopFeature() && getItemType(1) < STOPS) {
                    return STOPS;
                } else if (TourismApplication.config.usesCalendarFeature() && getItemType(1) < CALENDAR) {
                    return CALENDAR;
                } else if (TourismApplication.config.usesNotificationFeature() && getItemType(1) < NOTIFICATION) {
                    return NOTIFICATION;
                } else {
                    throw new Error("Error with 3rd tab. Configuration needs to use stop, map, calendar or notification feature.");
                }
            case 3:
                // Example: with featured, circuits, map and calendar on, position 2 is MAP, so MAP
                // fails 3 < 3 and CALENDAR (4) is returned.
                if (TourismApplication.config.usesMapFeature() && getItemType(2) < MAP) {
                    return MAP;
                } else if (TourismApplication.config.usesCalendarFeature() && getItemType(2) < CALENDAR) {
                    return CALENDAR;
                } else if (TourismApplication.config.usesNotificationFeature() && getItemType(2) < NOTIFICATION) {
                    return NOTIFICATION;
                } else {
                    throw new Error("Error with 4th tab. Configuration needs to use map, calendar or notification feature.");
                }
            case 4:
                if (TourismApplication.config.usesCalendarFeature() && getItemType(3) < CALENDAR) {
                    return CALENDAR;
                } else if (TourismApplication.config.usesNotificationFeature() && getItemType(3) < NOTIFICATION) {
                    return NOTIFICATION;
                } else {
                    throw new Error("Error with 5th tab. Configuration needs to use calendar or notification feature.");
                }
            case 5:
                if (TourismApplication.config.usesNotificationFeature() && getItemType(4) < NOTIFICATION) {
                    return NOTIFICATION;
                } else {
                    throw new Error("Error with 6th tab. Configuration needs to use notification feature.");
                }
            // Positions above 5, or negative, map to FEATURED without any config check.
            default:
                return FEATURED;
        }
    }


    @Override
    public int getCount() {
        // Counts one tab per enabled feature, with circuits and stops together adding a single
        // tab; with no feature enabled the count is 0.
        int count = 0;
        if (TourismApplication.config.usesFeaturedFeature()) {
            count++;
        }
        if (TourismApplication.config.usesNotificationFeature()) {
            count++;
        }
        if (TourismApplication.config.usesCircuitFeature() || TourismApplication.config.usesStopFeature()) {
            count++;
        }
        if (TourismApplication.config.usesCalendarFeature()) {
            count++;
        }
        if (TourismApplication.config.usesMapFeature()) {
            count++;
        }
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title follows the type at this position, so a position that getItemType rejects
        // throws here too.
        switch (getItemType(position)) {
            case FEATURED:
                return context.getString(R.string.featured);
            case CIRCUITS:
                return context.getString(R.string.circuits);
            case STOPS:
                return context.getString(R.string.stops);
            case MAP:
                return context.getString(R.string.map);
            case CALENDAR:
                return context.getString(R.string.calendar);
            case NOTIFICATION:
                return context.getString(R.string.notifications);
            default:
                return "";
        }
    }

    public int getDrawableId(int position) {
        // Indexed by type, so the icon matches the tab's feature wherever the tab sits.
        return drawablesIds[getItemType(position)];
    }

    public View getTabView(final int position, boolean showActiveAlarmBadge) {

        // Inflated with no parent, so the root's XML layout params are not applied until the
        // caller attaches the view.
        View tabView = LayoutInflater.from(context).inflate(R.layout.toolbar_tab, null);
        TextView title = (TextView) tabView.findViewById(R.id.tab_text);
        ImageView icon = (ImageView) tabView.findViewById(R.id.tabimage);

        title.setText(getPageTitle(position));

        // On older versions with the light theme, the icon is tinted white explicitly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && getThemeId() == getThemeId(R.style.Default_Light)) {
            // wrap plus mutate gives a drawable whose tint does not change other drawables loaded
            // from the same resource.
            Drawable wrappedDrawable = DrawableCompat.wrap(context.getResources().getDrawable(drawablesIds[getItemType(position)]));
            DrawableCompat.setTint(wrappedDrawable.mutate(), context.getResources().getColor(android.R.color.white));
            icon.setImageDrawable(wrappedDrawable);
        } else {
            icon.setImageResource(drawablesIds[getItemType(position)]);
        }

        // Compares the position with the FEATURED constant (0), so the tab at position 0 starts
        // selected whatever its type.
        if (position == FEATURED) {
            tabView.setSelected(true);
        }

        // The badge is only ever hidden here; when the flag is true it keeps the visibility set in
        // the layout.
        if (!showActiveAlarmBadge) {
            tabView.findViewById(R.id.textViewActiveAlarmBadge).setVisibility(View.GONE);
        }

        return tabView;
    }

    /**
     * Forwards the loaded data to every cached fragment. Tabs whose fragment has not been created
     * yet do not receive this data.
     */
    public void onDataLoaded(SparseArrayCompat<Object> data) {
        Log.d(TAG, "Featured fragment is null "+(featuredFragment==null));
        if (featuredFragment != null) {
            featuredFragment.onDataLoaded(data);
        }
        if (stopListFragment != null) {
            stopListFragment.onDataLoaded(data);
        }
        if (circuitListFragment != null) {
            circuitListFragment.onDataLoaded(data);
        }
        if (homeMapFragment != null) {
            homeMapFragment.onDataLoaded(data);
        }
        if (calendarFragment != null) {
            calendarFragment.onDataLoaded(data);
        }
        if (notificationFragment != null) {
            notificationFragment.onDataLoaded(data);
        }
    }

    /**
     * Same null-checked fan-out as onDataLoaded, for the synching state, in the order featured,
     * circuits, stops, map, calendar, notification.
     */
    public void onSynching() {
        if (featuredFragment != null) {
            featuredFragment.onSynching();
        }

        if (circuitListFragment != null) {
            circuitListFragment.onSynching();
        }

        if (stopListFragment != null) {
            stopListFragment.onSynching();
        }

        if (homeMapFragment != null) {
            homeMapFragment.onSynching();
        }

        if (calendarFragment != null) {
            calendarFragment.onSynching();
        }

        if (notificationFragment != null) {
            notificationFragment.onSynching();
        }
    }

    /**
     * Tells each existing tab fragment that there is no connection; missing fragments are skipped.
     */
    public void onNoConnection() {
        if (featuredFragment != null) {
            featuredFragment.onNoConnection();
        }

        if (circuitListFragment != null) {
            circuitListFragment.onNoConnection();
        }

        if (stopListFragment != null) {
            stopListFragment.onNoConnection();
        }

        if (homeMapFragment != null) {
            homeMapFragment.onNoConnection();
        }

        if (calendarFragment != null) {
            calendarFragment.onNoConnection();
        }

        if (notificationFragment != null) {
            notificationFragment.onNoConnection();
        }
    }

    /**
     * Tells each existing tab fragment that the operation failed, in the same order as onSynching.
     */
    public void onFail() {
        if (featuredFragment != null) {
            featuredFragment.onFail();
        }

        if (circuitListFragment != null) {
            circuitListFragment.onFail();
        }

        if (stopListFragment != null) {
            stopListFragment.onFail();
        }

        if (homeMapFragment != null) {
            homeMapFragment.onFail();
        }

        if (calendarFragment != null) {
            calendarFragment.onFail();
        }

        if (notificationFragment != null) {
            notificationFragment.onFail();
        }

    }

    /**
     * Theme resource id declared for the application in the manifest, or 0 if none is set.
     */
    private int getThemeId() {
        ApplicationInfo info = context.getApplicationInfo();
        return info.theme;
    }

    /**
     * Wraps the application context in the given style and reads back its resource id, which
     * getTabView compares with the app theme.
     */
    private int getThemeId(final int resId) {
        ContextThemeWrapper theme = new ContextThemeWrapper(context.getApplicationContext(), resId);
        theme.setTheme(resId);
        return theme.getThemeResId();
    }

    /**
     * Clears every cached fragment so getItemPosition returns POSITION_NONE for all current pages.
     * notifyDataSetChanged then has the pager rebuild them through getItem and instantiateItem,
     * refilling the cache.
     */
    public void reload() {
        featuredFragment = null;
        circuitListFragment = null;
        stopListFragment = null;
        homeMapFragment = null;
        calendarFragment = null;
        notificationFragment = null;
        notifyDataSetChanged();
    }
}
