// Stands in for the decoder SDK's licence status enum.
package com.quasavex.licensing;

public enum LicenseStatusCode {
    LicenseStatus_LicenseValid,
    LicenseStatus_LicenseActivated,
    LicenseStatus_LicenseExpired,
    LicenseStatus_LicenseInvalid
}
