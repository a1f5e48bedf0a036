/*
 * Holds one tourism event and converts it between a local database row, an Android Parcel and the
 * JSON names given by the @SerializedName annotations. The Cursor constructor reads a row whose
 * columns are listed in projection, and getColumns gives the same column names with their types
 * for building the local table. writeToParcel and the Parcel constructor must handle fields in
 * exactly the same order, after the Entity part that the superclass reads and writes.
 * getLocalizedTitle and getLocalizedText choose between the base strings and two language
 * variants, using the device locale and the languages enabled in TourismApplication.clientConfig.
 * getCoordinates caches a LatLng built from latitude and longitude.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.skutils.utils.DateUtils;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.interfaces.IAddressData;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.ICoverImageData;
import com.sydador.tourism.model.vo.interfaces.IDisplayColorData;
import com.sydador.tourism.model.vo.interfaces.IDraftData;
import com.sydador.tourism.model.vo.interfaces.IFeaturedData;
import com.sydador.tourism.model.vo.interfaces.ILocationData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.IProfileImageData;
import com.sydador.tourism.model.vo.interfaces.ITextData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;
import com.sydador.tourism.model.vo.interfaces.IWebsiteData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Event extends Entity
		implements IClientData, IDraftData, IOrderedData, IFeaturedData,
					IProfileImageData, ICoverImageData, ILocationData,
					IMediaUpdatedData, IAddressData, ITitleData,
					ITextData, IWebsiteData, IDisplayColorData, Serializable, Parcelable {

    /**
     * These three column names are shared by projection, getColumns and the Cursor constructor, so
     * changing one of them changes the query, the table definition and the read together.
     */
    public static final String SYNC_COLUMN_END_DATE = "enddatetime";
    public static final String SYNC_COLUMN_HIDE_TIME_IN_VIEWS = "hidetimeinviews";
    public static final String SYNC_COLUMN_START_DATE = "startdatetime";
    /**
     * Tag for the debug messages the Cursor constructor logs when an optional column cannot be
     * read.
     */
    public static final String TAG = "Event";
    public static final String TABLE_NAME = "event";

    /**
     * Column list for queries; it names the same columns as getColumns. When a cursor is built
     * from this projection, index 0 is BaseColumns._ID, which is the column getStopIdfromCursor
     * reads.
     */
    public static final String[] projection = {
            BaseColumns._ID,
            "id",
            "clientid",
            "published",
            "orderingvalue",
            "featured",
            "mediaupdatedat",
            "title",
            "titlelanguage1",
            "titlelanguage2",
            "text",
            "textlanguage1",
            "textlanguage2",
            "street",
            "city",
            "province",
            "country",
            "postalcode",
            "latitude",
            "longitude",
            "websiteurl",
            "profileimageurl",
            "coverimageurl",
            SYNC_COLUMN_START_DATE,
            SYNC_COLUMN_END_DATE,
            SYNC_COLUMN_HIDE_TIME_IN_VIEWS,
            "version",
            "displayaccentcolor",
            "displaychosencolor",
            "displayshouldusechosencolor"
    };

    /**
     * Comes from the "id" column and JSON key, while the inherited id field is filled from
     * BaseColumns._ID in the Cursor constructor, so an Event carries two separate identifiers.
     */
    @SerializedName("id")
    protected String uniqueId;

    @SerializedName("clientid")
    protected String clientId;

    @SerializedName("published")
    protected Boolean published;

    /**
     * A primitive float, so it can never be null; getOrderingValue boxes it, and setOrderingValue
     * unboxes its argument, so passing null there throws NullPointerException.
     */
    @SerializedName("orderingvalue")
    protected float orderingValue;

    @SerializedName("featured")
    protected Boolean featured;

    @SerializedName("mediaupdatedat")
    protected Date mediaUpdatedAt;

    @SerializedName("title")
    protected String title;

    /**
     * Language variants used by getLocalizedTitle; title is kept as the fallback when the chosen
     * variant is null or empty.
     */
    @SerializedName("titlelanguage1")
    protected String title1;

    @SerializedName("titlelanguage2")
    protected String title2;

    @SerializedName("text")
    protected String text;

    /**
     * Language variants used by getLocalizedText, with text as the fallback when the chosen one is
     * null or empty.
     */
    @SerializedName("textlanguage1")
    protected String text1;

    @SerializedName("textlanguage2")
    protected String text2;

    @SerializedName("street")
    protected String street;

    @SerializedName("city")
    protected String city;

    @SerializedName("province")
    protected String province;

    @SerializedName("country")
    protected String country;

    @SerializedName("postalcode")
    protected String postalCode;

    @SerializedName("latitude")
    protected Double latitude;

    @SerializedName("longitude")
    protected Double longitude;

    @SerializedName("websiteurl")
    protected String websiteURL;

    @SerializedName("profileimageurl")
    protected String profileImageURL;

    @SerializedName("coverimageurl")
    protected String coverImageURL;

    @SerializedName("startdatetime")
    protected Date startDate;

    @SerializedName("enddatetime")
    protected Date endDate;

    /**
     * Marked transient, so Java serialization skips it, Gson excludes it by default, and
     * writeToParcel does not write it either; getCoordinates rebuilds it from latitude and
     * longitude whenever it is null.
     */
    protected transient LatLng coordinates;

    @SerializedName("hidetimeinviews")
    protected Boolean hideTimeInViews;

    @SerializedName("displayaccentcolor")
    protected String displayAccentColor;

    @SerializedName("displaychosencolor")
    protected String displayChosenColor;

    @SerializedName("displayshouldusechosencolor")
    protected Boolean displayShouldUseChosenColor;


    /**
     * The per-language title and text fields have no parameters here, so they start as null and
     * the localized getters return title and text until those fields are set.
     */
    public Event(String id, Date updatedAt, Date createdAt,
                 boolean deleted, String version, String clientId,
                 Boolean published, float orderingValue, Boolean featured,
                 Date mediaUpdatedAt, String title, String text,
                 String street, String city, String province,
                 String country, String postalCode, Double latitude,
                 Double longitude, String websiteURL, String profileImageURL,
                 String coverImageURL, String uniqueId, Date startDate,
                 Date endDate, Boolean hideTimeInViews, String displayAccentColor,
                 String displayChosenColor, Boolean displayShouldUseChosenColor,
                 LatLng centerCoordinates) {
        // Entity keeps the id, timestamps, deleted flag and version; this class assigns only its
        // own fields.
        super(id, updatedAt, createdAt, deleted, version);

        this.clientId = clientId;
        this.published = published;
        this.orderingValue = orderingValue;
        this.featured = featured;
        this.mediaUpdatedAt = mediaUpdatedAt;
        this.title = title;
        this.text = text;
        this.street = street;
        this.city = city;
        this.province = province;
        this.country = country;
        this.postalCode = postalCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.websiteURL = websiteURL;
        this.profileImageURL = profileImageURL;
        this.coverImageURL = coverImageURL;
        this.uniqueId = uniqueId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.hideTimeInViews = hideTimeInViews;
        // May be null, in which case getCoordinates builds it on first use; if one is passed, it
        // is kept as is even when it differs from latitude and longitude.
        this.coordinates = centerCoordinates;

        // Display colors
        this.displayAccentColor = displayAccentColor;
        this.displayChosenColor = displayChosenColor;
        this.displayShouldUseChosenColor = displayShouldUseChosenColor;
    }

    /**
     * Leaves every field declared here at its Java default: null for object fields and 0 for
     * orderingValue.
     */
    public Event() {}

    /** Constructor returning a new event based on the provided data cursor */
    public Event(Cursor cursor) {
        // A missing _ID column is logged with its stack trace and leaves id unset, and reading
        // then carries on with the remaining columns.
        try {
            id = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));

        } catch (Exception e) {
            Log.d(TAG, "Error retrieving the stop's _id column");
            e.printStackTrace();
        }
        // Reads outside a try block use getColumnIndexOrThrow, so a missing column throws
        // IllegalArgumentException and the constructor fails.
        uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        // Booleans are stored as integers, where only 1 means true; for example, 0 or 2 both give
        // false.
        published = cursor.getInt(cursor.getColumnIndexOrThrow("published")) == 1;
        orderingValue = cursor.getFloat(cursor.getColumnIndexOrThrow("orderingvalue"));
        featured = cursor.getInt(cursor.getColumnIndexOrThrow("featured")) == 1;
        String dateStr = cursor.getString(cursor.getColumnIndexOrThrow("mediaupdatedat"));
        // Without this check a null column would be passed to the parser; skipping it leaves
        // mediaUpdatedAt null.
        if (dateStr != null) {
            mediaUpdatedAt = DateUtils.parseDate(dateStr);
        }
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        title1 = cursor.getString(cursor.getColumnIndexOrThrow("titlelanguage1"));
        title2 = cursor.getString(cursor.getColumnIndexOrThrow("titlelanguage2"));
        text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        text1 = cursor.getString(cursor.getColumnIndexOrThrow("textlanguage1"));
        text2 = cursor.getString(cursor.getColumnIndexOrThrow("textlanguage2"));
        // The five address columns are treated as optional and read as a group. If one fails, the
        // fields after it in this block stay null, and the message is logged without a stack
        // trace.
        try {
            street = cursor.getString(cursor.getColumnIndexOrThrow("street"));
            city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
            province = cursor.getString(cursor.getColumnIndexOrThrow("province"));
            country = cursor.getString(cursor.getColumnIndexOrThrow("country"));
            postalCode = cursor.getString(cursor.getColumnIndexOrThrow("postalcode"));
        } catch (Exception e) {
            Log.d(TAG, "Error retrieving the stop's address");
        }
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
        try {
            websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteurl"));
        } catch (Exception e) {
            Log.d(TAG, "Error retrieving the stop's website URL");
        }
        profileImageURL = cursor.getString(cursor.getColumnIndexOrThrow("profileimageurl"));
        coverImageURL = cursor.getString(cursor.getColumnIndexOrThrow("coverimageurl"));
        // Fills the inherited version field; a failure is logged and the constructor continues.
        try {
            __version = cursor.getString(cursor.getColumnIndexOrThrow("version"));
        } catch (Exception e) {
            Log.d(TAG, "Error retrieving the stop's version");
        }
        // Start and end go through the UTC parser, while mediaupdatedat above uses
        // DateUtils.parseDate.
        startDate = DateUtils.parseDateUTC(cursor.getString(
                cursor.getColumnIndexOrThrow(SYNC_COLUMN_START_DATE)));
        endDate = DateUtils.parseDateUTC(cursor.getString(
                cursor.getColumnIndexOrThrow(SYNC_COLUMN_END_DATE)));
        hideTimeInViews = cursor.getInt(cursor.getColumnIndexOrThrow(SYNC_COLUMN_HIDE_TIME_IN_VIEWS)) == 1;

        // Display colors
        try {
            displayAccentColor = cursor.getString(cursor.getColumnIndexOrThrow("displayaccentcolor"));
            displayChosenColor = cursor.getString(cursor.getColumnIndexOrThrow("displaychosencolor"));
            displayShouldUseChosenColor = cursor.getInt(cursor.getColumnIndexOrThrow("displayshouldusechosencolor")) == 1;

        } catch (Exception e) {
            Log.d(TAG, "Error retrieving the event's display colors");
        }

    }

    /**
     * Must read values in exactly the order writeToParcel writes them; inserting or moving one
     * read shifts every value that follows.
     */
    protected Event(Parcel in) {
        super(in);
        this.clientId = in.readString();
        // The Boolean fields travel as one byte each, so a null written by writeToParcel comes
        // back as false, not null.
        this.published = (in.readByte() != 0);
        this.orderingValue = in.readFloat();
        this.featured = (in.readByte() != 0);
        // Dates travel as epoch milliseconds, with Long.MIN_VALUE standing for null.
        this.mediaUpdatedAt = readDate(in);
        this.title = in.readString();
        this.title1 = in.readString();
        this.title2 = in.readString();
        this.text = in.readString();
        this.text1 = in.readString();
        this.text2 = in.readString();
        this.street = in.readString();
        this.city = in.readString();
        this.province = in.readString();
        this.country = in.readString();
        this.postalCode = in.readString();
        this.websiteURL = in.readString();
        this.profileImageURL = in.readString();
        this.coverImageURL = in.readString();
        // Latitude and longitude are written after the image URLs, not next to the address fields,
        // so they are read back at this point too.
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.uniqueId = in.readString();
        this.startDate = readDate(in);
        this.endDate = readDate(in);
        this.hideTimeInViews = in.readByte() != 0;

        // Display colors
        this.displayAccentColor = in.readString();
        this.displayChosenColor = in.readString();
        this.displayShouldUseChosenColor = in.readByte() != 0;
    }

    /**
     * Reverses the date encoding in writeToParcel: a long of Long.MIN_VALUE becomes null, and any
     * other value becomes a Date at that millisecond; for example, 0 becomes the epoch.
     */
    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Entity fields go first because the Parcel constructor calls super(in) before reading
        // the fields declared here.
        super.writeToParcel(dest, flags);
        dest.writeString(this.clientId);
        // Boolean.TRUE.equals maps both null and false to 0, so the value read back cannot tell
        // them apart.
        dest.writeByte((byte) (Boolean.TRUE.equals(this.published) ? 1 : 0));
        dest.writeFloat(this.orderingValue);
        dest.writeByte((byte) (Boolean.TRUE.equals(this.featured) ? 1 : 0));
        // Long.MIN_VALUE marks a null date here, the same way readDate expects it.
        dest.writeLong(this.mediaUpdatedAt != null ? this.mediaUpdatedAt.getTime() : Long.MIN_VALUE);
        dest.writeString(this.title);
        dest.writeString(this.title1);
        dest.writeString(this.title2);
        dest.writeString(this.text);
        dest.writeString(this.text1);
        dest.writeString(this.text2);
        dest.writeString(this.street);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.country);
        dest.writeString(this.postalCode);
        dest.writeString(this.websiteURL);
        dest.writeString(this.profileImageURL);
        dest.writeString(this.coverImageURL);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.uniqueId);
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : Long.MIN_VALUE);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : Long.MIN_VALUE);
        dest.writeByte((byte) (this.hideTimeInViews ? 1 : 0));

        // Display colors
        dest.writeString(this.displayAccentColor);
        dest.writeString(this.displayChosenColor);
        dest.writeByte((byte) (Boolean.TRUE.equals(this.displayShouldUseChosenColor) ? 1 : 0));
    }

    /**
     * Required by Parcelable; Android uses it to rebuild an Event through the Parcel constructor
     * and to create typed arrays.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    // Columns used to generate the local db tables
    protected static Map<String, ColumnDataType> columns;

    /**
     * Builds the map on the first call and keeps it in the static field, so later calls return the
     * same instance. Booleans are typed Boolean, coordinates and orderingvalue Real, and the three
     * date columns Date.
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<>();
            columns.put(BaseColumns._ID, ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put("clientid", ColumnDataType.String);
            columns.put("published", ColumnDataType.Boolean);
            columns.put("featured", ColumnDataType.Boolean);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("mediaupdatedat", ColumnDataType.Date);
            columns.put("title", ColumnDataType.String);
            columns.put("titlelanguage1", ColumnDataType.String);
            columns.put("titlelanguage2", ColumnDataType.String);
            columns.put("text", ColumnDataType.String);
            columns.put("textlanguage1", ColumnDataType.String);
            columns.put("textlanguage2", ColumnDataType.String);
            columns.put("street", ColumnDataType.String);
            columns.put("city", ColumnDataType.String);
            columns.put("province", ColumnDataType.String);
            columns.put("country", ColumnDataType.String);
            columns.put("postalcode", ColumnDataType.String);
            columns.put("latitude", ColumnDataType.Real);
            columns.put("longitude", ColumnDataType.Real);
            columns.put("websiteurl", ColumnDataType.String);
            columns.put("profileimageurl", ColumnDataType.String);
            columns.put("coverimageurl", ColumnDataType.String);
            columns.put("version", ColumnDataType.String);
            columns.put(SYNC_COLUMN_START_DATE, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_END_DATE, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_HIDE_TIME_IN_VIEWS, ColumnDataType.Boolean);

            // Display colors
            columns.put("displayaccentcolor", ColumnDataType.String);
            columns.put("displaychosencolor", ColumnDataType.String);
            columns.put("displayshouldusechosencolor", ColumnDataType.Boolean);
        }
        return columns;
    }

    /** Helper function for mapping a list of entities to tourism points */
    public static ArrayList<Event> getPoiListFromEntityList(List<Entity> entityList) {
        // Every entry must actually be an Event, or the cast throws ClassCastException. An empty
        // input gives an empty list.
        ArrayList<Event> poiList = new ArrayList<>();
        for (Entity entity : entityList) {
            poiList.add((Event) entity);
        }

        return poiList;
    }

    /**
     * Reads column 0 as a string and removes every double quote; for example, the stored value
     * "\"abc\"" becomes abc. This assumes the cursor's first column holds the id.
     */
    public static String getStopIdfromCursor(Cursor cursor) {
        return cursor.getString(0).replace("\"", "");
    }

    /**
     * Built once from the boxed latitude and longitude; later calls to setLatitude or setLongitude
     * do not rebuild the cached LatLng.
     */
    public LatLng getCoordinates() {
        if (coordinates == null) {
            this.coordinates = new LatLng(this.latitude, this.longitude);
        }
        return this.coordinates;
    }

    // INTERFACE IMPLEMENTATIONS
    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getProvince() {
        return province;
    }

    @Override
    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }


    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String getCoverImageURL() {
        return coverImageURL;
    }

    @Override
    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    @Override
    public Boolean getIsPublished() {
        return published;
    }

    @Override
    public void setIsPublished(Boolean isPublished) {
        this.published = isPublished;
    }

    @Override
    public Boolean getIsFeatured() {
        return featured;
    }

    @Override
    public void setIsFeatured(Boolean isFeatured) {
        this.featured = isFeatured;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public Date getMediaUpdatedAt() {
        return mediaUpdatedAt;
    }

    @Override
    public void setMediaUpdatedAt(Date mediaUpdatedAt) {
        this.mediaUpdatedAt = mediaUpdatedAt;
    }

    @Override
    public Float getOrderingValue() {
        return orderingValue;
    }

    @Override
    public void setOrderingValue(Float orderingValue) {
        this.orderingValue = orderingValue;
    }

    @Override
    public String getProfileImageURL() {
        return profileImageURL;
    }

    @Override
    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getWebsiteURL() {
        return websiteURL;
    }

    @Override
    public void setWebsiteURL(String websiteURL) {
        this.websiteURL = websiteURL;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Boolean getHideTimeInViews() {
        return hideTimeInViews;
    }

    public void setHideTimeInViews(Boolean hideTimeInViews) {
        this.hideTimeInViews = hideTimeInViews;
    }

    // Display colors interfaces
    @Override
    public String getDisplayAccentColor() {
        return displayAccentColor;
    }

    @Override
    public void setDisplayAccentColor(String displayAccentColor) {
        this.displayAccentColor = displayAccentColor;
    }

    @Override
    public String getDisplayChosenColor() {
        return displayChosenColor;
    }

    @Override
    public void setDisplayChosenColor(String displayChosenColor) {
        this.displayChosenColor = displayChosenColor;
    }

    @Override
    public Boolean getDisplayShouldUseChosenColor() {
        return displayShouldUseChosenColor;
    }

    @Override
    public void setDisplayShouldUseChosenColor(Boolean displayShouldUseChosenColor) {
        this.displayShouldUseChosenColor = displayShouldUseChosenColor;
    }

    /** Helper function for retrieving the event's localized text content */
    @Override
    public String getLocalizedText() {
        // Starts from the base text, which is returned whenever the chosen language variant is
        // null or empty.
        String text = this.text;
        String language = Locale.getDefault().getLanguage();

        // Search for the closest matching language
        int secondLanguageIndex = 0;
        // Each entry is compared on its language part only, so "fr-CA" and "fr_CA" both match the
        // device language "fr".
        ArrayList<String> languagesEnabled = TourismApplication.clientConfig.getLanguagesEnabled();
        // Every matching entry overwrites the index, so the last match wins. indexOf returns the
        // first entry equal to that string, which affects only lists that contain duplicates.
        for (String l : languagesEnabled) {
            // Compares the device language code with the entry's language part, ignoring case.
            if (language.equalsIgnoreCase(l.split("[-_]")[0])) {
                secondLanguageIndex = languagesEnabled.indexOf(l);
            }
        }

        // Index 0 covers both a match on the first enabled language and no match at all. For
        // example, with enabled ["en", "fr-CA"], a device set to "de" or "en" gets text1, while
        // "fr" gets index 1.
        if (secondLanguageIndex == 0) {
            if (!TextUtils.isEmpty(this.text1)) {
                text = this.text1;
            }
        } else {
            // Any non-zero index selects text2, so a match at index 2 or beyond also returns the
            // second variant.
            if (!TextUtils.isEmpty(this.text2)) {
                text = this.text2;
            }
        }

        return text;
    }

    /** Helper function for retrieving the event's localized title */
    @Override
    public String getLocalizedTitle() {
        // Uses the same language matching as getLocalizedText, applied to title, title1 and
        // title2.
        String title = this.title;
        String language = Locale.getDefault().getLanguage();

        // Search for the closest matching language
        int secondLanguageIndex = 0;
        ArrayList<String> languagesEnabled = TourismApplication.clientConfig.getLanguagesEnabled();
        for (String l : languagesEnabled) {
            if (language.equalsIgnoreCase(l.split("[-_]")[0])) {
                secondLanguageIndex = languagesEnabled.indexOf(l);
            }
        }

        // For example, with enabled ["en", "fr"] and the device set to "fr", the index is 1, so
        // title2 is returned if it is non-empty, and title otherwise.
        if (secondLanguageIndex == 0) {
            if (!TextUtils.isEmpty(this.title1)) {
                title = this.title1;
            }
        } else {
            if (!TextUtils.isEmpty(this.title2)) {
                title = this.title2;
            }
        }

        return title;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
