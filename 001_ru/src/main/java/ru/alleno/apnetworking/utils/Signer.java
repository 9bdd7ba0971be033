package ru.alleno.apnetworking.utils;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request body for the Authorization header of NetworkHTTPClient: HMAC-SHA256 of the body
 * keyed with the app's package name, Base64 without line breaks. Returns an empty token when it
 * can't sign, so the request goes out without the header.
 */
public class Signer {

    public static String sign(Context context, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(context.getPackageName().getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
