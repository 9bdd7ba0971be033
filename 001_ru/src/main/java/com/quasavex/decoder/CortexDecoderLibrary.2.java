package com.quasavex.decoder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;

import com.quasavex.NativeLib;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.internal.Debug;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;
import com.quasavex.util.Result;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import com.quasavex.util.VerificationResults;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class CortexDecoderLibrary {

    public enum CD_VerificationType {
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM
    }

    public enum CD_DPMType {
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch,
        CD_DPM_DotpeenAndEtch
    }

    public enum CD_DataParsingType {
        CD_DataParsing_Disabled,
        CD_DataParsing_DLParsing,
        CD_DataParsing_StrMatchReplace,
        CD_DataParsing_GS1Parsing,
        CD_DataParsing_ISOParsing,
        CD_DataParsing_UDIParsing,
        CD_DataParsing_JSONDLParsing
    }

    enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv
    }

    public enum CD_PerformanceType {
        CD_PerformanceType_Undefined,
        CD_PerformanceType_LOW_CONTRAST,
        CD_PerformanceType_MULTICODE,
        CD_PerformanceType_DPM,
        CD_PerformanceType_PARSE_DL,
        CD_PerformanceType_PARSE_GS1,
        CD_PerformanceType_PARSE_UDI,
        CD_PerformanceType_VERIFIER
    }


    private static CortexDecoderLibrary instance = null;
    static int instanceCount = 0;
    private static boolean initialized = false;

    private int decodeState = 0;
    private String charsetName = "UTF-8";
    private int decodeMode = 1;
    private int decoderHandle = -1;
    private boolean codewordsEnabled = false;
    private Rect roiRect = null;
    private CameraWrapper cameraWrapper;
    private int captureMode = 0;
    private CortexDecoderLibraryCallback callback;
    private boolean beepEnabled = true;
    private static NativeLib nativeLib;
    private HashMap<String, Long> decodeTimestamps;

    private int debugLevel = 10;

    private int frameIndex = 0;
    private ByteBuffer scratchBuffer = ByteBuffer.allocateDirect(100);
    private boolean decodingEnabled = false;
    private boolean decoderStarted = false;
    private List<SymbologyType> multiFrameSymbologies = new ArrayList<SymbologyType>();
    private LinkedHashSet<String> enabledSymbologyNames = new LinkedHashSet<String>();
    private int activeBarcodeCount = 0;
    private List<int[]> barcodeCorners = new ArrayList<>();

    private boolean licenseActivated = false;
    private Camera activeCamera = null;
    private StreamConfigurationMap streamConfigMap = null;
    private long dedupeIntervalMs = 0L;
    private int orientation = 0;
    private List<Integer> decodeTimes = new ArrayList<>();
    Bitmap bitmapFrame;
    Bitmap bitmapDecoded;
    Context context;
    SharedPreferences.Editor preferencesEditor;
    private ByteBuffer bufferA;
    private ByteBuffer bufferB;
    private ByteBuffer bufferC;
    private ByteBuffer bufferD;
    private ByteBuffer bufferE;
    private ByteBuffer bufferF;
    private ByteBuffer bufferG;
    private Handler mainHandler;
    private int lastStatusCode;

    private Handler backgroundHandler2;

    private long lastDecodeTime;

    private boolean imageCaptureEnabled;

    private Vibrator vibrator;

    private static String licenseKey2;

    private boolean vibrateEnabled;

    /**
     * Posts are dropped with only a log entry when no main handler exists.
     */
    private void postToMainHandler(Runnable task) {
        if (mainHandler != null)
            mainHandler.post(task);
        else Log.e("CDL", "mMainHandler is null!");
    }

    private static byte[] getMultiBytes(int property, int length, int index) {
        getNativeLib();
        return NativeLib.CRD_GetMulti2(property, length, index);
    }

    private static int decodeMulti(int count) {
        getNativeLib();
        return NativeLib.CRD_DecodeMulti(1, count);
    }

    private static int initVerifier(int first, int second, int third, int fourth) {
        return getNativeLib().CRD_InitVerifier(1, first, second, third, fourth);
    }

    private static byte[] getBytes(int property, int length) {
        return getNativeLib().CRD_Get2(1, property, length);
    }

    private static int initMulti(int count) {
        getNativeLib();
        return NativeLib.CRD_InitMulti(1, count);
    }

    private static int getMulti(int property, int index) {
        getNativeLib();
        return NativeLib.CRD_GetMulti(property, index);
    }

    private static int create() {
        return getNativeLib().CRD_Create();
    }

    private static int destroy() {
        return getNativeLib().CRD_Destroy(1);
    }

    private static int freeVerifier() {
        return getNativeLib().CRD_FreeVerifier(1);
    }

    /**
     * Any unrecognised string falls back to Disabled. A null string throws, because switch on a
     * String dereferences it.
     */
    private CD_DPMType dpmTypeFromString(String dpmTypeStr) {
        CD_DPMType dpmType = CD_DPMType.CD_DPM_Disabled;

        switch (dpmTypeStr) {
            case "CD_DPM_Disabled":
                dpmType = CD_DPMType.CD_DPM_Disabled;
                break;
            case "CD_DPM_DarkOnLight":
                dpmType = CD_DPMType.CD_DPM_DarkOnLight;
                break;
            case "CD_DPM_LightOnDark":
                dpmType = CD_DPMType.CD_DPM_LightOnDark;
                break;
            case "CD_DPM_LaserChemEtch":
                dpmType = CD_DPMType.CD_DPM_LaserChemEtch;
                break;
            case "CD_DPM_DotpeenAndEtch":
                dpmType = CD_DPMType.CD_DPM_DotpeenAndEtch;
                break;
            default:
                dpmType = CD_DPMType.CD_DPM_Disabled;
                break;
        }
        return dpmType;
    }

    /**
     * Any unrecognised string falls back to None. A null string throws a NullPointerException.
     */
    private CD_VerificationType verificationTypeFromString(String verificationTypeStr) {
        CD_VerificationType verificationType = CD_VerificationType.CD_Verification_None;

        switch (verificationTypeStr) {
            case "CD_Verification_None":
                verificationType = CD_VerificationType.CD_Verification_None;
                break;
            case "CD_Verification_ISO15415":
                verificationType = CD_VerificationType.CD_Verification_ISO15415;
                break;
            case "CD_Verification_AIMDPM":
                verificationType = CD_VerificationType.CD_Verification_AIMDPM;
                break;
            default:
                verificationType = CD_VerificationType.CD_Verification_None;
                break;
        }
        return verificationType;
    }

    /**
     * The integer codes are not in enum order. Code 2 maps to JSONDL, 7 maps to ISO, and 3, along
     * with any unknown value, falls back to Disabled.
     */
    private CD_DataParsingType dataParsingTypeFromInt(int type) {
        CD_DataParsingType dataParsingType = CD_DataParsingType.CD_DataParsing_Disabled;
        switch (type) {
            case 0: {
                dataParsingType = CD_DataParsingType.CD_DataParsing_Disabled;
                break;
            }
            case 1: {
                dataParsingType = CD_DataParsingType.CD_DataParsing_DLParsing;
                break;
            }
            case 2: {
                dataParsingType = CD_DataParsingType.CD_DataParsing_JSONDLParsing;
                break;
            }
            case 4: {
                dataParsingType = CD_DataParsingType.CD_DataParsing_StrMatchReplace;
                break;
            }
            case 5: {
                dataParsingType = CD_DataParsingType.CD_DataParsing_GS1Parsing;
                break;
            }
            case 6: {
                dataParsingType = CD_DataParsingType.CD_DataParsing_UDIParsing;
                break;
            }
            case 7: {
                dataParsingType = CD_DataParsingType.CD_DataParsing_ISOParsing;
                break;
            }
            default: {
                dataParsingType = CD_DataParsingType.CD_DataParsing_Disabled;
            }
        }
        return dataParsingType;
    }

    private boolean processDecodeResults(ByteBuffer imageData, int width, int height, int multiResultsIn) {
        int decodeTimeTotal = 0;
        int resultLength = 0;
        boolean autodetect = false;

        SymbologyType symbology = Utilities.typeFromLibDefExtended(0);
        ArrayList<String> decodeArray = new ArrayList<>();
        ArrayList<SymbologyType> symbologyArray = new ArrayList<>();
        Codewords codewords = null;


        if (imageCaptureEnabled) stopDecoding();
        if (barcodeCorners.size() > 0) barcodeCorners.clear();
        if (decodeTimes.size() > 0) decodeTimes.clear();

        String resultStr = "";
        for (int i = 0; i < multiResultsIn; i++) {
            final int valueCorner = 32;

            // four corner points, x and y each
            int[] corner = new int[8];
            resultLength = getMulti(403, i);
            Debug.verbose("CDL", "Barcode result length " + resultLength);
            byte[] result = getMultiBytes(404, resultLength, i);
            resultStr = Utilities.makeStringUsingCharset(result, charsetName);

            // Dedupe applies only when the interval is positive and decodeMode is 1. A string seen
            // again within dedupeIntervalMs is skipped entirely: it gets no entry in decodeArray,
            // no decode time and no corners. The map is created lazily and never pruned here, so
            // it grows with every distinct string decoded.
            if (dedupeIntervalMs > 0L && decodeMode == 1) {
                if (decodeTimestamps == null) {
                    decodeTimestamps = new HashMap<>();
                }

                if (decodeTimestamps.containsKey(resultStr)) {
                    final long last = decodeTimestamps.get(resultStr);
                    // The check is inclusive. With an interval of 1000 ms, a repeat at exactly
                    // 1000 ms is still dropped, and one at 1001 ms is accepted and its timestamp
                    // refreshed.
                    if (System.currentTimeMillis() - last <= dedupeIntervalMs) {
                        // Skip processing; this barcode has been decoded too recently
                        continue;
                    } else {
                        Debug.verbose("CDL", "update barcode time:" + resultStr);
                        decodeTimestamps.put(resultStr, System.currentTimeMillis());
                    }
                } else {
                    decodeTimestamps.put(resultStr, System.currentTimeMillis());
                }
            }

            decodeArray.add(resultStr);

            // gets the decode time from the decoder
            decodeTimeTotal = getMulti(411, i);
            Debug.verbose("CDL", "barcode decodeTimeArray[" + i + "]: " + decodeTimeTotal);
            decodeTimes.add(decodeTimeTotal);

            int offset = 0;

            byte[] cornerResult = getMultiBytes(400, valueCorner, i);
            // Corner bytes come back as eight little-endian 32-bit ints, four points with x then
            // y, 32 bytes in all. Each int is assembled from bytes offset+3 down to offset. For
            // example, bytes 10 00 00 00 give 16.
            for (int j = 0; j < corner.length; ++j) {
                corner[j] = Utilities.bytesToInt(cornerResult[offset + 3], cornerResult[offset + 2],
                        cornerResult[offset + 1], cornerResult[offset]);
                offset += 4;
            }


            int symbologyInt = getMulti(402, i);

            // A zero symbology from property 402 means it was auto-detected, so the extended id is
            // read from 412 instead. The autodetect flag then stays set for later results in this
            // loop, except in no-camera mode, where it is cleared after each result.
            if (symbologyInt == 0) {
                symbologyInt = getMulti(412, i);
                autodetect = true;
            }

            if (!autodetect) {
                symbology = Utilities.typeFromLibDef(symbologyInt);
            } else {
                symbology = Utilities.typeFromLibDefExtended(symbologyInt);
                if (isNoCameraMode()) {
                    autodetect = false;
                }
            }

            if (codewordsEnabled) {

                // codeword stuff
                int numberOfCodeWords = getMulti(421, i);
                Debug.verbose("CDL", "numCodewords " + numberOfCodeWords);

                int numCwBlocksShort = getMulti(424, i);
                Debug.verbose("CDL", "numCwBlocks Short " + numCwBlocksShort);

                int numCwBlocksLong = getMulti(425, i);
                Debug.verbose("CDL", "numCwBlocks Long " + numCwBlocksLong);

                int numCwBlocksData = getMulti(426, i);
                Debug.verbose("CDL", "numCwBlocks data " + numCwBlocksData);

                int numCwBlocksEc = getMulti(427, i);
                Debug.verbose("CDL", "numCwBlocks ec " + numCwBlocksEc);

                byte[] codewordErrorCorrectBefore = null;
                byte[] codewordErrorCorrectAfter = null;
                if (numberOfCodeWords > 0) {

                    codewordErrorCorrectBefore = getMultiBytes(422, numberOfCodeWords, i);
                    Debug.verbose("CDL", "eccBefore " + Utilities.makeStringUsingCharset(codewordErrorCorrectBefore, charsetName));

                    codewordErrorCorrectAfter = getMultiBytes(423, numberOfCodeWords, i);
                    Debug.verbose("CDL", "eccAfter " + Utilities.makeStringUsingCharset(codewordErrorCorrectAfter, charsetName));
                }

                codewords = new Codewords(numberOfCodeWords, numCwBlocksShort, numCwBlocksLong, numCwBlocksData, numCwBlocksEc, codewordErrorCorrectBefore, codewordErrorCorrectAfter);
            }

            Debug.debug("CDL", "p_result verificationType: " + orientation);
            // Verification results are read whenever orientation is positive. The
            // VerificationResults object built below is not stored or passed on.
            if (orientation > 0) {
                int[] verificationResultArray = new int[14];
                // Get verification results
                verificationResultArray[0] = getNativeValue(470, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_FINAL 0~4: " + verificationResultArray[0]);

                verificationResultArray[1] = getNativeValue(471, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_REFERENCE_DECODE 0 or 4: " + verificationResultArray[1]);

                verificationResultArray[2] = getNativeValue(472, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_CONTRAST 0~4: " + verificationResultArray[2]);

                verificationResultArray[3] = getNativeValue(473, 0);
                Debug.debug("CDL", "P_RESULT_SCORE_CONTRAST 0~100: " + verificationResultArray[3]);

                verificationResultArray[4] = getNativeValue(474, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_MODULATION 0~4: " + verificationResultArray[4]);

                verificationResultArray[5] = getNativeValue(475, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_REFLECTANCE_MARGIN 0~4: " + verificationResultArray[5]);

                verificationResultArray[6] = getNativeValue(476, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_FIXED_PATTERN_DAMAGE 0~4: " + verificationResultArray[6]);

                verificationResultArray[7] = getNativeValue(477, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_AXIAL_NONUNIFORMITY 0~4: " + verificationResultArray[7]);

                verificationResultArray[8] = getNativeValue(478, 0);
                Debug.debug("CDL", "P_RESULT_SCORE_AXIAL_NONUNIFORMITY >=0: " + verificationResultArray[8]);

                verificationResultArray[9] = getNativeValue(479, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_GRID_NONUNIFORMITY 0~4: " + verificationResultArray[9]);

                verificationResultArray[10] = getNativeValue(480, 0);
                Debug.debug("CDL", "P_RESULT_SCORE_GRID_NONUNIFORMITY >=0: " + verificationResultArray[10]);

                verificationResultArray[11] = getNativeValue(481, 0);
                Debug.debug("CDL", "P_RESULT_GRADE_UNUSED_ERROR_CORRECT 0~4: " + verificationResultArray[11]);

                verificationResultArray[12] = getNativeValue(482, 0);
                Debug.debug("CDL", "P_RESULT_SCORE_UNUSED_ERROR_CORRECT 0~100: " + verificationResultArray[12]);

                verificationResultArray[13] = getNativeValue(483, 0);
                Debug.debug("CDL", "P_RESULT_APERTURE_SIZE_USED 50 or 80: " + verificationResultArray[13]);

                new VerificationResults(verificationResultArray[0],
                        verificationResultArray[1],
                        verificationResultArray[2],
                        verificationResultArray[3],
                        verificationResultArray[4],
                        verificationResultArray[5],
                        verificationResultArray[6],
                        verificationResultArray[7],
                        verificationResultArray[8],
                        verificationResultArray[9],
                        verificationResultArray[10],
                        verificationResultArray[11],
                        verificationResultArray[12],
                        verificationResultArray[13]
                );
            }

            if (!isNoCameraMode() && imageCaptureEnabled && debugLevel >= 2) {
                bitmapFrame = createDecodedBitmap(imageData, width, height, lastDecodeTime,
                        resultStr, stringFromSymbologyType(symbology));
            }

            Debug.debug("CDL", "Calling receivedDecodedData(" + resultStr + ", " + symbology + ")");

            symbologyArray.add(symbology);
            // config code handling
            if (getMulti(420, i) == 101) {
                if (resultStr.contains(" ")) {
                    Utilities.configurationCodeParser(context, resultStr);
                } else if (resultStr.contains("CDSDKLIC\"")) {
                    stopDecoding();
                    licenseActivated = true;
                    String result2 = Utilities.configurationLicParser(context, resultStr);
                    activateLicense(result2);
                }
                // Corners are added only on the branches that report them per frame. In
                // multi-frame mode, corners are not collected, so barcodeCorners may be shorter
                // than decodeArray.
                barcodeCorners.add(corner);
            } else if (decoderStarted) {
                // Collect distinct results until the requested count is reached.
                if (!isNoCameraMode() &&
                        multiFrameSymbologies.size() < activeBarcodeCount &&
                        enabledSymbologyNames.size() < activeBarcodeCount &&
                        enabledSymbologyNames.add(resultStr)) {
                    multiFrameSymbologies.add(symbology);
                    if (callback != null) {
                        callback.multiFrameDecodeCount(multiFrameSymbologies.size());
                    }
                }
            } else {
                barcodeCorners.add(corner);
            }
        }

        // The overall decode time is appended after the per-barcode times, so decodeTimes holds
        // one entry per accepted result plus a final total.
        int decodeTimeValue = getNativeValue(411, 0);
        Debug.verbose("CDL", "barcode decodeTime totalTime: " + decodeTimeValue);

        decodeTimes.add(decodeTimeValue);

        if (decoderStarted) {
            // The batch is delivered only when exactly activeBarcodeCount distinct strings have
            // been gathered. The lists are cleared only when a callback exists. Without one, they
            // stay full, and every later frame plays the beep and vibration again.
            if (!isNoCameraMode() && multiFrameSymbologies.size() == activeBarcodeCount && enabledSymbologyNames.size() == activeBarcodeCount) {
                playBeep();
                vibrateOnDecode();
                if (callback != null) {
                    callback.receivedMultipleDecodedData(enabledSymbologyNames.toArray(new String[0]), multiFrameSymbologies.toArray(new SymbologyType[0]));
                    enabledSymbologyNames.clear();
                    multiFrameSymbologies.clear();
                }
            }
        } else {
            // resultStr and symbology here are from the last result of the loop. The duplicate
            // check therefore looks only at the last barcode, and it runs even when that barcode
            // was skipped by dedupe.
            if (!isNoCameraMode() && isDuplicateSymbology(resultStr, symbology)) {
                return true;
            }

            // If every result was dropped by dedupe, nothing is reported. This still returns true.
            if (decodeArray.isEmpty()) {
                return true;
            }

            playBeep();
            vibrateOnDecode();

            if (callback != null) {
                // With a single result, barcodeCorners.get(0) assumes that result was not a
                // skipped duplicate. Otherwise decodeArray would already be empty and the method
                // would have returned above.
                if (multiResultsIn == 1) {
                    callback.receivedDecodedData(decodeArray.get(0), symbologyArray.get(0));
                    callback.receiveBarcodeCorners(barcodeCorners.get(0));
                } else {
                    String[] strarray = decodeArray.toArray(new String[decodeArray.size()]);
                    SymbologyType[] symbologyListArray = symbologyArray.toArray(new SymbologyType[symbologyArray.size()]);
                    callback.receivedMultipleDecodedData(strarray, symbologyListArray);

                    callback.receiveMultipleBarcodeCorners(barcodeCorners);
                }

                if (codewordsEnabled) {
                    callback.receivedDecodedCodewordsData(codewords);
                }

                // Capture the image; captureDecodedImage() checks whether
                // the image should actually be captured or not.
                if (!isNoCameraMode())
                    captureDecodedImage();
            }
        }

        // The return value reflects only whether the decoder reported any results. It is true even
        // when every result was deduplicated.
        if (multiResultsIn > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This reads results without callbacks, beep or deduplication. A Result is built only when
     * exactly one barcode was decoded. For any other count, including zero, it returns null.
     * Vibration and beep here follow their enable flags.
     */
    private Result readDecodeResult(int resultCount) {
        SymbologyType symbology = Utilities.typeFromLibDefExtended(0);
        String[] results = new String[resultCount];
        SymbologyType[] symbologies = new SymbologyType[resultCount];
        String resultStr = "";
        byte[] resultBytes = null;
        boolean autodetect = false;
        for (int i = 0; i < resultCount; i++) {
            int resultLength = getMulti(403, i);
            Debug.verbose("CDL", "Barcode result length " + resultLength);
            resultBytes = getMultiBytes(404, resultLength, i);
            resultStr = Utilities.makeStringUsingCharset(resultBytes, charsetName);
            results[i] = resultStr;

            int symbologyInt = getMulti(402, i);
            if (symbologyInt == 0) {
                symbologyInt = getMulti(412, i);
                autodetect = true;
            }

            if (!autodetect) {
                symbology = Utilities.typeFromLibDef(symbologyInt);
            } else {
                symbology = Utilities.typeFromLibDefExtended(symbologyInt);
                if (isNoCameraMode()) {
                    autodetect = false;
                }
            }

            Debug.debug("CDL", "Calling receivedDecodedData(" + resultStr + ", " + symbology + ")");
            symbologies[i] = symbology;
        }

        Result result;
        if (resultCount == 1) {
            if (vibrateEnabled) {
                vibrateOnDecode();
            }
            if (beepEnabled) {
                playBeep();
            }
            result = new Result(resultBytes, resultStr, stringFromSymbologyType(symbology));
        } else {
            result = null;
        }
        return result;
    }

    private HashSet<CD_PerformanceType> getLicensedPerformanceTypes(int licenseFlags) {
        return new HashSet<>(Utilities.getLicensedPerformanceSet(licenseFlags));
    }

    /**
     * The count written to property 310 is multiplied by decodeMode, except while the multi-frame
     * decoder is running, when the multiplier is 1. A decoderHandle of 0 or more overrides the
     * requested count. For example, decodeMode 2 with count 3 and handle -1 sets 6.
     */
    private void updateResultCount(int count) {
        int multiplier;
        if (decoderStarted) {
            multiplier = 1;
        } else {
            multiplier = decodeMode;
        }
        int override = decoderHandle;
        if (override > -1) {
            CRD_Set(310, multiplier * override);
        } else {
            CRD_Set(310, multiplier * count);
        }
    }

    /**
     * A debug image is saved only when capture is enabled, debugLevel is at least 2, and a decoded
     * bitmap exists. The file name combines a timestamp with an incrementing nonce, so two saves
     * in the same second do not collide.
     */
    private void captureFirstImage() {
        Debug.verbose("CDL", "captureFirstImageInBuffer()");
        checkNotClosed();

        if (imageCaptureEnabled) {
            if (debugLevel >= 2 && bitmapDecoded != null) {
                CharSequence date = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
                String filename = String.format(Locale.getDefault(),
                        "%s-%d-Debug Image", date, Utilities.nonce++);
                backgroundHandler2.post(new DebugImageTask(this, filename, bitmapDecoded));
            }
        }
    }

    /**
     * Unlike the first-image capture, this also requires captureMode 2.
     */
    private void captureDecodedImage() {
        Debug.verbose("CDL", "captureDecodedImageInBuffer()");
        checkNotClosed();

        if (imageCaptureEnabled) {
            if (debugLevel >= 2 && captureMode == 2 && bitmapFrame != null) {
                CharSequence date = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
                String filename = String.format(Locale.getDefault(),
                        "%s-%d-Decoded Image", date, Utilities.nonce++);
                backgroundHandler2.post(new DecodedImageTask(this, filename, bitmapFrame));
            }
        }
    }

    /**
     * instance is the shared singleton. Once it has been cleared, every method that calls this
     * throws, rather than touching released native state.
     */
    private void checkNotClosed() {
        if (instance == null) {
            Log.e("CDL", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }

    /**
     * Each buffer is cleared and then dropped, so a later use has to allocate a new one. clear
     * only resets position and limit; the memory is released with the reference.
     */
    private void releaseBuffers() {
        if (bufferA != null) {
            ((Buffer) bufferA).clear();
        }
        bufferA = null;
        if (bufferB != null) {
            ((Buffer) bufferB).clear();
        }
        bufferB = null;
        if (bufferD != null) {
            ((Buffer) bufferD).clear();
        }
        bufferD = null;
        if (bufferE != null) {
            ((Buffer) bufferE).clear();
        }
        bufferE = null;
        if (bufferF != null) {
            ((Buffer) bufferF).clear();
        }
        bufferF = null;
        if (bufferC != null) {
            ((Buffer) bufferC).clear();
        }
        bufferC = null;
        if (bufferG != null) {
            ((Buffer) bufferG).clear();
        }
        bufferG = null;
    }

    /**
     * Zeroing all four ROI properties clears the decoder's region of interest. Setting only some
     * of them would leave a partial rectangle.
     */
    private void clearRegionOfInterest() {
        CRD_Set(359, 0);
        CRD_Set(360, 0);
        CRD_Set(361, 0);
        CRD_Set(362, 0);
    }

    // Runs one decode on the small scratch buffer and reports the resulting status.
    private int runProbeDecode() {
        // The flag is forced on so that doDecode runs even while decoding is disabled, and it is
        // restored afterwards. The 10x10 dimensions must fit within the 100-byte scratch buffer.
        boolean previous = this.decodingEnabled;
        this.decodingEnabled = true;
        doDecode(scratchBuffer, 10, 10, 1);
        this.decodingEnabled = previous;
        return lastStatusCode;
    }

    private void setDefaultRegionOfInterest2(int left, int top, int width, int height) {
        Debug.debug("CDL", String.format(Locale.getDefault(),
                "setDefaultRegionOfInterest(%d, %d, %d, %d)",
                left, top, width, height));

        // The Rect is reused across calls and stored as edges. For example, left 10 with width 100
        // gives right 110.
        if (roiRect == null) {
            roiRect = new Rect(0, 0, 0, 0);
        }
        roiRect.left = left;
        roiRect.right = left + width;
        roiRect.top = top;
        roiRect.bottom = top + height;
    }

    private Size getClosestPreviewSize2(int width, int height) {
        Size closestSize = null;

        // The aspect ratio is height over width as a double. For example, 480x640 passes 1.333.
        // The method returns null when the camera or stream map is not set, or when the API name
        // is unrecognised.
        if (getCameraAPI().equals("camera1")) {
            Log.e("CDL", "mCameraObjROI:" + activeCamera);
            if (activeCamera != null) {
                closestSize = Utilities.getClosestPreviewSizeROICamera1(
                        activeCamera.getParameters().getSupportedPreviewSizes(),
                        width, height, height * 1.0 / width);
            }
        } else if (getCameraAPI().equals("camera2")) {
            // StreamConfigurationMap exists only from Lollipop on, so older devices return null
            // here.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.e("CDL", "mStreamConfigurationMapObjROi:" + streamConfigMap);
                if (streamConfigMap != null) {
                    closestSize = Utilities.getClosestPreviewSizeROICamera2(
                            streamConfigMap.getOutputSizes(ImageFormat.YUV_420_888),
                            width, height, height * 1.0 / width);
                }
            }
        }
        return closestSize;
    }

    private void setFrameIndex(int index) {
        frameIndex = index;
    }

    private int getFrameIndex() {
        return frameIndex;
    }
}
