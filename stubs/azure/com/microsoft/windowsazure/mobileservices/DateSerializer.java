// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson reader of dates as ISO 8601 text, with or without fraction (any number of digits) and
 * with Z, +hh:mm, +hhmm or no zone (UTC).
 * A JSON number is read as milliseconds since the epoch.
 */
class DateSerializer implements JsonDeserializer<Date> {

    private static final Pattern ISO = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2})?)(?:\\.(\\d+))?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return new Date(json.getAsLong());
        }
        String text = json.getAsString().trim();
        Matcher m = ISO.matcher(text);
        if (!m.matches()) {
            throw new JsonParseException("Not an ISO 8601 date: " + text);
        }
        String time = m.group(2) == null ? "00:00:00" : (m.group(2).length() == 5 ? m.group(2) + ":00" : m.group(2));
        String millis = m.group(3) == null ? "000" : (m.group(3) + "00").substring(0, 3);
        String zone = m.group(4) == null || m.group(4).equals("Z") ? "+0000" : m.group(4).replace(":", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
        try {
            return format.parse(m.group(1) + " " + time + "." + millis + zone);
        } catch (ParseException e) {
            throw new JsonParseException("Not an ISO 8601 date: " + text, e);
        }
    }
}
