/*
 * Holds one point of interest and converts it between its storage forms. getColumns describes the
 * sync table, projection lists the same names for cursors, and the Cursor constructor plus the
 * private readers turn a row back into fields by column name, so column positions never matter.
 * writeToParcel and the Parcel constructor must mirror each other field by field. setOpeningHours
 * looks up the linked row in the opening-hours table through TourismApplication.dbHelper and
 * caches the days it builds, and the localized getters pick language 1 or 2 from
 * TourismApplication.clientConfig.
 */
package com.sydador.tourism.model.vo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.sydador.tourism.model.vo.interfaces.IOpeningHoursId;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.IProfileImageData;
import com.sydador.tourism.model.vo.interfaces.ITextData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;
import com.sydador.tourism.model.vo.interfaces.IWebsiteData;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A point of interest as kept in the local sync table "stop". The same fields are filled from
 * JSON through the serialized names, from a Cursor row (a provider cursor or a MatrixCursor of
 * strings built from one), or from a Parcel.
 */
public class Stop extends Entity implements
        IClientData,
        IDraftData,
        IOrderedData,
        IFeaturedData,
        IProfileImageData,
        ICoverImageData,
        ILocationData,
        IMediaUpdatedData,
        IAddressData,
        ITitleData,
        ITextData,
        IWebsiteData,
        IDisplayColorData,
        IOpeningHoursId,
        Serializable,
        Parcelable
{
    private static final String TAG = "Stop";

    /**
     * Equals the lower-cased class name, which is the table StopContentProvider queries.
     */
    public static final String TABLE_NAME = "stop";

    /**
     * These names are shared by projection, getColumns, the Cursor constructor and the serialized
     * field names, so a change to one of them reaches all four places.
     */
    public static final String SYNC_COLUMN_PHONE_NUMBER = "phonenumber";
    public static final String SYNC_COLUMN_PHONE_EXTENSION = "phonenumberextension";
    public static final String SYNC_COLUMN_EMAIL = "email";

    /**
     * The shared head of the list (up to coverimageurl) has the same order as Circuit and Event,
     * so index 5 is "featured". The runnables and StopListFragment copy these 34 columns by index.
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
            SYNC_COLUMN_PHONE_NUMBER,
            SYNC_COLUMN_PHONE_EXTENSION,
            SYNC_COLUMN_EMAIL,
            "version",
            "displayaccentcolor",
            "displaychosencolor",
            "displayshouldusechosencolor",
            IOpeningHoursId.SYNC_COLUMN_OPENING_HOURS_ID,
            "createdat",
            "updatedat",
            "__deleted"
    };

    // Columns used to generate the local db tables
    protected static Map<String, ColumnDataType> columns;

    /**
     * Built on the first call and shared afterwards. Same names as projection.
     */
    public static Map<String, ColumnDataType> getColumns() {
        // A HashMap keeps no insertion order, so nothing here fixes column positions; the cursor
        // readers in this class look every column up by name.
        if (columns == null) {
            columns = new HashMap<>();
            columns.put(BaseColumns._ID, ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put("clientid", ColumnDataType.String);
            // Boolean columns hold integers in the table, and readBoolean treats only 1 as true.
            columns.put("published", ColumnDataType.Boolean);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("featured", ColumnDataType.Boolean);
            // Date columns come back from a cursor as text and are parsed again with
            // DateUtils.parseDate in the Cursor constructor.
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
            // Coordinates are read back with getDouble and feed getCoordinates.
            columns.put("latitude", ColumnDataType.Real);
            columns.put("longitude", ColumnDataType.Real);
            columns.put("websiteurl", ColumnDataType.String);
            columns.put("profileimageurl", ColumnDataType.String);
            columns.put("coverimageurl", ColumnDataType.String);
            columns.put(SYNC_COLUMN_PHONE_NUMBER, ColumnDataType.String);
            columns.put(SYNC_COLUMN_PHONE_EXTENSION, ColumnDataType.String);
            columns.put(SYNC_COLUMN_EMAIL, ColumnDataType.String);
            columns.put("version", ColumnDataType.String);
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);

            // Display colors
            columns.put("displayaccentcolor", ColumnDataType.String);
            columns.put("displaychosencolor", ColumnDataType.String);
            columns.put("displayshouldusechosencolor", ColumnDataType.Boolean);

            // Holds the "id" of a row in the opening-hours table; setOpeningHours queries that
            // table with "id=?".
            columns.put(IOpeningHoursId.SYNC_COLUMN_OPENING_HOURS_ID, ColumnDataType.String);
        }
        return columns;
    }

    /**
     * Holds the JSON "id" column (server id). The inherited id holds the local "_id" column.
     */
    @SerializedName("id")
    protected String uniqueId;

    @SerializedName("clientid")
    protected String clientId;

    @SerializedName("published")
    protected Boolean published;

    /**
     * Primitive, so a value missing from JSON or from a cursor leaves 0; the Cursor constructor
     * writes it only when the column is present and not NULL, and getOrderingValue can never
     * return null.
     */
    @SerializedName("orderingvalue")
    protected float orderingValue;

    @SerializedName("featured")
    protected Boolean featured;

    @SerializedName("mediaupdatedat")
    protected Date mediaUpdatedAt;

    @SerializedName("title")
    protected String title;

    @SerializedName("titlelanguage1")
    protected String title1;

    @SerializedName("titlelanguage2")
    protected String title2;

    @SerializedName("text")
    protected String text;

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

    /**
     * Boxed so that "no coordinates" stays distinguishable from 0; getCoordinates unboxes both
     * values.
     */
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

    @SerializedName(SYNC_COLUMN_PHONE_NUMBER)
    protected String phoneNumber;

    @SerializedName(SYNC_COLUMN_PHONE_EXTENSION)
    protected String phoneNumberExtension;

    @SerializedName(SYNC_COLUMN_EMAIL)
    protected String email;

    @SerializedName("displayaccentcolor")
    protected String displayAccentColor;

    @SerializedName("displaychosencolor")
    protected String displayChosenColor;

    /**
     * The no-arg and Cursor constructors start it at false, while the Parcel constructor and the
     * setter can leave it null.
     */
    @SerializedName("displayshouldusechosencolor")
    protected Boolean displayShouldUseChosenColor;

    /**
     * Changing it through setOpeningHoursId also drops the cached opening hours.
     */
    @SerializedName(IOpeningHoursId.SYNC_COLUMN_OPENING_HOURS_ID)
    protected String openingHoursId;

    // Local state, neither a column nor JSON.
    protected transient LatLng coordinates;

    /** Number taken from the title, used to sort the stops of a circuit. */
    protected transient int orderCount;

    /** Row of the source cursor this stop was read from, -1 when unknown. */
    protected transient int index = -1;

    /** Days read by the last setOpeningHours call. */
    protected transient ArrayList<OpeningHour> openingHours;

    /**
     * An object made through this constructor, for example by a JSON reader that uses it, keeps
     * false for the chosen-color flag when the JSON does not carry it.
     */
    public Stop() {
        displayShouldUseChosenColor = false;
    }

    /**
     * Reads the row the cursor currently points at, by column name. Columns the cursor does not
     * carry keep their defaults, so a provider cursor, a "SELECT *" cursor and a MatrixCursor of
     * strings built from Stop.projection all work. Flags are read as integers, only 1 is true.
     */
    public Stop(Cursor cursor) {
        // Set before reading so that a cursor without the column, or with NULL in it, still leaves
        // false; only the read near the end can change it.
        displayShouldUseChosenColor = false;

        // With a provider cursor, "_id" is the SQLite rowid, so the inherited id holds the row
        // number as text (for example "12").
        id = readString(cursor, BaseColumns._ID);
        uniqueId = readString(cursor, "id");
        clientId = readString(cursor, "clientid");
        published = readBoolean(cursor, "published");
        // Read boxed so that a missing or NULL column keeps the default 0 instead of being
        // unboxed.
        Float ordering = readFloat(cursor, "orderingvalue");
        if (ordering != null) {
            orderingValue = ordering;
        }
        featured = readBoolean(cursor, "featured");
        title = readString(cursor, "title");
        title1 = readString(cursor, "titlelanguage1");
        title2 = readString(cursor, "titlelanguage2");
        text = readString(cursor, "text");
        text1 = readString(cursor, "textlanguage1");
        text2 = readString(cursor, "textlanguage2");
        street = readString(cursor, "street");
        city = readString(cursor, "city");
        province = readString(cursor, "province");
        country = readString(cursor, "country");
        postalCode = readString(cursor, "postalcode");
        latitude = readDouble(cursor, "latitude");
        longitude = readDouble(cursor, "longitude");
        websiteURL = readString(cursor, "websiteurl");
        profileImageURL = readString(cursor, "profileimageurl");
        coverImageURL = readString(cursor, "coverimageurl");
        phoneNumber = readString(cursor, SYNC_COLUMN_PHONE_NUMBER);
        phoneNumberExtension = readString(cursor, SYNC_COLUMN_PHONE_EXTENSION);
        email = readString(cursor, SYNC_COLUMN_EMAIL);
        // The "version" column fills the inherited __version field.
        __version = readString(cursor, "version");
        openingHoursId = readString(cursor, IOpeningHoursId.SYNC_COLUMN_OPENING_HOURS_ID);

        // Dates are kept as text in the table.
        created_at = DateUtils.parseDate(readString(cursor, "createdat"));
        updated_at = DateUtils.parseDate(readString(cursor, "updatedat"));
        Boolean deleted = readBoolean(cursor, "__deleted");
        // A missing or NULL column counts as not deleted, so __deleted is never left undecided.
        __deleted = deleted != null && deleted;
        mediaUpdatedAt = DateUtils.parseDate(readString(cursor, "mediaupdatedat"));
        // Example: mediaupdatedat is NULL and updatedat parses to a date, so the media date
        // becomes that date; when updatedat is null too, created_at is used, and it may itself be
        // null.
        if (mediaUpdatedAt == null) {
            // The downloaders compare this date with their trackers: use the row's own dates
            // when the media date was never set.
            mediaUpdatedAt = updated_at != null ? updated_at : created_at;
        }

        // Display colors
        displayAccentColor = readString(cursor, "displayaccentcolor");
        displayChosenColor = readString(cursor, "displaychosencolor");
        // Only a present, non-NULL value replaces the false set at the top of the constructor.
        Boolean useChosen = readBoolean(cursor, "displayshouldusechosencolor");
        if (useChosen != null) {
            displayShouldUseChosenColor = useChosen;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the Entity fields.
     */
    protected Stop(Parcel in) {
        // Entity's fields come first, as in writeToParcel. Every field added here needs a read and
        // a write at the same position in both methods, or all later values are read from the
        // wrong place.
        super(in);
        uniqueId = in.readString();
        clientId = in.readString();
        // readValue returns null when null was written, so an unset flag comes back unset.
        published = (Boolean) in.readValue(Boolean.class.getClassLoader());
        orderingValue = in.readFloat();
        featured = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Matches writeSerializable; a null date round-trips as null.
        mediaUpdatedAt = (Date) in.readSerializable();
        title = in.readString();
        title1 = in.readString();
        title2 = in.readString();
        text = in.readString();
        text1 = in.readString();
        text2 = in.readString();
        street = in.readString();
        city = in.readString();
        province = in.readString();
        country = in.readString();
        postalCode = in.readString();
        // Boxed reads, so missing coordinates stay null after the round trip.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        websiteURL = in.readString();
        profileImageURL = in.readString();
        coverImageURL = in.readString();
        phoneNumber = in.readString();
        phoneNumberExtension = in.readString();
        email = in.readString();
        openingHoursId = in.readString();

        // Display colors
        displayAccentColor = in.readString();
        displayChosenColor = in.readString();
        // May come back null when it was null before parcelling, unlike the false set by the other
        // constructors.
        displayShouldUseChosenColor = (Boolean) in.readValue(Boolean.class.getClassLoader());

        // Transient only affects Java serialization; these two local values still travel in the
        // parcel, while coordinates and openingHours are not written and get rebuilt when next
        // asked for.
        orderCount = in.readInt();
        index = in.readInt();
    }

    /**
     * Nullable boxed values go through writeValue, so a stop with unset flags, dates or
     * coordinates can still be parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Entity's fields are written first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(uniqueId);
        dest.writeString(clientId);
        dest.writeValue(published);
        // Primitive float, so no null marker is needed, unlike the boxed values written with
        // writeValue.
        dest.writeFloat(orderingValue);
        dest.writeValue(featured);
        // A null date is written as null and read back as null.
        dest.writeSerializable(mediaUpdatedAt);
        dest.writeString(title);
        dest.writeString(title1);
        dest.writeString(title2);
        dest.writeString(text);
        dest.writeString(text1);
        dest.writeString(text2);
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(postalCode);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(websiteURL);
        dest.writeString(profileImageURL);
        dest.writeString(coverImageURL);
        dest.writeString(phoneNumber);
        dest.writeString(phoneNumberExtension);
        dest.writeString(email);
        // Written before the display colors, the same place the Parcel constructor reads it.
        dest.writeString(openingHoursId);

        // Display colors
        dest.writeString(displayAccentColor);
        dest.writeString(displayChosenColor);
        dest.writeValue(displayShouldUseChosenColor);

        // Last in the parcel, as the Parcel constructor reads them last.
        dest.writeInt(orderCount);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * The framework finds this field by its exact name CREATOR when it rebuilds a Stop from a
     * Parcel.
     */
    public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel in) {
            return new Stop(in);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };

    /** Helper function for mapping a list of entities to tourism points */
    public static ArrayList<Stop> getPoiListFromEntityList(List<Entity> entityList) {
        // Each element is cast, so the list must hold only Stop objects, for example one read from
        // the stop table by an EntityLoader.
        ArrayList<Stop> poiList = new ArrayList<>();
        for (Entity entity : entityList) {
            poiList.add((Stop) entity);
        }
        return poiList;
    }

    /**
     * The values of the cursor's current row, one per Stop.projection column and in that order,
     * ready for MatrixCursor.addRow on a cursor built with Stop.projection. A column the cursor
     * lacks gives null.
     */
    public Object[] stopRows(Cursor cursor) {
        // Every value is taken as text: a latitude of 45.5 becomes "45.5" and a flag becomes "1"
        // or "0". The Cursor constructor can read such a row back, since a MatrixCursor parses
        // those strings in getInt and getDouble.
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = readString(cursor, projection[i]);
        }
        return row;
    }

    /**
     * Reads the opening hours row this stop links to (openingHoursId) and keeps one entry per day
     * that has an opening or a closing time, Monday first, labelled with the day name in the
     * device language. Never null: a stop without hours (no link, no row, no table yet) gives an
     * empty list. The result is kept, later calls return the same list.
     */
    public List<OpeningHour> setOpeningHours(Context context) {
        // Returns the cached list even when it is empty; setOpeningHoursId clears the cache so the
        // next call reads again.
        if (openingHours != null) {
            return openingHours;
        }
        ArrayList<OpeningHour> days = new ArrayList<>();
        // Without a link or before the database helper exists, no query runs and an empty list is
        // cached, and it stays the result until the cache is cleared.
        if (!TextUtils.isEmpty(openingHoursId) && TourismApplication.dbHelper != null) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = TourismApplication.dbHelper.getReadableDatabase();
                // The id is passed as a bound argument; if several rows match, only the first one
                // is used.
                cursor = database.query(OpeningHours.TABLE_NAME, null, "id=?",
                        new String[]{openingHoursId}, null, null, null);
                if (cursor.moveToFirst()) {
                    OpeningHours hours = new OpeningHours(cursor);
                    // Day names follow the configured app locale, or the default locale when no
                    // context is given.
                    Locale locale = context != null
                            ? context.getResources().getConfiguration().locale
                            : Locale.getDefault();
                    // getWeekdays is indexed by the Calendar constants, so entry 0 is empty and
                    // Calendar.MONDAY (2) selects Monday's name.
                    String[] dayNames = DateFormatSymbols.getInstance(locale).getWeekdays();

                    // Call order sets the list order, so Monday comes first rather than Calendar's
                    // Sunday.
                    addDay(days, hours.getMondayOpeningHours(), hours.getMondayClosingHours(), dayNames[Calendar.MONDAY], locale);
                    addDay(days, hours.getTuesdayOpeningHours(), hours.getTuesdayClosingHours(), dayNames[Calendar.TUESDAY], locale);
                    addDay(days, hours.getWednesdayOpeningHours(), hours.getWednesdayClosingHours(), dayNames[Calendar.WEDNESDAY], locale);
                    addDay(days, hours.getThursdayOpeningHours(), hours.getThursdayClosingHours(), dayNames[Calendar.THURSDAY], locale);
                    addDay(days, hours.getFridayOpeningHours(), hours.getFridayClosingHours(), dayNames[Calendar.FRIDAY], locale);
                    addDay(days, hours.getSaturdayOpeningHours(), hours.getSaturdayClosingHours(), dayNames[Calendar.SATURDAY], locale);
                    addDay(days, hours.getSundayOpeningHours(), hours.getSundayClosingHours(), dayNames[Calendar.SUNDAY], locale);
                }
            } catch (Exception e) {
                // No openingHours table yet (stops feature never synced): no hours to show.
                Log.d(TAG, "Error reading the opening hours of stop " + uniqueId + ": " + e.getMessage());
            } finally {
                // Closed in finally, so the cursor is released even when reading the row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Cached even after an error, so a failed lookup is not retried on later calls.
        openingHours = days;
        return openingHours;
    }

    private static void addDay(List<OpeningHour> days, String opening, String closing, String dayName, Locale locale) {
        // A day is skipped only when both times are empty, so the list can have fewer than seven
        // entries, and a day with just one time is kept.
        if (TextUtils.isEmpty(opening) && TextUtils.isEmpty(closing)) {
            return;
        }
        // Some languages give lower-case day names ("lundi").
        String label = dayName;
        // The guard avoids substring on an empty name. Example: "lundi" becomes "L" plus "undi",
        // that is "Lundi", upper-cased with the given locale.
        if (!TextUtils.isEmpty(dayName)) {
            label = dayName.substring(0, 1).toUpperCase(locale) + dayName.substring(1);
        }
        days.add(new OpeningHour(opening, closing, label));
    }

    //region // Cursor readers

    private static int columnIndex(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column the cursor lacks, and a null cursor is treated the
        // same way, so each reader returns null.
        return cursor == null ? -1 : cursor.getColumnIndex(column);
    }

    private static String readString(Cursor cursor, String column) {
        int i = columnIndex(cursor, column);
        // NULL is checked first so a missing value reads as null; for numbers this matters, since
        // getDouble or getFloat would give 0 for NULL.
        if (i < 0 || cursor.isNull(i)) {
            return null;
        }
        return cursor.getString(i);
    }

    private static Boolean readBoolean(Cursor cursor, String column) {
        int i = columnIndex(cursor, column);
        if (i < 0 || cursor.isNull(i)) {
            return null;
        }
        try {
            // A stored 1 is true, and 0 or any other integer is false. A MatrixCursor string such
            // as "1" parses to 1 and also gives true.
            return cursor.getInt(i) == 1;
        } catch (NumberFormatException e) {
            // MatrixCursor of strings holding "true"/"false"
            return Boolean.parseBoolean(cursor.getString(i));
        }
    }

    private static Double readDouble(Cursor cursor, String column) {
        int i = columnIndex(cursor, column);
        if (i < 0 || cursor.isNull(i)) {
            return null;
        }
        // The value is boxed, so the result is null only on the path above.
        return cursor.getDouble(i);
    }

    private static Float readFloat(Cursor cursor, String column) {
        int i = columnIndex(cursor, column);
        if (i < 0 || cursor.isNull(i)) {
            return null;
        }
        return cursor.getFloat(i);
    }

    //endregion

    /**
     * Cached after the first call. Both latitude and longitude must be set by then.
     */
    public LatLng getCoordinates() {
        // The cache is reset by setLatitude and setLongitude, so a later call rebuilds it from the
        // new values.
        if (coordinates == null) {
            coordinates = new LatLng(latitude, longitude);
        }
        return coordinates;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumberExtension() {
        return phoneNumberExtension;
    }

    public void setPhoneNumberExtension(String phoneNumberExtension) {
        this.phoneNumberExtension = phoneNumberExtension;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    // INTERFACE IMPLEMENTATIONS

    @Override
    public String getOpeningHoursId() {
        return openingHoursId;
    }

    @Override
    public void setOpeningHoursId(String openingHoursId) {
        this.openingHoursId = openingHoursId;
        // Drops the cached days so the next setOpeningHours call reads the newly linked row.
        this.openingHours = null;
    }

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
    public void setIsFeatured(Boolean featured) {
        this.featured = featured;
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
        // Resets the cached LatLng, which would otherwise keep the old position.
        this.coordinates = null;
    }

    @Override
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
        this.coordinates = null;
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
        // Boxed from the primitive field, so the result is never null.
        return orderingValue;
    }

    @Override
    public void setOrderingValue(Float orderingValue) {
        // The argument is unboxed into the primitive field, so it must not be null.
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
        return text;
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

    /**
     * Position of the device language among the client's enabled languages ("fr-CA, en-US"):
     * 0 selects language 1, any other position language 2. The device language code ("en") is
     * compared with the language part of each entry, ignoring case; the last match wins, as in the
     * other models, and no match gives 0.
     */
    private static int getLanguageIndex() {
        // Only the language part of the default locale is compared, for example "fr" for fr_CA.
        String appLanguage = Locale.getDefault().getLanguage();
        // clientConfig must already be loaded; each entry is a tag like "fr-CA" or "en_US".
        ArrayList<String> languagesEnabled = TourismApplication.clientConfig.getLanguagesEnabled();
        int index = 0;
        for (int i = 0; i < languagesEnabled.size(); i++) {
            // Splitting on '-' or '_' keeps the language part: "en-US" and "en_US" both give "en".
            String code = languagesEnabled.get(i).split("[-_]")[0];
            if (code.equalsIgnoreCase(appLanguage)) {
                // Example: with "en-CA, en-US" and device language "en", i = 0 matches first, then
                // i = 1 overwrites it, so the result is 1.
                index = i;
            }
        }
        return index;
    }

    /** Text in the device language, falling back to the base text when that one is empty. */
    @Override
    public String getLocalizedText() {
        // Example: enabled "fr-CA, en-US" and device "en" give index 1, so text2 is used; if text2
        // is empty or null, the base text is returned.
        String found = getLanguageIndex() == 0 ? text1 : text2;
        return TextUtils.isEmpty(found) ? text : found;
    }

    /** Title in the device language, falling back to the base title when that one is empty. */
    @Override
    public String getLocalizedTitle() {
        // Same choice as getLocalizedText: index 0 picks title1 and any other index picks title2,
        // with the base title as fallback.
        String found = getLanguageIndex() == 0 ? title1 : title2;
        return TextUtils.isEmpty(found) ? title : found;
    }

    @Override
    public String toString() {
        // Only identifying fields are listed, so long texts and URLs stay out of logs.
        return "Stop{uniqueId='" + uniqueId + '\''
                + ", title='" + title + '\''
                + ", published=" + published
                + ", featured=" + featured
                + ", latitude=" + latitude
                + ", longitude=" + longitude
                + ", openingHoursId='" + openingHoursId + '\''
                + '}';
    }
}
