package ru.alleno.apgps.utils;

import android.location.Location;

/**
 * Coordinate helpers for the GPS points.
 */
public class Utils {

    /**
     * Converts a point given in NMEA ddmm.mmmm form (the core's form) to degrees, e.g. 5545.1234
     * gives 55.752057; null when the result is not a point on the globe.
     */
    public static Location convertToDegrees(double latitude, double longitude) {
        double lat = nmeaToDegrees(latitude);
        double lon = nmeaToDegrees(longitude);
        if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    private static double nmeaToDegrees(double value) {
        double degrees = (long) (value / 100.0);
        return degrees + (value - degrees * 100) / 60;
    }
}
