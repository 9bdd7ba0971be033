/*
 * Broadcast receiver that passes "OK" to Tochki only when the packageName extra matches one fixed
 * value and appState is "OK"; any other case passes "ERROR".
 */
package ru.alleno.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.alleno.utils.tochki.Tochki;

public class TochkiBridge extends BroadcastReceiver {
    private final String TAG = "<<tochki Bridge";

    protected Context _context;

    @Override
    public void onReceive(Context context, Intent intent) {
        _context = context;

        String package_name = intent.getStringExtra("packageName");
        String app_state = intent.getStringExtra("appState");

        // Calling equals on the constants means a missing extra (null) does not throw and instead
        // leads to "ERROR".
        if ("com.takwot.tochki".equals(package_name) && "OK".equals(app_state)){
            Tochki.getInstance().onStateReceived("OK");
        }
        else {
            Tochki.getInstance().onStateReceived("ERROR");
        }
    }
}
