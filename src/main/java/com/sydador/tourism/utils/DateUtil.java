/*
 * Compares two dates by formatting both with the same pattern in the default locale and time zone,
 * then comparing the strings. AreSameDay needs the same calendar day and AreSameYear the same
 * year.
 */
package com.sydador.tourism.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtil {

    protected DateUtil() {

    }

    public static boolean AreSameDay(Date originalDate, Date compareDate) {

        // yyyyMMdd puts the year, month and day into one string, so equal strings mean the same
        // calendar day in the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String originDateString = dateFormat.format(originalDate);
        String compareDateString = dateFormat.format(compareDate);

        return originDateString.equals(compareDateString);
    }

    public static boolean AreSameYear(Date originalDate, Date compareDate) {

        DateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        String originDateString = dateFormat.format(originalDate);
        String compareDateString = dateFormat.format(compareDate);

        return originDateString.equals(compareDateString);
    }
}
