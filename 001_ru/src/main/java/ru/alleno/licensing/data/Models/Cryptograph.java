/*
 * Encrypts and decrypts byte arrays in three ways, each returning null on failure instead of
 * throwing. crypt and cryptLicenseKey derive an AES-128 key from the MD5 digest of a device
 * fingerprint string built from DevInfo fields, so reversing their output needs the same
 * fingerprint string. encryptWithRSA and decryptWithRSA use RSA-OAEP with a public key built from
 * the embedded exponent and modulus. init must supply a Context first, because getDeviceInfo
 * passes it to DevInfo for the IMEI.
 */
package ru.alleno.licensing.data.Models;

import android.content.Context;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import ru.alleno.utils.DevInfo;
import ru.alleno.utils.Logging.FLog;

/**
 * The singleton class helps implement cryptographic algorithms
 *
 */
public enum Cryptograph {
    INSTANCE;

    private static final String TAG = "Cryptograph";
    /**
     * Read only by getDeviceInfo, for the IMEI; it is null until init is called.
     */
    private Context _context;

    private final int CYPHER_MODE_ENCRYPT = Cipher.ENCRYPT_MODE;
    private final int CYPHER_MODE_DECRYPT = Cipher.DECRYPT_MODE;
    private final int BASE64_DEFAULT = Base64.DEFAULT;

    /**
     * Base64 of the big-endian public exponent; MODULUS holds the modulus in the same form, and
     * getRSAPublicKey reads both.
     */
    private final String PUBLIC_EXPONENT = "AQAB";
    private final String MODULUS = "oEwm5+uOUGsYhEc+3MtgziXaENGogT4Rpi6e/GmlgbkN90c/pv0KGaYlrwvXUbgwTBZhN2Fnu" +
                                   "+6iSqdszXfs6Dt4wyFdMyIiTaQMLZW5WAXuJeAeeLd3HKCqcwuiq2CmNsvbRSaY+mUYa0ONUxeORpIh/DbPGa0ndoWX6tyW" +
                                   "/vq3Lp09OLZc4IMGXYSKHjaR6TnXMzAskFKfUeIVzKTdBWfIfylYwE3OdPaOeCAeZoyXRqsHufvor+2fBvTIfF2PqGDxmy6W" +
                                   "/hA16m7gu2Xw/WbZv8LQkDDdoykFLKf0Zy3gNcJ1yVT51bdN+WFna3EZN3uPEKXifa+iLVvquRL7OQ==";

    private final String RSA_CIPHER_INFO = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";

    public void init ( Context context) {
        this._context = context;
    }

    /**
     * crypt catches its own errors and returns null, so a failed decryption reaches the caller as
     * null. This catch block runs only when building the fingerprint throws.
     */
    public byte[] decryptData (final byte[] input) {
        byte[] retval;
        try {
            retval = crypt(input,getDeviceInfo(),CYPHER_MODE_DECRYPT);
        }catch (Exception e) {
            // Retry with the legacy device info; the result is discarded
            try {
                crypt(input,getDeviceInfo_old(),CYPHER_MODE_DECRYPT);
            }catch (Exception e1) {
                FLog.INSTANCE.e(TAG, "Bad decrypt");
            }
            retval = null;
        }
        return retval;
    }

    /**
     * Uses the current fingerprint, so decryptData can no longer reverse the output once any
     * DevInfo field or the IMEI changes.
     */
    public byte[] encryptData (final byte[] input) {
        byte[] retval;
        try {
            retval = crypt(input, getDeviceInfo(), CYPHER_MODE_ENCRYPT);
        }catch (Exception e) {

            retval = null;
            FLog.INSTANCE.e(TAG, "Bad encrypt");
        }
        return retval;
    }

