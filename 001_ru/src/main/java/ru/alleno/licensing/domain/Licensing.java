/*
 * Runs license activation and verification for the app against a licensing server over Retrofit,
 * and keeps the device's MDM ID in step with a locally stored copy. Activation goes through two
 * background calls in sequence: the license key is exchanged for a device activation code, then
 * that code is used to enroll in MDM and activate. The server's answer is accepted only after a
 * signed session token is checked. Verification follows the same signature check and, on failure,
 * falls back to dialogs, a background re-activation or manual activation. The singleton's fields
 * carry state between calls, so `init` must run before any other method.
 */
package ru.alleno.licensing.domain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import me.drakeet.support.toast.ToastCompat;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.MdmService;
import ru.alleno.agentp2.R;
import ru.alleno.apnetworking.NetworkHTTPClient;
import ru.alleno.database.DatabaseManager;
import ru.alleno.licensing.data.ILicenseNetworking;
import ru.alleno.licensing.data.Models.ActivationParameters;
import ru.alleno.licensing.data.Models.ActivationResult;
import ru.alleno.licensing.data.Models.ConfigurationInfo;
import ru.alleno.licensing.data.Models.Cryptograph;
import ru.alleno.licensing.data.Models.DeviceId;
import ru.alleno.licensing.data.Models.LicenseDataV2;
import ru.alleno.licensing.data.Storages.LicenseSharedPreferencesMDMWrapper;
import ru.alleno.licensing.domain.emergencyMode.EmergencyMode;
import ru.alleno.licensing.presentation.dialogs.ActivationDialog;
import ru.alleno.utils.AsyncCall;
import ru.alleno.utils.Logging.FLog;
import ru.alleno.utils.MyCallable;

/**
 * Single-value enum used as a process-wide singleton; every caller shares the same context, client
 * and activation state through `instance`.
 */
public enum Licensing {
    instance;

    private final static String TAG = "Licensing";

    /**
     * Set only by `init`; methods that touch resources, MDM or preferences depend on it, and
     * `activateLicence` and `startActivationDialogOrBackgroundActivation` bail out early when it
     * is null.
     */
    private Context _context;
    /**
     * Created lazily by `getLicensingClient()` or by the first successful server probe, whichever
     * comes first; once set, it is not replaced.
     */
    ILicenseNetworking _client;
    /**
     * Remembered so that `handleErrorResult` can write errors into the dialog; a null value, as in
     * background activation, makes errors show as toasts instead.
     */
    ActivationDialog activationDialog;
    /**
     * Written by `activateLicence` and read later on a background thread by `deviceActivation`, so
     * that call depends on this field having been set first.
     */
    ActivationParameters activationParams;
    /**
     * HTTP status codes checked in `validateSignatureAndGetBody`: 200 is the only accepted status,
     * and 401 is mapped to an unregistered device.
     */
    final int SC_OK = 200;
    final int SC_UNAUTHORIZED = 401;
    final int BASE64_DEFAULT = Base64.DEFAULT;
    private String dirPath;
    /**
     * Mode keys passed to `LicenseMessageHandler.showCheckConnectionDialog`; `verificationTask`
     * uses only the after-reinstalling key.
     */
    public static final String CHECK_CONNECTION_VERIFICATION = "verification";
    public static final String CHECK_CONNECTION_VERIFICATION_AFTER_REINSTALLING = "verificationAfterReinstalling";
    /**
     * RSA-encrypted, Base64-encoded hash of the configuration directory, computed in
     * `activateLicence` and sent both as the MD5 field and as a session token parameter in
     * `deviceActivation`.
     */
    String b64hashSum = "";

    /**
     * Must run before `start` or any activation call, because every other method reads `_context`
     * and the licensing client.
     */
    public void init(Context context) {
        FLog.INSTANCE.i(TAG, "init");
        _context = context;
        dirPath = _context.getApplicationInfo().dataDir;
        // Starts background probes of the configured server URLs; until one succeeds,
        // `getLicensingClient()` falls back to the first URL.
        setLicensingClient();
    }

    public void start() {
        FLog.INSTANCE.i(TAG, "start: start");
        FLog.INSTANCE.d("AP_DEVICEID_TRACE", "[Licensing.start] CALLED");
        // Emergency mode or a valid stored MDM license skips the server round trip and starts
        // periodic checks and the MT run straight away.
        if (EmergencyMode.isOn() || LicenseDataV2.instance.checkMdmLicenseData(_context)) {
            FLog.INSTANCE.i(TAG, "start: license found, start verification");
            LicenseChecker.instance.periodicTask(_context).execute();
            FLog.INSTANCE.i(TAG, "start: start MT");
            LicenseChecker.instance.checkLicenseAndRunMT(_context);
        } else {
            FLog.INSTANCE.i(TAG, "start: no license found, start verification");
            // Without a stored license, a server verification runs first, and its post-execute
            // step decides between saving the result, a connection dialog, or activation.
            verificationTask().execute();
        }
    }

