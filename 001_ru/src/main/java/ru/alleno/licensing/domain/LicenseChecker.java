/*
 * A singleton enum that runs license verification again and again on a java.util.Timer and acts on
 * each outcome. periodicTask builds an AsyncCall whose background step calls
 * Licensing.instance.verify(); its post-execute step parses the result into an ActivationResult
 * and branches. On success it saves the data, then schedules the next check. On no connection or
 * internal error it either shows a connection dialog once the offline period is over, or warns and
 * reschedules. Any other result leads to activation, with a re-enroll attempt first for
 * unregistered devices; this attempt is throttled by a 30-minute cooldown kept in
 * SharedPreferences. reschedulePeriodicTask keeps a single Timer whose task builds and executes a
 * new periodicTask, so each finished check arms the next one.
 */
package ru.alleno.licensing.domain;

import android.content.Context;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

import ru.alleno.agentp2.MdmService;
import ru.alleno.agentp2.R;
import ru.alleno.licensing.data.Models.ActivationResult;
import ru.alleno.licensing.data.Models.DeviceId;
import ru.alleno.licensing.data.Models.LicenseDataV2;
import ru.alleno.licensing.data.Storages.LicenseSharedPreferencesMDMWrapper;
import ru.alleno.licensing.domain.emergencyMode.EmergencyMode;
import ru.alleno.utils.AsyncCall;
import ru.alleno.utils.Logging.FLog;

public enum LicenseChecker {

  instance;

  private static final String TAG = "LicenseChecker";
  private static final String COOLDOWN_PREFS = "ReEnrollCooldownPrefs";
  private static final String KEY_LAST_ENROLL_ATTEMPT = "LAST_ENROLL_ATTEMPT";
  /**
   * 30 minutes, or 30 × 60 × 1000 = 1,800,000 ms, between re-enroll attempts for an unregistered
   * device.
   */
  private static final long ENROLL_COOLDOWN_MS = 30 * 60 * 1000L;

  /**
   * Returns 0 when no attempt was ever stored or when reading the preferences throws; the cooldown
   * check treats 0 as "no previous attempt".
   */
  private long getLastEnrollAttempt(Context context) {
    try {
      return context.getSharedPreferences(COOLDOWN_PREFS, Context.MODE_PRIVATE)
          .getLong(KEY_LAST_ENROLL_ATTEMPT, 0);
    } catch (Exception ignored) {
      return 0;
    }
  }

  /**
   * apply() writes the value asynchronously; a thrown exception is only logged, so the cooldown
   * then starts from the old value, or from none.
   */
  private void setLastEnrollAttempt(Context context, long timestampMs) {
    try {
      context.getSharedPreferences(COOLDOWN_PREFS, Context.MODE_PRIVATE)
          .edit()
          .putLong(KEY_LAST_ENROLL_ATTEMPT, timestampMs)
          .apply();
    } catch (Exception e) {
      FLog.INSTANCE.e("AP_DEVICEID_TRACE", "[LicenseChecker.setLastEnrollAttempt] error: " + e.getMessage());
    }
  }

  private boolean initialized = false;
  /**
   * True until the first successful verification in this process; while it is true, a success also
   * fetches license info from the server.
   */
  private boolean isFirstCheck = true;
  /**
   * Replaced by reschedulePeriodicTask each time; the Timer made in the constructor is cancelled
   * at the first reschedule.
   */
  private Timer timer;

  //---------------------------------------------------------------------------------------------
  LicenseChecker() {
    initialize();
    timer = new Timer();
  }

  //---------------------------------------------------------------------------------------------
  private void initialize() {
    if (!initialized) {
      initialized = true;
    }
  }

