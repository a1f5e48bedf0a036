/*
 * Represents a partner with a client id, ordering value, priority, media link and media date,
 * website link, and a title in up to three forms. It is filled from a Cursor that has every column
 * in projection, from a Parcel, or by Gson through the SerializedName keys, and getColumns
 * describes its local table. getLocalizedTitle matches the device language against the client
 * configuration's enabled languages, picks title1 or title2, and falls back to the plain title.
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
import com.sydador.tourism.model.vo.interfaces.IMediaData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.IPrioritizedData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;
import com.sydador.tourism.model.vo.interfaces.IWebsiteData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Partner extends Entity implements IClientData, IOrderedData, ITitleData, IMediaData, IMediaUpdatedData, IPrioritizedData, IWebsiteData {
	
	public static final String 
		TABLE_NAME = "partner";
	
	protected static Map<String, ColumnDataType> columns;
	/**
	 * Exactly the ten columns the Cursor constructor reads, so a query with this projection
	 * supplies all of them.
	 */
	public static final String[] projection = {
	    "id",
		"clientid",
		"title",
		"titlelanguage1",
		"titlelanguage2",
        "orderingvalue",
		"mediaupdatedat",
		"mediaurl",
		"priority",
		"websiteurl"
	};
	
	/*
	 * Fields
	 */
	@SerializedName("id")
	protected String
		uniqueId;
	@SerializedName("clientid") 
	protected String 
		clientId;
	/**
	 * A primitive float while getOrderingValue and setOrderingValue use Float, so passing null to
	 * the setter throws NullPointerException on unboxing.
	 */
	@SerializedName("orderingvalue") 
	protected float 
		orderingValue;
	@SerializedName("title") 
	protected String 
		title;
	/**
	 * title1 goes with the enabled language at index 0 and title2 with any other index; see
	 * getLocalizedTitle.
	 */
	@SerializedName("titlelanguage1") 
	protected String 
		title1;
	@SerializedName("titlelanguage2") 
	protected String 
		title2;
	@SerializedName("mediaurl") 
	protected String 
		mediaURL;
	@SerializedName("priority") 
	protected int 
		priority;
	@SerializedName("mediaupdatedat") 
	protected Date 
		mediaUpdatedAt;
	@SerializedName("websiteurl") 
	protected String 
		websiteURL;
	
	/**
	 * Nothing is caught here, so one missing column makes getColumnIndexOrThrow throw and the
	 * whole constructor fail, unlike the OpeningHours Cursor constructor.
	 */
	public Partner(Cursor c) {
		uniqueId = c.getString(c.getColumnIndexOrThrow("id"));
		clientId = c.getString(c.getColumnIndexOrThrow("clientid"));
		orderingValue = c.getFloat(c.getColumnIndexOrThrow("orderingvalue"));
		title = c.getString(c.getColumnIndexOrThrow("title"));
		title1 = c.getString(c.getColumnIndexOrThrow("titlelanguage1"));
		title2 = c.getString(c.getColumnIndexOrThrow("titlelanguage2"));
		mediaURL = c.getString(c.getColumnIndexOrThrow("mediaurl"));
		priority = c.getInt(c.getColumnIndexOrThrow("priority"));
		mediaUpdatedAt = DateUtils.parseDate(c.getString(c.getColumnIndexOrThrow("mediaupdatedat")));
		websiteURL = c.getString(c.getColumnIndexOrThrow("websiteurl"));
	}
	
	/*
	 * Parcelable implementation
	 */
	public Partner(Parcel in) {
		// Entity's data comes first, then this class's fields in exactly the order writeToParcel
		// writes them.
		super(in);
		uniqueId = in.readString();
		clientId = in.readString();
		orderingValue = in.readFloat();
		title = in.readString();
		title1 = in.readString();
		title2 = in.readString();
		mediaURL = in.readString();
		// The date travels as epoch milliseconds after a presence flag, so a null mediaUpdatedAt
		// is read back as null.
		mediaUpdatedAt = in.readByte() != 0 ? new Date(in.readLong()) : null;
		priority = in.readInt();
		websiteURL = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(uniqueId);
		dest.writeString(clientId);
		dest.writeFloat(orderingValue);
		dest.writeString(title);
		dest.writeString(title1);
		dest.writeString(title2);
		dest.writeString(mediaURL);
		// Flag 1 is followed by the epoch milliseconds; flag 0 is written alone with no long after
		// it.
		dest.writeByte((byte) (mediaUpdatedAt != null ? 1 : 0));
		if (mediaUpdatedAt != null) dest.writeLong(mediaUpdatedAt.getTime());
		dest.writeInt(priority);
		dest.writeString(websiteURL);
	}
	
	/**
	 * Android rebuilds a Partner through this public static CREATOR field.
	 */
	public static final Parcelable.Creator<Partner> CREATOR
	        = new Parcelable.Creator<Partner>() {
	    public Partner createFromParcel(Parcel in) {
	        return new Partner(in);
	    }
	
	    public Partner[] newArray(int size) {
	        return new Partner[size];
	    }
	};
	
	      /*
         * Column definitions
         */
    
        public static Map<String, ColumnDataType> getColumns() {
            // Built once and shared on later calls. Its 14 entries are the sync columns
            // "createdat", "updatedat" and "__deleted", the keys "_id" and "id", and the nine data
            // columns. Neither the sync columns nor "_id" is in projection.
            if (columns == null) {
                columns = new HashMap<String, ColumnDataType>();
                columns.put("createdat", 								ColumnDataType.Date);
                columns.put("updatedat", 								ColumnDataType.Date);
                columns.put("__deleted", 								ColumnDataType.Boolean);
                    
                columns.put("_id", 						ColumnDataType.String);
                columns.put("id", 				ColumnDataType.String);
                            
                columns.put("clientid", 						ColumnDataType.String);
                // Types follow the fields: Real for the float ordering value, Integer for priority
                // and Date for mediaupdatedat.
                columns.put("orderingvalue", 				ColumnDataType.Real);
                columns.put("title", 							ColumnDataType.String);
                columns.put("titlelanguage1", 				ColumnDataType.String);
                columns.put("titlelanguage2", 				ColumnDataType.String);
                columns.put("mediaurl", 						ColumnDataType.String);
                columns.put("mediaupdatedat", 				ColumnDataType.Date);
                columns.put("priority", 						ColumnDataType.Integer);
                columns.put("websiteurl", 					ColumnDataType.String);
            }
    
            return columns;
        }
	
	/*
	 * Getter / setter
	 */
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
	
	@Override
	public Float getOrderingValue() {
		return orderingValue;
	}
	@Override
	public void setOrderingValue(Float orderingValue) {
		this.orderingValue = orderingValue;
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
	
	@Override
	public int getPriority() {
		return priority;
	}
	
	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	@Override
	public String getLocalizedTitle() {
		// The language's code, for example "fr", compared with the language part of each enabled code.
		String language = Locale.getDefault().getLanguage();
        // Index 0 is the default, so a device language that matches no enabled code selects
        // title1.
        int loc = 0;
        ArrayList<String> allLanguages = TourismApplication.clientConfig.getLanguagesEnabled();
		
		for(String code : allLanguages) {
			// Ignores case. The last matching code wins, and indexOf returns that value's first
			// position.
			if(language.equalsIgnoreCase(code.split("[-_]")[0])) {
				loc = allLanguages.indexOf(code);
			}
		}
				
		// Any matching index other than 0 selects title2. Example: enabled ["en", "fr-FR", "de"]
		// and device "fr": "fr-FR" splits to "fr", loc becomes 1 and title2 is used. Device "de"
		// gives loc 2 and also title2, while "es" leaves loc at 0 and uses title1.
		String locTitle = loc == 0 ? title1 : title2;
		
		// A null or empty localized title falls back to the base title.
		return (TextUtils.isEmpty(locTitle) ? title : locTitle);
	}
	
}