    /**
     * Activation.
     * run new async call thread
     *
     * @param dialogForm - activation window
     */
    public void activateLicence(final ActivationDialog dialogForm, String licenseKey, String userName, boolean backgroundActivation) {
        // Control path: hash the config directory, then getDeviceActivationCodeTask, then
        // deviceActivationTask, then save and report. Each stage runs only if the one before it
        // succeeded; errors from the code stage are handled inside that task.
        FLog.INSTANCE.i(TAG, "activateLicence: activate license");
        FLog.INSTANCE.i("AP_DEVICEID_TRACE", "[Licensing.activateLicence] background=" + backgroundActivation);
        // Stored before the null-context check so that even the early INTERNAL_ERROR path can
        // report into the dialog.
        activationDialog = dialogForm;
        if( _context == null){
            handleErrorResult(ActivationResult.INTERNAL_ERROR);
            return;}

        // Overwrites the shared parameters; `deviceActivation` reads them on the background thread
        // later.
        activationParams = new ActivationParameters(_context, licenseKey, userName);
        byte[] buff = new byte[0];
        String str = activationParams.getMD5ConfigDirPath();

        try {
            buff = str.getBytes("utf-8");
            byte[] encryptedBuf = Cryptograph.INSTANCE.encryptWithRSA(buff);
            // Must be set before the tasks below start, because `deviceActivation` reads this
            // field rather than receiving the hash as an argument.
            b64hashSum = Base64.encodeToString(encryptedBuf, BASE64_DEFAULT);
            final String activationCode = activationParams.getLicenseKey();

            // The license key is exchanged for a device activation code first; the callback fires
            // only when that code is NO_ERROR and non-empty.
            getDeviceActivationCodeTask(activationCode, new MyCallable<String, Void>() {
                @Override
                public Void onResultReceived(String activationResultStr) {
                    // The device activation code, not the license key, is what gets passed on to
                    // MDM enrollment.
                    deviceActivationTask(activationResultStr, new MyCallable<String, Void>() {
                        @Override
                        public Void onResultReceived(String activationResultStr) {
                            FLog.INSTANCE.i(TAG, "activateLicence: deviceActivationTask = " + activationResultStr);
                            // A successful activation returns the raw server body; any recognised
                            // error code in it turns into that result instead.
                            ActivationResult activationResult = ActivationResult.getErrorCode(activationResultStr);
                            if (activationResult == ActivationResult.NO_ERROR)
                            {
                                // If saving the license data fails, nothing more happens: the
                                // dialog stays open and no error is shown.
                                if(LicenseDataV2.instance.saveLicenseCheckData(_context, activationResultStr))
                                {
                                    if (dialogForm != null)
                                    {
                                        dialogForm.dismiss();
                                    }
                                    FLog.INSTANCE.i(TAG, "activateLicence: activation completed");
                                    // Re-reads the stored data just saved; success is reported
                                    // only if it checks out, and otherwise device information is
                                    // gathered and the license task rerun.
                                    if(LicenseDataV2.instance.checkMdmLicenseData(_context)){
                                        FLog.INSTANCE.i(TAG, "checkMdmLicenseData true");
                                        LicenseMessageHandler.activationSuccessfullyCompleted(dialogForm != null ? dialogForm.getContext() : _context, backgroundActivation);
                                    }else{
                                        FLog.INSTANCE.i(TAG, "checkMdmLicenseData false");
                                        LicenseChecker.instance.getDeviceInformationAndRunTask(_context);
                                    }
                                }
                            } else{
                                FLog.INSTANCE.i(TAG, "activateLicence: activation failed");
                                // Failures from the second stage clear the stored activation code,
                                // and for non-internal errors they also clear the local device ID.
                                handleErrorResult(activationResult);
                            }
                            return null;
                        }
                    });
                    return null;
                }
            });
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "activateLicence: activation error " + e.getMessage());
        }
    }


    /**
     * Activation.
     * runs device activation in background and passes the result to the callback
     */
    private void deviceActivationTask(final String code, final MyCallable<String, Void> onDeviceActivationResultReceived) {
        // Runs `deviceActivation` through AsyncCall's background operation and passes the string
        // result to the callback in its post-execute operation.
        Log.i(TAG, "deviceActivationTask: -->");
        new AsyncCall(new AsyncCall.DoInBackgroundOperation() {
            @Override
            public Object doInBackground(Object... data) {
                String deviceActivationCode = (String) data[0];
                return deviceActivation(deviceActivationCode);
            }
        }, new AsyncCall.OnPostExecuteOperation() {
            @Override
            public void onPostExecute(Object result) {
                Log.i(TAG, "deviceActivationTask: --> result : " + result.toString());
                // The callback always receives a string: either the verified server body or an
                // ActivationResult name.
                onDeviceActivationResultReceived.onResultReceived(result.toString());
            }
        }).execute(code);
    }


    /**
     * Activation.
     *
     * @return status code of activation error
     */
    private String deviceActivation(String code) {
        // Enrolls in MDM if needed, then posts activation JSON and verifies the signed reply,
        // returning either the server body or an ActivationResult string.
        FLog.INSTANCE.i(TAG, "deviceActivation: start");
        String statusCode = "";
        // Проверить перед активациев был ли уже записан и зарегистрирован в МДМ.
        // (например в случае если идет активация в фоновом режиме, то можно было  записать Id после предыдущей активации пользователем)
        ActivationResult res = makeEnrollGetMdmID(_context, code, activationParams.getUserName());
        // Enrollment failure stops here, so no activation request is sent for a device without an
        // MDM ID.
        if (res != ActivationResult.NO_ERROR)
        {
            FLog.INSTANCE.i(TAG, "deviceActivation: activation failed");
            statusCode = res.toString();
            return statusCode;
        }

        // Field names must match what the server expects; the session token list below repeats
        // four of these values in a fixed order for the signature check.
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("LicenseActivationCode", activationParams.getLicenseKey());
        jsonParams.addProperty("ApplicationConfigName", activationParams.getID());
        jsonParams.addProperty("ConfigurationVersion", activationParams.getVersion());
        // Reads the field set in `activateLicence`, so calling this without that setup sends an
        // empty or stale hash.
        jsonParams.addProperty("MD5", b64hashSum);
        jsonParams.addProperty("Worker", activationParams.getUserName());
        try {
            Call<JsonElement> call = getLicensingClient().activate("application/json; charset=utf-8", jsonParams);
            Response<JsonElement> response = call.execute();
            // Order matters: key, config ID, version, hash. The response body is appended later,
            // and the MD5 over this exact sequence must match the decrypted token.
            ArrayList<String> paramSessionToken = new ArrayList<String>();
            paramSessionToken.add(activationParams.getLicenseKey());
            paramSessionToken.add(activationParams.getID());
            paramSessionToken.add(activationParams.getVersion());
            paramSessionToken.add(b64hashSum);
            statusCode = validateSignatureAndGetBody(response, paramSessionToken);
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "deviceActivation: error " + e.getMessage());
            // Network failures here are reported as INTERNAL_ERROR; unlike `verify`, there is no
            // NO_CONNECTION mapping.
            statusCode = ActivationResult.INTERNAL_ERROR.toString();
        }
        return statusCode;
    }


    /**
     * Fetches the device activation code in the background; on NO_ERROR it trims the code and
     * forwards it, and on any other result it goes straight to `handleErrorResult`.
     */
    private void getDeviceActivationCodeTask(final String code, final MyCallable<String, Void> onDeviceActivationCodeReceived) {
        Log.i(TAG, "getDeviceActivationCodeTask: -->");
        new AsyncCall(new AsyncCall.DoInBackgroundOperation() {
            @Override
            public Object doInBackground(Object... data) {
                final String licenseActivationCode = (String) data[0];
                return httpGetDeviceActivationCode(licenseActivationCode);
            }
        }, new AsyncCall.OnPostExecuteOperation() {
            @Override
            public void onPostExecute(Object result) {
                Log.i(TAG, "handleGetDeviceActivationCode: --> ");
                // The fetched string is either the raw code or an ActivationResult name set by
                // `httpGetDeviceActivationCode`, so the same parser tells the two apart.
                ActivationResult status = ActivationResult.getErrorCode(result.toString());

                if (status == ActivationResult.NO_ERROR) {
                    String deviceActivationCode = result.toString();
                    if (!deviceActivationCode.isEmpty()) {
                        // Drops the first and last character of the body, for example a
                        // five-character "\"ABC\"" becomes ABC; an empty body skips the callback
                        // and leaves the flow silently stopped.
                        deviceActivationCode = deviceActivationCode.substring(1, deviceActivationCode.length() - 1);
                        onDeviceActivationCodeReceived.onResultReceived(deviceActivationCode);
                    }
                }else {
                    // Errors at this stage go to the dialog or a toast and clear the stored
                    // activation code.
                    handleErrorResult(status);
                }
            }
        }).execute(code);
    }

    /**
     * Synchronous call made from a background thread; it returns the body as-is when the server's
     * content is a valid code, or an ActivationResult name for error bodies, HTTP failures and
     * exceptions.
     */
    private String httpGetDeviceActivationCode(String licenseActivationCode) {
        String status = "";
        try {
            Call<String> call1 = getLicensingClient().getDeviceActivationCode(licenseActivationCode);
            Response<String> response = call1.execute();
            if (response.isSuccessful()) {
                status = response.body();
                // A 2xx body may itself carry an error code; in that case the normalised enum name
                // replaces the raw text.
                ActivationResult statusCode = ActivationResult.getErrorCode(status);
                if (statusCode != ActivationResult.NO_ERROR) {
                    status = statusCode.toString();
                }
            } else {
                // Any non-2xx status collapses to INTERNAL_ERROR without reading the error body.
                status = ActivationResult.INTERNAL_ERROR.toString();
            }
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "httpGetDeviceActivationCode: error " + e.getMessage());
            status = ActivationResult.INTERNAL_ERROR.toString();
        }
        return status;
    }


    /**
     * Returns an unstarted task; the caller must call execute. The background step runs `verify`,
     * and the post-execute step branches on its result.
     */
    public AsyncCall verificationTask() {
        return new AsyncCall(new AsyncCall.DoInBackgroundOperation() {
            @Override
            public Object doInBackground(Object... data) {
                return verify();
            }
        }, new AsyncCall.OnPostExecuteOperation() {
            @Override
            public void onPostExecute(Object data) {
                String str = data.toString();
                ActivationResult status = ActivationResult.getErrorCode(str);
                if (status == ActivationResult.NO_ERROR) {
                    // Only the verified server body reaches this point, and it is stored as the
                    // license check data.
                    if (LicenseDataV2.instance.saveLicenseCheckData(_context, str)) {
                        LicenseMessageHandler.instance.verificationSuccessfullyCompleted(_context);
                    }
                } else if (status == ActivationResult.NO_CONNECTION) {
                    // The toast is posted at the front of the main looper queue, so it shows
                    // before other pending UI work, alongside the connection dialog opened next.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            ToastCompat.makeText(_context, R.string.no_connection_to_server, Toast.LENGTH_LONG).show();
                        }
                    });
                    // Both connection failures and internal errors open the same dialog mode and
                    // differ only in the message resource.
                    LicenseMessageHandler.showCheckConnectionDialog(_context, CHECK_CONNECTION_VERIFICATION_AFTER_REINSTALLING, R.string.no_connection_to_server);
                } else if (status == ActivationResult.INTERNAL_ERROR) {
                    LicenseMessageHandler.showCheckConnectionDialog(_context, CHECK_CONNECTION_VERIFICATION_AFTER_REINSTALLING, R.string.verifying_failed);
                } else {
                    // Every other result, such as unbound license or unregistered device, goes to
                    // activation.
                    startActivationDialogOrBackgroundActivation(status);
                }

            }
        });
    }

    /**
     * Chooses manual or background activation: unbound or unregistered results always need the
     * user, and any other error re-activates silently only when a non-empty saved activation code
     * exists.
     */
    public void startActivationDialogOrBackgroundActivation(ActivationResult status)
    {
        if( status == null || _context == null)
        {
            FLog.INSTANCE.i(TAG, "startActivationDialogOrBackgroundActivation: verificationResult || _context  == null");
            return;
        }

        FLog.INSTANCE.i(TAG, "startActivationDialogOrBackgroundActivation: start");
        String versionCode = Licensing.this.getProductVersion();
        String errorMessage = ActivationResult.errorFromResource(this._context, status);

        // These two statuses mean the binding itself is gone, so re-sending a saved code is not
        // tried.
        if(status == ActivationResult.UNBINDED_LICENSE || status == ActivationResult.UNREGISTERED_DEVICE)
        {
            FLog.INSTANCE.i(TAG, "startActivationDialogOrBackgroundActivation: manual");
            LicenseMessageHandler.verificationFailedNeedActivation(_context, errorMessage, versionCode);
        }
        else if(LicenseSharedPreferencesMDMWrapper.isActivationCodeExist()) {
                // Falls back to "worker" as the user name when none was saved.
                String userName = LicenseSharedPreferencesMDMWrapper.read("LICENSE_ACTIVATION_WORKER", "worker");
                String licenseKey = LicenseSharedPreferencesMDMWrapper.read("LICENSE_ACTIVATION_CODE", "");
                // A stored but empty code counts as absent; `handleErrorResult` writes an empty
                // string on each error, which leads here next time.
                if (licenseKey.isEmpty()) {
                    FLog.INSTANCE.i(TAG, "startActivationDialogOrBackgroundActivation: manual");
                    LicenseMessageHandler.verificationFailedNeedActivation(_context, errorMessage, versionCode);
                } else {
                    FLog.INSTANCE.i(TAG, "startActivationDialogOrBackgroundActivation: background");
                    // A null dialog makes any later errors show as toasts with the
                    // background-activation tip.
                    activateLicence(null, licenseKey, userName, true);
                }
        }else {
            FLog.INSTANCE.e(TAG, "startActivationDialogOrBackgroundActivation: manual");
            LicenseMessageHandler.verificationFailedNeedActivation(_context, errorMessage, versionCode);
        }
    }




    /**
     * Synchronous verification: it checks the device ID locally, then sends the config ID,
     * version, encrypted hash and check counter, and returns the verified body or an
     * ActivationResult name.
     */
    public String verify() {
        String statusCode = "";
        try{

            // A missing MDM ID returns UNREGISTERED_DEVICE without a network call, which then
            // leads to manual activation.
            if (checkDeviceId(_context) == false)
            {
                FLog.INSTANCE.e("AP_DEVICEID_TRACE", "[Licensing.verify] MDM ID is empty -> returning UNREGISTERED_DEVICE without network request");
                return ActivationResult.UNREGISTERED_DEVICE.toString();
            }

            FLog.INSTANCE.i(TAG, "verify: start");
            Log.d("AP_DEVICEID_TRACE", "[Licensing.verify] Starting license verification. Check MdmApi logs for the actual DeviceID used in headers.");
            FLog.INSTANCE.i("AP_DEVICEID_TRACE", "[Licensing.verify] Starting license verification. Check MdmApi logs for the actual DeviceID used in headers.");
            String configName = ConfigurationInfo.getInstance().GetId();
            String version = ConfigurationInfo.getInstance().GetVersion();
            // The counter is incremented before the request, so it advances even when the request
            // later fails.
            String checkCounter = String.valueOf(LicenseDataV2.instance.incrementCheckCounter());

            // A `getBytes` failure on the charset name is caught by the outer try and becomes
            // INTERNAL_ERROR.
            byte[] buff = ConfigurationInfo.instance.getMd5ConfigDirPath().getBytes("utf-8");
            byte[] encryptedBuf = Cryptograph.INSTANCE.encryptWithRSA(buff);
            // This local value hides the `b64hashSum` field; verification does not touch the
            // activation hash.
            String  b64hashSum = Base64.encodeToString(encryptedBuf, BASE64_DEFAULT);

            // The signature list holds the raw values in query order, while the request sends them
            // URL-encoded; the server is expected to sign the decoded values.
            ArrayList<String> paramSessionToken = new ArrayList<String>();
            paramSessionToken.add(configName);
            paramSessionToken.add(version);
            paramSessionToken.add(b64hashSum);
            paramSessionToken.add(checkCounter);
            try {
                // Each parameter is URL-encoded so that Base64 characters such as '+', '/' and '='
                // survive in the query string.
                Call<JsonElement> call = getLicensingClient().verify(
                        URLEncoder.encode(configName, "utf-8"),
                        URLEncoder.encode(version, "utf-8"),
                        URLEncoder.encode(b64hashSum, "utf-8"),
                        URLEncoder.encode(checkCounter, "utf-8")
                );

                Response<JsonElement> response = call.execute();
                statusCode = validateSignatureAndGetBody(response, paramSessionToken);
            } catch (UnknownHostException | SocketTimeoutException | ConnectException e) {
                // Only unknown host, timeout and refused connection count as NO_CONNECTION; any
                // other I/O or parsing failure is INTERNAL_ERROR.
                FLog.INSTANCE.e(TAG, "verify: network error " + e.getMessage());
                statusCode = ActivationResult.NO_CONNECTION.toString();
            } catch (Exception e) {
                FLog.INSTANCE.e(TAG, "verify: error " + e.getMessage());
                statusCode = ActivationResult.INTERNAL_ERROR.toString();
            }
        }
        catch (Exception e) {
            FLog.INSTANCE.e(TAG, "verify: error " + e.getMessage());
            statusCode = ActivationResult.INTERNAL_ERROR.toString();
        }
        return statusCode;
    }

    /**
     * Fetches the emergency-mode server list, stores it and refreshes the emergency parameters;
     * any call that completes without an exception reports NO_ERROR.
     */
    public String getOfflineLicenseInfoUrls() {
        String statusCode = "";
        try{
            String serversUrls = "";
            Call<JsonElement> call = getLicensingClient().getOfflineLicenseInfoUrls();

            Response<JsonElement> response = call.execute();
            // A missing body, as on a non-2xx reply, stores an empty list rather than keeping the
            // old one.
            if (response.body() == null){
                serversUrls = "";
            }else{
                serversUrls = response.body().toString().trim();
            }
            // Save comes before update because `updateParametersFromPrefs` reads the list back
            // from preferences.
            EmergencyMode.saveServersListInPrefs(serversUrls);
            EmergencyMode.updateParametersFromPrefs("getOfflineLicenseInfoUrls");
            FLog.INSTANCE.i(TAG, "GetOfflineLicenseInfoUrls: "+serversUrls);
            statusCode = ActivationResult.NO_ERROR.toString();
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "GetOfflineLicenseInfoUrls: error " + e.getMessage());
            statusCode = ActivationResult.INTERNAL_ERROR.toString();
        }
        return statusCode;
    }

    /**
     * Asks the server whether this device must be wiped and acts on the answer through
     * `validateDeviceCleaningResponse`.
     */
    public String verifyDeviceCleaning()  {
        String statusCode;
        try {
            FLog.INSTANCE.i(TAG, "verify : DeviceCleaning: start");
            Call<JsonElement> call = getLicensingClient().verifyDeviceCleaning();
            Response<JsonElement> response = call.execute();
            statusCode = validateDeviceCleaningResponse(response);
        }catch (Exception e) {
            FLog.INSTANCE.e(TAG, "verify : error " + e.toString());
            statusCode = ActivationResult.INTERNAL_ERROR.toString();
        }
        return statusCode;
    }

    /**
     * Reports an activation error to the dialog if one is set, otherwise as a toast. In every case
     * it clears the saved activation code, so a later background activation is not retried with
     * it.
     */
    void handleErrorResult(ActivationResult statusCode) {
        FLog.INSTANCE.e(TAG, "error: " + statusCode.toString());
        final String tip = DictHelper.GetStringByResId(this._context, R.string.background_activation_error_tip);
        // Internal errors show the generic activation error text and keep the local device ID,
        // since they may be transient.
        if (statusCode == ActivationResult.INTERNAL_ERROR) {
            if (activationDialog != null) {
                activationDialog.setErrorInfoText(DictHelper.GetStringByResId(this._context, R.string.activation_error));
                activationDialog.hideProgressDialog();
            } else {
                ToastCompat.makeText(_context, _context.getString(R.string.activation_error) + " " + tip,
                         Toast.LENGTH_LONG).show();
            }
        } else {
            String errorMessage = ActivationResult.errorFromResource(this._context, statusCode);
            if (activationDialog != null) {
                activationDialog.setErrorInfoText(errorMessage);
                activationDialog.hideProgressDialog();
            } else {
                ToastCompat.makeText(_context, errorMessage + " " + tip, Toast.LENGTH_LONG).show();
            }
            // Server-side rejections drop the local device ID, so the next `checkDeviceId` resyncs
            // it from MDM.
            DeviceId.clearDeviceId(_context);
        }

        // Runs on every path, including INTERNAL_ERROR.
        LicenseSharedPreferencesMDMWrapper.write("LICENSE_ACTIVATION_CODE", "");
    }

    /**
     * Accepts a 200 response only if the RSA-decrypted SessionToken header equals the MD5 over the
     * request parameters plus the body. It returns the body on a match and an ActivationResult
     * name otherwise.
     */
    private String validateSignatureAndGetBody(Response<JsonElement> response, ArrayList<String> paramSessionToken)  {
        String statusCode;
        try {
            int statusCodeInt = response.code();
            FLog.INSTANCE.i(TAG, "response: status code = " + statusCodeInt);
            // 401 means the server does not recognise the device ID in the headers, so it maps to
            // UNREGISTERED_DEVICE; every other non-200 code, including other 2xx codes, maps to
            // INTERNAL_ERROR.
            if (statusCodeInt != SC_OK) {
                if (statusCodeInt == SC_UNAUTHORIZED) {
                    String curId = "";
                    try { curId = MdmService.getDeviceId(_context); } catch (Exception ignored) {}
                    Log.e("AP_DEVICEID_TRACE", "[Licensing] SERVER 401; MDM ID at that moment = '" + curId + "'");
                    FLog.INSTANCE.e("AP_DEVICEID_TRACE", "[Licensing] SERVER 401; MDM ID at that moment = '" + curId + "'");
                }
                return statusCodeInt == SC_UNAUTHORIZED ? ActivationResult.UNREGISTERED_DEVICE.toString() : ActivationResult.INTERNAL_ERROR.toString();
            }
            String strResponseBody = response.body().toString();
            // check status mode from server
            ActivationResult status = ActivationResult.getErrorCode(strResponseBody);
            // Error bodies are returned without a signature check.
            if (status != ActivationResult.NO_ERROR) {
                return status.toString();
            }

            // A 200 reply without the token header is rejected, so an unsigned success body never
            // gets through.
            String sessionToken = response.headers().get("SessionToken");
            if (sessionToken == null) {
                return ActivationResult.INTERNAL_ERROR.toString();
            }

            // The decrypted bytes are turned into a string with the platform default charset.
            byte[] enc = Base64.decode(sessionToken, BASE64_DEFAULT);
            byte[] dec = Cryptograph.INSTANCE.decryptWithRSA(enc);
            String responseSessionMD5 = new String(dec);
            // Mutates the caller's list; the body must be the last element to match the server's
            // hash order.
            paramSessionToken.add(strResponseBody);

            String[] paramArr = new String[paramSessionToken.size()];
            for (int i = 0; i < paramSessionToken.size(); i++) {
                paramArr[i] = paramSessionToken.get(i);
            }

            // Example: verification hashes [configName, version, hash, counter, body] as one
            // array, and the reply is accepted only if the token decrypts to exactly this digest
            // string.
            String sessionMD5 = LicenseUtils.MD5HashStringArrays(paramArr);
            if (responseSessionMD5.equals(sessionMD5)) {
                statusCode = strResponseBody;
            } else {
                statusCode = ActivationResult.INTERNAL_ERROR.toString();
            }
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "response: error = " + e.getMessage());
            statusCode = ActivationResult.INTERNAL_ERROR.toString();
        }
        return statusCode;
    }

    /**
     * Interprets the cleaning reply: on 200 it wipes local databases and license data and closes
     * MT when CleaningRequired is true.
     */
    private String validateDeviceCleaningResponse(Response<JsonElement> response) {
        String statusCode;
        try {
            int statusCodeInt = response.code();
            FLog.INSTANCE.i(TAG, "verify : Device Cleaning response: status code = " + String.valueOf(statusCodeInt));
            if (statusCodeInt == SC_OK) {
                // A missing field or a non-object body throws here and is reported as
                // INTERNAL_ERROR without any wipe.
                boolean cleaningRequired = response.body().getAsJsonObject().get("CleaningRequired").getAsBoolean();
                if(cleaningRequired){
                    FLog.INSTANCE.w(TAG, "verify : Device Cleaning response: CleaningRequired = " + String.valueOf(cleaningRequired));
                    deleteUseDataBases(_context);
                    LicenseDataV2.instance.deleteLicenseInfo(_context);
                    LicenseMessageHandler.closeMT(_context);
                }
                // Any 200 reply returns UNBINDED_LICENSE, whether or not cleaning was required.
                statusCode = ActivationResult.UNBINDED_LICENSE.toString();
            } else {
                statusCode = ActivationResult.INTERNAL_ERROR.toString();
            }
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "verify : Device Cleaning response: error = " + e.getMessage());
            statusCode = ActivationResult.INTERNAL_ERROR.toString();
        }
        return statusCode;
    }

    /** Адреса сервера лицензирования (настройка ru.alleno.licensing.url). */
    String[] getLicensingUrls() {
        // Reads the URL from the JVM system property of that name and otherwise uses the given
        // default; the array always holds exactly one entry.
        return new String[]{System.getProperty("ru.alleno.licensing.url", "http://licensing.example")};
    }

    /**
     * Fires one asynchronous probe per URL and returns at once, so `_client` may still be null
     * right after `init`.
     */
    private void setLicensingClient() {
        for (String url : getLicensingUrls())
            checkLicensingServerTask(url);
    }

    /**
     * If no probe has succeeded yet, builds a client for the first URL; a later successful probe
     * then leaves this client in place.
     */
    public ILicenseNetworking getLicensingClient() {
        if (_client == null)
            _client = getLicensingClient(getLicensingUrls()[0]);

        return _client;
    }

    /**
     * Builds a Retrofit client on the shared HTTP client for the given base URL.
     */
    private ILicenseNetworking getLicensingClient(String baseUrl) {
        // Lenient parsing tolerates bodies that are not strict JSON.
        Gson gson = new GsonBuilder().setLenient().create();

        // Scalars is registered before Gson, so String-typed calls such as
        // `getDeviceActivationCode` get the raw body and JsonElement calls go to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .client(new NetworkHTTPClient().get(_context))
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(ILicenseNetworking.class);
    }

    /**
     * Probes a server with a HEAD request in the background and, on a 2xx reply, installs a client
     * for that URL if none exists yet.
     */
    private void checkLicensingServerTask(final String baseUrl) {
        Log.i(TAG, "chekLicensingServer: -->");
        new AsyncCall(new AsyncCall.DoInBackgroundOperation() {
            @Override
            public Object doInBackground(Object... data) {
                final String baseUrl = (String) data[0];

                // No converters are needed here because a Void response has no body to parse.
                Retrofit retrofit = new Retrofit.Builder()
                        .client(new NetworkHTTPClient().get(_context))
                        .baseUrl(baseUrl)
                        .build();
                ILicenseNetworking testClient = retrofit.create(ILicenseNetworking.class);
                try {
                    Call<Void> call = testClient.headMethod();
                    Response<Void> response = call.execute();
                    // A non-2xx reply or an exception both end as an empty string, which the
                    // post-execute step treats as a failed probe.
                    if (response.isSuccessful()) {
                        return baseUrl;
                    }
                } catch (Exception e) {
                    FLog.INSTANCE.e(TAG, "checkLicensingServerTask: error = " + e.getMessage());
                }
                // An empty string signals failure to the post-execute step.
                return "";
            }
        }, new AsyncCall.OnPostExecuteOperation() {
            @Override
            public void onPostExecute(Object result) {
                String url = (String) result;
                if (url.isEmpty()) {
                    FLog.INSTANCE.e(TAG, "checkLicensingServerTask: incorrect url = " + url);
                } else {
                    // The first success wins; later probes, or a client already made by
                    // `getLicensingClient()`, are not overwritten.
                    if (_client == null) {
                        FLog.INSTANCE.i(TAG, "checkLicensingServerTask: success url = " + url);
                        _client = getLicensingClient(url);
                    }
                }
            }
        }).execute(baseUrl);
    }


    /**
     * Регистрирует устройство в MDM, если MDM ID ещё нет, и сохраняет полученный ID локально.
     */
    ActivationResult makeEnrollGetMdmID(Context ctx, String deviceActivationCode, String userName)
    {
        // The device counts as enrolled when the MDM ID is non-empty; this check also rewrites the
        // local ID to match MDM.
        boolean res = checkDeviceId(ctx);
        Log.d("AP_DEVICEID_TRACE", "[Licensing.makeEnrollGetMdmID] checkDeviceId = " + res);
        FLog.INSTANCE.i("AP_DEVICEID_TRACE", "[Licensing.makeEnrollGetMdmID] checkDeviceId = " + res);
        // если устройство еще не зарегистрировано в MDM, запускаем регистрацию
        if (!res)
        {
            FLog.INSTANCE.i("AP_DEVICEID_TRACE", "[Licensing.makeEnrollGetMdmID] checkDeviceId=false -> makeEnroll with saved code");
            // Enrollment uses the device activation code and the user name from the activation
            // parameters.
            res = MdmService.makeEnroll(ctx, deviceActivationCode, userName);
            if (!res)
            {
                FLog.INSTANCE.e("AP_DEVICEID_TRACE", "[Licensing.makeEnrollGetMdmID] makeEnroll FAILED");
                return ActivationResult.INTERNAL_ERROR;
            }
            else
            {
                // The new MDM ID is copied to local storage so that later `checkDeviceId` calls
                // see matching values.
                String deviceId = MdmService.getDeviceId(ctx);
                Log.d("AP_DEVICEID_TRACE", "[Licensing.makeEnrollGetMdmID] MDM ID after enroll = '" + deviceId + "'");
                FLog.INSTANCE.i("AP_DEVICEID_TRACE", "[Licensing.makeEnrollGetMdmID] MDM ID after enroll = '" + deviceId + "'");
                try
                {
                    //Далее записываем его в локальный ДеувайсАйДи, чтобы было что сравнивать.
                    DeviceId.setDeviceId(ctx, deviceId);
                }
                catch (IOException e)
                {
                    String errMesage = e.getMessage();
                    FLog.INSTANCE.e(TAG, errMesage);
                    return ActivationResult.INTERNAL_ERROR;
                }
            }
        }
        // Also returned when the device was already enrolled and no enrollment took place.
        return ActivationResult.NO_ERROR;
    }

    /**
     * Проверка MDM ID и синхронизация с ним локального ID.
     */
    public boolean checkDeviceId(Context ctx) {
        // Получить СТРОКОВЫЙ ИД deviceID из MDM
        String id = "";
        // Local copy of the ID; it stays empty if reading throws an IOException.
        String idMytest = "";
        try {
            // An exception from MDM leaves the ID empty, which is treated the same as an
            // unenrolled device.
            id = MdmService.getDeviceId(ctx);
        }catch (Exception e) {
            FLog.INSTANCE.e("AP_DEVICEID_TRACE", "[Licensing.checkDeviceId] Exception from MdmService.getDeviceId: " + e.getMessage());
        }
        try {
            // The IOException is ignored, so an unreadable local ID counts as empty.
            idMytest = DeviceId.getDeviceId(ctx);
        }
        catch(IOException ignore){};
        FLog.INSTANCE.i("AP_DEVICEID_TRACE", "[Licensing.checkDeviceId] mdmId='" + id + "', localId='" + idMytest + "'");

        // MDM is the source of truth: without an MDM ID, a leftover local ID is cleared and the
        // device is reported as unregistered.
        if (id.isEmpty()) {
            if (!idMytest.isEmpty()) {
                FLog.INSTANCE.e("AP_DEVICEID_TRACE", "[Licensing.checkDeviceId] MDM DATA LOSS: сброс локального кэша");
                DeviceId.clearDeviceId(ctx);
            }
            return false;
        }
        // Example: MDM "A" and local "" means the local value is rewritten to "A" and the method
        // returns true.
        if (!id.equals(idMytest)) {
            FLog.INSTANCE.i("AP_DEVICEID_TRACE", "[Licensing.checkDeviceId] Синхронизация локального ID с MDM: " + id);
            try {
                // Если параметры ктото удаил, но он реально внутри есть, то обновляем локальное значение
                DeviceId.setDeviceId(ctx, id);
            } catch (IOException e) {
                FLog.INSTANCE.e("AP_DEVICEID_TRACE", "[Licensing.checkDeviceId] Ошибка синхронизации: " + e.getMessage());
            }
        }
        // Returns true even if writing the local copy failed, because the MDM ID itself exists.
        return true;
    }


    /**
     * Used in `startActivationDialogOrBackgroundActivation` to show the product version in the
     * manual-activation message.
     */
    public String getProductVersion() {
        return ConfigurationInfo.instance.GetProductVersion();
    }

    /**
     * The parameter hides the `_context` field, so the databases removed are those reached through
     * whichever context the caller passes.
     */
    public void deleteUseDataBases(Context _context){
        DatabaseManager manager = new DatabaseManager(_context);
        manager.deleteAllBases();
    }
}
