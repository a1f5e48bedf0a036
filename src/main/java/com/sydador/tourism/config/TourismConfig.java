/*
 * Reads every build-specific setting from resources in one constructor and keeps them as plain
 * fields behind getters; nothing is re-read or changed afterwards. Feature switches are booleans,
 * map defaults are numbers and a LatLng, and the backend, notification hub and two marker looks
 * are built as their own config objects from the same Context. Building one also sets the static
 * ServerConfig.serverType as a side effect.
 */
package com.sydador.tourism.config;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.sydador.tourism.R;

/**
 * What this build of the app offers and how it is set up: feature switches, map defaults, the
 * backend, the notification hub and the marker looks. Every value is a resource (config_*), read
 * once here, so the static data is there before anything is synced from the server.
 */
public class TourismConfig {

    /**
     * Feature switches, each read once from the bool resource of the matching name; only the
     * circuit path switch also depends on another switch.
     */
    private boolean usesStopFeature;
    private boolean usesCircuitFeature;
    private boolean usesCircuitPathFeature;
    private boolean usesCalendarFeature;
    private boolean usesNotificationFeature;
    private boolean usesFeaturedFeature;
    private boolean usesMapFeature;
    private boolean usesFavoritesFeature;
    private boolean usesGeofenceFeature;
    private boolean usesNearbyStopsFeature;
    private boolean usesNearbyCircuitsFeature;
    private boolean usesCustomMapStyle;
    private boolean usesMultipleMapStyles;
    private boolean usesStreetView;

    private int mapType;
    private LatLng defaultCoordinates;
    private float defaultZoomLevel;
    private float defaultStaticZoomLevel;

    private ServerConfig serverConfig;
    private NotificationConfig notificationConfig;
    private MarkerConfig stopMarkerConfig;
    private MarkerConfig eventMarkerConfig;

    public TourismConfig(Context context) {
        Resources res = context.getResources();

        usesStopFeature = res.getBoolean(R.bool.config_uses_stop_feature);
        usesCircuitFeature = res.getBoolean(R.bool.config_uses_circuit_feature);
        // Path points are stored with the circuits, so paths need the circuit feature too.
        usesCircuitPathFeature = usesCircuitFeature && res.getBoolean(R.bool.config_uses_circuit_path_feature);
        usesCalendarFeature = res.getBoolean(R.bool.config_uses_calendar_feature);
        usesNotificationFeature = res.getBoolean(R.bool.config_uses_notification_feature);
        usesFeaturedFeature = res.getBoolean(R.bool.config_uses_featured_feature);
        usesMapFeature = res.getBoolean(R.bool.config_uses_map_feature);
        usesFavoritesFeature = res.getBoolean(R.bool.config_uses_favorites_feature);
        usesGeofenceFeature = res.getBoolean(R.bool.config_uses_geofence_feature);
        usesNearbyStopsFeature = res.getBoolean(R.bool.config_uses_nearby_stops_feature);
        usesNearbyCircuitsFeature = res.getBoolean(R.bool.config_uses_nearby_circuits_feature);
        usesCustomMapStyle = res.getBoolean(R.bool.config_uses_custom_map_style);
        usesMultipleMapStyles = res.getBoolean(R.bool.config_uses_multiple_map_styles);
        usesStreetView = res.getBoolean(R.bool.config_uses_street_view);

        mapType = res.getInteger(R.integer.config_map_type);
        // Coordinates are string resources parsed as doubles, since resources have no double type.
        // A value that is not a number throws NumberFormatException here, so no config object is
        // built.
        defaultCoordinates = new LatLng(Double.parseDouble(res.getString(R.string.config_default_latitude)),
                Double.parseDouble(res.getString(R.string.config_default_longitude)));
        // Zoom levels are stored as integers and widened to float, so a fractional zoom such as
        // 14.5 cannot be set from resources.
        defaultZoomLevel = res.getInteger(R.integer.config_default_zoom_level);
        defaultStaticZoomLevel = res.getInteger(R.integer.config_default_static_zoom_level);

        // ServerConfig's constructor also writes its static serverType, so creating this object
        // sets that global value.
        serverConfig = new ServerConfig(context);
        notificationConfig = new NotificationConfig(context);
        // A marker array naming an unknown transformation class makes MarkerConfig throw
        // IllegalArgumentException, which escapes this constructor.
        stopMarkerConfig = new MarkerConfig(context, R.array.config_stop_marker);
        eventMarkerConfig = new MarkerConfig(context, R.array.config_event_marker);
    }

    public boolean usesStopFeature() {
        return usesStopFeature;
    }

    public boolean usesCircuitFeature() {
        return usesCircuitFeature;
    }

    /**
     * False whenever the circuit feature is off, whatever its own resource says.
     */
    public boolean usesCircuitPathFeature() {
        return usesCircuitPathFeature;
    }

    public boolean usesCalendarFeature() {
        return usesCalendarFeature;
    }

    public boolean usesNotificationFeature() {
        return usesNotificationFeature;
    }

    public boolean usesFeaturedFeature() {
        return usesFeaturedFeature;
    }

    public boolean usesMapFeature() {
        return usesMapFeature;
    }

    public boolean usesFavoritesFeature() {
        return usesFavoritesFeature;
    }

    public boolean usesGeofenceFeature() {
        return usesGeofenceFeature;
    }

    public boolean usesNearbyStopsFeature() {
        return usesNearbyStopsFeature;
    }

    public boolean usesNearbyCircuitsFeature() {
        return usesNearbyCircuitsFeature;
    }

    public boolean usesCustomMapStyle() {
        return usesCustomMapStyle;
    }

    public boolean usesMultipleMapStyles() {
        return usesMultipleMapStyles;
    }

    public boolean isUsesStreetView() {
        return usesStreetView;
    }

    /**
     * One of the GoogleMap.MAP_TYPE_* values.
     */
    public int getMapType() {
        return mapType;
    }

    /**
     * Where maps are centred when there is nothing to show yet.
     */
    public LatLng getDefaultCoordinates() {
        return defaultCoordinates;
    }

    public float getDefaultZoomLevel() {
        return defaultZoomLevel;
    }

    /**
     * Zoom of the small, non-interactive maps in lists and details.
     */
    public float getDefaultStaticZoomLevel() {
        return defaultStaticZoomLevel;
    }

    /**
     * The same instances are returned on every call; they are created once in the constructor and
     * never replaced.
     */
    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public NotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public MarkerConfig getStopMarkerConfig() {
        return stopMarkerConfig;
    }

    public MarkerConfig getEventMarkerConfig() {
        return eventMarkerConfig;
    }
}
