// Stands in for the decoder SDK's debug logger: writes to android.util.Log.
package com.quasavex.internal;

import android.util.Log;

public class Debug {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }
}
