/*
 * Holds one circuit record and moves it between four forms: a SQLite Cursor row read by the Cursor
 * constructor, an object whose JSON keys come from the @SerializedName tags, a Parcel, and the
 * column-type map that getColumns builds for the Azure Mobile Services local store. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, and CREATOR connects that
 * constructor to Android's Parcelable machinery. Most other members are accessors for the
 * implemented interfaces. getLocalizedTitle and getLocalizedText pick one of two language variants
 * from the device locale and the client's enabled languages, and fall back to the base field when
 * that variant is empty.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.skutils.utils.DateUtils;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.ICoverImageData;
import com.sydador.tourism.model.vo.interfaces.IDisplayColorData;
import com.sydador.tourism.model.vo.interfaces.IDisplayPathColorData;
import com.sydador.tourism.model.vo.interfaces.IDraftData;
import com.sydador.tourism.model.vo.interfaces.IFeaturedData;
import com.sydador.tourism.model.vo.interfaces.ILocationData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.IProfileImageData;
import com.sydador.tourism.model.vo.interfaces.ITextData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Circuit extends Entity implements
        IClientData,
        IDraftData,
        IOrderedData,
        IFeaturedData,
        IProfileImageData,
        ICoverImageData,
        ILocationData,
        IMediaUpdatedData,
        ITitleData,
        ITextData,
        IDisplayColorData,
        IDisplayPathColorData,
        Serializable,
        Parcelable
{
    private static final String TAG = "Circuit";


    public static final String TABLE_NAME = "circuit";
    /**
     * Column names a query must return for the Cursor constructor. That constructor looks up each
     * name with getColumnIndexOrThrow, and it tolerates a missing column only among the display
     * color names. The sync columns version, createdat, updatedat and __deleted, which getColumns
     * lists, are not part of this projection.
     */
    public static final String[] projection =
            {
                    "_id",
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
                    "latitude",
                    "longitude",
                    "profileimageurl",
                    "coverimageurl",
                    "displayaccentcolor",
                    "displaychosencolor",
                    "displayshouldusechosencolor",
                    "displaychosenpathcolor",
                    "displayshouldusechosenpathcolor"
            };
    /**
     * Filled lazily by getColumns and shared by every Circuit.
     */
    protected static Map<String, ColumnDataType> columns;

    /**
     * Builds the map on the first call and returns that same mutable instance on later calls, so
     * any change a caller makes to it persists. orderingvalue, latitude and longitude are Real,
     * the flags are Boolean, and the timestamps are Date.
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<String, ColumnDataType>();
            columns.put("_id", ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put("version", ColumnDataType.String);
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);
            columns.put("clientid", ColumnDataType.String);
            columns.put("published", ColumnDataType.Boolean);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("featured", ColumnDataType.Boolean);
            columns.put("mediaupdatedat", ColumnDataType.Date);
            columns.put("title", ColumnDataType.String);
            columns.put("titlelanguage1", ColumnDataType.String);
            columns.put("titlelanguage2", ColumnDataType.String);
            columns.put("text", ColumnDataType.String);
            columns.put("textlanguage1", ColumnDataType.String);
            columns.put("textlanguage2", ColumnDataType.String);
            columns.put("latitude", ColumnDataType.Real);
            columns.put("longitude", ColumnDataType.Real);
            columns.put("profileimageurl", ColumnDataType.String);
            columns.put("coverimageurl", ColumnDataType.String);
            columns.put("displayaccentcolor", ColumnDataType.String);
            columns.put("displaychosencolor", ColumnDataType.String);
            columns.put("displayshouldusechosencolor", ColumnDataType.Boolean);
            columns.put("displaychosenpathcolor", ColumnDataType.String);
            columns.put("displayshouldusechosenpathcolor", ColumnDataType.Boolean);
        }
        return columns;
    }

    @SerializedName("clientid")
    protected String clientId;

    @SerializedName("published")
    protected Boolean published;

    /**
     * A primitive, so it is 0 when no value is supplied, and getOrderingValue never returns null.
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

    /**
     * Boxed, so it can be null, but writeToParcel and getCoordinates unbox it.
     */
    @SerializedName("latitude")
    protected Double latitude;

    @SerializedName("longitude")
    protected Double longitude;

    @SerializedName("profileimageurl")
    protected String profileImageURL;

    @SerializedName("coverimageurl")
    protected String coverImageURL;

    /**
     * The server identifier, mapped to the JSON key id. The inherited id field is filled from the
     * local _id column instead.
     */
    @SerializedName("id")
    protected String uniqueId;

    @SerializedName("displayaccentcolor")
    protected String displayAccentColor;

    @SerializedName("displaychosencolor")
    protected String displayChosenColor;

    @SerializedName("displayshouldusechosencolor")
    protected Boolean displayShouldUseChosenColor;

    @SerializedName("displaychosenpathcolor")
    protected String displayChosenPathColor;

    @SerializedName("displayshouldusechosenpathcolor")
    protected Boolean displayShouldUseChosenPathColor;

    /**
     * Built on demand by getCoordinates. Java serialization skips it because it is transient, and
     * writeToParcel does not write it either.
     */
    protected transient LatLng coordinates;


    /**
     * Only the two display flags get defaults here; every other field keeps its Java default.
     */
    public Circuit() {
        // Defaults
        displayShouldUseChosenColor = false;
        displayShouldUseChosenPathColor = false;
    }

    public Circuit(Cursor cursor) {
        // Defaults, kept if the display color columns can't be read
        displayShouldUseChosenColor = false;
        displayShouldUseChosenPathColor = false;

        // Each getColumnIndexOrThrow call throws IllegalArgumentException when the query did not
        // select that column, so every non-color name in projection is required.
        id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        // Flags are stored as integers, and only the value 1 reads as true; 0 or any other number
        // gives false.
        published = cursor.getInt(cursor.getColumnIndexOrThrow("published")) == 1;
        orderingValue = cursor.getFloat(cursor.getColumnIndexOrThrow("orderingvalue"));
        featured = cursor.getInt(cursor.getColumnIndexOrThrow("featured")) == 1;
        mediaUpdatedAt = DateUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("mediaupdatedat")));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        title1 = cursor.getString(cursor.getColumnIndexOrThrow("titlelanguage1"));
        title2 = cursor.getString(cursor.getColumnIndexOrThrow("titlelanguage2"));
        text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        text1 = cursor.getString(cursor.getColumnIndexOrThrow("textlanguage1"));
        text2 = cursor.getString(cursor.getColumnIndexOrThrow("textlanguage2"));
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
        profileImageURL = cursor.getString(cursor.getColumnIndexOrThrow("profileimageurl"));
        coverImageURL = cursor.getString(cursor.getColumnIndexOrThrow("coverimageurl"));

        // The catch swallows any exception and only logs it. A failure part-way through leaves the
        // fields read so far set and the rest at their defaults. Example: if displaychosencolor is
        // missing, displayAccentColor and displayShouldUseChosenColor are already set, but
        // displayChosenColor stays null.
        try {
            displayAccentColor = cursor.getString(cursor.getColumnIndexOrThrow("displayaccentcolor"));
            displayShouldUseChosenColor = cursor.getInt(cursor.getColumnIndexOrThrow("displayshouldusechosencolor")) == 1;
            displayChosenColor = cursor.getString(cursor.getColumnIndexOrThrow("displaychosencolor"));
        }
        catch (Exception e) {
            Log.d(TAG, "Error retrieving the circuit's display colors");
        }

        // Kept in its own try so that a failure in the first color group does not skip the path
        // color columns.
        try {
            displayShouldUseChosenPathColor = cursor.getInt(cursor.getColumnIndexOrThrow("displayshouldusechosenpathcolor")) == 1;
            displayChosenPathColor = cursor.getString(cursor.getColumnIndexOrThrow("displaychosenpathcolor"));
        }
        catch (Exception e) {
            Log.d(TAG, "Error retrieving the circuit's display colors");
        }
    }


    /**
     * Reads the Entity part first, then every field in exactly the order writeToParcel writes
     * them. If the order changes in one method and not the other, values land in the wrong fields.
     * The Boolean fields always come back non-null, because each byte is compared with 0.
     */
    protected Circuit(Parcel in) {
        super(in);
        clientId = in.readString();
        published = in.readByte() != 0;
        orderingValue = in.readFloat();
        featured = in.readByte() != 0;
        mediaUpdatedAt = (Date) in.readSerializable();
        title = in.readString();
        title1 = in.readString();
        title2 = in.readString();
        text = in.readString();
        text1 = in.readString();
        text2 = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        profileImageURL = in.readString();
        coverImageURL = in.readString();
        uniqueId = in.readString();
        id = in.readString();
        displayAccentColor = in.readString();
        displayChosenColor = in.readString();
        displayShouldUseChosenColor = in.readByte() != 0;
        displayChosenPathColor = in.readString();
        displayShouldUseChosenPathColor = in.readByte() != 0;
    }

    /**
     * published, featured, latitude, longitude and both display flags must be
     * non-null here, because they are unboxed or dereferenced. Each flag goes out as a single
     * byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(clientId);
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeFloat(orderingValue);
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeSerializable(mediaUpdatedAt);
        dest.writeString(title);
        dest.writeString(title1);
        dest.writeString(title2);
        dest.writeString(text);
        dest.writeString(text1);
        dest.writeString(text2);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(profileImageURL);
        dest.writeString(coverImageURL);
        dest.writeString(uniqueId);
        dest.writeString(id);
        dest.writeString(displayAccentColor);
        dest.writeString(displayChosenColor);
        dest.writeByte((byte) (displayShouldUseChosenColor ? 1 : 0));
        dest.writeString(displayChosenPathColor);
        dest.writeByte((byte) (displayShouldUseChosenPathColor ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android uses this to rebuild a Circuit from a Parcel and to allocate typed arrays of
     * Circuit.
     */
    public static final Creator<Circuit> CREATOR = new Creator<Circuit>() {
        @Override
        public Circuit createFromParcel(Parcel in) {
            return new Circuit(in);
        }

        @Override
        public Circuit[] newArray(int size) {
            return new Circuit[size];
        }
    };

    /**
     * Copies the references into a new list typed as Circuit. The double cast bypasses generic
     * checks, so each element is checked only when the for-each assigns it to circuit. Any element
     * that is not a Circuit throws ClassCastException at that point. An empty input gives an empty
     * list.
     */
    public static ArrayList<Circuit> getCircuitListFromEntityList(ArrayList<Entity> entityList) {
        ArrayList <Circuit> list = new ArrayList<Circuit>();
        for (Circuit circuit : (ArrayList<Circuit>)(Object)entityList) {
            list.add(circuit);
        }
        return list;
    }

    @Override
    public Double getLatitude() {
        return this.latitude;
    }

    @Override
    public Double getLongitude() {
        return this.longitude;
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
        // Boxes the primitive field, so the result is never null.
        return orderingValue;
    }

    @Override
    public void setOrderingValue(Float orderingValue) {
        // Unboxes the argument, so passing null throws NullPointerException.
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
        return this.title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Creates the LatLng once and keeps it, so later setLatitude or setLongitude calls do not
     * change the returned value. latitude and longitude are unboxed here, so both must be
     * non-null.
     */
    public LatLng getCoordinates() {
        if (coordinates == null) {
            coordinates = new LatLng(latitude, longitude);
        }
        return coordinates;
    }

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

    @Override
    public String getDisplayChosenPathColor() {
        return displayChosenPathColor;
    }

    @Override
    public void setDisplayChosenPathColor(String displayChosenPathColor) {
        this.displayChosenPathColor = displayChosenPathColor;
    }

    @Override
    public Boolean getDisplayShouldUseChosenPathColor() {
        return displayShouldUseChosenPathColor;
    }

    @Override
    public void setDisplayShouldUseChosenPathColor(Boolean displayShouldUseChosenPathColor) {
        this.displayShouldUseChosenPathColor = displayShouldUseChosenPathColor;
    }

    /**
     * Picks text1 or text2 by where the device's language code ("en") sits in the client's enabled
     * languages ("fr-CA, en-US"), compared with each entry's language part, ignoring case. If
     * several entries match, the last one wins; if none match, index 0 is used.
     */
    @Override
    public String getLocalizedText() {
        // Find the language. Index 0 uses language 1, any other index uses language 2.
        String appLanguage = Locale.getDefault().getLanguage();
        // Read on every call from the application-wide client configuration, which must be set
        // before this runs.
        ArrayList<String> languagesEnabled = TourismApplication.clientConfig.getLanguagesEnabled();

        int languageIndex = 0;
        for (String language : languagesEnabled) {
            // Don't compare country code
            if (appLanguage.equalsIgnoreCase(language.split("[-_]")[0])) {
                // indexOf returns the first position holding an equal string, which is this
                // entry's own position unless the list contains duplicates.
                languageIndex = languagesEnabled.indexOf(language);
            }
        }

        // Only the first enabled language maps to text1; every other position, including 2 and
        // above, maps to text2.
        String foundText = languageIndex == 0 ? text1 : text2;

        // isEmpty treats both null and "" as empty, so a missing translation falls back to the
        // base text.
        if (TextUtils.isEmpty(foundText)) {
            return text;
        }
        return foundText;
    }

    /**
     * Uses the same selection as getLocalizedText, applied to the titles. Example: device language
     * "fr" with enabled languages ["en-US", "fr-CA"]. "fr-CA" splits to "fr", which matches at
     * index 1, so title2 is chosen; if title2 is null or empty, title is returned instead.
     */
    @Override
    public String getLocalizedTitle() {
        // Find the language. Index 0 uses language 1, any other index uses language 2.
        String appLanguage = Locale.getDefault().getLanguage();
        ArrayList<String> languagesEnabled = TourismApplication.clientConfig.getLanguagesEnabled();

        int languageIndex = 0;
        for (String language : languagesEnabled) {
            // Don't compare country code
            if (appLanguage.equalsIgnoreCase(language.split("[-_]")[0])) {
                languageIndex = languagesEnabled.indexOf(language);
            }
        }

        String foundTitle = languageIndex == 0 ? title1 : title2;

        if (TextUtils.isEmpty(foundTitle)) {
            return title;
        }
        return foundTitle;
    }

    /**
     * Prints only some of the fields. coordinates shows as null until getCoordinates has been
     * called, because only that method fills it.
     */
    @Override
    public String toString() {
        StringBuilder list = new StringBuilder();
        list.append("Circuit{");

        list.append("published=");
        list.append(published);
        list.append(", featured=");
        list.append(featured);
        list.append(", title='");
        list.append(title);
        list.append('\'');
        list.append(", uniqueId='");
        list.append(uniqueId);
        list.append('\'');
        list.append(", displayAccentColor='");
        list.append(displayAccentColor);
        list.append('\'');
        list.append(", displayChosenColor='");
        list.append(displayChosenColor);
        list.append('\'');

        list.append(", displayChosenPathColor=");
        list.append(displayChosenPathColor);

        list.append(", displayShouldUseChosenColor=");
        list.append(displayShouldUseChosenColor);

        list.append(", displayShouldUseChosenPathColor=");
        list.append(displayShouldUseChosenPathColor);
        list.append(", coordinates=");
        list.append(coordinates);
        list.append('}');

        return list.toString();
    }
}
