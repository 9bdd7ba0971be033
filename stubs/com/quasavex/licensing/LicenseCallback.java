// Stands in for the decoder SDK's licence callback interface.
package com.quasavex.licensing;

public interface LicenseCallback {
    void onActivationResult(LicenseStatusCode statusCode);

    void onDeviceIDResult(int resultCode, String deviceID);
}
