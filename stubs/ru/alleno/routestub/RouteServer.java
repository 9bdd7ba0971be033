// Stand-in for the route services MapBox asks (MapQuest guidance and OSRM, not reachable here): a
// local HTTP server on 127.0.0.1 that answers the bonuspack stand-in's requests with the road
// through the given points, leg by leg in straight lines, with a step at each point (its turn
// from the change of bearing), lengths along the globe and durations at 40 km/h. The MapQuest
// path refuses (403) a request whose key is not the one the server was started with.
package ru.alleno.routestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RouteServer {
    private static final double SPEED_KMH = 40;
    private final String mKey;
    private final HttpServer mServer;
    private final List<String> mRequests = new ArrayList<>();

    public RouteServer(String key) throws IOException {
        mKey = key;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/osrm/route/v1/driving/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String coords = ex.getRequestURI().getPath().substring("/osrm/route/v1/driving/".length());
                List<double[]> points = new ArrayList<>();
                for (String lonLat : coords.split(";")) {
                    String[] p = lonLat.split(",");
                    if (p.length == 2)
                        points.add(new double[] { Double.parseDouble(p[1]), Double.parseDouble(p[0]) });
                }
                answer(ex, points);
            }
        });
        mServer.createContext("/mapquest/route", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (mKey == null || mKey.isEmpty() || !mKey.equals(q.get("key"))) {
                    send(ex, 403, "{\"info\":{\"statuscode\":403,\"messages\":[\"The AppKey submitted with this request is invalid.\"]}}");
                    return;
                }
                List<double[]> points = new ArrayList<>();
                for (String name : new String[] { "from", "to" }) {
                    String[] p = q.containsKey(name) ? q.get(name).split(",") : new String[0];
                    if (p.length == 2)
                        points.add(new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) });
                }
                answer(ex, points);
            }
        });
    }

    public RouteServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** For the setting ru.alleno.osrm.url. */
    public String osrmUrl() {
        return base() + "/osrm/route/v1/driving/";
    }

    /** For the setting ru.alleno.mapquest.url. */
    public String mapQuestUrl() {
        return base() + "/mapquest/route";
    }

    /** The requests served so far (path and query). */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static double bearing(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]), dl = Math.toRadians(b[1] - a[1]);
        return Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(la2),
                Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dl)));
    }

    /** Great-circle distance in km. */
    private static double distance(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** The turn at point i: 1 straight, 3/6 slight left/right, 4/7 left/right, 5/8 sharp, 12 u-turn, 24 destination. */
    private static int maneuver(List<double[]> points, int i) {
        if (i == points.size() - 1)
            return 24;
        if (i == 0)
            return 1;
        double turn = (bearing(points.get(i), points.get(i + 1)) - bearing(points.get(i - 1), points.get(i)) + 540) % 360 - 180;
        double a = Math.abs(turn);
        if (a < 10)
            return 1;
        if (a >= 170)
            return 12;
        int right = a < 45 ? 6 : a < 135 ? 7 : 8;
        return turn > 0 ? right : right - 3;
    }

    private static final String[] TEXT = { "", "Go straight", "", "Bear left", "Turn left", "Turn sharp left",
            "Bear right", "Turn right", "Turn sharp right", "", "", "", "Make a U-turn" };

    private void answer(HttpExchange ex, List<double[]> points) throws IOException {
        synchronized (this) {
            mRequests.add(ex.getRequestURI().toString());
        }
        if (points.size() < 2) {
            send(ex, 400, "{\"code\":\"InvalidQuery\",\"message\":\"at least two points are needed\"}");
            return;
        }
        StringBuilder shape = new StringBuilder(), nodes = new StringBuilder();
        double length = 0;
        for (int i = 0; i < points.size(); i++) {
            double[] p = points.get(i);
            double leg = i + 1 < points.size() ? distance(p, points.get(i + 1)) : 0;
            length += leg;
            int m = maneuver(points, i);
            shape.append(i > 0 ? "," : "").append(String.format(Locale.US, "[%.6f,%.6f]", p[0], p[1]));
            nodes.append(i > 0 ? "," : "").append(String.format(Locale.US,
                    "{\"lat\":%.6f,\"lon\":%.6f,\"maneuver\":%d,\"instruction\":\"%s\",\"length\":%.4f,\"duration\":%.1f}",
                    p[0], p[1], m, m == 24 ? "You have arrived" : TEXT[m], leg, leg / SPEED_KMH * 3600));
        }
        send(ex, 200, String.format(Locale.US, "{\"length\":%.4f,\"duration\":%.1f,\"shape\":[%s],\"nodes\":[%s]}",
                length, length / SPEED_KMH * 3600, shape, nodes));
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
