package ru.alleno.apgps.utils;

import android.location.Location;

import java.util.Calendar;
import java.util.Locale;

import ru.alleno.agentp2.GPSData;

/**
 * Time and coordinate helpers for the GPS points.
 */
public class Utils {

    /**
     * Formats the local time of millis with a format that takes year, month, day, hour, minute and
     * second as ints, e.g. "%04d-%02d-%02dT%02d:%02d:%02d".
     */
    public static String getPointTime(String format, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return String.format(Locale.US, format, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }

    /**
     * An offset in milliseconds as a zone id, e.g. 10800000 gives "GMT+03:00" and -12600000
     * gives "GMT-03:30".
     */
    public static String getTimeZoneOffset(int rawOffsetMs) {
        int minutes = Math.abs(rawOffsetMs) / 60000;
        return String.format(Locale.US, "GMT%s%02d:%02d", rawOffsetMs < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    /**
     * Converts a point given in NMEA ddmm.mmmm form to degrees; null when the result is not a
     * point on the globe.
     */
    public static Location convertToDegrees(double latitude, double longitude) {
        double lat, lon;
        try {
            lat = GPSData.convertNmeaToWgs84(latitude);
            lon = GPSData.convertNmeaToWgs84(longitude);
        } catch (NumberFormatException e) {
            return null;
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }
}
