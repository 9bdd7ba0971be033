/*
 * Runnable that delivers a license activation outcome to the library's license callback,
 * converting the raw response code into a status code before the call.
 */
package com.quasavex.decoder;

import com.quasavex.util.Utilities;

class ActivationResultTask implements Runnable {
    ActivationResultTask(LicenseActivationTask parent, int responseCode) {
        this.activationTask = parent;
        this.responseCode = responseCode;
    }

    @Override
    public void run() {
        this.activationTask.library.licenseCallback.onActivationResult(Utilities.convertLicenseResponseCodeToLicenseStatusCode(responseCode));
    }

    final LicenseActivationTask activationTask;
    final int responseCode;
}
