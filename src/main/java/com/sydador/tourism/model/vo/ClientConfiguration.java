/*
 * Holds one client's configuration: which features are switched on, a latitude and longitude, push
 * notification hub settings, and the enabled languages. Each feature flag is a boolean, and the
 * languages are kept as one comma-separated string. An instance is built from a database cursor
 * row, from a Parcel, from JSON through the @SerializedName keys, or by generateDefault. The
 * SYNC_COLUMN constants name the columns once for the projection, the JSON keys, the cursor reads
 * and the getColumns type map, which describes the table to the Azure Mobile Services local store.
 * Parcel writing and reading must keep the same field order.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.ILocationData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * ClientConfiguration table - Entity model
 */
public class ClientConfiguration extends Entity implements Serializable, Parcelable, ILocationData, IClientData {
    /**
     * Built by getColumns on its first call; every later call returns this same map.
     */
    private static Map<String, ColumnDataType> columns;
    public static final String TABLE_NAME = "ClientConfiguration";
    /**
     * Renaming one of these constants changes the projection, the JSON key, the cursor lookup and
     * the getColumns entry together, keeping all four in step.
     */
    public static final String SYNC_COLUMN_UNIQUE_ID = "id";
    public static final String SYNC_COLUMN_EVENTS_ENABLED = "eventsenabled";
    public static final String SYNC_COLUMN_CIRCUITS_ENABLED = "circuitsenabled";
    public static final String SYNC_COLUMN_STOPS_ENABLED = "stopsenabled";
    public static final String SYNC_COLUMN_PARTNERS_ENABLED = "partnersenabled";
    public static final String SYNC_COLUMN_MESSAGES_ENABLED = "messagesenabled";
    public static final String SYNC_COLUMN_CIRCUIT_PATHS_ENABLED = "circuitpathsenabled";
    public static final String SYNC_COLUMN_STOP_SCRATCHES_ENABLED = "stopscratchesnabled";
    public static final String SYNC_COLUMN_NOTIFICATION_HUB_CONNECTION_STRING = "notificationhubconnectionstring";
    public static final String SYNC_COLUMN_NOTIFICATION_HUB_NAME = "notificationhubname";
    public static final String SYNC_COLUMN_NOTIFICATION_TAG = "notificationtag";
    public static final String SYNC_COLUMN_LANGUAGES_ENABLED = "languagesenabled";

    /**
     * Every column the cursor constructor reads by name, so a query using this projection never
     * makes getColumnIndexOrThrow throw.
     */
    public static final String[] projection = {
            SYNC_COLUMN_UNIQUE_ID, "clientid", SYNC_COLUMN_EVENTS_ENABLED,
            SYNC_COLUMN_CIRCUITS_ENABLED, SYNC_COLUMN_STOPS_ENABLED, SYNC_COLUMN_PARTNERS_ENABLED,
            SYNC_COLUMN_MESSAGES_ENABLED, SYNC_COLUMN_CIRCUIT_PATHS_ENABLED, SYNC_COLUMN_STOP_SCRATCHES_ENABLED,
            SYNC_COLUMN_NOTIFICATION_HUB_CONNECTION_STRING, SYNC_COLUMN_NOTIFICATION_HUB_NAME,
            SYNC_COLUMN_NOTIFICATION_TAG, SYNC_COLUMN_LANGUAGES_ENABLED, "latitude", "longitude"
    };

    @SerializedName(ClientConfiguration.SYNC_COLUMN_UNIQUE_ID)
    protected String uniqueId;

    @SerializedName("clientid")
    protected String clientId;

    /**
     * Boxed Double so a missing coordinate can be null; writeValue and readValue carry that null
     * through a Parcel.
     */
    @SerializedName("latitude")
    protected Double latitude;

    @SerializedName("longitude")
    protected Double longitude;

    @SerializedName(ClientConfiguration.SYNC_COLUMN_EVENTS_ENABLED)
    protected boolean eventsEnabled;

    @SerializedName(ClientConfiguration.SYNC_COLUMN_CIRCUITS_ENABLED)
    protected boolean circuitsEnabled;

    @SerializedName(ClientConfiguration.SYNC_COLUMN_STOPS_ENABLED)
    protected boolean stopsEnabled;

    @SerializedName(ClientConfiguration.SYNC_COLUMN_PARTNERS_ENABLED)
    protected boolean partnersEnabled;

    @SerializedName(ClientConfiguration.SYNC_COLUMN_MESSAGES_ENABLED)
    protected boolean messagesEnabled;

    @SerializedName(ClientConfiguration.SYNC_COLUMN_CIRCUIT_PATHS_ENABLED)
    protected boolean circuitPathsEnabled;

    @SerializedName(ClientConfiguration.SYNC_COLUMN_STOP_SCRATCHES_ENABLED)
    protected boolean stopScratchesEnabled;

