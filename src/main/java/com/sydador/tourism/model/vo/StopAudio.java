/*
 * Describes one audio item linked to a stop. StopMedia holds most of the fields and does most of
 * the Cursor and Parcel reading and writing. This class adds its own uniqueId, which Gson fills
 * from "id" and which travels in the Parcel after the StopMedia data. projection and getColumns
 * list the same sixteen columns of the "stopaudio" table, including version, sync, and
 * three-language title and text columns.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IStopData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopAudio extends StopMedia implements IAudio, IStopData, Serializable, Parcelable {

	public static final String
		TABLE_NAME = "stopaudio";

	/*
	 * Fields
	 */
	protected static Map<String, ColumnDataType> columns;
	/**
	 * The same sixteen names as the getColumns map, in a different order.
	 */
	public static final String[] projection = {
		"id",
		"version",
		"updatedat",
		"createdat",
		"__deleted",
		"clientid",
		"stopid",
		"orderingvalue",
		"mediaupdatedat",
        "title",
		"titlelanguage1",
		"titlelanguage2",
		"text",
		"textlanguage1",
		"textlanguage2",
		"mediaurl"
	};
	
	/**
	 * Declared here under the "id" key; the Cursor constructor below only calls super(c) and does
	 * not set it.
	 */
	@SerializedName("id")
	protected String
		uniqueId;

	public StopAudio() {
		super();
	}
	
	public StopAudio(Cursor c) {
		super(c);
	}
	
	/**
	 * Walks the list as plain Objects and casts each to StopAudio, keeping the order; any other
	 * element type throws ClassCastException.
	 */
	public static ArrayList<StopAudio> getAudioMediaListFromEntityList(List<Entity> entityList) {

		ArrayList<StopAudio> audioList = new ArrayList<StopAudio>();

		for(Object entity : entityList)
		{
			audioList.add((StopAudio) entity);
		}

		return audioList;

	}
	
	/*
	 * Parcelable implementation
	 */
	protected StopAudio(Parcel in) {
		// StopMedia's data is read first and uniqueId last, matching the order in writeToParcel.
		super(in);
		
		uniqueId = in.readString();
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(uniqueId);
		
	}
	
	public static final Parcelable.Creator<StopAudio> CREATOR = new Parcelable.Creator<StopAudio>(){
		public StopAudio createFromParcel(Parcel in) {
			return new StopAudio(in);
		}
		
		public StopAudio[] newArray(int size) {
			return new StopAudio[size];
		}
	};
            
    /**
     * Static, so call it as StopAudio.getColumns() to get this table's map. It is built once and
     * shared, and unlike the maps in OpeningHours and Partner it has no "_id" entry.
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<String, ColumnDataType>();
            columns.put("id", 					ColumnDataType.String);

			columns.put("version", 				ColumnDataType.String);
            columns.put("createdat", 				ColumnDataType.Date);
            columns.put("updatedat", 				ColumnDataType.Date);
            columns.put("__deleted", 				ColumnDataType.Boolean);
            columns.put("clientid", 						ColumnDataType.String);
            columns.put("stopid", 				        ColumnDataType.String);
            
            columns.put("orderingvalue",               	ColumnDataType.Real);
			columns.put("mediaupdatedat",				ColumnDataType.Date);
            columns.put("title",                        	ColumnDataType.String);
            columns.put("titlelanguage1",               ColumnDataType.String);
            columns.put("titlelanguage2",               ColumnDataType.String);
            columns.put("text",                        ColumnDataType.String);
            columns.put("textlanguage1",                ColumnDataType.String);
            columns.put("textlanguage2",                ColumnDataType.String);
            columns.put("mediaurl",                    	ColumnDataType.String);
            
        }

        return columns;
    }
    
    /** 
     * Getters / Setters
     * 
     */
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	/**
	 * An audio item's parent is its stop, so this returns the inherited stopId.
	 */
	@Override
	public String getParentItemId() {
		return stopId;
	}

}
