package ru.alleno.agentp2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Связь с приложением MDM (ru.alleno.mdm) через его провайдер content://ru.alleno.mdm.MdmProvider/...:
 * чтение идентификаторов и лицензии запросом (query), команды - вызовом (call). Без MDM чтение даёт
 * пустые значения, команды ничего не делают.
 */
public class MdmService {
	private static final String TAG = "MdmService";
	private static final String AUTHORITY = "ru.alleno.mdm.MdmProvider";
	private static final String RESULT = "result";

	private static Uri uri(String method) {
		return Uri.parse("content://" + AUTHORITY + "/" + method);
	}

	/** Первая строка ответа MDM: значения её столбцов, или null, если MDM не ответил. */
	private static String[] queryRow(Context context, String method) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri(method), null, null, null, null);
			if (c == null || !c.moveToFirst())
				return null;
			String[] row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = c.getString(i);
			return row;
		} catch (Exception e) {
			Log.e(TAG, method + ": " + e);
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	private static String queryString(Context context, String method) {
		String[] row = queryRow(context, method);
		return row == null || row.length == 0 || row[0] == null ? "" : row[0];
	}

	/** Команда MDM; null, если MDM нет. */
	private static Bundle call(Context context, String method, String arg, Bundle extras) {
		try {
			return context.getContentResolver().call(uri(method), method, arg, extras);
		} catch (Exception e) {
			Log.e(TAG, method + ": " + e);
			return null;
		}
	}

	public static String getDeviceId(Context context) {
		return queryString(context, "GetDeviceId");
	}

	public static String getMdmId(Context context) {
		return queryString(context, "GetMdmId");
	}

	/** Регистрация устройства в MDM по коду активации. */
	public static boolean makeEnroll(Context context, String activationCode, String worker) {
		Bundle extras = new Bundle();
		extras.putString("worker", worker);
		Bundle result = call(context, "MakeEnroll", activationCode, extras);
		return result != null && result.getBoolean(RESULT, false);
	}

	public static void updateLicenseCheckData(Context context, String licenseCheckData) {
		call(context, "UpdateLicenseCheckData", licenseCheckData, null);
	}

	public static void updateLicenseInfo(Context context, String licenseInfo) {
		call(context, "UpdateLicenseInfo", licenseInfo, null);
	}

	public static void deleteLicense(Context context) {
		call(context, "DeleteLicense", null, null);
	}

	/** Лицензия, известная MDM; {} без MDM или лицензии. */
	public static JsonObject getLicense(Context context) {
		try {
			String json = queryString(context, "GetLicense");
			if (!json.isEmpty())
				return JsonParser.parseString(json).getAsJsonObject();
		} catch (Exception e) {
			Log.e(TAG, "getLicense: " + e);
		}
		return new JsonObject();
	}

	public static void startMdmServices(Context context) {
		call(context, "StartServices", null, null);
	}

	public static void instantiateAPDiskInMDM(Context context) {
		call(context, "InstantiateAPDisk", null, null);
	}

	/** Данные устройства из MDM (идентификаторы, сотрудник, компания); null без MDM. */
	public static String[] getDevice(Context context) {
		return queryRow(context, "GetDevice");
	}

	public static void saveWebDawParameters(Context context, String user, String password) {
		Bundle extras = new Bundle();
		extras.putString("user", user);
		extras.putString("password", password);
		call(context, "SaveWebDavParameters", null, extras);
	}

	public static void clearWebDawParameters(Context context) {
		call(context, "ClearWebDavParameters", null, null);
	}
}
