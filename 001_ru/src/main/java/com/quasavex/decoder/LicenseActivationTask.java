/*
 * Activates a license off the main thread. It reuses an unexpired activation, otherwise calls the
 * native activate, or loads a license file found in external storage instead. On success it loads
 * credentials that match the license type. It then records the LICENSED and Result preferences and
 * posts the code to the callback through the main handler.
 */
package com.quasavex.decoder;

import android.os.Environment;
import android.util.Log;

import com.quasavex.util.Utilities;

class LicenseActivationTask implements Runnable {

    final String licenseKey;
    final CortexDecoderLibrary library;

    LicenseActivationTask(CortexDecoderLibrary library, String licenseKey) {
        this.library = library;
        this.licenseKey = licenseKey;
    }

    @Override
    public void run() {
        String result;
        int callbackResult = 99;
        // The activation path runs when the license is already activated or no license file
        // exists. The file path is used only when the license is not activated and a file is
        // present.
        if (library.isLicenseActivated() || !Utilities.checkIfLicenseFileExistsInExtStrgDirectory()) {
            if (library.isLicenseActivated() && (!library.isLicenseExpired())) {
                result = "00";
            } else {
                result = CortexDecoderLibrary.getNativeLib().activate(licenseKey, Environment.getExternalStorageDirectory().getPath());
            }
            // Both "0" and "00" count as success. Any other result leaves callbackResult at 99 and
            // stores LICENSED as false.
            if (result.equals("0") || result.equals("00")) {
                Utilities.checkAndRenameLicenseFileOnDevice();
                if (CortexDecoderLibrary.licenseType == CortexDecoderLibrary.LicenseType.CD_License_Gemalto) {
                    library.loadGemaltoCrd();
                } else {
                    library.loadGemaltoUnEnvCrd();
                }
                library.preferencesEditor.putBoolean("LICENSED", true);
                callbackResult = 0;
            } else {
                library.preferencesEditor.putBoolean("LICENSED", false);
            }
            Log.d("CDL", "result==============" + result);
            library.preferencesEditor.putInt("Result", callbackResult);
            library.preferencesEditor.commit();
            library.postToMainHandler(new ActivationResultTask(this, callbackResult));
        } else {
            // This branch posts no activation result itself and leaves the preferences untouched.
            library.loadLicenseFile(Utilities.getLicenseContentString());
        }
    }
}
