/*
 * Holds one client's metadata row: about texts, contact details, social account names, several
 * URLs, a cover image URL and a media update date. Objects are filled in three ways: from a
 * database Cursor by column name, from a Parcel, or by Gson through the @SerializedName keys.
 * getColumns describes the same columns with their types for the Azure Mobile Services local sync
 * store. The column-name strings are shared by the projection, the cursor constructor, the
 * annotations and getColumns, so a renamed or added column must change in all four places. Parcel
 * reads and writes follow one fixed field order after the Entity part, and getLocalizedAbout picks
 * among the three about texts using the client configuration's enabled languages.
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
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.ICoverImageData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IWebsiteData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MetaData extends Entity implements IClientData, IWebsiteData, IMediaUpdatedData, ICoverImageData, Parcelable {
	public static final String TABLE_NAME = "metadata";
	/**
	 * Android rebuilds instances from a Parcel through this creator, which hands the parcel to the
	 * Parcel constructor; newArray only allocates an array of nulls.
	 */
	public static final Creator<MetaData> CREATOR = new Creator<MetaData>() {

		@Override
		public MetaData createFromParcel(final Parcel source) {
			return new MetaData(source);
		}

		@Override
		public MetaData[] newArray(final int size) {
			return new MetaData[size];
		}

	};
	/**
	 * Column names used both as JSON keys and as local table columns; the three about columns hold
	 * the default text and the two per-language texts that getLocalizedAbout chooses among.
	 */
	public static final String SYNC_COLUMN_CLIENT_ABOUT = "about";
	public static final String SYNC_COLUMN_CLIENT_ABOUT_1 = "aboutlanguage1";
	public static final String SYNC_COLUMN_CLIENT_ABOUT_2 = "aboutlanguage2";
	public static final String SYNC_COLUMN_CLIENT_EMAIL = "email";
	public static final String SYNC_COLUMN_CLIENT_FACEBOOK_ID = "facebookid";
	public static final String SYNC_COLUMN_CLIENT_INSTAGRAM_NAME = "instagramname";
	public static final String SYNC_COLUMN_CLIENT_NEWSLETTER = "newsletterurl";
	public static final String SYNC_COLUMN_CLIENT_PARTNERS_URL = "partnersurl";
	public static final String SYNC_COLUMN_CLIENT_PHONE_EXTENSION = "phonenumberextension";
	public static final String SYNC_COLUMN_CLIENT_PHONE_NUMBER = "phonenumber";
	public static final String SYNC_COLUMN_CLIENT_TRIP_ADVISOR_URL = "tripadvisorurl";
	public static final String SYNC_COLUMN_CLIENT_TWITTER_NAME = "twittername";
	public static final String SYNC_COLUMN_CLIENT_YOUTUBE_CHANNEL = "youtubename";
	/**
	 * Built once, on the first getColumns call, and returned as the same map by every later call.
	 */
	protected static Map<String, ColumnDataType> columns;
	/**
	 * The 18 columns the cursor constructor looks up by name; a query that omits any of them makes
	 * that constructor throw. The sync bookkeeping columns listed in getColumns are not here.
	 */
	public static final String[] projection = {
		"id", "clientid", SYNC_COLUMN_CLIENT_ABOUT, SYNC_COLUMN_CLIENT_ABOUT_1, SYNC_COLUMN_CLIENT_ABOUT_2, SYNC_COLUMN_CLIENT_PHONE_NUMBER,
			SYNC_COLUMN_CLIENT_PHONE_EXTENSION, SYNC_COLUMN_CLIENT_EMAIL, "websiteurl", SYNC_COLUMN_CLIENT_PARTNERS_URL, SYNC_COLUMN_CLIENT_FACEBOOK_ID,
			SYNC_COLUMN_CLIENT_TWITTER_NAME, SYNC_COLUMN_CLIENT_YOUTUBE_CHANNEL, SYNC_COLUMN_CLIENT_INSTAGRAM_NAME, SYNC_COLUMN_CLIENT_TRIP_ADVISOR_URL,
			SYNC_COLUMN_CLIENT_NEWSLETTER, "coverimageurl", "mediaupdatedat"
	};

	/**
	 * Gson maps JSON keys to fields through these annotations; the literal keys here and below
	 * (aboutlanguage1, aboutlanguage2, id, clientid, websiteurl, coverimageurl, mediaupdatedat)
	 * must stay equal to the strings used in the projection, the cursor constructor and
	 * getColumns.
	 */
	@SerializedName("aboutlanguage1")
	protected String	clientAbout1;
	@SerializedName("aboutlanguage2")
	protected String	clientAbout2;
	@SerializedName(SYNC_COLUMN_CLIENT_ABOUT)
	protected String	clientAbout;
	@SerializedName(SYNC_COLUMN_CLIENT_FACEBOOK_ID)
	protected String	clientFacebookID;
	@SerializedName("clientid")
	protected String	clientId;
	@SerializedName(SYNC_COLUMN_CLIENT_INSTAGRAM_NAME)
	protected String	clientInstagramName;
	@SerializedName(SYNC_COLUMN_CLIENT_EMAIL)
	protected String	clientEmail;
	@SerializedName(SYNC_COLUMN_CLIENT_NEWSLETTER)
	protected String	clientNewsLetter;
	@SerializedName(SYNC_COLUMN_CLIENT_PHONE_EXTENSION)
	protected String	clientPhoneExtension;
	@SerializedName(SYNC_COLUMN_CLIENT_PHONE_NUMBER)
	protected String	clientPhoneNumber;
	@SerializedName(SYNC_COLUMN_CLIENT_TWITTER_NAME)
	protected String	clientTwitterName;
	@SerializedName(SYNC_COLUMN_CLIENT_YOUTUBE_CHANNEL)
	protected String	clientYoutubeName;
	@SerializedName("coverimageurl")
	protected String	coverURL;
	/**
	 * Declared as a Date column in getColumns, while the cursor constructor reads it as text and
	 * parses it.
	 */
	@SerializedName("mediaupdatedat")
	protected Date		mediaUpdatedAt;
	@SerializedName(SYNC_COLUMN_CLIENT_PARTNERS_URL)
	protected String	partnersURL;
	@SerializedName(SYNC_COLUMN_CLIENT_TRIP_ADVISOR_URL)
	protected String	tripAdvisorURL;
	/**
	 * The record id from the "id" column; getColumns also lists a separate "_id" column, which no
	 * field here reads.
	 */
	@SerializedName("id")
	protected String	uniqueId;
	@SerializedName("websiteurl")
	protected String	websiteURL;

	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it onto a row
	 * first. With an empty cursor every field stays null. getColumnIndexOrThrow throws
	 * IllegalArgumentException when a projection column is missing from the query.
	 */
	public MetaData(final Cursor cursor) {
		if (cursor.getCount() > 0) {
			uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
			clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
			clientAbout = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_ABOUT));
			clientAbout1 = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_ABOUT_1));
			clientAbout2 = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_ABOUT_2));
			clientPhoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_PHONE_NUMBER));
			clientPhoneExtension = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_PHONE_EXTENSION));
			clientEmail = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_EMAIL));
			clientFacebookID = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_FACEBOOK_ID));
			websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteurl"));
			clientNewsLetter = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_NEWSLETTER));
			clientYoutubeName = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_YOUTUBE_CHANNEL));
			clientTwitterName = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_TWITTER_NAME));
			clientInstagramName = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_INSTAGRAM_NAME));
			tripAdvisorURL = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_TRIP_ADVISOR_URL));
			coverURL = cursor.getString(cursor.getColumnIndexOrThrow("coverimageurl"));
			partnersURL = cursor.getString(cursor.getColumnIndexOrThrow(SYNC_COLUMN_CLIENT_PARTNERS_URL));
			// The stored text goes through DateUtils.parseDate, and its result is what
			// getMediaUpdatedAt later returns.
			mediaUpdatedAt = DateUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("mediaupdatedat")));
		}
	}

	public MetaData(Parcel source) {
		// writeToParcel writes the Entity part first, so it must be read first here before any
		// field of this class.
		super(source);
		uniqueId = source.readString();
		clientId = source.readString();
		clientAbout = source.readString();
		clientAbout1 = source.readString();
		clientAbout2 = source.readString();
		clientPhoneNumber = source.readString();
		clientPhoneExtension = source.readString();
		clientEmail = source.readString();
		clientFacebookID = source.readString();
		websiteURL = source.readString();
		// From here the read order puts partnersURL before clientNewsLetter, unlike the
		// projection; it only has to match writeToParcel, which uses the same order.
		partnersURL = source.readString();
		clientNewsLetter = source.readString();
		clientYoutubeName = source.readString();
		clientTwitterName = source.readString();
		clientInstagramName = source.readString();
		tripAdvisorURL = source.readString();
		coverURL = source.readString();
		// The date travels as a presence flag followed, when set, by epoch milliseconds.
		mediaUpdatedAt = source.readInt() != 0 ? new Date(source.readLong()) : null;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Each writeString below pairs with a readString at the same position in the Parcel
		// constructor; moving, adding or removing one without the other shifts every later field.
		super.writeToParcel(dest, flags);
		dest.writeString(uniqueId);
		dest.writeString(clientId);
		dest.writeString(clientAbout);
		dest.writeString(clientAbout1);
		dest.writeString(clientAbout2);
		dest.writeString(clientPhoneNumber);
		dest.writeString(clientPhoneExtension);
		dest.writeString(clientEmail);
		dest.writeString(clientFacebookID);
		dest.writeString(websiteURL);
		dest.writeString(partnersURL);
		dest.writeString(clientNewsLetter);
		dest.writeString(clientYoutubeName);
		dest.writeString(clientTwitterName);
		dest.writeString(clientInstagramName);
		dest.writeString(tripAdvisorURL);
		dest.writeString(coverURL);
		// mediaUpdatedAt may be null, for example after building from an empty cursor, so a
		// presence flag goes first.
		dest.writeInt(mediaUpdatedAt != null ? 1 : 0);
		if (mediaUpdatedAt != null) {
			dest.writeLong(mediaUpdatedAt.getTime());
		}
	}

	/**
	 * Returns a map from column name to ColumnDataType used to define the local store table. The
	 * map is created lazily and the same instance is returned each time, so a caller that modifies
	 * it changes it for all callers.
	 */
	public static Map<String, ColumnDataType> getColumns() {
		if (columns == null) {
			columns = new HashMap<String, ColumnDataType>();
			// Sync bookkeeping columns; they are not in the projection, so the cursor constructor
			// never reads them.
			columns.put("version", ColumnDataType.String);
			columns.put("createdat", ColumnDataType.Date);
			columns.put("updatedat", ColumnDataType.Date);
			columns.put("__deleted", ColumnDataType.Boolean);

			columns.put("_id", ColumnDataType.String);
			columns.put("id", ColumnDataType.String);
			columns.put("clientid", ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_ABOUT, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_ABOUT_1, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_ABOUT_2, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_PHONE_NUMBER, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_PHONE_EXTENSION, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_EMAIL, ColumnDataType.String);
			columns.put("websiteurl", ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_PARTNERS_URL, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_FACEBOOK_ID, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_TWITTER_NAME, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_YOUTUBE_CHANNEL, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_INSTAGRAM_NAME, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_TRIP_ADVISOR_URL, ColumnDataType.String);
			columns.put(MetaData.SYNC_COLUMN_CLIENT_NEWSLETTER, ColumnDataType.String);
			columns.put("coverimageurl", ColumnDataType.String);
			columns.put("mediaupdatedat", ColumnDataType.Date);
		}
		return columns;
	}

	/**
	 * Casts each entity to MetaData and keeps list order; an element of another type throws
	 * ClassCastException, and an empty list yields an empty list.
	 */
	public static ArrayList<MetaData> getDataListFromEntityList(final ArrayList<Entity> data) {
		ArrayList<MetaData> buff = new ArrayList<MetaData>();
		MetaData temp;
		for (Entity currentEntity : data) {
			temp = (MetaData) currentEntity;
			buff.add(temp);
		}
		return buff;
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
	public String getWebsiteURL() {
		return websiteURL;
	}

	@Override
	public void setWebsiteURL(String websiteURL) {
		this.websiteURL = websiteURL;
	}

	public String getClientAbout() {
		return clientAbout;
	}

	public void setClientAbout(String clientAbout) {
		this.clientAbout = clientAbout;
	}

	public String getClientAbout1() {
		return clientAbout1;
	}

	public void setClientAbout1(String clientAbout1) {
		this.clientAbout1 = clientAbout1;
	}

	public String getClientAbout2() {
		return clientAbout2;
	}

	public void setClientAbout2(String clientAbout2) {
		this.clientAbout2 = clientAbout2;
	}

	public String getClientPhoneNumber() {
		return clientPhoneNumber;
	}

	public void setClientPhoneNumber(String clientPhoneNumber) {
		this.clientPhoneNumber = clientPhoneNumber;
	}

	public String getClientPhoneExtension() {
		return clientPhoneExtension;
	}

	public void setClientPhoneExtension(String clientPhoneExtension) {
		this.clientPhoneExtension = clientPhoneExtension;
	}

	public String getClientEmail() {
		return clientEmail;
	}

	public void setClientEmail(String clientEmail) {
		this.clientEmail = clientEmail;
	}

	public String getClientFacebookID() {
		return clientFacebookID;
	}

	public void setClientFacebookID(String clientFacebookID) {
		this.clientFacebookID = clientFacebookID;
	}

	public String getClientNewsLetter() {
		return clientNewsLetter;
	}

	public void setClientNewsLetter(String clientNewsLetter) {
		this.clientNewsLetter = clientNewsLetter;
	}

	public String getClientYoutubeName() {
		return clientYoutubeName;
	}

	public void setClientYoutubeName(String clientYoutubeName) {
		this.clientYoutubeName = clientYoutubeName;
	}

	public String getClientTwitterName() {
		return clientTwitterName;
	}

	public void setClientTwitterName(String clientTwitterName) {
		this.clientTwitterName = clientTwitterName;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * The cover image interface methods read and write the coverURL field, stored under
	 * "coverimageurl".
	 */
	@Override
	public String getCoverImageURL() {
		return coverURL;
	}

	@Override
	public void setCoverImageURL(String coverURL) {
		this.coverURL = coverURL;
	}

	public String getClientInstagramName() {
		return clientInstagramName;
	}

	public void setClientInstagramName(String clientInstagramName) {
		this.clientInstagramName = clientInstagramName;
	}

	public String getTripAdvisorURL() {
		return tripAdvisorURL;
	}

	public void setTripAdvisorURL(String tripAdvisorURL) {
		this.tripAdvisorURL = tripAdvisorURL;
	}

	public String getPartnersURL() {
		return partnersURL;
	}

	public void setPartnersURL(String partnersURL) {
		this.partnersURL = partnersURL;
	}

	@Override
	public Date getMediaUpdatedAt() {
		return mediaUpdatedAt;
	}

	@Override
	public void setMediaUpdatedAt(Date mediaUpdatedAt) {
		this.mediaUpdatedAt = mediaUpdatedAt;
	}

	/**
	 * Chooses the about text for the device language. Example with enabled languages ["en", "fr"]:
	 * a French device matches index 1 and gets clientAbout2, while an English device, or a German
	 * one with no match, keeps index 0 and gets clientAbout1. If the chosen text is null or empty,
	 * clientAbout is returned instead.
	 */
	public String getLocalizedAbout() {
		int index = 0;
		// Language code of the default locale, for example "en".
		String locale = Locale.getDefault().getLanguage();
		ArrayList<String> languagesEnabled = TourismApplication.clientConfig.getLanguagesEnabled();
		for (String currentLanguage : languagesEnabled) {
			// Compares with the entry's language part ("en" of "en-US"), ignoring case.
			if (locale.equalsIgnoreCase(currentLanguage.split("[-_]")[0])) {
				// A later match overwrites an earlier one, and indexOf gives the first position of
				// an equal string, so duplicate entries resolve to their first occurrence.
				index = languagesEnabled.indexOf(currentLanguage);
			}
		}
		String buff = "";
		// Only zero versus non-zero matters: a match at index 2 or higher also selects
		// clientAbout2.
		if (index == 0) {
			buff = clientAbout1;
		} else {
			buff = clientAbout2;
		}
		// Fall back to the default text when the localized one is missing
		buff = TextUtils.isEmpty(buff) ? clientAbout : buff;
		return buff;
	}
}
