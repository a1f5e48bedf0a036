/*
 * Per-day opening and closing times for a week, stored flat as fourteen strings rather than as a
 * list. Each of the seven days has one sync column for its opening time and one for its closing
 * time, plus a getter and a setter for each. Constants, getters and setters are all listed in
 * alphabetical day order, Friday first, not in week order, so code that walks the days must supply
 * its own order.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IOpeningHoursData {

    /**
     * Column names are the lower-camel-case day name followed by OpeningHour or ClosingHour, in
     * the singular, while the accessors below end in Hours; pair a column with its accessor by day
     * and by opening or closing, for example mondayClosingHour with getMondayClosingHours.
     */
    public static final String SYNC_COLUMN_FRIDAY_CLOSING = "fridayClosingHour";
    public static final String SYNC_COLUMN_FRIDAY_OPENING = "fridayOpeningHour";

    public static final String SYNC_COLUMN_MONDAY_CLOSING = "mondayClosingHour";
    public static final String SYNC_COLUMN_MONDAY_OPENING = "mondayOpeningHour";

    public static final String SYNC_COLUMN_SATURDAY_CLOSING = "saturdayClosingHour";
    public static final String SYNC_COLUMN_SATURDAY_OPENING = "saturdayOpeningHour";

    public static final String SYNC_COLUMN_SUNDAY_CLOSING = "sundayClosingHour";
    public static final String SYNC_COLUMN_SUNDAY_OPENING = "sundayOpeningHour";

    public static final String SYNC_COLUMN_THURSDAY_CLOSING = "thursdayClosingHour";
    public static final String SYNC_COLUMN_THURSDAY_OPENING = "thursdayOpeningHour";

    public static final String SYNC_COLUMN_TUESDAY_CLOSING = "tuesdayClosingHour";
    public static final String SYNC_COLUMN_TUESDAY_OPENING = "tuesdayOpeningHour";

    public static final String SYNC_COLUMN_WEDNESDAY_CLOSING = "wednesdayClosingHour";
    public static final String SYNC_COLUMN_WEDNESDAY_OPENING = "wednesdayOpeningHour";

    /**
     * Getters return the stored text as it is; this contract fixes no time format and does not say
     * whether a day with no value gives null or an empty string.
     */
    public String getFridayClosingHours();

    public String getFridayOpeningHours();

    public String getMondayClosingHours();

    public String getMondayOpeningHours();

    public String getSaturdayClosingHours();

    public String getSaturdayOpeningHours();

    public String getSundayClosingHours();

    public String getSundayOpeningHours();

    public String getThursdayClosingHours();

    public String getThursdayOpeningHours();

    public String getTuesdayClosingHours();

    public String getTuesdayOpeningHours();

    public String getWednesdayClosingHours();

    public String getWednesdayOpeningHours();

    /**
     * The setters take the same free-form strings and check nothing about them, so a closing time
     * earlier than the opening time is not rejected here.
     */
    public void setFridayClosingHours(String hours);

    public void setFridayOpeningHours(String hours);

    public void setMondayClosingHours(String hours);

    public void setMondayOpeningHours(String hours);

    public void setSaturdayClosingHours(String hours);

    public void setSaturdayOpeningHours(String hours);

    public void setSundayClosingHours(String hours);

    public void setSundayOpeningHours(String hours);

    public void setThursdayClosingHours(String hours);

    public void setThursdayOpeningHours(String hours);

    public void setTuesdayClosingHours(String hours);

    public void setTuesdayOpeningHours(String hours);

    public void setWednesdayClosingHours(String hours);

    public void setWednesdayOpeningHours(String hours);
}
