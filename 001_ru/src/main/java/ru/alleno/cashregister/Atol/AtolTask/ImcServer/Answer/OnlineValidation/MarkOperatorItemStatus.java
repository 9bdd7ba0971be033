/*
 * Maps the markOperatorItemStatus string onto ItemStatus and gives a Russian message for every
 * status except ITEM_ESTIMATED_STATUS_CORRECT.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OnlineValidation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolDriver;

public class MarkOperatorItemStatus {
    ItemStatus status;

    public MarkOperatorItemStatus(JSONObject jsonObject) {
        // Stays empty when the key is missing, so after the error is reported the status falls to
        // the default below.
        String reasonJSON = "";
        try {
            reasonJSON = jsonObject.getString("markOperatorItemStatus");
        } catch (JSONException e) {
            e.printStackTrace();
            AtolDriver.callingBackError("JSON parse [markOperatorItemStatus] error " + jsonObject);
        }

        // Unknown strings are treated like itemEstimatedStatusIncorrect, so getError reports an
        // incorrect planned status for them instead of an empty string.
        if (reasonJSON.equals("itemEstimatedStatusCorrect"))
            status = ItemStatus.ITEM_ESTIMATED_STATUS_CORRECT;
        else if (reasonJSON.equals("itemEstimatedStatusIncorrect"))
            status = ItemStatus.ITEM_ESTIMATED_STATUS_INCORRECT;
        else if (reasonJSON.equals("itemSaleStopped"))
            status = ItemStatus.ITEM_SALE_STOPPED;
        else
            status = ItemStatus.ITEM_ESTIMATED_STATUS_INCORRECT;
    }

    public String getError() {
        return (status == ItemStatus.ITEM_ESTIMATED_STATUS_INCORRECT)
                ? "Планируемый статус товара некорректен"
                : (status == ItemStatus.ITEM_SALE_STOPPED)
                ? "Оборот товара приостановлен;"
                : "";
    }
}
