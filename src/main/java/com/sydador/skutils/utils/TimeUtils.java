package com.sydador.skutils.utils;

import java.util.TimeZone;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Turns a time whose UTC fields were read as device-local time (DateUtils.parseDate) into the
     * real instant, by adding the device zone offset at that time.
     */
    public static long toUTC(long localMillis) {
        return localMillis + TimeZone.getDefault().getOffset(localMillis);
    }
}