    /**
     * One comma-separated string; getLanguagesEnabled splits it into a list.
     */
    @SerializedName(ClientConfiguration.SYNC_COLUMN_LANGUAGES_ENABLED)
    protected String languagesEnabled;

    @SerializedName(ClientConfiguration.SYNC_COLUMN_NOTIFICATION_TAG)
    protected String notificationTag;

    @SerializedName(ClientConfiguration.SYNC_COLUMN_NOTIFICATION_HUB_CONNECTION_STRING)
    protected String notificationHubConnectionString;

    @SerializedName(ClientConfiguration.SYNC_COLUMN_NOTIFICATION_HUB_NAME)
    protected String notificationHubName;

    public ClientConfiguration() {
    }

    /**
     * Every feature flag is false and the coordinates and notification settings are null; only the
     * language is set, so getLanguagesEnabled returns the one-element list ["en-US"].
     */
    public static ClientConfiguration generateDefault() {
        ClientConfiguration config = new ClientConfiguration();
        config.setLanguagesEnabled("en-US");
        return config;
    }

    /**
     * Fills the fields declared in this class from the current row. Each getColumnIndexOrThrow
     * throws IllegalArgumentException when its column is absent from the query.
     */
    public ClientConfiguration(Cursor cursor) {
        uniqueId = cursor.getString(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_UNIQUE_ID));
        clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
        // Flags are stored as integers and only exactly 1 reads as true; 0, 2 or any other value
        // gives false.
        eventsEnabled = cursor.getInt(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_EVENTS_ENABLED)) == 1;
        circuitsEnabled = cursor.getInt(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_CIRCUITS_ENABLED)) == 1;
        stopsEnabled = cursor.getInt(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_STOPS_ENABLED)) == 1;
        partnersEnabled = cursor.getInt(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_PARTNERS_ENABLED)) == 1;
        messagesEnabled = cursor.getInt(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_MESSAGES_ENABLED)) == 1;
        circuitPathsEnabled = cursor.getInt(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_CIRCUIT_PATHS_ENABLED)) == 1;
        stopScratchesEnabled = cursor.getInt(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_STOP_SCRATCHES_ENABLED)) == 1;
        languagesEnabled = cursor.getString(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_LANGUAGES_ENABLED));
        notificationTag = cursor.getString(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_NOTIFICATION_TAG));
        notificationHubConnectionString = cursor.getString(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_NOTIFICATION_HUB_CONNECTION_STRING));
        notificationHubName = cursor.getString(cursor.getColumnIndexOrThrow(ClientConfiguration.SYNC_COLUMN_NOTIFICATION_HUB_NAME));
    }

    /**
     * Reads in exactly the order writeToParcel writes: parent fields, two strings, two nullable
     * Doubles, seven flag bytes, then four strings. Any change on one side must be made on the
     * other.
     */
    public ClientConfiguration(Parcel in) {
        super(in);
        uniqueId = in.readString();
        clientId = in.readString();
        // readValue returns the boxed value writeValue wrote, including null, which the cast to
        // Double keeps.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        // One byte per flag; any non-zero byte reads as true, matching the 1 or 0 written below.
        eventsEnabled = in.readByte() != 0;
        circuitsEnabled = in.readByte() != 0;
        stopsEnabled = in.readByte() != 0;
        partnersEnabled = in.readByte() != 0;
        messagesEnabled = in.readByte() != 0;
        circuitPathsEnabled = in.readByte() != 0;
        stopScratchesEnabled = in.readByte() != 0;
        languagesEnabled = in.readString();
        notificationTag = in.readString();
        notificationHubConnectionString = in.readString();
        notificationHubName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so the parcel constructor can hand the same Parcel to its parent
        // before reading these.
        super.writeToParcel(dest, flags);
        dest.writeString(uniqueId);
        dest.writeString(clientId);
        // writeValue is used instead of writeDouble because the coordinates may be null.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeByte((byte) (eventsEnabled ? 1 : 0));
        dest.writeByte((byte) (circuitsEnabled ? 1 : 0));
        dest.writeByte((byte) (stopsEnabled ? 1 : 0));
        dest.writeByte((byte) (partnersEnabled ? 1 : 0));
        dest.writeByte((byte) (messagesEnabled ? 1 : 0));
        dest.writeByte((byte) (circuitPathsEnabled ? 1 : 0));
        dest.writeByte((byte) (stopScratchesEnabled ? 1 : 0));
        dest.writeString(languagesEnabled);
        dest.writeString(notificationTag);
        dest.writeString(notificationHubConnectionString);
        dest.writeString(notificationHubName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<ClientConfiguration> CREATOR = new Creator<ClientConfiguration>() {
        @Override
        public ClientConfiguration createFromParcel(Parcel in) {
            return new ClientConfiguration(in);
        }

        @Override
        public ClientConfiguration[] newArray(int size) {
            return new ClientConfiguration[size];
        }
    };

    /**
     * Stores the column definitions for ClientConfiguration table
     */
    public static Map<String, ColumnDataType> getColumns() {
        // Types mirror the fields: Real for the two coordinates, Boolean for the seven flags, and
        // String for the identifiers, notification settings and the language list.
        if(columns == null) {
            columns = new HashMap<String, ColumnDataType>();
            columns.put(ClientConfiguration.SYNC_COLUMN_UNIQUE_ID, ColumnDataType.String);
            columns.put("clientid", ColumnDataType.String);
            columns.put("latitude", ColumnDataType.Real);
            columns.put("longitude", ColumnDataType.Real);
            columns.put(ClientConfiguration.SYNC_COLUMN_EVENTS_ENABLED, ColumnDataType.Boolean);
            columns.put(ClientConfiguration.SYNC_COLUMN_CIRCUITS_ENABLED, ColumnDataType.Boolean);
            columns.put(ClientConfiguration.SYNC_COLUMN_STOPS_ENABLED, ColumnDataType.Boolean);
            columns.put(ClientConfiguration.SYNC_COLUMN_PARTNERS_ENABLED, ColumnDataType.Boolean);
            columns.put(ClientConfiguration.SYNC_COLUMN_MESSAGES_ENABLED, ColumnDataType.Boolean);
            columns.put(ClientConfiguration.SYNC_COLUMN_CIRCUIT_PATHS_ENABLED, ColumnDataType.Boolean);
            columns.put(ClientConfiguration.SYNC_COLUMN_STOP_SCRATCHES_ENABLED, ColumnDataType.Boolean);
            columns.put(ClientConfiguration.SYNC_COLUMN_NOTIFICATION_HUB_CONNECTION_STRING, ColumnDataType.String);
            columns.put(ClientConfiguration.SYNC_COLUMN_NOTIFICATION_HUB_NAME, ColumnDataType.String);
            columns.put(ClientConfiguration.SYNC_COLUMN_NOTIFICATION_TAG, ColumnDataType.String);
            columns.put(ClientConfiguration.SYNC_COLUMN_LANGUAGES_ENABLED, ColumnDataType.String);
        }

        return columns;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public boolean isEventsEnabled() {
        return eventsEnabled;
    }

    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    public boolean isCircuitsEnabled() {
        return circuitsEnabled;
    }

    public void setCircuitsEnabled(boolean circuitsEnabled) {
        this.circuitsEnabled = circuitsEnabled;
    }

    public boolean isStopsEnabled() {
        return stopsEnabled;
    }

    public void setStopsEnabled(boolean stopsEnabled) {
        this.stopsEnabled = stopsEnabled;
    }

    public boolean isPartnersEnabled() {
        return partnersEnabled;
    }

    public void setPartnersEnabled(boolean partnersEnabled) {
        this.partnersEnabled = partnersEnabled;
    }

    public boolean isMessagesEnabled() {
        return messagesEnabled;
    }

    public void setMessagesEnabled(boolean messagesEnabled) {
        this.messagesEnabled = messagesEnabled;
    }

    public boolean isCircuitPathsEnabled() {
        return circuitPathsEnabled;
    }

    public void setCircuitPathsEnabled(boolean circuitPathsEnabled) {
        this.circuitPathsEnabled = circuitPathsEnabled;
    }

    public boolean isStopScratchesEnabled() {
        return stopScratchesEnabled;
    }

    public void setStopScratchesEnabled(boolean stopScratchesEnabled) {
        this.stopScratchesEnabled = stopScratchesEnabled;
    }

    public String getNotificationTag() {
        return notificationTag;
    }

    public void setNotificationTag(String notificationTag) {
        this.notificationTag = notificationTag;
    }

    public String getNotificationHubConnectionString() {
        return notificationHubConnectionString;
    }

    public void setNotificationHubConnectionString(String notificationHubConnectionString) {
        this.notificationHubConnectionString = notificationHubConnectionString;
    }

    public String getNotificationHubName() {
        return notificationHubName;
    }

    public void setNotificationHubName(String notificationHubName) {
        this.notificationHubName = notificationHubName;
    }

    /**
     * Returns a fresh list on every call, so changing it leaves the stored string untouched. A
     * null string gives an empty list. For example, "en-US, fr-FR ,de-DE" gives ["en-US", "fr-FR",
     * "de-DE"].
     */
    public ArrayList<String> getLanguagesEnabled() {
        if (languagesEnabled == null) {
            return new ArrayList<String>();
        }
        // The pattern also removes whitespace around each comma, but not before the first item or
        // after the last. An empty string yields a list with one empty element.
        return new ArrayList<String>(Arrays.asList(languagesEnabled.split("\\s*,\\s*")));
    }

    /**
     * Expects the same comma-separated form that getLanguagesEnabled splits, such as
     * "en-US,fr-FR".
     */
    public void setLanguagesEnabled(String languagesEnabled) {
        this.languagesEnabled = languagesEnabled;
    }
}
