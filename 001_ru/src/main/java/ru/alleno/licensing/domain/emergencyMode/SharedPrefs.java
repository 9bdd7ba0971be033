package ru.alleno.licensing.domain.emergencyMode;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SharedPrefs {
	
	private static final String LOG_TAG = "EM_SharedPrefs";
	
	private static final String EMERGENCY_MODE_ROOT_KEYS = "EMERGENCY_MODE_KEYS";          // имя корневого Pref'а

	private static final String KEY_EXPIRING_SERVERS_LIST = "EXPIRING_SERVERS_LIST";            // ключ для поиска в Prefs списка серверов для проверки даты истечения экстренного режима
	private static final String KEY_EXPIRING_DATE_MILLIS = "EXPIRING_DATE_MILLIS";              // ключ для поиска в Prefs с сохранённым временем истечения экстренного режима
	private static final String KEY_IS_ENDLESS = "IS_ENDLESS";                                  // ключ для поиска в Prefs признака бесконечного режима
	private static final String KEY_DEVICE_ID = "DEVICE_WD_ID";                                 // ключ для поиска случайно генерируемого и сохраняемого локально WebDav-идентификатора

	private static final String KEY_TIME_OF_UPDATE_MILLIS = "DATETIME_OF_UPDATE";


	private final SharedPreferences prefs;
	private final Gson gson;
	private static volatile SharedPrefs instance;

	public static SharedPrefs getInstance(@NonNull Context context) {

		SharedPrefs localInstance = instance;
		if (localInstance == null) {

			synchronized (SharedPrefs.class) {
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new SharedPrefs(context);
				}
			}
		}
		return localInstance;
	}

	private SharedPrefs(@NonNull Context context) {
		this.prefs = context.getApplicationContext().getSharedPreferences(EMERGENCY_MODE_ROOT_KEYS, 0);
		this.gson = new Gson();
	}

	/**
	 * Возвращает текущий идентификатор WebDav устройства. Если идентификатор не задан,
	 * генерирует и сохраняет его.
	 *
	 * @return Строка с идентификатором.
	 */
	public synchronized String getWebDavDeviceId() {
		String deviceId = prefs.getString(KEY_DEVICE_ID, "");
		if (deviceId == null || deviceId.isEmpty()) {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("", Locale.US);
			String dateBeautiful = sdf.format(calendar.getTime());
			dateBeautiful = dateBeautiful.substring(Math.max(0, dateBeautiful.length() - 5));
			String rand8 = String.format("", new SecureRandom().nextInt());
			deviceId = dateBeautiful + "_" + rand8;
			prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
		}
		return deviceId;
	}

	/**
	 * Сохраняет список урлов серверов, на которых проверяется режим.
	 *
	 * @param expiringServersUrls список ссылок для проверки даты истечения режима
	 * @return Вернёт true при удачном сохранении.
	 */
	public boolean saveExpiringServersUrls(List<String> expiringServersUrls) {
		boolean result;
		try {
			String toStore = gson.toJson(expiringServersUrls);
			prefs.edit().putString(KEY_EXPIRING_SERVERS_LIST, toStore).apply();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Возвращает список урлов серверов, на которых проверяется режим.
	 * Если список отсутствует, вернёт пустой.
	 *
	 * @return Список ссылок для проверки даты истечения режима
	 */
	public List<String> getExpiringServersUrls() {
		List<String> result;
		try {
			String stored = prefs.getString(KEY_EXPIRING_SERVERS_LIST, null);
			if (stored == null) {
				result = Collections.emptyList();
			} else {
				result = gson.fromJson(stored, new TypeToken<List<String>>() {
				}.getType());
				if (result == null) {
					result = Collections.emptyList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = Collections.emptyList();
		}
		return result;
	}

	/**
	 * Метод считывания установленного момента времени, когда экстренный режим станет недоступен.
	 * Если параметр даты отсутствует, возвращает ноль.
	 *
	 * @return Дата в миллисекундах, начиная с 1 января 1970 года UTC.
	 */
	public long getExpiredDateFromPrefs() {
		return prefs.getLong(KEY_EXPIRING_DATE_MILLIS, 0);
	}

	public boolean getIsEndless() {
		return prefs.getBoolean(KEY_IS_ENDLESS, false);
	}

	public void saveIsEndless(boolean isEndless) {
		prefs.edit().putBoolean(KEY_IS_ENDLESS,isEndless).apply();
	}

	/**
	 * Метод считывания момента последнего обновления даты истечения экстренного режима.
	 * Если параметр отсутствует, возвращает ноль.
	 *
	 * @return Момент обновления в миллисекундах.
	 */
	public long getTimeOfUpdateMillis() {
		return prefs.getLong(KEY_TIME_OF_UPDATE_MILLIS, 0);
	}

	public void saveExpiringDate(long expiringDateMillis, long timeOfUpdatePrefsMillis) {
		prefs.edit().putLong(KEY_EXPIRING_DATE_MILLIS,expiringDateMillis).putLong(KEY_TIME_OF_UPDATE_MILLIS,timeOfUpdatePrefsMillis).apply();
	}

}
