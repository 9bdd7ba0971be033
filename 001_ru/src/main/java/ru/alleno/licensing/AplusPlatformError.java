/*
 * Converts licensing error outcomes between three forms: CamelCase tokens found in message text,
 * Android string resource ids for display, and enum constants. fromString finds a token inside a
 * message by substring search. toString supplies the token each constant is matched on. resourceId
 * picks the displayable message. NONE means no recognized error.
 */
package ru.alleno.licensing;

import ru.alleno.agentp2.R;

public enum AplusPlatformError {
    NONE,
    FAIL,
    INCORRECT_LICENSE_ACTIVATION_CODE,
    LICENSE_IS_ALREADY_USED,
    LICENSE_IS_EXPIRED,
    LICENSE_NOT_MATCH_APPLICATION,
    DEVICE_IS_NOT_REGISTERED,
    LICENSE_WAS_UNBINDED,
    IS_NOT_ACTIVE,
    DEVICE_NOT_FOUND;

    @Override
    public String toString() {
        // Each token here is exactly what fromString searches for, so renaming a token changes
        // which messages parse to that constant.
        String errorStr;
        switch (this) {
            case NONE:
                errorStr = "";
                break;
            case FAIL:
                errorStr = "Fail";
                break;
            case INCORRECT_LICENSE_ACTIVATION_CODE:
                errorStr = "IncorrectLicenseActivationCode";
                break;
            case LICENSE_IS_ALREADY_USED:
                errorStr = "LicenseIsAlreadyUsed";
                break;
            case LICENSE_IS_EXPIRED:
                errorStr = "LicenseIsExpired";
                break;
            case LICENSE_NOT_MATCH_APPLICATION:
                errorStr = "LicenseNotMatchApplication";
                break;
            case DEVICE_IS_NOT_REGISTERED:
                errorStr = "DeviceIsNotRegistered";
                break;
            case LICENSE_WAS_UNBINDED:
                errorStr = "LicenseWasUnbinded";
                break;
            case IS_NOT_ACTIVE:
                errorStr = "IsNotActive";
                break;
            case DEVICE_NOT_FOUND:
                errorStr = "DeviceNotFound";
                break;
            default:
                errorStr = "";
                break;
        }
        return errorStr;
    }

    public int resourceId() {
        // NONE has no case below and keeps this -1, so callers must check for -1 before using the
        // result as a resource id.
        int res = -1;
        switch (this) {
            case FAIL:
                res = R.string.fail;
                break;
            case INCORRECT_LICENSE_ACTIVATION_CODE:
                res = R.string.incorrect_license_activation_code;
                break;
            case LICENSE_IS_ALREADY_USED:
                res = R.string.license_is_already_used;
                break;
            case LICENSE_IS_EXPIRED:
                res = R.string.license_is_expired;
                break;
            case LICENSE_NOT_MATCH_APPLICATION:
                res = R.string.license_not_match_application;
                break;
            case DEVICE_IS_NOT_REGISTERED:
                res = R.string.device_is_not_registered;
                break;
            case LICENSE_WAS_UNBINDED:
                res = R.string.license_was_unbinded;
                break;
            case IS_NOT_ACTIVE:
                res = R.string.is_not_active;
                break;
            case DEVICE_NOT_FOUND:
                res = R.string.device_not_found;
                break;
        }
        return res;
    }

    /**
     * A null input gives NONE. Matching is by substring in declaration order, and the first hit
     * wins. For example, "Error: LicenseIsExpired" gives LICENSE_IS_EXPIRED, while text containing
     * both "Fail" and "LicenseIsExpired" gives FAIL.
     */
    public static AplusPlatformError fromString(String str) {
        if (str != null)
            for (AplusPlatformError value : values())
                if (str.contains(value.toString()) && value != NONE)
                    return value;
        return NONE;
    }
}
