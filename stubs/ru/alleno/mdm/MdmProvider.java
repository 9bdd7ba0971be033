// Stands in for the MDM companion app (package ru.alleno.mdm): its content provider with the authority
// ru.alleno.mdm.MdmProvider. It gives this device an id, knows no licence (GetLicense is always {}),
// and sends an enrolment to the licence server setting, which decides (the stand-in server refuses).
package ru.alleno.mdm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdmProvider extends ContentProvider {
	private static final String PREFS = "MdmStandIn";

	@Override
	public boolean onCreate() {
		return true;
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS, 0);
	}

	private String deviceId() {
		String id = prefs().getString("deviceId", "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			prefs().edit().putString("deviceId", id).apply();
		}
		return id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String method = uri.getLastPathSegment();
		if ("GetDeviceId".equals(method) || "GetMdmId".equals(method)) {
			MatrixCursor c = new MatrixCursor(new String[]{"id"});
			c.addRow(new Object[]{deviceId()});
			return c;
		}
		if ("GetLicense".equals(method)) {
			MatrixCursor c = new MatrixCursor(new String[]{"license"});
			c.addRow(new Object[]{"{}"});
			return c;
		}
		if ("GetDevice".equals(method)) {
			MatrixCursor c = new MatrixCursor(new String[]{"deviceId", "mdmId", "worker", "company"});
			c.addRow(new Object[]{deviceId(), deviceId(), prefs().getString("worker", ""), ""});
			return c;
		}
		return null;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle result = new Bundle();
		if ("MakeEnroll".equals(method)) {
			if (extras != null)
				prefs().edit().putString("worker", extras.getString("worker", "")).apply();
			result.putBoolean("result", enroll(arg));
		}
		return result;
	}

	/** POST {code, deviceId} to the licence server; true only on its 2xx answer. */
	private boolean enroll(String code) {
		try {
			URL url = new URL(System.getProperty("ru.alleno.licensing.url", "http://licensing.example") + "api/mdm/Enroll");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(("{\"code\":\"" + code + "\",\"deviceId\":\"" + deviceId() + "\"}").getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			connection.disconnect();
			return status / 100 == 2;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
