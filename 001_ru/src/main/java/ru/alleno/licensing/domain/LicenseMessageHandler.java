/*
 * Reacts to licensing outcomes by validating the license JSON, saving it and starting the app, or
 * by showing dialogs. The verification paths end in verificationSuccessfullyCompleted or
 * startedSuccessfully. Both read the JSON from LicenseDataV2, require a non-empty licenseNumber
 * and a passing expiration check, save the data in both LicenseData and LicenseDataV2, and call
 * run() on the context cast to AgentP2. When activation finishes in the background, control goes
 * back through LicenseChecker.checkLicenseAndRunMT; otherwise the package's launch intent is
 * started. A static reference to the last activation dialog keeps a second one from opening while
 * one is showing.
 */
package ru.alleno.licensing.domain;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.MdmService;
import ru.alleno.licensing.LicenseData;
import ru.alleno.licensing.data.Models.ActivationResult;
import ru.alleno.licensing.data.Models.ConfigurationInfo;
import ru.alleno.licensing.data.Models.LicenseDataV2;
import ru.alleno.licensing.domain.emergencyMode.EmergencyMode;
import ru.alleno.licensing.presentation.dialogs.ActivationDialog;
import ru.alleno.licensing.presentation.dialogs.CheckConnectionDialog;
import ru.alleno.utils.Logging.FLog;

public enum LicenseMessageHandler {

  instance;

  private static final String TAG = "LicenseMessageHandler";

  /**
   * Holds the last dialog opened; it is replaced on each new open and is never cleared.
   */
  private static ActivationDialog sActivationDialog = null;

  //----------------------------------------------------------------------------------------
  public void startedSuccessfully(final Context context) {
    FLog.INSTANCE.d("AP_DEVICEID_TRACE", "[LicenseMessageHandler.startedSuccessfully] CALLED -> will run MT");
    String licenseNumber = LicenseDataV2.instance.getLicenseKey();

    FLog.INSTANCE.i(TAG, "startedSuccessfully licenseNumber: " + licenseNumber);
    FLog.INSTANCE.i(TAG, "startedSuccessfully");

    JsonObject data = LicenseDataV2.instance.getLicenseData();
    //проверка на дату и номер лицензии
    checkLicenseAndRunMT(context, data);
  }

  //----------------------------------------------------------------------------------------
  private void checkLicenseAndRunMT(Context context, JsonObject json) {
    FLog.INSTANCE.d("AP_DEVICEID_TRACE", "[LicenseMessageHandler.checkLicenseAndRunMT] CALLED");
    // The context must be an AgentP2, or the cast throws ClassCastException; setLicenseData
    // repeats the same check before saving.
    if (checkLicense(json)) {
      setLicenseData(context, json);
      ((AgentP2) context).run();
    }
  }

  //----------------------------------------------------------------------------------------
  //false -> ошибка в дате или номере лицензии; true -> проверка пройдена
  private boolean checkLicense(JsonObject json) {

    // Missing keys default to an empty string; an empty licenseNumber always fails the check,
    // whatever the date.
    String licenseNumber = "";
    if (json.has("licenseNumber")) {
      licenseNumber = json.get("licenseNumber").getAsString();
    }
    String expirationDate = "";
    if (json.has("expirationDate")) {
      expirationDate = json.get("expirationDate").getAsString();
    }

    boolean isNotExpire = LicenseData.instance.checkExpirationDate(expirationDate);

    //конечное условие проверки
    return (!licenseNumber.isEmpty() && isNotExpire);

  }

  //----------------------------------------------------------------------------------------
  //запись данных(дата и номер лицензии) из запроса
  private void setLicenseData(Context _context, JsonObject json) {
    // On a passing check, the JSON is written to both stores; otherwise showLicenseDialog is
    // called, which only logs.
    Log.i(TAG, "setLicenseData: " + json.toString());

    if (checkLicense(json)) {

      Log.i(TAG, "setLicenseData: saveLicenseData");

      LicenseData.instance.saveLicenseData(json);

      LicenseDataV2.instance.saveLicenseInfo(_context, json.toString());

    } else {
      showLicenseDialog();
    }
  }

  //----------------------------------------------------------------------------------------
  private void showLicenseDialog() {
    Log.i(TAG, "setLicenseData: showLicenseDialog()");
  }

  //------ Активация завершена -> запуск MT -------------------------------------------------
  public static void activationSuccessfullyCompleted(Context context, boolean backgroundActivation) {
    FLog.INSTANCE.d("AP_DEVICEID_TRACE", "[LicenseMessageHandler.activationSuccessfullyCompleted] CALLED background=" + backgroundActivation);
    FLog.INSTANCE.i(TAG, "activationSuccessfullyCompleted: backgroundActivation = " + (backgroundActivation ? "true" : "false"));

    if (!backgroundActivation) {
      // Returns null when the package has no launch activity; then nothing is started.
      Intent intentStartMT = context.getPackageManager().getLaunchIntentForPackage("ru.alleno.agentp2");

      if (intentStartMT != null) {
        FLog.INSTANCE.i(TAG, "activationSuccessfullyCompleted: start MT");
        context.startActivity(intentStartMT);
      }
    }

    if (backgroundActivation) {
      FLog.INSTANCE.i(TAG, "activationSuccessfullyCompleted: startedSuccessfully");
      LicenseChecker.instance.checkLicenseAndRunMT(context);
    }
  }