  //---------------------------------------------------------------------------------------------
  public AsyncCall periodicTask(final Context _context) {

    // The returned call is not started here; callers must call execute(), as the timer task does,
    // or pass it on, as the connection dialog does.
    return new AsyncCall(
        new AsyncCall.DoInBackgroundOperation() {
          public Object doInBackground(Object[] data) {
            // Runs in the AsyncCall background step; the raw result string is parsed only in
            // onPostExecute.
            return Licensing.instance.verify();
          }
        },

        new AsyncCall.OnPostExecuteOperation() {
          public void onPostExecute(Object data) {

            String result = data.toString();
            // The flag is read once, before any branching, so this one check decides whether this
            // success is treated as the first one.
            boolean isFirstCheck = instance.isFirstCheck();
            ActivationResult verificationResult = ActivationResult.getErrorCode(result);

            // This timestamp is captured once; it is used for the expiry comparisons, the cooldown
            // and the next schedule time, so they all agree.
            long currentTimeMillis = System.currentTimeMillis();

            if (verificationResult == ActivationResult.NO_ERROR) {
              // If saving returns false, none of the following steps run, and this call schedules
              // no next check.
              if (LicenseDataV2.instance.saveLicenseCheckData(_context, result)) {

                // On the first success, license info is fetched from the server, and its handler
                // then calls verificationSuccessfullyCompleted; later successes call that method
                // directly.
                if (isFirstCheck) {
                  FLog.INSTANCE.i(TAG, "isFirstCheck");
                  LicenseChecker.instance.setFirstCheck(false);
                  getDeviceInformationTask(_context);

                } else {
                  FLog.INSTANCE.i(TAG, "task: verificationSuccessfullyCompleted");
                  LicenseMessageHandler.instance.verificationSuccessfullyCompleted(_context);
                }

                instance.reschedulePeriodicTask(currentTimeMillis, _context);

                // Offline license info URLs are fetched after each success; their response is only
                // logged.
                getOfflineLicenseInfoUrlsTask(_context);
              }
            } else if (verificationResult == ActivationResult.NO_CONNECTION) {
              // Once the offline period is over and emergency mode is off, a dialog is shown
              // instead of rescheduling; the dialog gets a new periodicTask, which is not yet
              // executed. In emergency mode both the dialog and the warning are skipped.
              if (!EmergencyMode.isOn()
                  && currentTimeMillis >= LicenseDataV2.instance.getExpiryWithoutCheck()) {
                FLog.INSTANCE.e(TAG, "verify task: no connection to server!");
                LicenseMessageHandler.showCheckConnectionDialog(
                    _context, "verification", R.string.verifying_error_time_is_up);
              } else {
                if (!EmergencyMode.isOn()
                    && currentTimeMillis >= LicenseDataV2.instance.getNotificationExpiryWithoutCheck()) {
                  // Time left before the block. Example: expiry 10,000,000 and now 9,400,000 gives
                  // 600,000 ms, which is passed to the notification.
                  long millisUntilLicenseBlock = LicenseDataV2.instance.getExpiryWithoutCheck() - currentTimeMillis;
                  FLog.INSTANCE.e(TAG, "verify task: NotificationExpiryWithoutCheck");

                  LicenseUtils.ShowNotificationExpiryWithoutCheck(_context, (int) millisUntilLicenseBlock);
                }

                // Within the offline period the app continues with the saved data, as if
                // verification had passed.
                LicenseMessageHandler.instance.verificationSuccessfullyCompleted(_context);

                instance.reschedulePeriodicTask(currentTimeMillis, _context);
              }
            } else if (verificationResult == ActivationResult.INTERNAL_ERROR) {
              // Same thresholds as the no-connection branch, but emergency mode is not consulted
              // and verificationSuccessfullyCompleted is not called.
              if (currentTimeMillis >= LicenseDataV2.instance.getExpiryWithoutCheck()) {
                FLog.INSTANCE.e(TAG, "verify task: verificationFailedNeedCheckConnection");
                LicenseMessageHandler.showCheckConnectionDialog(_context, "verification",
                    R.string.verifying_error_time_is_up);
              } else {
                if (currentTimeMillis >= LicenseDataV2.instance.getNotificationExpiryWithoutCheck()) {
                  long millisUntilLicenseBlock = LicenseDataV2.instance.getExpiryWithoutCheck() - currentTimeMillis;
                  FLog.INSTANCE.e(TAG, "verify task: NotificationExpiryWithoutCheck");

                  LicenseUtils.ShowNotificationExpiryWithoutCheck(_context, (int) millisUntilLicenseBlock);
                }
                FLog.INSTANCE.i(TAG, "verify task: reschedule");

                instance.reschedulePeriodicTask(currentTimeMillis, _context);
              }
            } else {
              // This branch covers every other result: activation, and for some results the device
              // cleaning task.
              FLog.INSTANCE.i(TAG, "verify task: start activation verificationResult = " + verificationResult.toString());

              if (verificationResult == ActivationResult.UNREGISTERED_DEVICE) {
                long lastAttempt = getLastEnrollAttempt(_context);
                // Cooldown example: last attempt at 1,000,000 and now 2,000,000 gives a gap of
                // 1,000,000, below 1,800,000, so the attempt is skipped; at 2,900,000 the gap is
                // 1,900,000 and it goes ahead.
                if (lastAttempt != 0 && (currentTimeMillis - lastAttempt) < ENROLL_COOLDOWN_MS) {
                  FLog.INSTANCE.i("AP_DEVICEID_TRACE", "[LicenseChecker.periodicTask] re-enroll cooldown active (" + ((currentTimeMillis - lastAttempt) / 1000) + " sec since last attempt) - skipping activation, reschedule only");
                  instance.reschedulePeriodicTask(currentTimeMillis, _context);
                  // While the cooldown is active, neither the activation dialog nor the cleaning
                  // task is started, only the next check.
                  return;
                }
                // The timestamp is stored before enrolling, so a failed re-enroll still starts the
                // 30-minute cooldown.
                setLastEnrollAttempt(_context, currentTimeMillis);
                FLog.INSTANCE.i("AP_DEVICEID_TRACE", "[LicenseChecker.periodicTask] cooldown timestamp updated, proceeding to self-healing");
              }

              if (verificationResult == ActivationResult.UNREGISTERED_DEVICE) {
                FLog.INSTANCE.i(TAG, "verify task: UNREGISTERED_DEVICE detected, attempting self-healing re-enroll");
                // The stored device id is cleared before re-enrolling, so the enrollment does not
                // reuse it.
                DeviceId.clearDeviceId(_context);

                // An empty saved activation code skips the re-enroll and falls through to
                // activation.
                String savedActivationCode = LicenseSharedPreferencesMDMWrapper.read("LICENSE_ACTIVATION_CODE", "");
                String savedWorker = LicenseSharedPreferencesMDMWrapper.read("LICENSE_ACTIVATION_WORKER", "worker");

                if (!savedActivationCode.isEmpty()) {
                  FLog.INSTANCE.i(TAG, "verify task: calling makeEnroll with activation code");
                  // makeEnroll and the retry of verify() below run inside this post-execute
                  // callback, not in the background step.
                  boolean enrollSuccess = ru.alleno.agentp2.MdmService.makeEnroll(_context, savedActivationCode, savedWorker);

                  if (enrollSuccess) {
                    FLog.INSTANCE.i(TAG, "verify task: re-enroll successful, retrying verify");
                    String retryResult = Licensing.instance.verify();
                    ActivationResult retryVerificationResult = ActivationResult.getErrorCode(retryResult);

                    if (retryVerificationResult == ActivationResult.NO_ERROR) {
                      FLog.INSTANCE.i(TAG, "verify task: retry verification successful, self-healing complete");
                      if (LicenseDataV2.instance.saveLicenseCheckData(_context, retryResult)) {
                        LicenseMessageHandler.instance.verificationSuccessfullyCompleted(_context);
                        instance.reschedulePeriodicTask(currentTimeMillis, _context);
                        getOfflineLicenseInfoUrlsTask(_context);
                        // A successful re-enroll and retry returns before the activation and
                        // cleaning steps below; any failure falls through to them.
                        return;
                      }
                    } else {
                      FLog.INSTANCE.e(TAG, "verify task: retry verification failed with " + retryVerificationResult.toString());
                    }
                  } else {
                    FLog.INSTANCE.e(TAG, "verify task: re-enroll failed");
                  }
                } else {
                  FLog.INSTANCE.e(TAG, "verify task: no saved activation code for re-enroll");
                }
              }

              // Reached for every result that is not handled above, including a failed re-enroll.
              Licensing.instance.startActivationDialogOrBackgroundActivation(verificationResult);

              // Only these two results also ask the server to verify device cleaning.
              if (verificationResult == ActivationResult.UNBINDED_LICENSE
                  || verificationResult == ActivationResult.UNREGISTERED_DEVICE) {
                verifyDeviceCleaningTask(_context);
              }
            }
          }
        });
  }

