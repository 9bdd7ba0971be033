/*
 * Maps activator replies to error codes, and each code to a user-facing string resource.
 * getErrorCode decodes the reply as UTF-8 and matches it by substring against each constant's
 * presentation string. errorFromResource turns a code into localized text through the context's
 * resources.
 */
package ru.alleno.licensing.data.Models;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import ru.alleno.agentp2.R;

/**
 * Declaration of activation error codes received from the activator
 *
 */
public enum ActivationResult {
    NO_ERROR("no error", 0),
    INTERNAL_ERROR("InternalError", R.string.fail),
    FAIL("Fail", R.string.fail),
    INCORRECT_LICENSE("IncorrectLicense", R.string.incorrect_license_activation_code),
    INCORRECT_PUBLIC_KEY("IncorrectPublicKey", R.string.fail),
    INCORRECT_LICENSE_KEY("IncorrectLicenseKey", R.string.fail),
    INCORRECT_ACTIVATION_CODE("IncorrectActivationCode", R.string.incorrect_license_activation_code),
    INCORRECT_DEVICE_ACTIVATION_CODE("IncorrectDeviceActivationCode", R.string.fail),
    INCORRECT_LICENSE_ACTIVATION_CODE("IncorrectLicenseActivationCode", R.string.incorrect_license_activation_code),
    LICENSE_IS_ALREADY_USED("LicenseIsAlreadyUsed", R.string.license_is_already_used),
    LICENSE_IS_EXPIRED("LicenseIsExpired", R.string.license_is_expired),
    LICENSE_IS_NOT_MATCHED("LicenseNotMatchApplication", R.string.license_not_match_application),
    UNREGISTERED_DEVICE("DeviceIsNotRegistered", R.string.device_is_not_registered),
    UNBINDED_LICENSE("LicenseWasUnbinded", R.string.license_was_unbinded),
    IS_NOT_ACTIVE("IsNotActive", R.string.is_not_active),
    DEVICE_IS_NOT_FOUND("DeviceNotFound", R.string.device_not_found),
    NO_CONNECTION("NoConnection", R.string.no_connection_to_server),;

    private final String stringPresentation;
    private final int resourceId;

    /**
     * rString is an Android string resource id; NO_ERROR uses 0, which is not a resource id.
     */
    ActivationResult(String stringPresentation, int rString) {
        this.stringPresentation = stringPresentation;
        resourceId = rString;
    }

    @Override
    @NonNull
    public String toString() {
        return stringPresentation;
    }

    public static ActivationResult getErrorCode(byte[] result)
    {
        String err = new String(result, StandardCharsets.UTF_8);
        return getErrorCode(err);
    }

    /**
     * Scans constants in declaration order and returns the first whose text occurs anywhere in
     * result, so order decides overlaps. For example, a reply containing IncorrectLicenseKey also
     * contains IncorrectLicense, which is declared earlier, so it yields INCORRECT_LICENSE. A
     * reply matching nothing yields NO_ERROR, and a null reply throws NullPointerException.
     */
    public static ActivationResult getErrorCode(String result) {
        for (ActivationResult error: ActivationResult.values()) {
            if (result.contains(error.toString())) {
                return error;
            }
        }
        return ActivationResult.NO_ERROR;
    }

    /**
     * Gives the activator's text for the code, not the localized message.
     */
    public static String error(ActivationResult code)
    {
        return code.toString();
    }

    /**
     * errCode needs a real string resource; for NO_ERROR, getText(0) throws
     * Resources.NotFoundException.
     */
    public static String errorFromResource(Context context, ActivationResult errCode)
    {
        Resources r = context.getResources();
        return r.getText(errCode.resourceId).toString();
    }
}
