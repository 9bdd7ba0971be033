// Stand-in for the Amplitude analytics SDK (com.amplitude:android-sdk, an AAR not used here):
// the default client that Metrics sends its business events to.
package com.amplitude.api;

public class Amplitude {
    private static final AmplitudeClient instance = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return instance;
    }
}
