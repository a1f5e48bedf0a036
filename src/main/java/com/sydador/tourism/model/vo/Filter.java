/*
 * Holds one content filter for a client: publish and selection flags, an ordering value, and a
 * base title with two title and two text translations. It is filled from a cursor row, from a
 * Parcel, or through setters, and the parcel write and read follow one fixed order, with both
 * flags stored as single bytes. getTitle resolves the displayed title from the device language and
 * the enabled languages in TourismApplication.clientConfig. projection and getColumns list the
 * same eleven columns, including _id and is_selected.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.IDraftData;
import com.sydador.tourism.model.vo.interfaces.IFilteredData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.ITextData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class Filter extends Entity implements IClientData, IDraftData, IOrderedData, ITextData, IFilteredData, ITitleData, Serializable, Parcelable {
    public static final String TABLE_NAME = "filter";
	public static final String TAG = "filter";

    public static final String[] projection = {
        "_id", "id", "clientid", "published", "orderingvalue", "title", "titlelanguage1", "titlelanguage2", "textlanguage1", "textlanguage2", "is_selected"
    };
    protected static Map<String, ColumnDataType> columns;
    /**
     * The map is built on the first call and kept in the static field, so later calls return the
     * same instance.
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<String, ColumnDataType>();
            columns.put("_id", ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put("clientid", ColumnDataType.String);
            columns.put("published", ColumnDataType.Boolean);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("title", ColumnDataType.String);
            columns.put("titlelanguage1", ColumnDataType.String);
            columns.put("titlelanguage2", ColumnDataType.String);
            columns.put("textlanguage1", ColumnDataType.String);
            columns.put("textlanguage2", ColumnDataType.String);
            columns.put("is_selected", ColumnDataType.Boolean);
        }
        return columns;
    }

    @SerializedName("id")
	protected String uniqueId;

    @SerializedName("clientid")
	protected String clientId;

    @SerializedName("published")
	protected Boolean published;

    @SerializedName("orderingvalue")
	protected float orderingValue;

    @SerializedName("title")
	protected String title;

    @SerializedName("titlelanguage1")
	protected String title1;

    @SerializedName("titlelanguage2")
	protected String title2;

    @SerializedName("textlanguage1")
	protected String text1;
	
    @SerializedName("textlanguage2")
	protected String text2;

	/**
	 * This starts as true, so a filter made with the no-argument constructor counts as selected
	 * until the flag is changed.
	 */
	protected Boolean isSelected = true;
	
    public   Filter() {}
    /**
     * Only the id lookup is guarded: a missing id column is logged and leaves uniqueId null, while
     * any other missing column throws IllegalArgumentException.
     */
    public   Filter(Cursor cursor) {
        try {
            uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        } catch (Exception e) {
            Log.d(TAG, "Error retrieving the filter's _id column");
            e.printStackTrace();
        }
        clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        // The flag is stored as an integer; only 1 gives true, and any other value gives false.
        // is_selected below follows the same rule.
        int pub = cursor.getInt(cursor.getColumnIndexOrThrow("published"));
        published = (pub == 1);
        orderingValue = cursor.getFloat(cursor.getColumnIndexOrThrow("orderingvalue"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        title1 = cursor.getString(cursor.getColumnIndexOrThrow("titlelanguage1"));
        title2 = cursor.getString(cursor.getColumnIndexOrThrow("titlelanguage2"));
        text1 = cursor.getString(cursor.getColumnIndexOrThrow("textlanguage1"));
        text2 = cursor.getString(cursor.getColumnIndexOrThrow("textlanguage2"));
        int sel = cursor.getInt(cursor.getColumnIndexOrThrow("is_selected"));
        isSelected = (sel == 1);
    }
	
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    /**
     * Fields are read in the same order writeToParcel writes them, and a non-zero byte means true
     * for both flags.
     */
    public Filter(Parcel source) {
        super(source);
        uniqueId = source.readString();
        clientId = source.readString();
        published = source.readByte() != 0;
        orderingValue = source.readFloat();
        title = source.readString();
        title1 = source.readString();
        title2 = source.readString();
        text1 = source.readString();
        text2 = source.readString();
        isSelected = source.readByte() != 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(uniqueId);
        out.writeString(clientId);
        // published is unboxed here, so a null value throws NullPointerException.
        out.writeByte((byte) (published ? 1 : 0));
        out.writeFloat(orderingValue);
        out.writeString(title);
        out.writeString(title1);
        out.writeString(title2);
        out.writeString(text1);
        out.writeString(text2);
        out.writeByte((byte) (isSelected ? 1 : 0));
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
	public Boolean getIsPublished() {
		// This can return null on an instance built with the no-argument constructor, because
		// published has no default.
		return published;
	}

	@Override
	public void setIsPublished(Boolean published) {
		this.published = published;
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
	public String getText() {
		return null;
	}

	@Override
	public void setText(String text) {
	}

	@Override
	public String getLocalizedText() {
		return null;
	}

	@Override
	public String getTitle() {
        // Same language choice as the media classes: with entries ["en-US", "de-DE"] and device
        // language "de", the second entry matches and title2 is returned. An empty translation
        // falls back to title.
        String localLanguage = Locale.getDefault().getLanguage();
        ArrayList<String> clientLanguages = TourismApplication.clientConfig.getLanguagesEnabled();

        int languageIndex = 0;

        for (String clientLanguage: clientLanguages) if (localLanguage.equalsIgnoreCase(clientLanguage.split("[-_]")[0])) languageIndex = clientLanguages.indexOf(clientLanguage);

        String returnTitle = null;

        // Index 0 picks title1; this also happens when no enabled language matches. Every other
        // index picks title2.
        switch (languageIndex) {
            case 0: returnTitle = TextUtils.isEmpty(title1) ? title : title1; break;
            default: returnTitle = TextUtils.isEmpty(title2) ? title : title2;
        }

		return returnTitle;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getLocalizedTitle() {
		return null;
	}

	/**
	 * Returns the flag read at construction, which is true by default.
	 */
	@Override
	public Boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setIsSelected(boolean is_selected) {
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

}
