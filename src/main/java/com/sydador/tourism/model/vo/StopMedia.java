/*
 * Holds the fields shared by all stop media: owning client and stop, ordering value, media URL and
 * its update time, plus a title and a text, each with a default and two language variants.
 * Instances are filled from a database cursor by column name, from a Parcel in a fixed field order
 * that writeToParcel mirrors, or by Gson through the SerializedName keys. Subclasses add their own
 * fields and append them after these in the parcel. The localized getters pick a language variant
 * by comparing the device language with the client configuration's enabled languages.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sydador.skutils.utils.DateUtils;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.IMediaData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.IReferenceData;
import com.sydador.tourism.model.vo.interfaces.IStopData;
import com.sydador.tourism.model.vo.interfaces.ITextData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StopMedia extends Entity implements IClientData, IStopData, IOrderedData, IMediaUpdatedData, IMediaData, ITitleData, ITextData, IReferenceData, Parcelable, Serializable {

    public static final String TABLE_NAME = "stopmedia";

    public static final String TAG = "StopMedia";
    
    /**
     * Used when a plain StopMedia is unparcelled. Each subclass declares its own CREATOR, so the
     * subtype survives a parcel round trip.
     */
    public static final Parcelable.Creator<StopMedia> CREATOR = new Parcelable.Creator<StopMedia>() {
        public StopMedia createFromParcel(Parcel in) {
            return new StopMedia(in);
        }
        
        public StopMedia[] newArray(int size) {
            return new StopMedia[size];
        }
    };

	public StopMedia() {		
	}

    /**
     * Every lookup here throws IllegalArgumentException if its column is absent from the cursor.
     * The one exception is reference, which is wrapped and left null when its column is missing.
     */
    public StopMedia(Cursor c) {
        super(c);
        this.clientId = c.getString(c.getColumnIndexOrThrow("clientid"));
        this.stopId = c.getString(c.getColumnIndexOrThrow("stopid"));
        this.orderingValue = c.getFloat(c.getColumnIndexOrThrow("orderingvalue"));
        this.mediaUpdatedAt = DateUtils.parseDate(c.getString(c
                .getColumnIndexOrThrow("mediaupdatedat")));
        this.title = c.getString(c.getColumnIndexOrThrow("title"));
        this.title1 = c.getString(c.getColumnIndexOrThrow("titlelanguage1"));
        this.title2 = c.getString(c.getColumnIndexOrThrow("titlelanguage2"));
        this.text = c.getString(c.getColumnIndexOrThrow("text"));
        this.text1 = c.getString(c.getColumnIndexOrThrow("textlanguage1"));
        this.text2 = c.getString(c.getColumnIndexOrThrow("textlanguage2"));
        try {
            this.reference = c.getString(c.getColumnIndexOrThrow("reference"));
        } catch (Exception e) {
            // the reference column may be missing; leave it unset
        }
        this.mediaURL = c.getString(c.getColumnIndexOrThrow("mediaurl"));
    }

    /**
     * Read order must match writeToParcel field for field.
     */
    protected StopMedia(Parcel in) {
        super(in);
        this.clientId = in.readString();
        this.stopId = in.readString();
        this.orderingValue = in.readFloat();
        this.title = in.readString();
        this.title1 = in.readString();        
        this.title2 = in.readString();
        this.text = in.readString();
        this.text1 = in.readString();
        this.text2 = in.readString();
        this.reference = in.readString();
        this.mediaURL = in.readString();
        this.mediaUpdatedAt = (Date) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Entity's fields go first. Subclasses call this and then append their own, so the parcel
        // constructor must consume exactly what is written here, in this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.clientId);
        dest.writeString(stopId);        
        dest.writeFloat(this.orderingValue);
        dest.writeString(this.title);
        dest.writeString(this.title1);
        dest.writeString(this.title2);
        dest.writeString(this.text);
        dest.writeString(this.text1);
        dest.writeString(this.text2);
        dest.writeString(this.reference);
        dest.writeString(this.mediaURL);
        // The date goes through Serializable, so a null written here comes back as null from
        // readSerializable.
        dest.writeSerializable(this.mediaUpdatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }
	
	/**
	 * Id of the stop this media belongs to; the subclasses return it as the parent item id.
	 */
	@SerializedName("stopid")
	protected String stopId;
	
	@Override
	public String getClientId() {
		return clientId;
	}

	@SerializedName("clientid")
	protected String clientId;
	
	@Override
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	@Override
	public String getMediaURL() {
		return mediaURL;
	}
	
	@Override
	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}
	
	@SerializedName("mediaurl")
	protected String mediaURL;
	
	@Override
	public Date getMediaUpdatedAt() {
		return mediaUpdatedAt;
	}
	
	@Override
	public void setMediaUpdatedAt(Date mediaUpdatedAt) {
		this.mediaUpdatedAt = mediaUpdatedAt;
	}
	
	@SerializedName("mediaupdatedat")
	protected Date mediaUpdatedAt;
	
	@Override
	public Float getOrderingValue() {
		return orderingValue;
	}
	
	@Override
	public void setOrderingValue(Float orderingValue) {
		this.orderingValue = orderingValue;
	}

	/**
	 * Primitive float, so setOrderingValue with a null Float throws NullPointerException on
	 * unboxing. For the same reason, getOrderingValue never returns null.
	 */
	@SerializedName("orderingvalue")
	protected float orderingValue;
	
	@Override
	public String getReference() {
		return reference;
	}
	
	@Override
	public void setReference(String reference) {
		this.reference = reference;		
	}
	
	@SerializedName("reference")
	protected String reference;
	
	@Override
	public String getStopId() {
		return stopId;
	}
	
	@Override
	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	@Override
	public String getText() {
		return text;
	}
	
	@Override
	public void setText(String text) {
		this.text = text;		
	}

	@SerializedName("text")
	protected String text;
	
	/**
	 * Text variants for the matched language position, chosen by getLocalizedText.
	 */
	@SerializedName("textlanguage1")
	protected String text1;
	
	@SerializedName("textlanguage2")
	protected String text2;

	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public void setTitle(String title) {
		this.title = title;		
	}

	@SerializedName("title")
	protected String title;
	
	/**
	 * Title variants chosen by getLocalizedTitle, with title as the fallback.
	 */
	@SerializedName("titlelanguage1")
	protected String title1;
	
	@SerializedName("titlelanguage2")
	protected String title2;

    /**
     * Compares the default locale's language code with the language part of each enabled
     * language, ignoring case. The last match wins, and no match gives index 0. Index 0
     * selects text1 and any other index selects text2. A null or empty choice falls back to text.
     * Example: language "es" with enabled ["en-US", "es-ES"] gives index 1, so text2 is used.
     */
    @Override
    public String getLocalizedText() {
        int languageSelected = 0;
        String userLanguage = Locale.getDefault().getLanguage();

        // The shared client configuration is read on every call; nothing is cached here.
        ArrayList<String> languagesEnabled = TourismApplication.clientConfig.getLanguagesEnabled();

        for (String l : languagesEnabled) {
            // Splitting on hyphen or underscore keeps only the language part, so "es_ES" and
            // "es-ES" both compare as "es". indexOf finds the first equal entry, so a repeated
            // entry reports its first position.
            if (userLanguage.equalsIgnoreCase(l.split("[-_]")[0]))
                languageSelected = languagesEnabled.indexOf(l);
        }
        String localizedString;
        // Only two variants exist, so an index of 2 or more also lands on text2.
        if (languageSelected == 0) localizedString = text1;
        else localizedString = text2;

        if (TextUtils.isEmpty(localizedString)) {
            return text;
        } else {
            return localizedString;
        }
    }

    /**
     * Uses the same selection as getLocalizedText, applied to title1, title2 and title. Example:
     * language "en" with enabled ["en-US", "es-ES"] matches index 0, so title1 is returned, or
     * title if title1 is empty. An unmatched language also gives index 0.
     */
    @Override
    public String getLocalizedTitle() {
        int languageSelected = 0;
        String userLanguage = Locale.getDefault().getLanguage();

        ArrayList<String> languagesEnabled = TourismApplication.clientConfig.getLanguagesEnabled();

        for (String l : languagesEnabled) {
            if (userLanguage.equalsIgnoreCase(l.split("[-_]")[0]))
                languageSelected = languagesEnabled.indexOf(l);
        }
        String localizedString;
        if (languageSelected == 0) localizedString = title1;
        else localizedString = title2;

        if (TextUtils.isEmpty(localizedString)) {
            return title;
        } else {
            return localizedString;
        }
    }
}
