/*
 * Checks that a date string carries a valid SHA256withECDSA signature from the EC public key held
 * here. validateDateFromJson reads the "date" and "key" fields, verify rebuilds the signed bytes
 * from the date and checks the Base64 signature, and getPublicKey decodes the key once and caches
 * it. ValidationResult pairs a parse flag with an optional date.
 */
package ru.alleno.licensing.domain.emergencyMode;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DateSignatureVerifier {

    public static final class SecurityConstants {

        /**
         * Base64 of an X.509-encoded EC public key, decoded with NO_WRAP, so the joined pieces
         * must form one unbroken Base64 string.
         */
        public static final String PUBLIC_KEY_EC_P256 =
                "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE+zu6Ra9pJSLdPFeG5clW2ZAqXtj39orC" +
                        "zPt+4fQSzui2qwrEvaCKmQPeBeA/QsyAhf3JLmbMCyaRlzB2t7Kviw==";
    }

    /**
     * Double-checked locking: volatile publishes the built key to other threads, and the second
     * null check inside the lock keeps two threads from both building it.
     */
    private static volatile PublicKey cachedPublicKey;

    public static PublicKey getPublicKey() throws Exception {
        if (cachedPublicKey == null) {
            synchronized (DateSignatureVerifier.class) {
                if (cachedPublicKey == null) {
                    byte[] decoded = Base64.decode(
                            SecurityConstants.PUBLIC_KEY_EC_P256,
                            Base64.NO_WRAP
                    );
                    X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
                    KeyFactory kf = KeyFactory.getInstance("EC");
                    cachedPublicKey = kf.generatePublic(spec);
                }
            }
        }
        return cachedPublicKey;
    }

    public static boolean verify(PublicKey publicKey, String date, String signatureBase64) {
        try {
            // The signature must cover exactly these bytes, compact JSON with only the date field,
            // or verification fails; bad Base64 or key errors also give false.
            String jsonCanon = "{\"date\":\"" + date + "\"}";
            byte[] msg = jsonCanon.getBytes("UTF-8");

            byte[] sig = Base64.decode(signatureBase64, Base64.NO_WRAP);
            Signature ver = Signature.getInstance("SHA256withECDSA");
            ver.initVerify(publicKey);
            ver.update(msg);
            return ver.verify(sig);
        } catch (Exception e) {
            return false;
        }
    }

    public String validateDateFromJson(String jsonStringPaired) {
        // Returns "" for blank input, the date on a valid signature, and null for malformed JSON,
        // a missing field, a bad signature or key-loading failure.
        if (StringUtils.isBlank(jsonStringPaired))
            return "";
        try {
            JSONObject j = new JSONObject(jsonStringPaired);
            String date = j.getString("date");
            String sig = j.getString("key");

            boolean ok = verify(DateSignatureVerifier.getPublicKey(), date, sig);
            if (ok) {
                return date;
            }
        } catch (JSONException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public static class ValidationResult {
        private final boolean parseSuccess;
        private final String dateStr;

        private ValidationResult(boolean parseSuccess, String dateStr) {
            this.parseSuccess = parseSuccess;
            this.dateStr = dateStr;
        }

        public static ValidationResult success(String dateStr) {
            return new ValidationResult(true, dateStr);
        }

        public static ValidationResult parseError() {
            return new ValidationResult(false, null);
        }

        /**
         * Keeps parseSuccess true with a null date, unlike parseError, so readable but unsigned
         * input stays distinguishable.
         */
        public static ValidationResult invalidSignature() {
            return new ValidationResult(true, null);
        }

        public boolean isParseSuccess() { return parseSuccess; }
        public String getDateStr() { return dateStr; }
    }
}
