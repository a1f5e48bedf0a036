/*
 * Holds a message entity with a default title and text, two language variants of each, and a
 * published flag. It is built from a local store Cursor, from a Parcel written by writeToParcel,
 * or from just a title and text in memory. getLocalizedTitle and getLocalizedText pick a variant
 * by matching the device language against the enabled languages in the application's client
 * configuration. They fall back to the default value when that variant is empty. getColumns and
 * setColumns manage a static column map shared by all instances.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.skutils.utils.DateUtils;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.interfaces.IDraftData;
import com.sydador.tourism.model.vo.interfaces.ITextData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Message extends Entity implements ITitleData, ITextData, IDraftData {

    public static final String SYNC_COLUMN_TITLE = "title";
    public static final String SYNC_COLUMN_TEXT = "text";
    public static final String TABLE_NAME = "message";

    /**
     * Created on the first getColumns call, unless setColumns has already supplied a map.
     */
    protected static Map<String, ColumnDataType> columns;

    public static final String[] projection = {
            "_id", "id", "createdat", "updatedat",
            "published", SYNC_COLUMN_TITLE, "titlelanguage1", "titlelanguage2",
            SYNC_COLUMN_TEXT, "textlanguage1", "textlanguage2"
    };

    @SerializedName("id")
    protected String uniqueId;

    @SerializedName("published")
    protected Boolean published;

    @SerializedName(SYNC_COLUMN_TITLE)
    protected String title;

    @SerializedName("titlelanguage1")
    protected String title1;

    @SerializedName("titlelanguage2")
    protected String title2;

    @SerializedName(SYNC_COLUMN_TEXT)
    protected String text;

    @SerializedName("textlanguage1")
    protected String text1;

    @SerializedName("textlanguage2")
    protected String text2;

    /**
     * This constructor takes a cursor and builds a message object from the values of the columns in the cursor
     *
     * @param cursor The cursor whose column values will be used to build the message object
     */
    public Message(Cursor cursor) {
        // Each column read here uses getColumnIndexOrThrow, so a cursor missing any of these names
        // throws IllegalArgumentException.
        uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        title = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_TITLE));
        title1 = cursor.getString(cursor.getColumnIndexOrThrow("titlelanguage1"));
        title2 = cursor.getString(cursor.getColumnIndexOrThrow("titlelanguage2"));
        text = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_TEXT));
        text1 = cursor.getString(cursor.getColumnIndexOrThrow("textlanguage1"));
        text2 = cursor.getString(cursor.getColumnIndexOrThrow("textlanguage2"));
        // Only a stored 1 counts as published; any other value gives false.
        published = cursor.getInt(cursor.getColumnIndexOrThrow("published")) == 1;
        String date = cursor.getString(cursor.getColumnIndexOrThrow("createdat"));
        // created_at is set only when the column holds a value; otherwise it keeps its default.
        if(date != null)
            created_at = DateUtils.parseDate(date);
    }

    public Message(Parcel in) {
        super(in);
        this.uniqueId = in.readString();
        this.title = in.readString();
        this.title1 = in.readString();
        this.title2 = in.readString();
        this.text = in.readString();
        this.text1 = in.readString();
        this.text2 = in.readString();
        // A null published value is written as 0, so after a round trip it comes back as false
        // rather than null.
        this.published = in.readByte() != 0;
    }

    /**
     * The language variants stay null here, so the localized getters fall back to this title and
     * text.
     */
    public Message(String title, String text) {
        this.title = title;
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uniqueId);
        dest.writeString(this.title);
        dest.writeString(this.title1);
        dest.writeString(this.title2);
        dest.writeString(this.text);
        dest.writeString(this.text1);
        dest.writeString(this.text2);
        dest.writeByte((byte) (Boolean.TRUE.equals(this.published) ? 1 : 0));
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    // Allows us to access entity columns outside of sync
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null){
            columns = new HashMap<>();
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);
            columns.put("_id", ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put(SYNC_COLUMN_TITLE, ColumnDataType.String);
            columns.put("titlelanguage1", ColumnDataType.String);
            columns.put("titlelanguage2", ColumnDataType.String);
            columns.put(SYNC_COLUMN_TEXT, ColumnDataType.String);
            columns.put("textlanguage1", ColumnDataType.String);
            columns.put("textlanguage2", ColumnDataType.String);
            columns.put("published", ColumnDataType.Boolean);
        }
        return columns;
    }

    public static void setColumns(Map<String, ColumnDataType> columns) {
        // Replaces the shared map for all instances. Passing null makes the next getColumns call
        // rebuild the default map.
        Message.columns = columns;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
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
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Boolean getIsPublished() {
        return published;
    }

    @Override
    public void setIsPublished(Boolean published) {
        this.published = published;
    }

    @Override
    public String getLocalizedText() {

        // Matches the device's language code against the language part of each enabled language,
        // ignoring case. Example: device "en" with enabled ["es-ES", "en-US"] matches at index 1,
        // so text2 is chosen.
        String displayLanguage = Locale.getDefault().getLanguage();
        ArrayList<String> languages = TourismApplication.clientConfig.getLanguagesEnabled();
        // Stays 0 when no enabled language matches, so text1 is chosen by default.
        int languageIndex = 0;
        // A later match overwrites an earlier one. indexOf returns the first position of an equal
        // string, so duplicate entries resolve to their first index.
        for(String language: languages){
            if(displayLanguage.equalsIgnoreCase(language.split("[-_]")[0]))
                languageIndex = languages.indexOf(language);
        }

        String text;
        // Only index 0 selects text1; index 1 and every higher index select text2.
        if(languageIndex == 0){
            text = this.text1;
        } else {
            text = this.text2;
        }

        // if there is no language specific text use the default text.
        return TextUtils.isEmpty(text) ? this.text : text;
    }

    @Override
    public String getLocalizedTitle() {
        // Uses the same matching as getLocalizedText. Example: device "fr" with enabled ["en-US",
        // "es-ES"] finds no match, keeps index 0 and chooses title1; if title1 is null or empty,
        // title is returned.
        String displayLanguage = Locale.getDefault().getLanguage();
        ArrayList<String> languages = TourismApplication.clientConfig.getLanguagesEnabled();
        int languageIndex = 0;
        for(String language: languages){
            if(displayLanguage.equalsIgnoreCase(language.split("[-_]")[0]))
                languageIndex = languages.indexOf(language);
        }

        String title;
        if(languageIndex == 0){
            title = this.title1;
        } else {
            title = this.title2;
        }

        // if there is no language specific title use the default title.
        return TextUtils.isEmpty(title) ? this.title : title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
