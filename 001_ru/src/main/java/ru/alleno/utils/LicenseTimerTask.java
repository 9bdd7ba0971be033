/*
 * A TimerTask that calls a native routine on each run and keeps the activity it was created with.
 */
package ru.alleno.utils;

import android.app.Activity;

import java.util.TimerTask;

public class LicenseTimerTask extends TimerTask {

    private Activity _activity;
    public LicenseTimerTask(Activity activity) {
        this._activity = activity;
    }

    @Override
    public void run() {
        startTask();
    }

    private native void startTask();
}
