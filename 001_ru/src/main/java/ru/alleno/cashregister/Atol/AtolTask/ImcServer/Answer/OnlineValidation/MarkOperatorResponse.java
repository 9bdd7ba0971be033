/*
 * Reads the two booleans of markOperatorResponse and lists each false one as a newline-terminated
 * Russian line in getError.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OnlineValidation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolDriver;

public class MarkOperatorResponse {
    private boolean itemStatusCheck;
    private boolean responseStatus;

    public MarkOperatorResponse(JSONObject jsonObject) {
        try {
            // On a missing object or key the remaining flags stay false, so getError reports their
            // lines; e.g. an absent object yields both lines.
            jsonObject = jsonObject.getJSONObject("markOperatorResponse");
            itemStatusCheck = jsonObject.getBoolean("itemStatusCheck");
            responseStatus = jsonObject.getBoolean("responseStatus");
        } catch (JSONException e) {
            e.printStackTrace();
            AtolDriver.callingBackError("JSON parse [markOperatorResponse]  error " + jsonObject);
        }
    }

    public String getError() {
        String errorMessage = "";
        if (!itemStatusCheck)
            errorMessage += "Статус товара некорректен\n";

        if (!responseStatus)
            errorMessage += "Результат проверки КП КМ отрицательный\n";

        return errorMessage;
    }
}
