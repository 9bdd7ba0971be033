/*
 * Reads the five booleans of itemInfoCheckResult and turns each failing one into a
 * newline-terminated Russian line in getError.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OnlineValidation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolDriver;

public class ItemInfoCheckResult {
    private boolean ecrStandAloneFlag;
    private boolean imcCheckFlag;
    private boolean imcCheckResult;
    private boolean imcEstimatedStatusCorrect;
    private boolean imcStatusInfo;

    public ItemInfoCheckResult(JSONObject jsonObject) {
        try {
            // A missing object or key stops reading, and unread flags stay false. getError then
            // lists the four check failures but not the standalone line.
            jsonObject = jsonObject.getJSONObject("itemInfoCheckResult");
            ecrStandAloneFlag = jsonObject.getBoolean("ecrStandAloneFlag");
            imcCheckFlag = jsonObject.getBoolean("imcCheckFlag");
            imcCheckResult = jsonObject.getBoolean("imcCheckResult");
            imcEstimatedStatusCorrect = jsonObject.getBoolean("imcEstimatedStatusCorrect");
            imcStatusInfo = jsonObject.getBoolean("imcStatusInfo");
        } catch (JSONException e) {
            e.printStackTrace();
            AtolDriver.callingBackError("JSON parse [fmCheckErrorReason] error " + jsonObject);
        }
    }

    public String getError() {
        // Four flags fail when false and ecrStandAloneFlag fails when true. E.g. if only
        // imcCheckResult is false, the result is one line ending in a newline. All four true with
        // standalone false gives an empty string.
        String errorMessage = "";
        if (!imcCheckFlag)
            errorMessage += "Код маркировки небыл проверен ФН и ИСМ\n";

        if (!imcCheckResult)
            errorMessage += "Результат проверки КП КМ отрицательный\n";

        if (!imcStatusInfo)
            errorMessage += "Проверка статуса ИСМ не выполнена\n";

        if (!imcEstimatedStatusCorrect)
            errorMessage += "Некорректные сведения от ИСМ о планируемом статусе товара\n";

        if (ecrStandAloneFlag)
            errorMessage += "Результат проверки КП КМ сформирован ККТ, работающей в автономном режиме\n";

        return errorMessage;
    }
}
