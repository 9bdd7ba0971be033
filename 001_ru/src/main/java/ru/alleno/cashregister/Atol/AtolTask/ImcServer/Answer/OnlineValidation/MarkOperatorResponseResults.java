/*
 * Maps the markOperatorResponseResult string onto ResponseResults and gives a Russian message for
 * INCORRECT and UNRECOGNIZED.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OnlineValidation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolDriver;

public class MarkOperatorResponseResults {
    ResponseResults result;

    public MarkOperatorResponseResults(JSONObject jsonObject) {
        // Left empty when the key is missing, which the mapping below turns into UNRECOGNIZED
        // after the error is reported.
        String resultJSON = "";
        try {
            resultJSON = jsonObject.getString("markOperatorResponseResult");
        } catch (JSONException e) {
            e.printStackTrace();
            AtolDriver.callingBackError("JSON parse [markOperatorResponseResult] error " + jsonObject);
        }

        if (resultJSON.equals("correct"))
            result = ResponseResults.CORRECT;
        else if (resultJSON.equals("incorrect"))
            result = ResponseResults.INCORRECT;
        else
            result = ResponseResults.UNRECOGNIZED;
    }

    public String getError() {
        // CORRECT is the only result with an empty message; e.g. "Correct" does not match exactly
        // and is reported as unrecognized.
        return (result == ResponseResults.INCORRECT)
                ? "Запрос к серверу ИСМ имеет некорректный формат"
                : (result == ResponseResults.UNRECOGNIZED)
                ? "Указанный в запросе к серверу ИСМ код маркировки имеет некорректный формат (не распознан)"
                : "";
    }
}
