// Stand-in for the Amplitude analytics SDK client: it keeps the events logged after initialize
// (name and properties) in memory and sends nothing anywhere.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AmplitudeClient {
    private String apiKey;
    private boolean trackingSessionEvents;
    private int logLevel;
    private final List<String> events = new ArrayList<String>();

    public synchronized AmplitudeClient initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application application) {
        return this;
    }

    public AmplitudeClient trackSessionEvents(boolean trackingSessionEvents) {
        this.trackingSessionEvents = trackingSessionEvents;
        return this;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void logEvent(String eventType) {
        logEvent(eventType, null);
    }

    /** Events logged before initialize are dropped, as the SDK does without an api key. */
    public synchronized void logEvent(String eventType, JSONObject eventProperties) {
        if (apiKey == null || eventType == null || eventType.isEmpty())
            return;
        events.add(eventProperties == null ? eventType : eventType + " " + eventProperties);
    }

    /** The events kept so far, oldest first. */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(events);
    }
}
