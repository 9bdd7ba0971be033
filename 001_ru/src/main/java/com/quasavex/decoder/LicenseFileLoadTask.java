/*
 * Passes license file contents to the native update call and, on success, loads credentials that
 * match the license type. It commits the LICENSED flag and posts the raw response code to the
 * callback through LicenseUpdateResultTask.
 */
package com.quasavex.decoder;

import android.util.Log;

class LicenseFileLoadTask implements Runnable {
    LicenseFileLoadTask(CortexDecoderLibrary library, String contents) {
        this.library = library;
        this.licenseData = contents;
    }

    @Override
    public void run() {
        // Preset to -1, so if the native call never writes the slot, the outcome counts as a
        // failure.
        int[] result = {-1};

        CortexDecoderLibrary.getNativeLib().update(licenseData, result);
        Log.d("CDL", "load license file result================" + result[0]);
        // Both 0 and 65 are treated as success. The raw code is forwarded either way.
        if ((result[0] == 0) || (result[0] == 65)) {
            if (CortexDecoderLibrary.licenseType == CortexDecoderLibrary.LicenseType.CD_License_Gemalto) {
                this.library.loadGemaltoCrd();
            } else {
                this.library.loadGemaltoUnEnvCrd();
            }
            this.library.preferencesEditor.putBoolean("LICENSED", true);
        } else {
            this.library.preferencesEditor.putBoolean("LICENSED", false);
        }
        this.library.preferencesEditor.commit();
        int responseCode = result[0];
        this.library.postToMainHandler(new LicenseUpdateResultTask(this, responseCode));
    }

    final String licenseData;
    final CortexDecoderLibrary library;
}
