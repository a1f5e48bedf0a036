package com.sydador.skutils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the ISO-8601 text stored for date columns, e.g. "2017-03-03T14:05:00.000Z".
 */
public final class DateUtils {

    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss"
    };

    private DateUtils() {
    }

    /**
     * Reads the date and time fields in the device time zone (the trailing 'Z' is not applied;
     * TimeUtils.toUTC undoes the shift). Returns null for null or unparseable text.
     */
    public static Date parseDate(String text) {
        return parse(text, TimeZone.getDefault());
    }

    /**
     * Reads the date and time fields as UTC. Returns null for null or unparseable text.
     */
    public static Date parseDateUTC(String text) {
        return parse(text, TimeZone.getTimeZone("UTC"));
    }

    private static Date parse(String text, TimeZone zone) {
        if (text == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(zone);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
