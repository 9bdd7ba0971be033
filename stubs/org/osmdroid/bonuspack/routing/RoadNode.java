// Stand-in for osmbonuspack's RoadNode (osmbonuspack is not served by Maven Central): one step of a
// route.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

public class RoadNode {
    /** Index into the manoeuvre pictures of utils/Navigation (0 none, 1 straight, ... 24 destination). */
    public int mManeuverType;
    public String mInstructions;
    public GeoPoint mLocation;
    /** To the next step, in km. */
    public double mLength;
    /** To the next step, in seconds. */
    public double mDuration;
}
