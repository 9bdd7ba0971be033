// Stand-in for osmbonuspack's MapQuestRoadManager (osmbonuspack is not served by Maven Central):
// routes from the first to the last point, with the access key, from a MapQuest-like service
// whose address is the setting ru.alleno.mapquest.url.
package org.osmdroid.bonuspack.routing;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class MapQuestRoadManager extends RoadManager {
    private final String mApiKey;

    public MapQuestRoadManager(String apiKey) {
        mApiKey = apiKey;
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        if (waypoints.size() < 2)
            return null;
        GeoPoint from = waypoints.get(0), to = waypoints.get(waypoints.size() - 1);
        String url = System.getProperty("ru.alleno.mapquest.url", "https://open.mapquestapi.com/guidance/v2/route")
                + "?key=" + Uri.encode(mApiKey == null ? "" : mApiKey)
                + String.format(Locale.US, "&from=%.6f,%.6f&to=%.6f,%.6f", from.getLatitude(), from.getLongitude(),
                        to.getLatitude(), to.getLongitude())
                + options();
        return requestRoad(url);
    }
}
