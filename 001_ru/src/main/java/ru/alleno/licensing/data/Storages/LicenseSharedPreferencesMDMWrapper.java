package ru.alleno.licensing.data.Storages;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Хранилище данных лицензии (SharedPreferences). init вызывается при старте приложения.
 */
public class LicenseSharedPreferencesMDMWrapper {
	private static final String PREFS_NAME = "AgentP2LicensePrefs";
	private static final String LICENSE_ACTIVATION_CODE = "LICENSE_ACTIVATION_CODE";
	private static final String LICENSE_ACTIVATION_WORKER = "LICENSE_ACTIVATION_WORKER";
	private static final String LICENSE_KEY = "LICENSE_KEY";
	private static final String LICENSE_EXPIRATION_DATE = "LICENSE_EXPIRATION_DATE";
	private static final String EXPIRY_WITHOUT_CHECK_DATE = "EXPIRY_WITHOUT_CHECK_DATE";
	private static final String CHECK_INTERVAL_DATE = "CHECK_INTERVAL_DATE";
	private static final String NOTIFICATION_EXPIRY_WITHOUT_CHECK_DATE = "NOTIFICATION_EXPIRY_WITHOUT_CHECK_DATE";
	private static final String OFFLINE_LICENSE_ENABLED = "OFFLINE_LICENSE_ENABLED";
	private static final String WORKER = "WORKER";
	private static final String CHECK_COUNTER = "CHECK_COUNTER";

	private static SharedPreferences _prefs;

	public static void init(Context context) {
		_prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String read(String key, String defValue) {
		return _prefs.getString(key, defValue);
	}

	public static void write(String key, String value) {
		_prefs.edit().putString(key, value).apply();
	}

	private static long readLong(String key) {
		return _prefs.getLong(key, 0);
	}

	private static void writeLong(String key, long value) {
		_prefs.edit().putLong(key, value).apply();
	}

	public static void saveActivationCode(String code, String worker) {
		_prefs.edit().putString(LICENSE_ACTIVATION_CODE, code).putString(LICENSE_ACTIVATION_WORKER, worker).apply();
	}

	public static boolean isActivationCodeExist() {
		return _prefs.contains(LICENSE_ACTIVATION_CODE);
	}

	public static String getLicenseKey() {
		return read(LICENSE_KEY, "");
	}

	public static void setLicenseKey(String value) {
		write(LICENSE_KEY, value == null ? "" : value);
	}

	public static String getLicenseExpirationDate() {
		return read(LICENSE_EXPIRATION_DATE, "");
	}

	public static void setLicenseExpirationDate(String value) {
		write(LICENSE_EXPIRATION_DATE, value == null ? "" : value);
	}

	public static long getExpiryWithoutCheckDate() {
		return readLong(EXPIRY_WITHOUT_CHECK_DATE);
	}

	public static void setExpiryWithoutCheckDate(long value) {
		writeLong(EXPIRY_WITHOUT_CHECK_DATE, value);
	}

	public static long getCheckIntervalDate() {
		return readLong(CHECK_INTERVAL_DATE);
	}

	public static void setCheckIntervalDate(long value) {
		writeLong(CHECK_INTERVAL_DATE, value);
	}

	public static long getNotificationExpiryWithoutCheckDate() {
		return readLong(NOTIFICATION_EXPIRY_WITHOUT_CHECK_DATE);
	}

	public static void setNotificationExpiryWithoutCheckDate(long value) {
		writeLong(NOTIFICATION_EXPIRY_WITHOUT_CHECK_DATE, value);
	}

	public static boolean getOfflineLicenseEnabled() {
		return _prefs.getBoolean(OFFLINE_LICENSE_ENABLED, false);
	}

	public static void setOfflineLicenseEnabled(boolean value) {
		_prefs.edit().putBoolean(OFFLINE_LICENSE_ENABLED, value).apply();
	}

	public static String getWorker() {
		return read(WORKER, "");
	}

	public static void setWorker(String value) {
		write(WORKER, value == null ? "" : value);
	}

	public static long getCheckCounter() {
		return readLong(CHECK_COUNTER);
	}

	public static void setCheckCounter(long value) {
		writeLong(CHECK_COUNTER, value);
	}
}
