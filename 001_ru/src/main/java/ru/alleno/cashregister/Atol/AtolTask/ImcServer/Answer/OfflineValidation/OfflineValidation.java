/*
 * Parses the offlineValidation object of a validation answer into two booleans and an
 * FmCheckErrorReason. getError turns that reason into a Russian message. Reading stops at the
 * first JSON failure, which is reported through AtolDriver.callingBackError, and later fields keep
 * their defaults.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OfflineValidation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolDriver;
import ru.alleno.utils.Logging.FLog;

public class OfflineValidation {
    private static final String TAG = "OfflineValidation";

    /**
     * Package-private and read through the accessors; getError does not consult either flag.
     */
    boolean fmCheck;
    boolean fmCheckResult;
    private FmCheckErrorReason fmCheckErrorReason;

    public OfflineValidation(JSONObject jsonObject) {
        try {
            jsonObject = jsonObject.getJSONObject("offlineValidation");
            FLog.INSTANCE.d(TAG, "OfflineValidation: " + jsonObject);

            // If fmCheck or fmCheckResult is missing, the reason is never parsed and stays null.
            fmCheck = jsonObject.getBoolean("fmCheck");
            fmCheckResult = jsonObject.getBoolean("fmCheckResult");
            fmCheckErrorReason = new FmCheckErrorReason(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            AtolDriver.callingBackError("JSON parse [OfflineValidation]  error " + jsonObject);
        }
    }

    /**
     * Returns null when construction failed before the reason was parsed, and
     * getError then yields an empty string.
     */
    public ErrorReason getFmCheckErrorReason()
    {
        return fmCheckErrorReason == null ? null : fmCheckErrorReason.getReason();
    }

    public boolean isFmCheck() {
        return fmCheck;
    }

    public boolean isFmCheckResult() {
        return fmCheckResult;
    }

    public String getError() {
        // Only the reason decides the text: CHECKED and a null reason both give an empty string,
        // and each other value gives its own message.
        return (getFmCheckErrorReason() == ErrorReason.TYPE_INCORRECT)
                ? "КМ данного типа не подлежит проверке в ФН"
                : (getFmCheckErrorReason() == ErrorReason.NO_KEYS)
                ? "ФН не содержит ключи проверки кода проверки этого КМ"
                : (getFmCheckErrorReason() == ErrorReason.NO_GS1)
                ? "Проверка невозможна, так как остутствуют идентификаторы применения GS1 91 и/или 92 или их формат неверный"
                : (getFmCheckErrorReason() == ErrorReason.OTHER)
                ? "Проверка невозможна по иной причине"
                : "";
    }
}