    /**
     * An MD5 digest is 16 bytes, which gives an AES-128 key. Only the transformation name AES is
     * given, with no IV, so the provider's default mode and padding apply, unlike the explicit CBC
     * in cryptLicenseKey.
     */
    private byte[] crypt(final byte[] input, String deviceId, int cypherMode) {
        byte[] retval = null;
        // getBytes uses the platform default charset.
        byte[] devInfoDigest = deviceId.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digestOfPassword = md.digest(devInfoDigest);

            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec secretKey = new SecretKeySpec(digestOfPassword, "AES");

            cipher.init(cypherMode, secretKey);

            retval = cipher.doFinal(input);
        }catch (Exception e) {
            FLog.INSTANCE.e(TAG, "Bad crypt " + e.getMessage());

        }
        return retval;
    }


    /**
     * cryptLicenseKey already logs and returns null on failure, so the caller sees null either
     * way.
     */
    public byte[] decryptLicenseKey (final byte[] input) {
        byte[] retval = null;
        try {
            retval = cryptLicenseKey(input,getDeviceInfo(),CYPHER_MODE_DECRYPT);
        }catch (Exception e) {
            FLog.INSTANCE.e(TAG, "Bad decryptLicenseKey ");
        }
        return retval;
    }

    public byte[] encryptLicenseKey (final byte[] input) {
        byte[] retval = null;
        try {
            retval = cryptLicenseKey(input, getDeviceInfo(), CYPHER_MODE_ENCRYPT);
        }catch (Exception e) {
            FLog.INSTANCE.e(TAG, "Bad encryptLicenseKey ");
        }
        return retval;
    }

    // Initialization vector for license key encryption
    byte[] RAW_SECRET_KEY = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Derives the key the same way as crypt, but uses AES/CBC/PKCS7Padding with the fixed
     * RAW_SECRET_KEY as IV. For a given fingerprint, equal inputs therefore give equal outputs.
     * Padding adds at least one byte: a 20-byte input encrypts to 32 bytes, and a 16-byte input
     * also encrypts to 32. The method is public and takes deviceId as a parameter, so callers may
     * pass a fingerprint other than the one from getDeviceInfo.
     */
    public byte[] cryptLicenseKey(final byte[] input, String deviceId, int cypherMode) {
        byte[] retval = null;
        byte[] devInfoDigest = deviceId.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digestOfPassword = md.digest(devInfoDigest);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec secretKey = new SecretKeySpec(digestOfPassword, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(RAW_SECRET_KEY);

            // On decrypt, a wrong key or damaged input usually surfaces as a padding error from
            // doFinal, which is logged and turned into null.
            cipher.init(cypherMode, secretKey, ivParameterSpec);
            retval = cipher.doFinal(input);
        }catch (Exception e) {
            FLog.INSTANCE.e(TAG, "Bad cryptLicenseKey " + e.getMessage());

        }
        return retval;
    }

    /**
     * Encrypting data with RSA algorithm
     *
     * @param input - data to encrypt
     * @return - encrypted data
     */
    public byte[] encryptWithRSA (final byte[] input) {
        // OAEP with SHA-1 costs 42 bytes, so the input may be at most the modulus length minus 42,
        // e.g. 214 bytes for a 256-byte modulus. Longer input makes doFinal throw, and this method
        // returns null. A null cipher from initCipher also ends here as a caught
        // NullPointerException.
        byte[] retval = null;
        try {
            Cipher cipher = initCipher (CYPHER_MODE_ENCRYPT);
            retval = cipher.doFinal(input);
        }catch (Exception e) {
            FLog.INSTANCE.e(TAG,"Bad cryptLicenseKey " + e.getMessage());
        }
        return retval;
    }

    /**
     * Returns null on any failure, including a null cipher from initCipher.
     */
    public byte[] decryptWithRSA (final byte[] input) {
        byte[] retval = null;
        try {
            Cipher cipher = initCipher(CYPHER_MODE_DECRYPT);
            retval = cipher.doFinal(input);
        }catch (Exception e) {
            FLog.INSTANCE.e(TAG,"Bad cryptLicenseKey " + e.getMessage());
        }
        return retval;
    }

    /**
     * Builds a new cipher and key on each call. The OAEP spec names SHA-1 for both the label
     * digest and MGF1, matching RSA_CIPHER_INFO, so the provider cannot pick another MGF1 digest.
     * Any failure is logged and yields null.
     */
    Cipher initCipher (int optmode) {
        Cipher retval = null;
        try {
            retval = Cipher.getInstance (RSA_CIPHER_INFO);
            PublicKey publicKey = getRSAPublicKey();
            String mdName = "SHA-1";
            String mgfName = "MGF1";

            AlgorithmParameterSpec oaepParameter =
                    new OAEPParameterSpec(mdName, mgfName, MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            retval.init (optmode, publicKey, oaepParameter);
        }catch (Exception e) {
            FLog.INSTANCE.e(TAG,"Bad initCipher " + e.getMessage());
            retval = null;
        }
        return retval;
    }

    /**
     * Signum 1 makes BigInteger read the decoded bytes as unsigned, so a leading byte of 0x80 or
     * more still gives a positive value. A failure returns null, which then makes Cipher.init
     * throw inside initCipher.
     */
    private PublicKey getRSAPublicKey () {
        PublicKey retval = null;
        try {
            byte[] rsaPublicExponent = Base64.decode(PUBLIC_EXPONENT, BASE64_DEFAULT);
            byte[] rsaModulus = Base64.decode(MODULUS,BASE64_DEFAULT);

            BigInteger bigIntPublicExponent = new BigInteger(1,rsaPublicExponent);
            BigInteger bigIntModulus = new BigInteger(1,rsaModulus);
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPublicExponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            retval = keyFactory.generatePublic(rsaPublicKeySpec);
        }catch (Exception e) {
            FLog.INSTANCE.e(TAG,"initializeRSA " + e.getMessage());
        }
        return retval;
    }

    /**
     * Concatenates the non-null fields in a fixed order with no separators, skipping nulls rather
     * than writing "null". Field order and membership define the AES key, so reordering or adding
     * a field makes earlier ciphertext undecryptable. Without separators, board "ab" with brand
     * "c" gives the same string as board "a" with brand "bc".
     */
    String getDeviceInfo() {

        DevInfo devInstance = DevInfo.getInstance ();

        String board        = devInstance.getBoard ();
        String brand        = devInstance.getBrand ();
        String CPUABI       = devInstance.getCPUABI ();
        String CPUABI2      = devInstance.getCPUABI2 ();
        String device       = devInstance.getDevice ();
        String hardware     = devInstance.getHardware ();
        String manufacturer = devInstance.getManufacturer ();
        String model        = devInstance.getModel ();
        String product      = devInstance.getProduct ();
        String sn           = devInstance.getSN ();
        String imei         = devInstance.getIMEI(_context);


        String retval = "";
        if (board != null) retval +=  board;

        if (brand != null) retval +=  brand;

        if (CPUABI != null) retval +=  CPUABI;

        if (CPUABI2 != null) retval +=  CPUABI2;

        if (device != null) retval +=  device;

        if (hardware != null) retval +=  hardware;

        if (manufacturer != null) retval +=  manufacturer;

        if (model != null) retval +=  model;

        if (product != null) retval +=  product;

        if (sn != null) retval +=  sn;

        if (imei != null) retval +=  imei;

        return retval;
    }

    /**
     * Differs from getDeviceInfo by inserting the display value after device and leaving out the
     * IMEI; only the retry in decryptData uses it.
     */
    String getDeviceInfo_old() {

        DevInfo devInstance = DevInfo.getInstance ();

        String board        = devInstance.getBoard ();
        String brand        = devInstance.getBrand ();
        String CPUABI       = devInstance.getCPUABI ();
        String CPUABI2      = devInstance.getCPUABI2 ();
        String device       = devInstance.getDevice ();
        String display      = devInstance.getDisplay ();
        String hardware     = devInstance.getHardware ();
        String manufacturer = devInstance.getManufacturer ();
        String model        = devInstance.getModel ();
        String product      = devInstance.getProduct ();
        String sn           = devInstance.getSN ();
        String retval = "";
        if (board != null) retval +=  board;

        if (brand != null) retval +=  brand;

        if (CPUABI != null) retval +=  CPUABI;

        if (CPUABI2 != null) retval +=  CPUABI2;

        if (device != null) retval +=  device;

        if (display != null) retval +=  display;

        if (hardware != null) retval +=  hardware;

        if (manufacturer != null) retval +=  manufacturer;

        if (model != null) retval +=  model;

        if (product != null) retval +=  product;

        if (sn != null) retval +=  sn;

        return retval;
    }

}
