/*
 * Reads the driverError object from a driver answer and, when its code is non-zero, reports the
 * error and description through AtolDriver.callingBackError. A JSON failure is reported the same
 * way instead of being thrown.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolDriver;
import ru.alleno.utils.Logging.FLog;

public class DriverError {
    private static final String TAG = "DriverError";

    private int code;
    private String error;
    private String description;

    public DriverError(JSONObject jsonObject) {
        try {
            jsonObject = jsonObject.getJSONObject("driverError");

            FLog.INSTANCE.w(TAG, "ImcValidateMarksAnswer: driverError =" + jsonObject);
            code = jsonObject.getInt("code");
            // Code 0 means no error: error and description stay null and nothing is reported.
            if (code != 0) {
                error = jsonObject.getString("error");
                description = jsonObject.getString("description");
                AtolDriver.callingBackError("Driver Error (" + error + ") : " + description);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AtolDriver.callingBackError("JSON parse [driverError] error " + jsonObject);
        }
    }
}
