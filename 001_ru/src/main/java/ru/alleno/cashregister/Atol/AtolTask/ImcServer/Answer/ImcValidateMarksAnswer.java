/*
 * Parses the answer to a mark validation request from the first array element only. It reads the
 * driver error, the sentImcRequest flag, then offline and online validation, in that order. The
 * offline and online messages are joined into the one text that getErrorMessage returns. Nested
 * parsers report their own JSON failures, so the catch here only sees a missing first element or a
 * missing sentImcRequest.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolDriver;
import ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OfflineValidation.OfflineValidation;
import ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OnlineValidation.OnlineValidation;
import ru.alleno.utils.Logging.FLog;

public class ImcValidateMarksAnswer {
    private static final String TAG = "ImcValidateMarksAnswer";

    private DriverError driverError;
    private boolean sentImcRequest;
    private OfflineValidation offlineValidation;
    private OnlineValidation onlineValidation;

    private String errorMessage = "";

    private boolean ready;

    public ImcValidateMarksAnswer(JSONArray jsonArray) {
        FLog.INSTANCE.w(TAG, "ImcValidateMarksAnswer: " + jsonArray);
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            driverError = new DriverError(jsonObject);

            sentImcRequest = jsonObject.getBoolean("sentImcRequest");
            // A false flag is reported, but parsing continues so the validation messages are still
            // built.
            if (!sentImcRequest) {
                AtolDriver.callingBackError("Запрос о проверке КМ не отправлен");
            }

            offlineValidation = new OfflineValidation(jsonObject);
            errorMessage = offlineValidation.getError();
            FLog.INSTANCE.e(TAG, "OfflineValidation" + " : " + errorMessage);

            onlineValidation = new OnlineValidation(jsonObject);
            FLog.INSTANCE.e(TAG, "OnlineValidation" + " : " + onlineValidation.getError());

            // The newline goes in only after a non-empty offline message; e.g. offline OTHER with
            // an empty online text gives the OTHER message plus a trailing newline.
            if (!errorMessage.isEmpty())
                errorMessage += "\n";
            errorMessage += onlineValidation.getError();
        } catch (JSONException e) {
            e.printStackTrace();
            AtolDriver.callingBackError("JSON parse [ImcValidateMarksAnswer] error ");
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
