// Stand-in for osmbonuspack's RoadManager (osmbonuspack is not served by Maven Central): asks a
// route service for the road through the given points. The stand-in's services answer JSON:
// {"length": km, "duration": s, "shape": [[lat, lon], ...],
//  "nodes": [{"lat", "lon", "maneuver", "instruction", "length", "duration"}, ...]}.
package org.osmdroid.bonuspack.routing;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.util.GeoPoint;

public abstract class RoadManager {
    private static final String TAG = "RoadManager";
    protected final List<String> mOptions = new ArrayList<>();

    /** A "name=value" added to each request. */
    public void addRequestOption(String option) {
        mOptions.add(option);
    }

    /** The road through the points; null when the service gives none. */
    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    protected String options() {
        StringBuilder sb = new StringBuilder();
        for (String o : mOptions)
            sb.append('&').append(o);
        return sb.toString();
    }

    /** GETs the url and reads the road from the answer; null on any failure. */
    protected Road requestRoad(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "route service answered " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Road road = new Road();
            road.mLength = json.getDouble("length");
            road.mDuration = json.getDouble("duration");
            JSONArray shape = json.getJSONArray("shape");
            for (int i = 0; i < shape.length(); i++)
                road.mRouteHigh.add(new GeoPoint(shape.getJSONArray(i).getDouble(0), shape.getJSONArray(i).getDouble(1)));
            JSONArray nodes = json.getJSONArray("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject n = nodes.getJSONObject(i);
                RoadNode node = new RoadNode();
                node.mLocation = new GeoPoint(n.getDouble("lat"), n.getDouble("lon"));
                node.mManeuverType = n.getInt("maneuver");
                node.mInstructions = n.optString("instruction", null);
                node.mLength = n.getDouble("length");
                node.mDuration = n.getDouble("duration");
                road.mNodes.add(node);
            }
            return road;
        } catch (Exception e) {
            Log.w(TAG, "no road: " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /** The road's line as an overlay. */
    public static Polyline buildRoadOverlay(Road road, Context context) {
        Polyline line = new Polyline();
        line.setPoints(road.mRouteHigh);
        line.setWidth(5 * context.getResources().getDisplayMetrics().density);
        return line;
    }
}