  //----------------------------------------------------------------------------------------
  public static void verificationFailedNeedActivation(Context context, String error, String productVersion) {
    FLog.INSTANCE.i(TAG, "verificationFailedNeedActivation");
    openActivationDialog(context, error, productVersion);
  }

  //----------------------------------------------------------------------------------------
  public static void openActivationDialog(Context context, String error, String productVersion) {
    // While a dialog is showing, a new request is dropped, together with its error and
    // productVersion.
    if (sActivationDialog != null && sActivationDialog.isShowing()) {
      FLog.INSTANCE.i("AP_DEVICEID_TRACE", "openActivationDialog: dialog already shown, skip duplicate");
      return;
    }

    FLog.INSTANCE.i(TAG, "openActivationDialog");
    FLog.INSTANCE.i("MDMLicenseMessageHandler", "need_activation productVersion = " + productVersion + "  error = " + error);

    sActivationDialog = new ActivationDialog(context);
    sActivationDialog.show(error, productVersion);
  }

  //----------------------------------------------------------------------------------------
  public static void closeMT(Context context) {
    // The native side is stopped before the task is finished; the context must be an AgentP2.
    AgentP2.KillJNI();
    ((AgentP2) context).finishAndRemoveTask();
  }

  //----------------------------------------------------------------------------------------
  public static void showCheckConnectionDialog(Context context, final String from, int resMessageId) {
    // The message is resolved first; any value of from other than the two handled below shows no
    // dialog.
    String message = context.getResources().getText(resMessageId).toString();

    FLog.INSTANCE.i(TAG, "showCheckConnectionDialog from: " + from);

    if (from.equals("verificationAfterReinstalling")) {
      CheckConnectionDialog connectionDialog = new CheckConnectionDialog((AgentP2) context,
          Licensing.instance.verificationTask(), message, 0);
      connectionDialog.show();

    } else if (from.equals("verification")) {
      CheckConnectionDialog connectionDialog = new CheckConnectionDialog((AgentP2) context,
          LicenseChecker.instance.periodicTask(context), message, 0);
      connectionDialog.show();
    }
  }

  //----------------------------------------------------------------------------------------
  //Функция для проверки возможности запуска MT
  public void verificationSuccessfullyCompleted(final Context _context) {
    FLog.INSTANCE.d("AP_DEVICEID_TRACE", "[LicenseMessageHandler.verificationSuccessfullyCompleted] CALLED");
    String licenseNumber = LicenseDataV2.instance.getLicenseKey();
    String expirationDate = LicenseDataV2.instance.getStringExpirationDate();
    FLog.INSTANCE.i(TAG, "verificationSuccessfullyCompleted licenseNumber: " + EmergencyMode.licenseKeyAndHint(licenseNumber) + ", expirationDate: " + expirationDate);

    // A null key skips saving and starting; an empty key still goes on, but fails checkLicense.
    if (licenseNumber != null) {
      JsonObject data = LicenseDataV2.instance.getLicenseData();
      setLicenseData(_context, data);

      // The data is saved first, and the app is started only if it is not running yet, so a
      // repeated verification does not start it twice.
      if (!AgentP2.isMTStarted()) {
        Log.w(TAG, "verificationSuccessfullyCompleted but MT not started. --> RUN MT! ");
        checkLicenseAndRunMT(_context, data);
      }
    }
  }

  //----------------------------------------------------------------------------------------
  public void startMdmServices(Context context) {
    FLog.INSTANCE.i(TAG, "startMdmServices");

    MdmService.startMdmServices(context);
    MdmService.instantiateAPDiskInMDM(context);
  }

  //----------------------------------------------------------------------------------------
  public void checkLicenseAndRun(Context context, JsonObject configurationInfo) {
    FLog.INSTANCE.i(TAG, "receive checkLicenseAndRun");

    // A null configuration skips the configuration step; licensing still starts.
    if (configurationInfo != null)
      processIntentSendConfV1(configurationInfo);

    Licensing.instance.init(context);
    if (LicenseDataV2.instance.checkMdmLicenseData(context)) {
    }

    // Without a valid device id, activation starts as for an unregistered device instead of
    // verification.
    if (Licensing.instance.checkDeviceId(context)) {
      Licensing.instance.start();
    } else {
      Licensing.instance.startActivationDialogOrBackgroundActivation(ActivationResult.UNREGISTERED_DEVICE);
    }
  }

  //----------------------------------------------------------------------------------------
  public void processIntentSendConfV1(JsonObject json) {

    // Gson's get returns null for a missing key, so any of these seven keys being absent throws
    // NullPointerException.
    ConfigurationInfo.instance.init(
        json.get("id").getAsString(),
        json.get("version").getAsString(),
        json.get("description").getAsString(),
        json.get("descriptionEN").getAsString(),
        json.get("configurationDirPath").getAsString(),
        json.get("productVersion").getAsString(),
        json.get("md5ConfigDirPath").getAsString()
    );

  }
  //----------------------------------------------------------------------------------------

}