  //---------------------------------------------------------------------------------------------
  public void getDeviceInformationTask(final Context _context) {

    // Fetches license info in the background, then saves it and continues verification only if it
    // parses as NO_ERROR.
    new AsyncCall(
        new AsyncCall.DoInBackgroundOperation() {
          public Object doInBackground(Object[] data) {
            return getLicenseInfoFromServer();
          }
        },

        new AsyncCall.OnPostExecuteOperation() {
          public void onPostExecute(Object data) {
            String licenseInfo = (String) data;
            handleGetLicenseInfoFromServer(_context, licenseInfo);
          }
        })
        .execute();

  }

  //---------------------------------------------------------------------------------------------
  String getLicenseInfoFromServer() {
    // Always returns a string that ActivationResult.getErrorCode can parse: the body when it is
    // NO_ERROR, otherwise that error's name; an HTTP failure or a thrown exception gives
    // INTERNAL_ERROR.
    FLog.INSTANCE.i(TAG, "getLicenseInfoFromServer: start");
    String s;
    try {
      // Retrofit's execute() is a blocking network call, so this method is called only from
      // AsyncCall background steps.
      Response<String> response = Licensing.instance.getLicensingClient().getLicense().execute();
      if (response.isSuccessful()) {
        FLog.INSTANCE.i(TAG, "getLicenseInfoFromServer: success");
        s = response.body();
        ActivationResult errorCode = ActivationResult.getErrorCode(s);

        if (errorCode != ActivationResult.NO_ERROR) {
          FLog.INSTANCE.e(TAG, "getLicenseInfoFromServer: error " + errorCode.toString());
          s = errorCode.toString();
        }
      } else {
        FLog.INSTANCE.e(TAG, "getLicenseInfoFromServer: error " + response.message());
        s = ActivationResult.INTERNAL_ERROR.toString();
      }
    } catch (Exception e) {
      FLog.INSTANCE.e(TAG, "getLicenseInfoFromServer: error " + e.getMessage());
      s = ActivationResult.INTERNAL_ERROR.toString();
    }
    return s;
  }

