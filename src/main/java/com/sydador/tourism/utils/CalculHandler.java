package com.sydador.tourism.utils;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides calculations that utilise a number of globally-used methods in the app.
 */
public class CalculHandler {

    /**
     * Calculate real distance between two gps coordinates
     *
     * @param mLocationLast last location of user
     * @param toLoc         new location to compare
     * @return distance in Float
     */
    public static float distanceToLastLocation(Location mLocationLast, LatLng toLoc) {

        // Stays 0 when there is no last location, so a missing fix reads as zero distance. toLoc
        // must be non-null.
        float meterDistance = 0;
        Location sCurrent = new Location("A");

        sCurrent.setLatitude(toLoc.latitude);
        sCurrent.setLongitude(toLoc.longitude);
        if (mLocationLast != null) {

            meterDistance = mLocationLast.distanceTo(sCurrent);
        }

        return meterDistance;
    }

    /**
     * Calculate real distance between two gps coordinates and format it
     *
     * @param mLocationLast last location of user
     * @param toLoc         new location to compare
     * @return distance in String
     */
    public static String getDistanceToLastLocation(Location mLocationLast, LatLng toLoc) {

        float meterDistance = 0;
        Location sCurrent = new Location("A");

        sCurrent.setLatitude(toLoc.latitude);
        sCurrent.setLongitude(toLoc.longitude);
        if (mLocationLast != null) {

            meterDistance = mLocationLast.distanceTo(sCurrent);
        }

        // A null last location also lands here as 0 and prints "0 m".
        if (meterDistance >= 0) {

            String distanceText;

            // Values above 999 switch to kilometres with two decimals, e.g. 1234 m gives "1.23 km"
            // and 999.6 m gives "1.00 km". The decimal separator follows the default locale.
            if (meterDistance > 999) {

                DecimalFormat df = new DecimalFormat("##.00");
                distanceText = df.format(meterDistance / 1000) + " km";
            } else {

                distanceText = Math.round(meterDistance) + " m";
            }

            return distanceText;
        } else {

            Log.e("meterDistance", "meterDistance= " + meterDistance);
            return " ";
        }
    }

    /**
     * Calculate distance between two coordinates
     *
     * @param coordinate1
     * @param coordinate2
     * @return distance in Float
     */
    public static float distanceBetweenLatLng(LatLng coordinate1, LatLng coordinate2) {

        if (coordinate1 != null && coordinate2 != null) {
            return distanceBetweenCoordinates(coordinate1.latitude, coordinate1.longitude, coordinate2.latitude, coordinate2.longitude);
        } else {
            // -1 marks a missing coordinate, since a real distance is never negative.
            return -1;
        }
    }

    /**
     * Calculate distance between two coordinates inputed as double
     *
     * @param lat1
     * @param lon1
     * @param lat2
     * @param lon2
     * @return distance in Float
     */
    public static float distanceBetweenCoordinates(Double lat1, Double lon1, Double lat2, Double lon2) {

        // Miles conversions
        final double radiusOfEarth = 3958.75;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lon2 - lon1);
        double angle = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double cAngle = 2 * Math.atan2(Math.sqrt(angle), Math.sqrt(1 - angle));

        // Meter conversions
        double meterConversion = 1609;

        return (float) (cAngle * radiusOfEarth * meterConversion);
    }

    /**
     * Calculate distance between two coordinates
     *
     * @param sLoc
     * @param eLoc
     * @return distance in Float
     */
    public static float distanceBetweenLocations(Location sLoc, Location eLoc) {

        // Neither location is null-checked here, unlike distanceBetweenLatLng.
        return distanceBetweenCoordinates(sLoc.getLatitude(), sLoc.getLongitude(), eLoc.getLatitude(), eLoc.getLongitude());
    }

    /**
     * Function to convert progress to timer
     *
     * @param progressValue
     * @param totalDuration
     * @return currentDuration in milliseconds
     */
    public static int progressToTimer(int progressValue, int totalDuration) {

        int currentDuration = 0;
        // Truncates to whole seconds first, e.g. progress 50 of 185,700 ms gives 185 s, then 92 s,
        // then 92,000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progressValue) / 100) * totalDuration);

        return currentDuration * 1000;
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     * @return percentage
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {

        // Both values are truncated to whole seconds, e.g. 45,500 of 180,000 ms gives 45/180 = 25.
        // A total under 1000 ms divides by 0.0, giving 0 for NaN or Integer.MAX_VALUE for
        // infinity.
        return Double.valueOf((((double) (long) (int) (currentDuration / 1000) / (long) (int) (totalDuration / 1000)) * 100)).intValue();
    }

    /**
     * Function to convert milliseconds time to Timer Format
     *
     * @param milliseconds
     * @return
     */
    public static String milliSecondsToTimer(long milliseconds) {

        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // Only seconds are zero-padded, so 3,725,000 ms gives "1:2:05" and 65,000 ms gives "1:05".
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // Add display hours if any
        if (hours > 0) {

            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {

            secondsString = "0" + seconds;
        } else {

            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        return finalTimerString;
    }

    /**
     * Reads the leading digits, e.g. "12 min" gives 12. It returns 3000 for null, blank, leading
     * spaces, digits not at the start, or a number too large for an int.
     */
    public static int getNumberFromString(String timeToConvert) {

        int finalTime = 3000;
        if (timeToConvert != null) {

            if (!timeToConvert.trim().isEmpty() && timeToConvert.length() != 0) {

                Pattern digitPattern = Pattern.compile("\\d+");
                Matcher matcher = digitPattern.matcher(timeToConvert);
                if (matcher.find()) {
                    try {
                        if (timeToConvert.startsWith(matcher.group())) {
                            finalTime = Integer.parseInt(matcher.group());
                        }

                    } catch (Exception e) {

                    }

                }
            }
        }

        return finalTime;
    }
}
