/*
 * Keeps the device id in a static field backed by the APP_PREFS shared preferences under the key
 * DEVICE_ID. getDeviceId fills an empty cache from preferences, and failing that from
 * MdmService.getMdmId. setDeviceId validates and saves a new id, and clearDeviceId empties both
 * the cache and the stored value.
 */
package ru.alleno.licensing.data.Models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;

import ru.alleno.agentp2.MdmService;
import ru.alleno.utils.Logging.FLog;

public class DeviceId {
    public final static String APP_PREFS = "AgentP2MDMPrefs";
    public static final String DEVICE_ID = "deviceId_preference";

    static String _deviceId = "";
    public static void setDeviceId(Context context, String deviceId) throws IOException {

        // The cache is assigned before validation, so a null or empty id still replaces it even
        // though nothing is saved. The IOException thrown below is caught in this method, so
        // callers never receive it.
        _deviceId = deviceId;
        Log.e("agenpt2","Set DeviceID [" + deviceId + "] in  file ");
        try {
            if (_deviceId == null) {
                IOException e = new IOException("MDM: _deviceID is null");
                throw e;
            }
            else if (_deviceId.equals("")){
                IOException e = new IOException("MDM: _deviceID is empty");
                throw e;
            }
            Log.i("agenpt2","Save New DeviceID [" + deviceId + "] in  file ");
            saveIdToSharedPreferences(context, deviceId);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    private static void saveIdToSharedPreferences(Context context, String deviceID) {
        Log.i("agenpt2","Save DeviceID to shared Preference : " + deviceID);
        SharedPreferences setting = context.getSharedPreferences(APP_PREFS, 0);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(DEVICE_ID, deviceID);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    public static String getDeviceId(Context context) throws IOException {
        // Only a null or empty cache triggers a lookup. An id obtained from getMdmId is cached in
        // memory but not written to preferences. Failures are logged and rethrown.
        if (_deviceId == null || _deviceId.equals("")) {
            try {
                SharedPreferences setting = context.getSharedPreferences(APP_PREFS, 0);
                _deviceId = setting.getString(DEVICE_ID, "");
                if (_deviceId.equals("")) {
                    _deviceId = MdmService.getMdmId(context);

                }
            } catch (Exception e1) {
                Log.e("agenpt2","An error occured while loading deviceId");
                e1.printStackTrace();
                throw e1;
            }
        }
        return _deviceId;
    }

    public static void clearDeviceId(Context context) {
        FLog.INSTANCE.e("AP_DEVICEID_TRACE",
                "[Models.DeviceId.clearDeviceId] old RAM='" + _deviceId + "' -> clearing RAM + agentp2 prefs");
        // Stores an empty string rather than removing the key; getDeviceId treats it as absent and
        // looks the id up again.
        _deviceId = "";
        saveIdToSharedPreferences(context, "");
    }
}