  //---------------------------------------------------------------------------------------------
  public void handleGetLicenseInfoFromServer(Context _context, String licenseInfo) {
    // Any result other than NO_ERROR is dropped without logging or retry.
    ActivationResult errorCode = ActivationResult.getErrorCode(licenseInfo);

    if (errorCode == ActivationResult.NO_ERROR) {
      saveLicenseInfo(_context, licenseInfo);
      FLog.INSTANCE.i(TAG, "task: verificationSuccessfullyCompleted");
      LicenseMessageHandler.instance.verificationSuccessfullyCompleted(_context);
    }
  }

  //---------------------------------------------------------------------------------------------
  private void saveLicenseInfo(Context _context, String licenseInfo) {
    LicenseDataV2.instance.saveLicenseInfo(_context, licenseInfo);
  }

  //------- Запуск MT по запросу -> авторизация, запись инф, запуск MT ------------------------------
  public void getDeviceInformationAndRunTask(final Context _context) {
    // Does the same fetch as getDeviceInformationTask, but on success it starts the app through
    // checkLicenseAndRunMT rather than verificationSuccessfullyCompleted.
    new AsyncCall(
        new AsyncCall.DoInBackgroundOperation() {
          public Object doInBackground(Object[] data) {
            return getLicenseInfoFromServer();
          }
        },
        new AsyncCall.OnPostExecuteOperation() {
          public void onPostExecute(Object data) {
            String licenseInfo = (String) data;
            handleGetLicenseInfoFromServerAndRun(_context, licenseInfo);
          }
        }
    ).execute();
  }

