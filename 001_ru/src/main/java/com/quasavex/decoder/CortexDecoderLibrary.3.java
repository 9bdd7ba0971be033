package com.quasavex.decoder;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.quasavex.NativeLib;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Resolution;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Result;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class CortexDecoderLibrary {
    private static String licenseKey;
    private static String licenseKey2;
    static final LicenseType licenseType = LicenseType.CD_License_EDK;

    public enum CD_DataParsingType {
        CD_DataParsing_Disabled,
        CD_DataParsing_DLParsing,
        CD_DataParsing_StrMatchReplace,
        CD_DataParsing_GS1Parsing,
        CD_DataParsing_ISOParsing,
        CD_DataParsing_UDIParsing,
        CD_DataParsing_JSONDLParsing
    }

    public enum CD_PreprocessType {
        CD_PreProcNone,
        CD_PreProcLowPass2,
        CD_PreProcDeblur1dMethod1
    }

    enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv,
    }

    private static NativeLib nativeLib;
    private static CortexDecoderLibrary instance = null;
    static int instanceCount = 0;
    LicenseCallback licenseCallback;
    private static boolean initialized = false;
    private HashMap<String, Long> decodeTimestamps;
    private CortexDecoderLibraryCallback callback;

    // Number of successful decodes
    private int decodeState = 0;
    private String charsetName = "UTF-8";
    private int decodeMode = 1;
    private int decoderHandle = -1;
    private boolean decodingActive = false;
    private boolean codewordsEnabled = false;

    // Decoding start that waits for the license activation
    private boolean licenseActivated = false;
    boolean customExposure = false;

    //Roi Values
    private Rect regionOfInterest;
    private Rect frameRect = null;

    Context context;
    /** Buffer for the images passed to doDecodeForResult */
    private ByteBuffer directBuffer;

    private int captureMode = 0;

    private BeepPlayer beepPlayer;
    private boolean beepEnabled = true;

    private int capturedImageCount = 0;
    private int lastStatusCode;

    private int debugLevel = 10;

    // Closed while a native decode is running
    private ConditionVariable decodeCondition = new ConditionVariable(true);

    boolean frameReady = false;

    private int bufferCount = 1;

    private boolean continuousDecode = true;

    private int autoFocusFrameCount = 0;

    private ByteBuffer scratchBuffer = ByteBuffer.allocateDirect(100);

    private boolean decodingEnabled = false;

    private boolean continuousMode;

    private boolean decoderStarted = false;
    private List<SymbologyType> multiFrameSymbologies = new ArrayList<>();
    private LinkedHashSet<String> enabledSymbologyNames = new LinkedHashSet<>();
    private int activeBarcodeCount = 0;
    private List<int[]> barcodeCorners = new ArrayList<>();
    private List<Integer> decodeTimes = new ArrayList<>();

    private Resolution decoderResolution = Resolution.Resolution_1280x720;

    private int decodeFlags = 0;
    /** A {@link Handler} for running tasks in the background. */
    private Handler backgroundHandler2;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    /** An additional thread for running tasks that shouldn't block the UI. */
    private HandlerThread handlerThread;

    private int regionOfInterestTop = 0;
    private int displayRotation = 0;
    private int cropLeft = 0;
    private int cropTop = 0;
    private boolean flipHorizontal = false;
    private boolean flipVertical = false;
    private int orientation = 0;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    boolean torchOn;

    private boolean imageCaptureEnabled;
    Bitmap bitmapFrame;
    Bitmap bitmapDecoded;
    Bitmap bitmapRoi;
    private CameraWrapper cameraWrapper;
    private long lastDecodeTime;

    // Reads the region of interest currently set in the decoder
    private Rect getRegionOfInterestRect() {
        // Properties 306 to 309 hold left, top, width and height; right and bottom are derived,
        // e.g. left 100 with width 200 gives right 300.
        int height = getNativeValue(309, 0);
        int width = getNativeValue(308, 0);
        int left = getNativeValue(306, 0);
        int top = getNativeValue(307, 0);
        Rect rect = new Rect(0, 0, 0, 0);
        rect.left = left;
        rect.right = width + left;
        rect.top = top;
        rect.bottom = height + top;
        return rect;
    }

    private void loadDecoderLibrary() {
        getNativeLib().loadNativeDecoderLibrary();
        // Any earlier handle is destroyed before create, so reloading never keeps two handles;
        // create returning anything but 1 is only logged.
        destroy();
        if (create() != 1) {
            Log.e("CDL", "Error creating CRD handle------------------------------");
        }

        // The verifier is sized from the current decoder resolution, so changing the resolution
        // later does not resize it here.
        initVerifier(Utilities.resolutionToSize(decoderResolution).width, Utilities.resolutionToSize(decoderResolution).height, 177, 177);
        resetOptions();
    }


    private boolean checkCamera2Support() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (new Camera2(false).selectCamera());
    }

    private boolean isNoCameraMode() {
        return getCameraAPI().equalsIgnoreCase("nocamera");
    }

    private void loadDataFormattingSettings() {
        //Load data formatting
        int enable = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_PERF_DataFormatting_Enable", 0);
        // Only a stored flag of exactly 1 applies the saved formatting; any other value clears it
        // with an empty string.
        if (enable == 1) {
            String formatting = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DataFormatting_String", "");
            setDataFormatting(formatting);
        } else {
            setDataFormatting("");
        }
    }

    /**
     * Returns the single shared instance; the context and version are only used the first time,
     * until closeSharedObject clears the instance.
     */
    public static CortexDecoderLibrary sharedObject(Context context, String version) {
        if (instance == null) {
            instance = new CortexDecoderLibrary(context, version);
        }

        return instance;
    }

    /**
     * Provides a human readable representation of the barcode symbology type
     *
     * @param type The SymbologyType to be converted to a string
     * @return the name of the symbology
     */
    public static String stringFromSymbologyType(SymbologyType type) {
        return Utilities.stringFromSymbologyType(type);
    }

    private void loadDataParsingSettings() {

        //Load Data Parsing settings
        int num = PrefUtil.getStoredSettingsFromPreferencesInt(context, "cdsdk_format_output_option_validation", 0);
        CortexDecoderLibrary.CD_DataParsingType format;
        // The stored integer picks the parsing mode; every mode but Disabled reads its own stored
        // string, and DL and JSON DL share one key.
        format = dataParsingTypeFromInt(num);

        switch (format) {

            case CD_DataParsing_Disabled: {
                setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_Disabled, "");
                break;
            }
            case CD_DataParsing_DLParsing: {
                String saveAddress = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DataParsing_DLParsing_String", "");
                setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_DLParsing, saveAddress);
                break;
            }

            case CD_DataParsing_JSONDLParsing: {
                String saveAddress = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DataParsing_DLParsing_String", "");
                setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_JSONDLParsing, saveAddress);
                break;
            }

            case CD_DataParsing_StrMatchReplace: {
                String saveAddress = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_StrMatchReplace_String", "");
                setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_StrMatchReplace, saveAddress);

                break;
            }

            case CD_DataParsing_GS1Parsing: {
                String saveAddress = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_GS1Parsing_String", "");
                setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_GS1Parsing, saveAddress);
                break;
            }

            case CD_DataParsing_UDIParsing: {
                String saveAddress = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_UDIParsing_String", "");
                setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_UDIParsing, saveAddress);
                break;
            }

            case CD_DataParsing_ISOParsing: {
                String saveAddress = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_ISOParsing_String", "");
                setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_ISOParsing, saveAddress);
                break;
            }
            default:
                break;
        }
    }

    private int loadEdkCrd() {

        Log.d("CDL", "In loadEDKCRD..........................");

        String key = licenseKey;
        if (key == null) {
            key = "ReplaceExpirationLib";
        }

        CRD_Set(36, Utilities.convertStringToByteBuffer(key));

        String key2 = licenseKey2;
        // A null maintenance value falls back to a fixed placeholder, so property 37 always
        // receives a string and its reply becomes the frame index.
        if (key2 == null) key2 = "NoString";

        setFrameIndex(CRD_Set(37, Utilities.convertStringToByteBuffer(key2)));

        // Replies 0 and 2 both load settings; elsewhere 2 maps to an expired license that still
        // counts as initialized.
        if (getFrameIndex() == 0 || getFrameIndex() == 2) {
            loadSettings();
        }

        return getFrameIndex();
    }


    private void loadExpirationCrd() {
        Log.d("CDL", "In loadExpirationCRD..........................");

        loadDecoderLibrary();

        applyNativeDefaults();
        // XOR with 0 leaves the value unchanged, so property 9 is written back with its current
        // value and the reply is kept as the frame index.
        setFrameIndex(CRD_Set(9, getNativeValue(9, 0) ^ 0));

        if (getFrameIndex() == 0 || getFrameIndex() == 2) {
            initialized = true;
            CRD_Set(31, 0);

            loadSettings();
        } else {
            initialized = false;
        }
    }


    final void loadGemaltoCrd() {
        Log.d("CDL", "In loadGemaltoCRD..........................");
        loadDecoderLibrary();
        applyNativeDefaults();
        setFrameIndex(CRD_Set(38, 0));

        loadSettings();
    }


    final void loadGemaltoUnEnvCrd() {
        Log.d("CDL", "In loadGemaltoUnEnvCRD..........................");
        setFrameIndex(CRD_Set(38, 0));

        loadSettings();
    }

    /**
     * Lazy-initialize
     */
    static NativeLib getNativeLib() {
        if (nativeLib == null) {
            nativeLib = new NativeLib();
        }

        return nativeLib;
    }

    private void notifyDecodeFailed() {
        if (callback != null) {
            callback.barcodeDecodeFailed(true);
        }
    }

    /**
     * Both arguments must be non-empty; otherwise the license is reported invalid without touching
     * the native decoder.
     */
    public LicenseStatusCode SetLicenseKeyString(@NonNull String maintenanceNo, @NonNull String licenseKey) {
        LicenseStatusCode ret = LicenseStatusCode.LicenseStatus_LicenseInvalid;

        if (licenseKey.isEmpty()) {
            return ret;
        }

        if (maintenanceNo.isEmpty()) {
            return ret;
        }
        CortexDecoderLibrary.licenseKey = licenseKey;
        licenseKey2 = maintenanceNo;
        int response = loadEdkCrd();

        // Reply 1 reports an activated license yet leaves initialized false, since only 0 and 2
        // set it.
        initialized = response == 0 || response == 2;

        if (response == 0 || response == 1) {
            ret = LicenseStatusCode.LicenseStatus_LicenseActivated;
        } else if (response == 2) {
            ret = LicenseStatusCode.LicenseStatus_LicenseExpired;
        } else {
            ret = LicenseStatusCode.LicenseStatus_LicenseInvalid;
        }

        return ret;
    }

    /**
     * Activates the license and reports the result to the license callback.
     * Set a non-null license callback before calling this method.
     *
     * @param licenseKey the license key to activate
     */
    public void activateLicense(String licenseKey) {

        // A null or blank key is rejected at once, so licenseCallback must already be set or this
        // throws.
        if (licenseKey == null || licenseKey.trim().isEmpty()) {
            licenseCallback.onActivationResult(LicenseStatusCode.LicenseStatus_LicenseInvalid);
        } else {
            switch (licenseType) {
                case CD_License_Gemalto:
                case CD_License_Gemalto_UnEnv:
                    // From Android M on, these license types need external storage write
                    // permission before the background activation task is posted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            licenseCallback.onActivationResult(LicenseStatusCode.LicenseStatus_LicenseInvalid);
                            Log.e("CDL", "Requires External Storage permission to be granted to activate the license.");
                            return;
                        }
                    }
                    postToBackground(new LicenseActivationTask(this, licenseKey));
                    break;
                case CD_License_EDK:
                    licenseKey2 = licenseKey;
                    int res = loadEdkCrd();
                    initialized = res == 0 || res == 2;
                    licenseCallback.onActivationResult(Utilities.convertLicenseResponseCodeToLicenseStatusCode(res));
                    break;
                default:
                    break;
            }

            // Start the decoding that was requested before the activation
            if (licenseActivated) {
                startDecoding();
                licenseActivated = false;
            }
        }
    }

    /**
     * Saves the current camera image in the background.
     * Requires enableScannedImageCapture(2) to be called first.
     */
    public void captureCurrentImageInBuffer() {
        Debug.verbose("CDL", "captureCurrentImageInBuffer()");
        checkNotClosed();

        // Image capture must be on and debugLevel at least 2, the same rule doDecode uses to fill
        // bitmapRoi.
        if (!imageCaptureEnabled || (debugLevel < 2)) {
            Log.e("CDL", "enableScannedImageCapture(2) must be called before captureCurrentImageInBuffer().");
            return;
        }

        Bitmap image = bitmapRoi;
        if (image != null) {
            CharSequence timestamp =
                    DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());

            String title = String.format(
                    Locale.getDefault(),
                    "%s-%d-Current Image",
                    timestamp,
                    Utilities.nonce++);

            // The counter in the title keeps names unique when two captures fall within the same
            // second.
            backgroundHandler2.post(new SavePngTask(this, title, image));
        }
    }

    public void changeBeepPlayerSound(String fileName) {
        Debug.debug("CDL", "changeBeepPlayerSound(" + fileName + ")");
        checkNotClosed();
        beepPlayer.changeSound(fileName);
    }

    /**
     * Stops decoding and the camera preview and releases the camera.
     */
    public void closeCamera() {
        Debug.debug("CDL", "closeCamera()");
        checkNotClosed();

        // Decoding stops before the preview so no frame reaches the decoder while the camera is
        // released.
        stopDecoding();
        stopCameraPreview();
        cameraWrapper.releaseCamera(frameReady);
    }

    /**
     * Shuts down the decoder and camera and releases the shared object.
     * A new CortexDecoderLibrary instance is needed after calling closeSharedObject.
     */
    public void closeSharedObject() {
        Debug.debug("CDL", "closeSharedObject()");
        checkNotClosed();

        // Camera, handler thread and decode thread exist only outside no-camera mode.
        if (!isNoCameraMode()) {
            closeCamera();
            bitmapFrame = null;
            bitmapDecoded = null;
            bitmapRoi = null;
            capturedImageCount = 0;
            lastDecodeTime = 0;
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
                backgroundHandler2 = null;
            }
            // Wait for a running decode to finish
            decodeCondition.block(2000);
            stopDecodeThread();
        }
        if (isLicenseActivated()) {
            freeVerifier();
            destroy();

            // Gemalto license types stay initialized after close; the other types must be
            // activated again.
            if (licenseType != LicenseType.CD_License_Gemalto
                    && licenseType != LicenseType.CD_License_Gemalto_UnEnv) {
                initialized = false;
                setFrameIndex(-1);
            }
        }

        if (decoderStarted) {
            decoderStarted = false;
            enabledSymbologyNames.clear();
            multiFrameSymbologies.clear();
            activeBarcodeCount = 0;
        }

        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }

        barcodeCorners.clear();
        decodeTimes.clear();

        if (directBuffer != null) {
            directBuffer.clear();
            directBuffer = null;
        }

        callback = null;
        licenseCallback = null;
        // Clearing the shared instance makes the next sharedObject call build a new object.
        instance = null;

        licenseActivated = false;
        flipHorizontal = false;
        flipVertical = false;
        cropTop = 0;
        regionOfInterestTop = 0;
        displayRotation = 0;
        cropLeft = 0;
        windowManager = null;
        displayMetrics = null;
        regionOfInterest = null;
        if (decodeTimestamps != null)
            decodeTimestamps.clear();
        decodeTimestamps = null;
        releaseBuffers();
        stopDecodeCountHandler();
        stopBackgroundThread2();

    }

    public Size currentSizeOfDecoderVideo() {
        Debug.debug("CDL", "currentSizeOfDecoderVideo()");
        checkNotClosed();
        return Utilities.resolutionToSize(decoderResolution);
    }

    /**
     * Specify a custom timeout for the decoding in milliseconds.
     * Negative values are stored as 0.
     *
     * @param msTimeout the time limit in milliseconds
     */
    public void decoderTimeLimitInMilliseconds(int msTimeout) {
        // The timeout is stored in decoderHandle, with negative values clamped to 0.
        decoderHandle = msTimeout < 0 ? 0 : msTimeout;
    }

    public String decoderVersion() {
        //Decoder Version
        int decoderVersionStringLength = getNativeValue(398, 0);
        // A length of 0 or less gives the placeholder string and no raw bytes are read.
        if (decoderVersionStringLength > 0) {
            // get the bytes
            byte[] versionAsBytes = getRawBytes(399, decoderVersionStringLength);

            // convert to string
            String result = Utilities.makeAsciiString(versionAsBytes);
            return result;
        }

        return "cd(Unknown)";
    }

    public String decoderVersionLevel() {
        return "E";
    }

    public void doDecode(ByteBuffer buffer, int width, int height, int bytesPerRow) {
        if (instance == null || buffer == null || (!decodingEnabled && !isNoCameraMode())) {
            return;
        }

        final long started = System.currentTimeMillis();

        if (isNoCameraMode()) {
            // In no-camera mode decoding goes ahead for the EDK and Expiration types, or when a
            // Gemalto type is activated.
            if ((!isLicenseActivated() || licenseType != LicenseType.CD_License_Gemalto && licenseType != LicenseType.CD_License_Gemalto_UnEnv)
                    && licenseType != LicenseType.CD_License_EDK
                    && licenseType != LicenseType.CD_License_Expiration) {
                notifyDecodeFailed();
                return;
            }
        }

        // Pass in the image, its size and row pitch
        buffer.rewind();
        CRD_Set(0, buffer);
        CRD_Set(1, width);
        CRD_Set(2, height);
        CRD_Set(3, bytesPerRow);

        int status = -100;
        CRD_Set(311, orientation);
        CRD_Set(35, decodeFlags);

        // Region of interest, when ROI decoding is enabled
        if (flipHorizontal) {
            CRD_Set(306, displayRotation);
            CRD_Set(307, regionOfInterestTop);
            CRD_Set(308, cropTop);
            CRD_Set(309, cropLeft);
            CRD_Set(350, flipVertical);
        }
        CRD_Set(268, codewordsEnabled ? 1 : 0);

        if (!isNoCameraMode()) {
            // Packs the image centre as x in the high 16 bits and y in the low 16 bits; for
            // 1280x720 this is (640 << 16) | 360.
            CRD_Set(314, (width / 2 << 16) | (height / 2));
            // The value passed scales with debugLevel, so the default of 10 sends 1000.
            CRD_Set(313, 100 * debugLevel);
            Debug.verbose("CDL", "Starting decode");

            // The two largest resolutions allow up to 100 results and all others 50.
            if (decoderResolution == Resolution.Resolution_1920x1080 || decoderResolution == Resolution.Resolution_3840x2160) {
                setMaxResults(100);
            } else {
                setMaxResults(50);
            }

            // Bitmaps are never built from the internal scratch buffer, and capture needs both
            // capture enabled and debugLevel of at least 2.
            if (!imageCaptureEnabled || (debugLevel < 2) || buffer == scratchBuffer) {
                bitmapRoi = null;
            } else {
                bitmapRoi = createBitmapFromBuffer(buffer, width, height, 0);
                if (captureMode == 1) {
                    capturedImageCount++;
                    // In capture mode 1 only the first frame after a reset is kept as the decoded
                    // image; the counter returns to 0 once results are handled.
                    if (capturedImageCount == 1) {
                        bitmapDecoded = createBitmapFromBuffer(buffer, width, height, 0);
                        captureFirstImage();
                    }
                }
            }

            // The condition stays closed only for the native decode, which lets closeSharedObject
            // wait for a running decode to finish.
            decodeCondition.close();
            // With continuousDecode off, which enabling multi-frame decoding forces, the decode
            // runs with mode 0 instead of decodeMode.
            if (!continuousDecode) {
                initMulti(decodeMode);
                status = decodeMulti(0);
            } else {
                initMulti(decodeMode);
                status = decodeMulti(decodeMode);
            }
            decodeCondition.open();
            Debug.debug("CDL", "CRD_DecodeMulti returns - " + status);
        }

        if (isNoCameraMode()) {
            setMaxResults(100);
            decodeCondition.close();
            initMulti(decodeMode);
            status = decodeMulti(decodeMode);
            decodeCondition.open();
        }

        // Decoding may have been stopped during the native call
        if (!decodingEnabled && !isNoCameraMode())
            return;

        lastStatusCode = status;

        long deltaMs = System.currentTimeMillis() - started;

        Debug.verbose("CDL", "Decode time " + deltaMs + " ms");
        Debug.verbose("CDL", "Decode successful status code " + status);

        if (!isNoCameraMode())
            lastDecodeTime = deltaMs;

        // Statuses from 1 to 899 count as decoded results; 900 and above and 999 are errors or a
        // quit, and 0 means the search found nothing.
        if (status > 0 && status < 900) {

            Debug.verbose("CDL", "Decode successful");

            instanceCount++;
            decodeState++;
            Log.e("ExecutionCount: ", decodeState + "");
            // When the results are handled the capture and focus counters reset and the method
            // returns before the final bufferCount reset.
            if (processDecodeResults(buffer, width, height, status)) {
                capturedImageCount = 0;
                if (!isNoCameraMode()) {
                    bufferCount = 1;
                    autoFocusFrameCount = 0;
                }
                return;
            }
        } else if (status == 999) {
            Debug.verbose("CDL", "DECODE_QUIT");
            if (isNoCameraMode())
                notifyDecodeFailed();
        } else if ((status) == 900) {
            Log.e("CDL", "ERR_INVALID_HANDLE");
            if (isNoCameraMode())
                notifyDecodeFailed();
        } else if ((status) == 901) {
            Log.e("CDL", "ERR_INSUFFICIENT_MEMORY");
            if (isNoCameraMode())
                notifyDecodeFailed();
        } else if ((status) == 902) {
            Log.e("CDL", "ERR_INVALID_PROPERTY");
            if (isNoCameraMode())
                notifyDecodeFailed();
        } else if ((status) == 903) {
            Log.e("CDL", "ERR_INVALID_VALUE");
            if (isNoCameraMode())
                notifyDecodeFailed();
        } else if ((status) == 904) {
            Log.e("CDL", "ERR_RESERVED_1");
            if (isNoCameraMode())
                notifyDecodeFailed();
        } else if ((status) == 905) {
            Log.e("CDL", "ERR_NO_SYMBOLOGY_ENABLED");
            if (isNoCameraMode())
                notifyDecodeFailed();
        } else if ((status) == 906) {
            Log.e("CDL", "ERR_MULTICODE_UNSUPPORTED");
            if (isNoCameraMode())
                notifyDecodeFailed();
        } else if ((status) == 912) {
            Log.e("CDL", "ERR_EXECUTION_COUNT_EXCEEDED");
            if (isNoCameraMode())
                notifyDecodeFailed();
        } else if ((status) == 0) {
            if (isNoCameraMode()) {
                // A 10x10 image in no-camera mode with no result does not report a failure; only
                // sizes where both sides differ from 10 do.
                if ((width != 10) && (height != 10))
                    notifyDecodeFailed();
            }
            Debug.verbose("CDL", "SEARCH_COMPLETED");
        } else {
            if (isNoCameraMode())
                notifyDecodeFailed();
        }

        if (!isNoCameraMode())
            bufferCount = 1;
    }

    /**
     * Decodes a grayscale image in no-camera mode and returns the result,
     * or null when nothing could be decoded.
     */
    public Result doDecodeForResult(byte bytes[], int width, int height) {
        // Rejects empty or non-positive-area images and anything outside no-camera mode before the
        // buffer is allocated.
        if (!isNoCameraMode() || instance == null || bytes == null || bytes.length <= 0 || width * height <= 0
                || !(isLicenseActivated() && licenseType == LicenseType.CD_License_Gemalto_UnEnv
                || licenseType == LicenseType.CD_License_EDK
                || licenseType == LicenseType.CD_License_Expiration)) {
            return null;
        }

        final long started = System.currentTimeMillis();
        // A new direct buffer sized width*height is allocated on every call; bytes must hold at
        // least that many values or put throws.
        directBuffer = ByteBuffer.allocateDirect(width * height);
        directBuffer.rewind();
        directBuffer.put(bytes, 0, width * height);
        directBuffer.rewind();
        // The row pitch equals the width, so the image must be packed one byte per pixel with no
        // row padding.
        Result decoded = decodeBuffer(directBuffer, width, height, width, started);
        directBuffer.clear();
        directBuffer.rewind();
        return decoded;
    }

    public void enableBeepPlayer(boolean enable) {

        Debug.debug("CDL", "enableBeepOnScan(" + enable + ")");
        checkNotClosed();
        beepEnabled = enable;
    }

    /**
     * Turn on or off the output of codewords.
     *
     * @param enable true to output codewords
     */
    public void enableCodewordsOutput(boolean enable) {
        codewordsEnabled = enable;
    }

    /**
     * Starts or stops counting the decodes per minute.
     *
     * @param enable true to start counting
     */
    public  void  enableDecodeCountPerMin(boolean enable){
        if(enable) {
            startDecodeCountHandler();
        }else{
            stopDecodeCountHandler();
        }
    }

    /**
     * Sets whether a fixed camera exposure is used.
     *
     * @param isEnabled true for a fixed exposure
     */
    public void enableFixedExposureMode(boolean isEnabled) {
        customExposure = isEnabled;
    }

    /**
     * Sets whether multiple barcodes are output by priority.
     *
     * @param isEnabled true to output by priority
     */
    public void enableMultiCodeOutputByPriority(boolean isEnabled) {
        CRD_Set(607, (isEnabled == true) ? 1 : 0);
    }

    public void enableMultiFrameDecoding(boolean isEnabled) {
        // Any call clears the gathered symbologies, corners and times; enabling also turns
        // continuous decoding off, and disabling does not turn it back on.
        decoderStarted = isEnabled;
        multiFrameSymbologies.clear();
        enabledSymbologyNames.clear();
        barcodeCorners.clear();
        decodeTimes.clear();
        if (isEnabled) {
            continuousDecode = false;
        }
    }

    /**
     * Turns multi resolution decoding on or off and selects the matching preprocessing.
     *
     * @param isEnabled true to enable multi resolution decoding
     */
    public void enableMultiResolutionDecoding(boolean isEnabled) {
        Debug.debug("CDL", "enableMultiResolution(" + isEnabled + ")");
        // Multi resolution decoding is tied to a preprocessing type: low pass when on, none when
        // off.
        CRD_Set(372, isEnabled);
        if (isEnabled) {
            setPreprocessType(CortexDecoderLibrary.CD_PreprocessType.CD_PreProcLowPass2);
        } else {
            setPreprocessType(CortexDecoderLibrary.CD_PreprocessType.CD_PreProcNone);
        }
    }

    /**
     * Enables decoding within the region of interest set by regionOfInterestLeft() etc.
     * Disabling it resets the region of interest.
     *
     * @param isEnabled true to decode only the region of interest
     */
    public void enableROIDecoding(boolean isEnabled) {
        flipHorizontal = isEnabled;
        // Turning ROI off zeroes both the stored region and native properties 306 to 309 so no old
        // region stays active.
        if (!flipHorizontal) {
            regionOfInterestLeft(0);
            regionOfInterestTop(0);
            regionOfInterestWidth(0);
            regionOfInterestHeight(0);
            CRD_Set(306, 0);
            CRD_Set(307, 0);
            CRD_Set(308, 0);
            CRD_Set(309, 0);
        }
    }

    public void enableScannedImageCapture(int mode) {
        // Without write permission on Android M and above, capture is forced off whatever mode is
        // asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            Log.e("CDL", "Requires External Storage permission to be granted to enable Image Capture mode.");
            Debug.debug("CDL", "enableScannedImageCapture(" + false + ")");
            imageCaptureEnabled = false;
            captureMode = 0;
            return;
        }

        Debug.debug("CDL", "enableScannedImageCapture(" + mode + ")");
        checkNotClosed();

        captureMode = mode;
        if (mode == 0) {
            imageCaptureEnabled = false;
        } else if (mode == 1 || mode == 2) {
            imageCaptureEnabled = true;
        }
    }

}
