/*
 * Holds one record's weekly opening and closing times as fourteen strings: an opening value and a
 * closing value for each day from Monday to Sunday. An instance is filled from a local-store
 * Cursor row, from a Parcel written by writeToParcel, or by Gson through the SerializedName keys.
 * getColumns lists the column names and types that the Cursor constructor looks up. The Parcel
 * path reads the Entity part through super first and then this class's strings in a fixed order,
 * so the Parcel constructor and writeToParcel must change together.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IOpeningHoursData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpeningHours extends Entity implements IOpeningHoursData, Serializable, Parcelable {
	
	/**
	 * Log tag used by the Cursor constructor when a column cannot be read.
	 */
	public static final String TAG = "OpeningHours";
		
	public static final String TABLE_NAME = "openingHours";
			

	/**
	 * Cache filled by the first getColumns call; it stays null until then, and every later caller
	 * gets the same map.
	 */
	protected static Map<String, ColumnDataType> columns;
	
	/**
	 * Gson fills this from the JSON "id" key, while the Cursor constructor puts the "_id" column
	 * into the inherited id field, so the two ids are separate values.
	 */
	@SerializedName("id")
	protected String uniqueId;
	
	/**
	 * The JSON keys and column names use the singular "OpeningHour" or "ClosingHour" while the
	 * fields use the plural. A field can be renamed without changing the mapping, but a key must
	 * stay equal to the string used in the Cursor constructor and in getColumns.
	 */
	@SerializedName("mondayOpeningHour")
	protected String mondayOpeningHours;
	
	@SerializedName("tuesdayOpeningHour")
	protected String tuesdayOpeningHours;
	
	@SerializedName("wednesdayOpeningHour")
	protected String wednesdayOpeningHours;
	
	@SerializedName("thursdayOpeningHour")
	protected String thursdayOpeningHours;
	
	@SerializedName("fridayOpeningHour")
	protected String fridayOpeningHours;
	
	@SerializedName("saturdayOpeningHour")
	protected String saturdayOpeningHours;
	
	@SerializedName("sundayOpeningHour")
	protected String sundayOpeningHours;
	
	@SerializedName("mondayClosingHour")
	protected String mondayClosingHours;
	
	@SerializedName("tuesdayClosingHour")
	protected String tuesdayClosingHours;
	
	@SerializedName("wednesdayClosingHour")
	protected String wednesdayClosingHours;
	
	@SerializedName("thursdayClosingHour")
	protected String thursdayClosingHours;
	
	@SerializedName("fridayClosingHour")
	protected String fridayClosingHours;
	
	@SerializedName("saturdayClosingHour")
	protected String saturdayClosingHours;
	
	@SerializedName("sundayClosingHour")
	protected String sundayClosingHours;
	
	/**
	 * Reads "_id" and the other fifteen columns in two separate try blocks, so a missing "_id" is
	 * only logged and the remaining columns are still read.
	 */
	public OpeningHours(Cursor c){
		
		try{
			id = c.getString(c.getColumnIndexOrThrow("_id"));
		} catch (Exception e) {
			Log.d(TAG, "Error retrieving the OpeningHour's _id column");
			e.printStackTrace();
		}
		// getColumnIndexOrThrow throws for an absent column, which ends this block: fields read
		// before it keep their values and all later ones stay null, with only a debug log.
		// Example: a cursor without "fridayOpeningHour" leaves the Monday to Thursday opening
		// hours set, and every field from Friday's opening hour through Sunday's closing hour
		// null.
		try {
			uniqueId =  c.getString(c.getColumnIndexOrThrow("id"));
			mondayOpeningHours = c.getString(c.getColumnIndexOrThrow("mondayOpeningHour"));
			tuesdayOpeningHours = c.getString(c.getColumnIndexOrThrow("tuesdayOpeningHour"));
			wednesdayOpeningHours = c.getString(c.getColumnIndexOrThrow("wednesdayOpeningHour"));
			thursdayOpeningHours = c.getString(c.getColumnIndexOrThrow("thursdayOpeningHour"));
			fridayOpeningHours = c.getString(c.getColumnIndexOrThrow("fridayOpeningHour"));
			saturdayOpeningHours = c.getString(c.getColumnIndexOrThrow("saturdayOpeningHour"));
			sundayOpeningHours = c.getString(c.getColumnIndexOrThrow("sundayOpeningHour"));
			mondayClosingHours = c.getString(c.getColumnIndexOrThrow("mondayClosingHour"));
			tuesdayClosingHours = c.getString(c.getColumnIndexOrThrow("tuesdayClosingHour"));
			wednesdayClosingHours = c.getString(c.getColumnIndexOrThrow("wednesdayClosingHour"));
			thursdayClosingHours = c.getString(c.getColumnIndexOrThrow("thursdayClosingHour"));
			fridayClosingHours = c.getString(c.getColumnIndexOrThrow("fridayClosingHour"));
			saturdayClosingHours = c.getString(c.getColumnIndexOrThrow("saturdayClosingHour"));
			sundayClosingHours = c.getString(c.getColumnIndexOrThrow("sundayClosingHour"));
		} catch (Exception e) {
			Log.d(TAG, "Error retrieving the opening Hours");
		}		
	}
	
	/**
	 * Calls super(in) first because writeToParcel writes the Entity fields first. It then reads the
	 * uniqueId and 14 strings: seven opening hours and then seven closing hours, each Monday to
	 * Sunday.
	 */
	protected OpeningHours(Parcel in){
		super(in);
		
		uniqueId = in.readString();
		mondayOpeningHours = in.readString();
		tuesdayOpeningHours = in.readString();
		wednesdayOpeningHours = in.readString();
		thursdayOpeningHours = in.readString();
		fridayOpeningHours = in.readString();
		saturdayOpeningHours = in.readString();
		sundayOpeningHours = in.readString();
		mondayClosingHours = in.readString();
		tuesdayClosingHours = in.readString();
		wednesdayClosingHours = in.readString();
		thursdayClosingHours = in.readString();
		fridayClosingHours = in.readString();
		saturdayClosingHours = in.readString();
		sundayClosingHours = in.readString();
	}
	
	@Override
	public int describeContents() {
	    // Returns 0 because the parcel holds only strings and no file descriptors.
	    return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		super.writeToParcel(dest, flags);
		
		// Same order as read in OpeningHours(Parcel)
		dest.writeString(uniqueId);
		// Opening hours Monday to Sunday, then closing hours Monday to Sunday; writeString accepts
		// null, and readString gives it back as null.
		dest.writeString(mondayOpeningHours);
		dest.writeString(tuesdayOpeningHours);
		dest.writeString(wednesdayOpeningHours);
		dest.writeString(thursdayOpeningHours);
		dest.writeString(fridayOpeningHours);
		dest.writeString(saturdayOpeningHours);
		dest.writeString(sundayOpeningHours);
		dest.writeString(mondayClosingHours);
		dest.writeString(tuesdayClosingHours);
		dest.writeString(wednesdayClosingHours);
		dest.writeString(thursdayClosingHours);
		dest.writeString(fridayClosingHours);
		dest.writeString(saturdayClosingHours);
		dest.writeString(sundayClosingHours);
	}
	
	/**
	 * Android rebuilds an OpeningHours through this public static CREATOR field, which calls the
	 * Parcel constructor.
	 */
	public static final Creator<OpeningHours> CREATOR = new Creator<OpeningHours>() {
		@Override
		public OpeningHours createFromParcel(Parcel in) {
			return new OpeningHours(in);
		}
	
		@Override
		public OpeningHours[] newArray(int size) {
			return new OpeningHours[size];
		}
	};
    
    /**
     * Builds the map on the first call and then returns that same instance, so a change one caller
     * makes is seen by all later callers. It holds 17 entries, all String: "_id", "id", the
     * fourteen day columns and "version". The hours are therefore stored as text, not as times.
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<String, ColumnDataType>();
            columns.put("_id", 							ColumnDataType.String);
            columns.put("id", 					ColumnDataType.String);
            columns.put("mondayOpeningHour",		 		ColumnDataType.String);
            columns.put("tuesdayOpeningHour",				ColumnDataType.String);
            columns.put("wednesdayOpeningHour", 			ColumnDataType.String);
            columns.put("thursdayOpeningHour", 	 		ColumnDataType.String);
            columns.put("fridayOpeningHour", 				ColumnDataType.String);
            columns.put("saturdayOpeningHour", 			ColumnDataType.String);
            columns.put("sundayOpeningHour", 				ColumnDataType.String);
            columns.put("mondayClosingHour",		 		ColumnDataType.String);
            columns.put("tuesdayClosingHour",				ColumnDataType.String);
            columns.put("wednesdayClosingHour", 			ColumnDataType.String);
            columns.put("thursdayClosingHour", 	 		ColumnDataType.String);
            columns.put("fridayClosingHour", 				ColumnDataType.String);
            columns.put("saturdayClosingHour", 			ColumnDataType.String);
            columns.put("sundayClosingHour", 				ColumnDataType.String);
            
            // "version" is declared here only; the Cursor constructor and the Parcel methods
            // neither read nor write it.
            columns.put("version", 							ColumnDataType.String);
        }

        return columns;
    }
    
    /**
     * Casts each element to Stop and keeps the input order. An element that is not a Stop throws
     * ClassCastException, and an empty list gives an empty list.
     */
    public static ArrayList<Stop> getPoiListFromEntityList(List<Entity> entityList) {

    	ArrayList<Stop> POIList = new ArrayList<Stop>();

    	for (Entity entity : entityList) {
    		Stop tempPOI = (Stop) entity;
    		POIList.add(tempPOI);
    	}
    	
    	return POIList;
    }
    
    /**
     * Takes column 0 of the cursor's current row and removes every double quote, so a stored
     * "\"s12\"" comes back as s12. The cursor must already be on a row.
     */
    public static String getStopIdfromCursor(Cursor csr) {
		return csr.getString(0).replace("\"", "");
	}

    /*
     * Getters / Setters
     */
	public String getMondayOpeningHours(){
		return mondayOpeningHours;
	}
	public String getTuesdayOpeningHours(){
		return tuesdayOpeningHours;
	}
	public String getWednesdayOpeningHours(){
		return wednesdayOpeningHours;
	}
	public String getThursdayOpeningHours(){
		return thursdayOpeningHours;
	}
	public String getFridayOpeningHours(){
		return fridayOpeningHours;
	}
	public String getSaturdayOpeningHours(){
		return saturdayOpeningHours;
	}
	public String getSundayOpeningHours(){
		return sundayOpeningHours;
	}

	public String getMondayClosingHours(){
		return mondayClosingHours;
	}
	public String getTuesdayClosingHours(){
		return tuesdayClosingHours;
	}
	public String getWednesdayClosingHours(){
		return wednesdayClosingHours;
	}
	public String getThursdayClosingHours(){
		return thursdayClosingHours;
	}
	public String getFridayClosingHours(){
		return fridayClosingHours;
	}
	public String getSaturdayClosingHours(){
		return saturdayClosingHours;
	}
	public String getSundayClosingHours(){
		return sundayClosingHours;
	}

	/**
	 * Setters store the value as given and leave the other day fields and the closing hours
	 * unchanged.
	 */
	public void setMondayOpeningHours(String mondayOpeningHours) {
		this.mondayOpeningHours = mondayOpeningHours;
	}
	public void setTuesdayOpeningHours(String tuesdayOpeningHours) {
		this.tuesdayOpeningHours = tuesdayOpeningHours;
	}
	public void setWednesdayOpeningHours(String wednesdayOpeningHours) {
		this.wednesdayOpeningHours = wednesdayOpeningHours;
	}
	public void setThursdayOpeningHours(String thursdayOpeningHours) {
		this.thursdayOpeningHours = thursdayOpeningHours;
	}
	public void setFridayOpeningHours(String fridayOpeningHours) {
		this.fridayOpeningHours = fridayOpeningHours;
	}
	public void setSaturdayOpeningHours(String saturdayOpeningHours) {
		this.saturdayOpeningHours = saturdayOpeningHours;
	}
	public void setSundayOpeningHours(String sundayOpeningHours) {
		this.sundayOpeningHours = sundayOpeningHours;
	}
	
	public void setMondayClosingHours(String mondayClosingHours) {
		this.mondayClosingHours = mondayClosingHours;
	}
	public void setTuesdayClosingHours(String tuesdayClosingHours) {
		this.tuesdayClosingHours = tuesdayClosingHours;
	}
	public void setWednesdayClosingHours(String wednesdayClosingHours) {
		this.wednesdayClosingHours = wednesdayClosingHours;
	}
	public void setThursdayClosingHours(String thursdayClosingHours) {
		this.thursdayClosingHours = thursdayClosingHours;
	}
	public void setFridayClosingHours(String fridayClosingHours) {
		this.fridayClosingHours = fridayClosingHours;
	}
	public void setSaturdayClosingHours(String saturdayClosingHours) {
		this.saturdayClosingHours = saturdayClosingHours;
	}
	public void setSundayClosingHours(String sundayClosingHours) {
		this.sundayClosingHours = sundayClosingHours;
	}
}
