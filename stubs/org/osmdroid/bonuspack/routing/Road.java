// Stand-in for osmbonuspack's Road (osmbonuspack is not served by Maven Central): a route, with its
// steps and its shape.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class Road {
    public ArrayList<RoadNode> mNodes = new ArrayList<>();
    /** The route's line, point by point. */
    public ArrayList<GeoPoint> mRouteHigh = new ArrayList<>();
    /** In km. */
    public double mLength;
    /** In seconds. */
    public double mDuration;

    /** "12.3 km, 1 h 05 min", or "350 m, 2 min" below one kilometre. */
    public static String getLengthDurationText(double length, double duration) {
        String distance = length >= 1 ? String.format(Locale.US, "%.1f km", length)
                : String.format(Locale.US, "%d m", Math.round(length * 1000));
        long minutes = Math.round(duration / 60);
        String time = minutes >= 60 ? String.format(Locale.US, "%d h %02d min", minutes / 60, minutes % 60)
                : String.format(Locale.US, "%d min", minutes);
        return distance + ", " + time;
    }
}
