// Stands in for the decoder SDK's settings store: the "CDSDK_Settings" shared preferences file.
package com.quasavex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("CDSDK_Settings", Context.MODE_PRIVATE);
    }

    public static void storeSettingsToPreferences(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void storeSettingsToPreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getStoredSettingsFromPreferencesInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static String getStoredSettingsFromPreferencesString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }
}
