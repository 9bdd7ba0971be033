/*
 * Maps the fmCheckErrorReason string of an offline validation object onto ErrorReason.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OfflineValidation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolDriver;

public class FmCheckErrorReason {
    private ErrorReason reason;

    public FmCheckErrorReason(JSONObject jsonObject) {
        // Starts empty, so a missing key still reaches the mapping below after the error is
        // reported, and ends as OTHER.
        String reasonJSON = "";
        try {
            reasonJSON = jsonObject.getString("fmCheckErrorReason");
        } catch (JSONException e) {
            e.printStackTrace();
            AtolDriver.callingBackError("JSON parse [fmCheckErrorReason] error " + jsonObject);
        }

        // Only exact, case-sensitive matches count; e.g. "Checked" or "" becomes OTHER, which
        // OfflineValidation reports as a failure for another reason.
        if (reasonJSON.equals("checked"))
            reason = ErrorReason.CHECKED;
        else if (reasonJSON.equals("typeIncorrect"))
            reason = ErrorReason.TYPE_INCORRECT;
        else if (reasonJSON.equals("noKeys"))
            reason = ErrorReason.NO_KEYS;
        else if (reasonJSON.equals("noGS1"))
            reason = ErrorReason.NO_GS1;
        else
            reason = ErrorReason.OTHER;
    }

    public ErrorReason getReason() {
        return reason;
    }
}
