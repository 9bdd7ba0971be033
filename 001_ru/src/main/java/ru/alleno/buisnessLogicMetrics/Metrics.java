/*
 * Singleton wrapper that forwards analytics events to the Amplitude SDK and mirrors each event to
 * logcat first. Call initialize before logEvent so the Amplitude instance has its key and context.
 * Initializing also turns on foreground session tracking and verbose SDK logging.
 */
package ru.alleno.buisnessLogicMetrics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.amplitude.api.Amplitude;

import org.json.JSONObject;

public class Metrics {

    private static final String TAG = "Metrics";

    private static Metrics instance;

    private final String API_KEY = "YOUR_AMPLITUDE_API_KEY";


    private Metrics() {
    }

    public static Metrics getInstance() {
        if (instance == null) {
            Log.w(TAG, "getInstance: new Metrics();");
            instance = new Metrics();
        }
        return instance;
    }

    public void initialize(Context _context, Application _applicationContext) {
        Log.w(TAG, "initialize ");
        Amplitude.getInstance().initialize(_context, API_KEY);
        Amplitude.getInstance().enableForegroundTracking(_applicationContext).trackSessionEvents(true);
        Amplitude.getInstance().setLogLevel(Log.VERBOSE);

    }

    public void logEvent(final String event) {
        Log.i(TAG, "logEvent: " + event);
        Amplitude.getInstance().logEvent(event);
    }

    public void logEvent(final String event, JSONObject eventProperties) {
        // eventProperties must be non-null, since toString is called on it before the SDK call.
        Log.i(TAG, eventProperties.toString() + "  logEvent: " + event);
        Amplitude.getInstance().logEvent(event, eventProperties);
    }
}
