// Stand-in for osmbonuspack's OSRMRoadManager (osmbonuspack is not served by Maven Central):
// routes through all points from an OSRM-like service whose address is the setting
// ru.alleno.osrm.url.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class OSRMRoadManager extends RoadManager {
    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        StringBuilder url = new StringBuilder(System.getProperty("ru.alleno.osrm.url",
                "https://router.project-osrm.org/route/v1/driving/"));
        for (int i = 0; i < waypoints.size(); i++)
            url.append(i > 0 ? ";" : "").append(String.format(Locale.US, "%.6f,%.6f",
                    waypoints.get(i).getLongitude(), waypoints.get(i).getLatitude()));
        url.append("?overview=full&steps=true").append(options());
        return requestRoad(url.toString());
    }
}
