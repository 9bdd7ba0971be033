package com.quasavex.decoder;

import com.quasavex.util.Utilities;

/**
 * Runnable that reports a license file update to the license callback's onActivationResult,
 * converting the raw response code into a status code first.
 */
class LicenseUpdateResultTask implements Runnable {
    LicenseUpdateResultTask(LicenseFileLoadTask parent, int responseCode) {
        this.task = parent;
        this.responseCode = responseCode;
    }

    @Override
    public void run() {
        this.task.library.licenseCallback.onActivationResult(Utilities.convertLicenseResponseCodeToLicenseStatusCode(responseCode));
    }

    final LicenseFileLoadTask task;
    final int responseCode;
}
