/*
 * Holds the fields shared by event images and videos: the owning client and event, an ordering
 * value, a media timestamp, a media URL, a reference, and a base title and text with two
 * translations each. An instance is filled from a cursor row, from a Parcel, or through setters.
 * The parcel write and read must keep the same field order, and subclasses append their own fields
 * after these. getLocalizedText and getLocalizedTitle pick a translation from the device language
 * and the enabled languages in TourismApplication.clientConfig, and fall back to the base value
 * when the chosen translation is empty.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.sydador.skutils.utils.DateUtils;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.IEventData;
import com.sydador.tourism.model.vo.interfaces.IMediaData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.IReferenceData;
import com.sydador.tourism.model.vo.interfaces.ITextData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("UnusedDeclaration")
public class EventMedia extends Entity implements IClientData, IEventData, IOrderedData, IMediaUpdatedData, IMediaData, ITitleData, ITextData, IReferenceData, Parcelable, Serializable {
    public static final String TABLE_NAME = "event_media";
	public static final String TAG = "EventMedia";

    @SerializedName("clientid")
    protected String clientId;

    @SerializedName("eventId")
    protected String eventId;

    @SerializedName("orderingvalue")
    protected float  orderingValue;

    @SerializedName("mediaupdatedat")
    protected Date   mediaUpdatedAt;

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

    @SerializedName("reference")
    protected String reference;

    @SerializedName("mediaurl")
    protected String mediaURL;
	
    public   EventMedia() {}

    /**
     * Fields are read in the exact order writeToParcel writes them, after the parent's share;
     * adding or moving a field on only one side shifts every later value.
     */
    protected EventMedia(Parcel in) {
        super(in);
        clientId = in.readString();
        eventId = in.readString();
        orderingValue = in.readFloat();
        // readSerializable returns null when null was written, so a missing media date survives
        // the round trip.
        mediaUpdatedAt = (Date) in.readSerializable();
        title = in.readString();
        title1 = in.readString();
        title2 = in.readString();
        text = in.readString();
        text1 = in.readString();
        text2 = in.readString();
        reference = in.readString();
        mediaURL = in.readString();
    }

    /**
     * Every column except reference is looked up with getColumnIndexOrThrow, so a cursor missing
     * any of them throws IllegalArgumentException; the cursor must already be positioned on a row.
     */
    public   EventMedia(Cursor cursor) {
        super(cursor);
        clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
        orderingValue = cursor.getFloat(cursor.getColumnIndexOrThrow("orderingvalue"));
        mediaUpdatedAt = DateUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("mediaupdatedat")));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        title1 = cursor.getString(cursor.getColumnIndexOrThrow("titlelanguage1"));
        title2 = cursor.getString(cursor.getColumnIndexOrThrow("titlelanguage2"));
        text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        text1 = cursor.getString(cursor.getColumnIndexOrThrow("textlanguage1"));
        text2 = cursor.getString(cursor.getColumnIndexOrThrow("textlanguage2"));
        // reference is optional: if its lookup fails, the error is logged, the field stays null,
        // and reading continues with mediaurl.
        try {
            reference = cursor.getString(cursor.getColumnIndexOrThrow("reference"));
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving the EventMedia's reference column");
        }
        mediaURL = cursor.getString(cursor.getColumnIndexOrThrow("mediaurl"));
    }

    public static final Parcelable.Creator<EventMedia> CREATOR = new Parcelable.Creator<EventMedia>() {
        public EventMedia createFromParcel(Parcel in) {
            return new EventMedia(in);
        }

        public EventMedia[] newArray(int size) {
            return new EventMedia[size];
        }
    };

    /**
     * The parent's fields are written first, then these in the order the Parcel constructor reads
     * them; subclasses call this before writing their own fields.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(clientId);
        out.writeString(eventId);
        out.writeFloat(orderingValue);
        out.writeSerializable(mediaUpdatedAt);
        out.writeString(title);
        out.writeString(title1);
        out.writeString(title2);
        out.writeString(text);
        out.writeString(text1);
        out.writeString(text2);
        out.writeString(reference);
        out.writeString(mediaURL);
    }
    
    public int describeContents() {
        return 0;
    }

    // Getters/Setters

    @Override
	public String getClientId() {
		return clientId;
	}
	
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

	@Override
	public Date getMediaUpdatedAt() {
		return mediaUpdatedAt;
	}

	@Override
	public void setMediaUpdatedAt(Date mediaUpdatedAt) {
		this.mediaUpdatedAt = mediaUpdatedAt;
	}

	/**
	 * The primitive field is boxed on return, so this never returns null; the matching setter
	 * unboxes its argument and throws NullPointerException if given null.
	 */
	@Override
	public Float getOrderingValue() {
		return orderingValue;
	}

	@Override
	public void setOrderingValue(Float orderingValue) {
		this.orderingValue = orderingValue;
	}

	@Override
	public String getReference() {
		return reference;
	}

	@Override
	public void setReference(String reference) {
		this.reference = reference;
	}

	@Override
	public String getEventId() {
		return eventId;
	}

	@Override
	public void setEventId(String eventId) {
		this.eventId = eventId;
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
    public String getLocalizedText() {
        // Picks the translation by matching the device's language code against the language part
        // of each enabled client language, ignoring case. The last match wins, and its position
        // comes from indexOf, so a duplicate entry yields its first position. With no match the
        // index stays 0. For example, with enabled languages ["en-US", "de-DE"] and device
        // language "de", the index is 1 and text2 is returned.
        String localLanguage = Locale.getDefault().getLanguage();
        ArrayList<String> clientLanguages = TourismApplication.clientConfig.getLanguagesEnabled();

        int languageIndex = 0;

        for (String clientLanguage: clientLanguages) if (localLanguage.equalsIgnoreCase(clientLanguage.split("[-_]")[0])) languageIndex = clientLanguages.indexOf(clientLanguage);

        String returnText = null;

        // Index 0 uses the first translation, any other index the second; empty translations fall back to the base text
        switch (languageIndex) {
            case 0: returnText = TextUtils.isEmpty(text1) ? text : text1; break;
            default: returnText = TextUtils.isEmpty(text2) ? text : text2;
        }

        return returnText;
    }

    /**
     * The language index is chosen exactly as in getLocalizedText, but this returns title1 or
     * title2, with title as the fallback. TourismApplication.clientConfig is dereferenced without
     * a check, so it must be set before any call. The device locale is read on every call, so the
     * result follows locale changes.
     */
    @Override
    public String getLocalizedTitle() {
        String localLanguage = Locale.getDefault().getLanguage();
        ArrayList<String> clientLanguages = TourismApplication.clientConfig.getLanguagesEnabled();

        int languageIndex = 0;

        for (String clientLanguage: clientLanguages) if (localLanguage.equalsIgnoreCase(clientLanguage.split("[-_]")[0])) languageIndex = clientLanguages.indexOf(clientLanguage);

        String returnTitle = null;

        // Any index above 0 takes the second translation, so a third enabled language would also
        // get title2.
        switch (languageIndex) {
            case 0: returnTitle = TextUtils.isEmpty(title1) ? title : title1; break;
            default: returnTitle = TextUtils.isEmpty(title2) ? title : title2;
        }

        return returnTitle;
    }

}
