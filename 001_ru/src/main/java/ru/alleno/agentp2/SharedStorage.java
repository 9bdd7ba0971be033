package ru.alleno.agentp2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Строковые настройки приложения, переживающие перезапуск.
 */
public class SharedStorage {
	private static final String PREFS_NAME = "AgentP2SharedStorage";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}
}
