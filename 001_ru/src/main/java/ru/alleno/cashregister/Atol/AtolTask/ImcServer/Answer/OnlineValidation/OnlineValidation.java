/*
 * Parses the onlineValidation object through four parsers in a fixed order and concatenates their
 * messages into the text that getError returns. Each parser reports its own JSON errors, so only
 * the outer lookup and the optional fields can reach the catch here. imcType, imcBarcode and
 * imcModeProcessing are stored but are not part of the message.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OnlineValidation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolDriver;
import ru.alleno.utils.Logging.FLog;

public class OnlineValidation {
    private static final String TAG = "OnlineValidation";

    private String errorMessage = "";
    private ItemInfoCheckResult itemInfoCheckResult;
    private MarkOperatorResponse markOperatorResponse;
    private MarkOperatorItemStatus markOperatorItemStatus;
    private MarkOperatorResponseResults markOperatorResponseResult;

    private String imcType;
    private String imcBarcode;
    private int imcModeProcessing;

    public OnlineValidation(JSONObject jsonObject) {
        try {
            // If this object is missing, nothing else is parsed and getError returns an empty
            // string.
            jsonObject = jsonObject.getJSONObject("onlineValidation");
            FLog.INSTANCE.d(TAG, "OnlineValidation: " + jsonObject);

            itemInfoCheckResult = new ItemInfoCheckResult(jsonObject);
            errorMessage = itemInfoCheckResult.getError();

            markOperatorResponse = new MarkOperatorResponse(jsonObject);
            // A newline is added whenever the text so far is non-empty, even before an empty part.
            // Item text "A" plus its newline, with all other parts empty, ends as A followed by
            // four newlines.
            if (!errorMessage.isEmpty())
                errorMessage += "\n";
            errorMessage += markOperatorResponse.getError();

            markOperatorItemStatus = new MarkOperatorItemStatus(jsonObject);
            if (!errorMessage.isEmpty())
                errorMessage += "\n";
            errorMessage += markOperatorItemStatus.getError();

            markOperatorResponseResult = new MarkOperatorResponseResults(jsonObject);
            if (!errorMessage.isEmpty())
                errorMessage += "\n";
            errorMessage += markOperatorResponseResult.getError();

            if (jsonObject.has("imcType"))
                imcType = jsonObject.getString("imcType");
            if (jsonObject.has("imcBarcode"))
                imcBarcode = jsonObject.getString("imcBarcode");
            if (jsonObject.has("imcModeProcessing"))
                imcModeProcessing = jsonObject.getInt("imcModeProcessing");

        } catch (JSONException e) {
            e.printStackTrace();
            AtolDriver.callingBackError("JSON parse [OnlineValidation] error " + jsonObject);
        }
    }

    public String getError() {
        return errorMessage;
    }

}