  //---------------------------------------------------------------------------------------------
  public void handleGetLicenseInfoFromServerAndRun(Context _context, String licenseInfo) {

    ActivationResult errorCode = ActivationResult.getErrorCode(licenseInfo);

    if (errorCode == ActivationResult.NO_ERROR) {
      saveLicenseInfo(_context, licenseInfo);
      FLog.INSTANCE.i(TAG, "task: verificationSuccessfullyCompleted and Run");

      checkLicenseAndRunMT(_context);
    }

  }

  //---------------------------------------------------------------------------------------------
  public void checkLicenseAndRunMT(final Context _context) {
    // Emergency mode skips the stored license data check and starts directly.
    if (EmergencyMode.isOn() || LicenseDataV2.instance.checkMdmLicenseData(_context)) {
      LicenseMessageHandler.instance.startedSuccessfully(_context);
    }
  }

  //---------------------------------------------------------------------------------------------
  public void reschedulePeriodicTask(long currentTimeMillis, final Context context) {
    // The next check is one interval after the given time. Example: now 1,000,000 and interval
    // 3,600,000 gives 4,600,000.
    long nextDateMillis = currentTimeMillis + LicenseDataV2.instance.getCheckInterval();
    Date date = new Date(nextDateMillis);
    // The previous Timer is cancelled first, so only one scheduled check and one timer thread remain.
    if (timer != null)
      timer.cancel();
    // A cancelled java.util.Timer cannot schedule further tasks, so a new one is made.
    timer = new Timer();
    FLog.INSTANCE.i(TAG, "reschedule: date = " + date.toString());
    timer.schedule(
        new TimerTask() {
          @Override
          public void run() {
            FLog.INSTANCE.i("AP_DEVICEID_TRACE", "[LicenseChecker] periodic timer fired -> verify");
            // Runs on the Timer thread and builds a new AsyncCall for each firing, because an
            // AsyncCall is not reused here.
            periodicTask(context).execute();
          }
        },
        date);
  }

  //---------------------------------------------------------------------------------------------
  public boolean isFirstCheck() {
    return isFirstCheck;
  }

  //---------------------------------------------------------------------------------------------
  public void setFirstCheck(boolean firstCheck) {
    isFirstCheck = firstCheck;
  }

  //---------------------------------------------------------------------------------------------
  public void verifyDeviceCleaningTask(final Context _context) {

    // Asks the server to verify device cleaning; the outcome is only logged, and only on NO_ERROR.
    new AsyncCall(
        new AsyncCall.DoInBackgroundOperation() {
          public Object doInBackground(Object[] data) {
            return Licensing.instance.verifyDeviceCleaning();
          }
        },

        new AsyncCall.OnPostExecuteOperation() {
          public void onPostExecute(Object data) {
            String response = (String) data;
            handlVeverifyDeviceCleaning(_context, response);
          }
        })
        .execute();
  }

  /**
   * Fetches offline license info URLs in the background; the response is only logged, whatever it
   * contains.
   */
  public void getOfflineLicenseInfoUrlsTask(final Context _context) {

    new AsyncCall(
        new AsyncCall.DoInBackgroundOperation() {
          public Object doInBackground(Object[] data) {
            return Licensing.instance.getOfflineLicenseInfoUrls();
          }
        },

        new AsyncCall.OnPostExecuteOperation() {
          public void onPostExecute(Object data) {
            String response = (String) data;

            FLog.INSTANCE.i(TAG, "response: " + response);
          }
        })
        .execute();
  }

  //---------------------------------------------------------------------------------------------
  public void handlVeverifyDeviceCleaning(Context _context, String response) {
    // Non-NO_ERROR responses are dropped silently.
    ActivationResult errorCode = ActivationResult.getErrorCode(response);

    if (errorCode == ActivationResult.NO_ERROR) {

      FLog.INSTANCE.i(TAG, "task: Database clear = " + response);
    }
  }

}
