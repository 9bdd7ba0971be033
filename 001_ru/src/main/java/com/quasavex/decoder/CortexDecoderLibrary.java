package com.quasavex.decoder;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.device.DeviceInfo;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Result;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class CortexDecoderLibrary {

    /**
     * Specifies verification type
     */
    public enum CD_VerificationType {
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM
    }

    /**
     * Specifies the DPM marking type
     */
    public enum CD_DPMType {
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch,
        CD_DPM_DotpeenAndEtch
    }

    /**
     * License mechanisms supported by the library.
     */
    enum LicenseType {
        CD_License_Gemalto, CD_License_EDK, CD_License_Expiration, CD_License_Gemalto_UnEnv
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

    public static final String DECODER_VERSION_LEVEL_E = "E";
    public static final String DECODER_VERSION_LEVEL_G = "G";

    public static final String QRCONFIGLIC = "CDSDKLIC\"";

    private static String licenseKey;
    private static String licenseKey2;
    private static NativeLib nativeLib;

    /**
     * License mechanism in use. Options {CD_License_EDK|CD_License_Gemalto|CD_License_Expiration|CD_License_Gemalto_UnEnv}
     */
    static final LicenseType licenseType = LicenseType.CD_License_EDK;

    private static CortexDecoderLibrary instance = null;
    static int instanceCount = 0;
    private static boolean initialized = false;

    private ByteBuffer bufferA;
    private ByteBuffer bufferB;
    private ByteBuffer bufferE;
    private ByteBuffer bufferC;
    private ByteBuffer bufferD;
    private ByteBuffer bufferF;
    private ByteBuffer bufferG;
    private boolean previewRunning;
    /** Current camera preview surface holder. */
    private SurfaceHolder previewSurfaceHolder;
    /** Background thread for camera operations. */
    private HandlerThread backgroundThread;
    /** Handler on the camera background thread. */
    Handler backgroundHandler;
    /** Handler on the decode background thread. */
    private Handler decodeHandler;
    /** Background thread that runs the decode work. */
    private HandlerThread decodeThread;
    private Size previewSize;
    /** Current region of interest. */
    private Rect regionOfInterest;
    private ByteBuffer directBuffer;
    /** Last native decode result status code. */
    private int lastStatusCode;
    private HashMap<String, Long> decodeTimestamps;
    /** Reusable ARGB pixel array for bitmap creation. */
    private int[] pixelArray;
    private CortexDecoderLibraryCallback callback;
    /** Symbologies enabled for decoding after license validation. */
    private HashSet<SymbologyType> licensedSymbologies;
    /** Performance features enabled after license validation. */
    private HashSet<CD_PerformanceType> licensedPerformanceFeatures;
    LicenseCallback licenseCallback;
    /** Handler driving the decode-count-per-minute reporting. */
    Handler decodeCountHandler;

    private int decoderState = 0;
    private String textEncoding = "UTF-8";
    private int decodeMode = 1;
    private int selectedIndex = -1;
    private boolean decoding = false;
    private boolean roiSet = false;
    private Rect pendingRegionOfInterest = null;
    boolean previewPaused = false;
    private int captureMode = 0;
    private boolean beepEnabled = true;
    private Resolution resolution = Resolution.Resolution_1280x720;
    private int capturedImageCount = 0;
    private boolean previewRequested = false;
    boolean previewStarted = false;
    private int decodeInterval = 10;
    private ConditionVariable cameraCondition = new ConditionVariable(true);
    private ConditionVariable decodeCondition = new ConditionVariable(true);
    boolean exposureEnabled = false;
    private int barcodeCount = 1;
    boolean multiCodeEnabled = false;
    private boolean cameraOpened = false;
    int duplicateDelay = 500;
    private boolean autoFocusEnabled = true;
    boolean zoomEnabled = false;
    float zoomRatio = 10.0F;
    private String lastDecodedText = "";
    Long decodeStartTime = 0L;
    int frameCount = 0;
    boolean tapToFocus = false;
    float exposureCompensation = 0.0F;
    boolean torchRequested = false;
    String focusModeName = "auto";
    private boolean symbologyTracking = false;
    private HashSet<String> seenSymbologyKeys = new HashSet<>(2000);
    private int frameWidth = 0;
    private int frameHeight = 0;
    private ByteBuffer scratchBuffer = ByteBuffer.allocateDirect(100);
    private boolean releasing = false;
    private boolean destroyed = false;
    private List<SymbologyType> enabledSymbologies = new ArrayList<>();
    private LinkedHashSet<String> decodedResults = new LinkedHashSet<>();
    private int resultIndex = 0;
    private List<int[]> barcodeCorners = new ArrayList<>();
    private int decodeFlags = 0;
    private boolean cameraReady = false;
    private Camera legacyCamera = null;
    private StreamConfigurationMap streamConfigurationMap = null;
    private int previewHeight = 0;
    private int previewWidth = 0;
    private int sensorOrientation = 0;
    private int displayRotation = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private boolean cameraBusy = false;
    private boolean sessionActive = false;
    private boolean ROIEnabled = true;
    private long lastFrameTime = 0L;
    private int frameSkip = 0;
    private List<Integer> decodeTimes = new ArrayList<>();
    private String cameraApi = "";
    private Handler mainHandler;
    Context context;
    /// Settings
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    private boolean continuousMode;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private BeepPlayer beepPlayer;
    private Vibrator vibrator;
    boolean torchOn;
    private CameraType cameraType;
    Focus focusMode;
    private boolean imageCaptureEnabled;
    /**
     * Bitmap representing the captured camera frame.
     */
    Bitmap bitmapFrame;
    /**
     * Bitmap representing the last image passed to the decoder.
     */
    Bitmap bitmapDecoded;
    /**
     * Bitmap representing the last image passed to the decoder with the ROI applied.
     */
    Bitmap bitmapRoi;
    private long lastDecodeTime;
    private CameraWrapper cameraWrapper;
    private HandlerThread handlerThread;
    private Handler backgroundHandler2;

    /**
     * Builds the singleton state in a fixed order: the native library is loaded before any CRD_Set
     * or CRD_Get call, since those go straight to it. A null context is only logged here, and the
     * first use of it below then throws.
     */
    private CortexDecoderLibrary(Context context_, String cameraApi_) {
        if (context_ == null){
            Log.e("CDL", "Context must not be null:", new Throwable());
        }
        setCameraName(cameraApi_);
        mainHandler = new Handler(Looper.getMainLooper());
        context = context_;
        // The camera background thread is started before anything else, so postToBackground has a
        // handler as soon as the object exists.
        startBackgroundThread2();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        scratchBuffer.rewind();
        barcodeCorners.clear();
        decodeTimes.clear();

        continuousMode = false;

        // display metrics
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // load the native library matching the license type
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            getNativeLib().loadRUSNativeLibrary();
        }
        else if (licenseType == LicenseType.CD_License_EDK) {
            getNativeLib().loadDecryptNativeLibrary();
        }

        // load audio player
        if (beepPlayer == null) {
            beepPlayer = new BeepPlayer(context);
        }

        // vibrator for decode feedback
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // license-specific setup
        if (isLicenseActivated() && (licenseType == LicenseType.CD_License_Gemalto)) {
            loadGemaltoCrd();
        } else if (licenseType == LicenseType.CD_License_Expiration){
            loadExpirationCrd();
        } else if (licenseType == LicenseType.CD_License_EDK){
            loadDecoderLibrary();
            applyNativeDefaults();
        } else if (licenseType == LicenseType.CD_License_Gemalto_UnEnv){
            loadDecoderLibrary();
            applyNativeDefaults();
            if (isLicenseActivated()) {
                loadGemaltoUnEnvCrd();
            }
        }

        // Camera setup is skipped in no-camera mode
        if (isNoCameraMode()) {
            return;
        }

        // define defaults
        torchOn = false;
        cameraType = CameraType.BackFacing;
        focusMode = Focus.Focus_Auto;
        imageCaptureEnabled = false;
        captureMode = 0;
        bitmapFrame = null;
        bitmapDecoded = null;
        bitmapRoi = null;
        capturedImageCount = 0;
        lastDecodeTime = 0;

        // An explicit "camera1" or "camera2" is used as given. Any other value selects camera2
        // only when the device supports it and is not on the listed device exclusions, and the
        // chosen name is then stored back.
        switch (cameraApi_) {
            case "camera1":
                cameraWrapper = new Camera1();
                break;
            case "camera2":
                cameraWrapper = new Camera2(true);
                break;
            default:
                if (checkCamera2Support() && !DeviceInfo.isCamera2Broken() && !DeviceInfo.isGalaxyS6_S7_S8_S9() &&!DeviceInfo.isLGGpad()) {
                    cameraWrapper = new Camera2(true);
                    setCameraName("camera2");
                } else {
                    cameraWrapper = new Camera1();
                    setCameraName("camera1");
                }
                break;
        }

        // Start save bitmap background thread
        handlerThread = new HandlerThread("SaveBitmap");
        handlerThread.start();
        backgroundHandler2 = new Handler(handlerThread.getLooper());
    }

    /**
     * Plays the decode success sound if enabled.
     */
    private void playBeep() {
        if (beepEnabled) {
            BeepPlayer player = beepPlayer;
            if (player != null) {
                player.play();
            }
        }
    }

    /**
     * Rebuilds the licensed symbology and performance sets from native properties 41, 42 and 34.
     * The old sets are nulled first, so a caller reading them during the rebuild sees null rather
     * than a mix of old and new.
     */
    private void loadSettings(){

        int parms = getNativeValue(41, 0);
        int extParms = getNativeValue(42, 0);
        int perfParms = getNativeValue(34, 0);

        Log.i("CDL", "Decoder Version: " + decoderVersion());
        Log.i("CDL", "Library Version: " + libraryVersion());

        // clear existing data
        licensedSymbologies = null;
        licensedPerformanceFeatures = null;

        boolean doesSettingsExist = settingsFileExists(context);

        // get Symbologies
        licensedSymbologies = getLicensedSymbologies2(parms, extParms, doesSettingsExist);

        // get Performance Settings
        licensedPerformanceFeatures = getLicensedPerformances(perfParms);

        // Verification type, DPM type and the formatting and parsing settings are restored only
        // when the stored settings file exists; otherwise the decoder keeps its current values.
        if(doesSettingsExist){
            String val = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_VERIFICATION", verificationTypeToString(CD_VerificationType.CD_Verification_None));
            setVerificationType(verificationTypeFromString(val));

            val = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DPM", dpmTypeToString(CD_DPMType.CD_DPM_Disabled));
            setDPMProperty(dpmTypeFromString(val));

            // Set Data Formatting Settings
            loadDataFormattingSettings();

            // Set data parsing settings
            loadDataParsingSettings();
        }
    }

    /**
     * Applies the native property defaults used after loading the decoder.
     */
    private void applyNativeDefaults() {
        // Values written after every decoder load on the EDK and UnEnv paths; they must follow
        // loadDecoderLibrary.
        CRD_Set(99, 1782480773);
        CRD_Set(8, 0);
    }

    /**
     * Sets a D-SDK integer property value.
     */
    public static int CRD_Set(int property, int value) {
        // Every property write targets native handle 1; the return value is the native status
        // code.
        return getNativeLib().CRD_Set(1, property, value);
    }

    /**
     * Sets a D-SDK binary property value.
     */
    public static int CRD_Set(int property, ByteBuffer value) {
        return getNativeLib().CRD_Set(1, property, value);
    }

    /**
     * Sets a D-SDK boolean property value.
     */
    public static int CRD_Set(int property, boolean value) {
        // Booleans are sent as 1 for true and 0 for false.
        return getNativeLib().CRD_Set(1, property, value ? 1 : 0);
    }

    /**
     * Starts the background thread used for camera operations.
     */
    private synchronized void startBackgroundThread2() {
        Debug.debug("CDL", "startBackgroundThread()");
        if (backgroundThread != null) {
            Log.e("CDL", "Background thread already started!");
        } else {
            backgroundThread = new HandlerThread("CameraBackground", Process.THREAD_PRIORITY_BACKGROUND);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    /**
     * Starts the preview only when one was asked for and is not already running, so repeated calls
     * do not restart it.
     */
    final void resumePreviewIfRequested() {
        if (previewRequested && !previewStarted) {
            startCameraPreview();
        }
    }

    private void startDecodeCountHandler(){
        if (decodeCountHandler == null) {
            Debug.debug("CDL", "startDecodeCountPerMinHandler()");
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a thread that has one, typically the main thread.
            decodeCountHandler = new Handler();
            decodeCountHandler.post(new DecodeCountReporter(this));
        }
    }

    /**
     * Starts the decode background thread.
     */
    private synchronized void startDecodeBackgroundThread() {
        Debug.debug("CDL", "startDoDecodeBackgroundThread()");
        if (decodeThread != null) {
            Log.e("CDL", "The DeDecode thread already started!");
        } else {
            decodeThread = new HandlerThread("DecodeBackground", Process.THREAD_PRIORITY_BACKGROUND);
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
    }

    /**
     * Stops the camera background thread.
     */
    private synchronized void stopBackgroundThread2() {
        Debug.debug("CDL", "stopBackgroundThread()");
        if (backgroundHandler != null) {
            HandlerThread t = backgroundThread;
            if (t != null) {
                backgroundHandler.post(new HandlerThreadQuitTask(this, t));
            }
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    private void stopDecodeCountHandler(){
        // Resets the decode counter even when no reporter is running.
        instanceCount = 0;
        if (decodeCountHandler != null) {
            Debug.debug("CDL", "stopDecodeCountPerMinHandler()");
            decodeCountHandler.removeCallbacksAndMessages(null);
            decodeCountHandler = null;
        }
    }

    /**
     * Stops the decode background thread.
     */
    private synchronized void stopDecodeThread() {
        Debug.debug("CDL", "stopDecoderThread()");
        if (decodeHandler != null) {
            decodeHandler.removeCallbacksAndMessages(null);
            HandlerThread t = decodeThread;
            if (t != null) {
                decodeHandler.post(new HandlerThreadQuitAltTask(this, t));
            }
            decodeThread = null;
            decodeHandler = null;
        }
    }

    private void vibrateOnDecode(){
        // Vibration is given only in continuous mode; single-shot decodes get the beep alone.
        if (continuousMode){
            // vibrate for 300 msecs
            if(vibrator != null){
                vibrator.vibrate(300);
            }
        }
    }

    private static int getNativeValue(int property, int index) {
        return getNativeLib().CRD_Get(1, property, index);
    }

    private Bitmap createBitmapFromBuffer(ByteBuffer buffer, int width, int height, long startTime) {
        return createBitmapFromBufferWithNames(buffer, width, height, startTime, null, null);
    }

    /**
     * Create a grayscale Bitmap object from the provided buffer and draw the ROI on it
     *
     * @param buffer
     * @param width
     * @param height
     */
    private Bitmap createBitmapFromBufferWithNames(ByteBuffer buffer, int width, int height, long startTime,
                                                   String currentCameraID, String currentCameraName) {
        Debug.debug("CDL", "CAB - width=" + width + " height=" + height);
        long now = System.currentTimeMillis();

        // reset buffer position in case it has been previously updated.
        buffer.rewind();

        // The ARGB array is reused across frames and reallocated only when width*height changes;
        // for example, 1280x720 needs 921,600 entries.
        int[] argb = pixelArray;
        int gray = 0;
        int alpha = 0xFF << 24;
        int len = width * height;
        if (argb == null || argb.length != len) {
            argb = new int[len];
            pixelArray = argb;
        }

        // Each source byte is one 8-bit luminance sample, copied into R, G and B with opaque
        // alpha; gray 0x80 becomes 0xFF808080. The buffer must hold at least width*height bytes,
        // or get() throws BufferUnderflowException.
        for (int i = 0; i < len; i++) {

            gray = buffer.get() & 0xff;
            argb[i] = alpha | gray << 16 | gray << 8 | gray;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);

        Rect roi = null;
        Canvas tmpCanvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // Draw ROI if set
        if ((roi = getRegionOfInterestRect()) != null) {
            // An empty ROI (zero width or height) is not drawn. The stroke width is 2 dp, scaled
            // by the screen density.
            if (roi.height() != 0 && roi.width() != 0) {
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
                Debug.debug("CDL", "CAB - ROI " + roi);
                tmpCanvas.drawRect(roi.left, roi.top, roi.right, roi.bottom, paint);
            }
        }

        Paint p = new Paint();
        p.setColor(Color.WHITE);

        Debug.verbose("CDL", "Bitmap paint time " + (System.currentTimeMillis() - now) + " ms");

        return bitmap;

    }

    /**
     * Decode the provided buffer
     *
     * @param buffer
     * @return the decode result, or null if nothing was decoded
     */
    private Result decodeBuffer(ByteBuffer buffer, int width, int height, int mode, long timestamp) {
        Result result = null;
        // Returns null before touching native state when there is no instance or no buffer.
        if (instance == null || buffer == null) {
            return result;
        }

        // Buffer, width, height and mode must all be set before the decode call reads them.
        CRD_Set(0, buffer);
        CRD_Set(1, width);
        CRD_Set(2, height);
        CRD_Set(3, mode);

        // rc stays -100 unless the decode below runs, and that case falls into the no-result
        // branch.
        int rc = -100;

        CRD_Set(311, decodeFlags);
        // call decode
        if (isNoCameraMode()) {
            setMaxResults(100);
            // decodeCondition is closed for the length of the native decode, so a thread waiting
            // on it blocks until the decode returns.
            decodeCondition.close();
            initMulti(decodeMode);
            rc = decodeMulti(decodeMode);
            decodeCondition.open();
        }

        lastStatusCode = rc;
        Debug.verbose("CDL", "Decode time " + (System.currentTimeMillis() - timestamp) + " ms");
        Debug.verbose("CDL", "Decode successful status code " + rc);

        // Status codes 1 to 899 mean success and carry the result count. 0 means the search
        // completed with nothing found, 900 to 906 are native errors, and 999 means the decode was
        // quit.
        if ((rc > 0) && (rc < 900)) {
            Debug.verbose("CDL", "Decode successful");

            // collect result data
            instanceCount++;
            result = collectResult(rc);
            if (result == null) {
                result = null;
            }

        } else {
            if (rc == 999) {
                Debug.verbose("CDL", "DECODE_QUIT");
            } else if (rc == 900) {
                Log.e("CDL", "ERR_INVALID_HANDLE");
            } else if (rc == 901) {
                Log.e("CDL", "ERR_INSUFFICIENT_MEMORY");
            } else if (rc == 902) {
                Log.e("CDL", "ERR_INVALID_PROPERTY");
            } else if (rc == 903) {
                Log.e("CDL", "ERR_INVALID_VALUE");
            } else if (rc == 904) {
                Log.e("CDL", "ERR_RESERVED_1");
            } else if (rc == 905) {
                Log.e("CDL", "ERR_NO_SYMBOLOGY_ENABLED");
            } else if (rc == 906) {
                Log.e("CDL", "ERR_MULTICODE_UNSUPPORTED");
            } else if (rc == 0) {
                Debug.verbose("CDL", "SEARCH_COMPLETED");
            }
            result = null;
        }

        return result;
    }

    /**
     * The strings produced here are the stored form that loadSettings reads back, so renaming them
     * breaks settings that are already saved.
     */
    private String dpmTypeToString(CD_DPMType dpmTypeIn) {
        String s = "";

        switch (dpmTypeIn) {
            case CD_DPM_Disabled:
                s = "CD_DPM_Disabled";
                break;

            case CD_DPM_DarkOnLight:
                s = "CD_DPM_DarkOnLight";
                break;

            case CD_DPM_LightOnDark:
                s = "CD_DPM_LightOnDark";
                break;

            case CD_DPM_LaserChemEtch:
                s = "CD_DPM_LaserChemEtch";
                break;

            case CD_DPM_DotpeenAndEtch:
                s = "CD_DPM_DotpeenAndEtch";
                break;

            default:
                // should not happen
                s = "CD_DPM_Disabled";
                break;
        }

        return s;
    }

    /**
     * Same as above: these names are persisted and parsed back when settings are loaded.
     */
    private String verificationTypeToString(CD_VerificationType vTypeIn){
        String s = "";

        switch (vTypeIn){
            case CD_Verification_None:
                s = "CD_Verification_None";
                break;

            case CD_Verification_ISO15415:
                s = "CD_Verification_ISO15415";
                break;

            case CD_Verification_AIMDPM:
                s = "CD_Verification_AIMDPM";
                break;

            default:
                // should not happen
                s = "CD_Verification_None";
                break;
        }

        return s;
    }

    /**
     * Union of the base and extended licensed symbologies; a symbology licensed in both appears
     * once.
     */
    private HashSet<SymbologyType> getLicensedSymbologies2(int parms, int parms2, boolean fromSettings) {
        HashSet<SymbologyType> symbologies = new HashSet<SymbologyType>();
        symbologies.addAll(Utilities.getLicensedSym(context, parms, fromSettings));
        symbologies.addAll(Utilities.getLicensedExtendedSym(context, parms2, fromSettings));
        return symbologies;
    }

    /**
     * Update region of interest; in portrait the view rectangle is scaled and rotated into preview coordinates
     *
     * @param overlay
     * @param orientation offset added to the left edge
     * @param rotation offset added to the top edge
     */
    private void updateRegionOfInterest(View overlay, int orientation, int rotation) {
        // Does nothing when the ROI is disabled or unset. Negative size or offset is rejected
        // before any scaling.
        if (ROIEnabled && regionOfInterest != null) {

            int width = regionOfInterest.width();
            int height = regionOfInterest.height();

            int offsetX = regionOfInterest.left + orientation;
            int offsetY = regionOfInterest.top + rotation;

            if (width < 0 || height < 0 || offsetX < 0 || offsetY < 0) {
                return;
            }

            int viewWidth = overlay.getWidth();
            int viewHeight = overlay.getHeight();

            Size previewSize = getClosestPreviewSize2(previewWidth, previewHeight);

            int roiHeight;
            // Portrait swaps the axes and scales into preview pixels. Example: preview 1280x720,
            // view 1080x1920, ROI left 100, top 200, 300x600 gives factorMin = min(720/1080,
            // 1280/1920) ≈ 0.667. That yields left 133, width 400, height 200 and top
            // max(720-200-67, 0) = 453. The top is clamped at 0.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                float factorMin = Math.min((float) previewSize.height / viewWidth, (float) previewSize.width / viewHeight);
                int scaledLeft = Math.round(offsetX * factorMin);
                offsetX = Math.round(offsetY * factorMin);
                roiHeight = Math.round(width * factorMin);
                width = Math.round(height * factorMin);
                offsetY = Math.max(previewSize.height - roiHeight - scaledLeft, 0);
            } else {
                // In landscape the view coordinates are passed through unscaled.
                roiHeight = height;
            }

            // Pass to the C part of the library
            regionOfInterestLeft(offsetX);
            regionOfInterestTop(offsetY);
            regionOfInterestWidth(width);
            regionOfInterestHeight(roiHeight);
        }
    }

    /**
     * Post to a background task
     *
     * @param runnable
     */
    private void postToBackground(Runnable runnable) {
        // With no background handler the runnable is dropped and only an error is logged; it is
        // never run later.
        if (backgroundHandler != null) {
            backgroundHandler.post(runnable);
        } else {
            Log.e("CDL", "mBackgroundHandler is null!");
        }
    }

    /**
     * Post to a delayed background task
     *
     * @param runnable
     * @param delayMs
     */
    private void postToBackgroundDelayed(Runnable runnable, int delayMs) {
        if (backgroundHandler != null) {
            backgroundHandler.postDelayed(runnable, delayMs);
        } else {
            Log.e("CDL", "mBackgroundHandler is null!");
        }
    }

    private void setCameraName(String api){
        cameraApi = api;
    }

    /**
     * Check if a settings file exists for string-based access via the
     * PrefUtil.getStoredSettingsFromPreferencesString method.
     *
     * @param context
     * @return
     */
    private boolean settingsFileExists(Context context) {
        // Looks for the named preferences file in the app's data directory; any other preferences
        // file does not count.
        File prefsFile = new File("/data/data/" + context.getPackageName() + "/shared_prefs/CDSDK_Settings.xml");
        return prefsFile.exists() ? true : false;
    }

    /**
     * Check whether symbology tracking is enabled and if the symbology being
     * sent has already been read
     *
     * @param symTrackingData
     * @param type
     * @return boolean
     */
    private boolean isDuplicateSymbology(String symTrackingData, SymbologyType type) {
        boolean alreadyRead = false;

        // Turning tracking off forgets every key seen so far, so re-enabling it starts with an
        // empty set.
        if (symbologyTracking == false) {
            seenSymbologyKeys.clear();
        } else {
            Log.i("Size: ", String.valueOf(seenSymbologyKeys.size()));

            // The key is the data followed by the symbology name, so the same data read as two
            // different symbologies counts as two entries.
            String key = symTrackingData + stringFromSymbologyType(type);

            if (seenSymbologyKeys.contains(key)) {
                alreadyRead = true;
            } else {
                seenSymbologyKeys.add(key);
            }
        }

        return alreadyRead;
    }
}
