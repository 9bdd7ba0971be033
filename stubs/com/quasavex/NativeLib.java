// Stands in for the decoder SDK's native library (JNI): one decoder handle whose properties are kept in
// maps. The licence check stays in force: this stand-in knows no customer id or key, so property 37
// (the EDK licence key) is always answered "refused" and every decode is refused with 908. Only behind
// that check would a frame reach the decoder, DecodeEngine (zxing).
package com.quasavex;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class NativeLib {
    /** Licence replies: 0 valid, 2 expired, anything else refused. */
    static final int LICENCE_REFUSED = 3;
    static final int ERR_LICENSE = 908;
    private static final String VERSION = "zxing stand-in";

    private static final Map<Integer, Integer> settings = new HashMap<>();
    private static final Map<Integer, ByteBuffer> buffers = new HashMap<>();
    private static int licenceReply = -1;
    /** The decoder behind the licence check; it reads the decoder's settings (enabled symbologies, ROI). */
    public static final DecodeEngine engine = new DecodeEngine(settings);

    public void loadNativeDecoderLibrary() {
    }

    public void loadDecryptNativeLibrary() {
    }

    public void loadRUSNativeLibrary() {
    }

    public int CRD_Create() {
        settings.clear();
        buffers.clear();
        licenceReply = -1;
        engine.clear();
        return 1;
    }

    public int CRD_Destroy(int handle) {
        return 0;
    }

    public int CRD_InitVerifier(int handle, int width, int height, int a, int b) {
        return 0;
    }

    public int CRD_FreeVerifier(int handle) {
        return 0;
    }

    public int CRD_Set(int handle, int property, int value) {
        settings.put(property, value);
        return 0;
    }

    public int CRD_Set(int handle, int property, ByteBuffer value) {
        buffers.put(property, value);
        if (property == 37) {
            // No licence is known here: whatever the customer id (36) and key, the reply is "refused".
            licenceReply = LICENCE_REFUSED;
            return licenceReply;
        }
        return 0;
    }

    public int CRD_Get(int handle, int property, int index) {
        switch (property) {
            case 34:  // licensed performance features
            case 41:  // licensed symbologies
            case 42:  // licensed extended symbologies
                return 0;  // no licence, nothing licensed
            case 398:
                return VERSION.length();
            case 411:
                return engine.get(411, 0);
            default:
                return settings.getOrDefault(property, 0);
        }
    }

    public byte[] CRD_Get2(int handle, int property, int length) {
        byte[] out = new byte[length];
        if (property == 399) {
            byte[] v = VERSION.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(v, 0, out, 0, Math.min(length, v.length));
        }
        return out;
    }

    public static int CRD_InitMulti(int handle, int count) {
        engine.clear();
        return 0;
    }

    /** Decodes the image set in properties 0-3 (buffer, width, height, row stride); refused without a licence. */
    public static int CRD_DecodeMulti(int handle, int count) {
        if (licenceReply != 0) {
            return ERR_LICENSE;
        }
        return engine.decode(buffers.get(0), settings.getOrDefault(1, 0), settings.getOrDefault(2, 0),
                settings.getOrDefault(3, 0));
    }

    public static int CRD_GetMulti(int property, int index) {
        return engine.get(property, index);
    }

    public static byte[] CRD_GetMulti2(int property, int length, int index) {
        return engine.getBytes(property, length, index);
    }

    /** Online activation: no licence server here, always refused. */
    public String activate(String licenseKey, String directory) {
        return "-1";
    }

    /** Licence file update: refused. */
    public void update(String licenseData, int[] result) {
        result[0] = -1;
    }

    public String getinfo(int[] errorCode) {
        errorCode[0] = 1;
        return "";
    }
}
