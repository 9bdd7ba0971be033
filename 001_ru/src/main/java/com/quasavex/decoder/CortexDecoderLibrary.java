/*
 * Drives a native barcode decoder from Android camera frames or from grayscale images the caller
 * supplies, and reports what it finds. sharedObject creates the single instance. Its constructor
 * loads the native library, runs the setup for the license type and, unless the camera API name is
 * "nocamera", picks a Camera1 or Camera2 wrapper. Camera frames arrive on a camera background
 * thread and are copied into a one-slot buffer guarded by bufferCount. They are decoded on a
 * separate decode thread through doDecode, which writes image and option properties with CRD_Set,
 * runs the native decode and hands hits to processDecodeResults for callbacks, beep and vibration.
 * Settings are stored in shared preferences and replayed into the decoder by loadSettings;
 * closeSharedObject releases the camera, threads and native handle and clears the instance, after
 * which every method that calls checkNotClosed throws.
 */
package com.quasavex.decoder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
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
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.Codewords;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Result;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import com.quasavex.util.VerificationResults;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main class for control and interaction with the decoder.
 */
public class CortexDecoderLibrary {


    /**
     * Chosen through setVerificationType, which stores the name in preferences and keeps a number
     * in verificationType: 0 for None, 1 for ISO15415, 2 for AIMDPM. doDecode and decodeBuffer
     * write that number to property 311 before each decode, and processDecodeResults reads the
     * grade properties only when it is above 0.
     */
    public enum CD_VerificationType {
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM
    }


    /**
     * Stored by name under CDSDK_PERF_DPM. setDPMProperty first zeroes properties 359 to 362, then
     * sets one of them to 1 for each value except CD_DPM_Disabled: DarkOnLight 359, LightOnDark
     * 360, LaserChemEtch 361, DotpeenAndEtch 362.
     */
    public enum CD_DPMType {
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch,
        CD_DPM_DotpeenAndEtch
    }


    /**
     * Only the licenseType constant below picks a value. The constructor, activateLicense,
     * isLicenseActivated, doDecode, doDecodeForResult and closeSharedObject branch on it to choose
     * which native library loads, how activation runs and where the activated state is read from.
     */
    enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv
    }


    /**
     * loadSettings rebuilds the set of these that a license grants, from native property 34
     * through Utilities.getLicensedPerformanceSet; getLicensedPerformanceFeatures returns that
     * set.
     */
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


    /**
     * Stored as an int under cdsdk_format_output_option_validation and mapped back by
     * dataParsingTypeFromInt: Disabled 0, DLParsing 1, JSONDLParsing 2, StrMatchReplace 4,
     * GS1Parsing 5, UDIParsing 6, ISOParsing 7. No type uses 3, so a stored 3 reads back as
     * Disabled. setDataParsingProperty writes the same number to native property 811.
     */
    public enum CD_DataParsingType {
        CD_DataParsing_Disabled,
        CD_DataParsing_DLParsing,
        CD_DataParsing_StrMatchReplace,
        CD_DataParsing_GS1Parsing,
        CD_DataParsing_ISOParsing,
        CD_DataParsing_UDIParsing,
        CD_DataParsing_JSONDLParsing
    }


    /**
     * setPreprocessType writes 0, 2 or 5 to property 43 for these three values in order.
     * enableMultiResolutionDecoding switches between the first two.
     */
    public enum CD_PreprocessType {
        CD_PreProcNone,
        CD_PreProcLowPass2,
        CD_PreProcDeblur1dMethod1
    }


    /**
     * setDecoderSecurityLevel keeps the number from the constant's suffix (0, 1, 2, 3, 11, 12 or
     * 21) in decoderSecurityLevel. doDecode writes that number to property 35 before each decode,
     * and getDecoderSecurityLevel maps it back.
     */
    public enum CD_DecoderSecurityLevel {
        CD_DecoderSecurityLevel0,
        CD_DecoderSecurityLevel1,
        CD_DecoderSecurityLevel2,
        CD_DecoderSecurityLevel3,
        CD_DecoderSecurityLevel11,
        CD_DecoderSecurityLevel12,
        CD_DecoderSecurityLevel21
    }


    /**
     * setCustomMode writes 0 for Disabled and 1 for ShortRange to property 372.
     * enableMultiResolutionDecoding sets the same property, so whichever of the two runs later
     * wins.
     */
    public enum CD_CustomMode {
        Disabled,
        ShortRange
    }


    /**
     * Public text constant; decoderVersionLevel returns the literal "E", which matches this value.
     */
    public static final String DECODER_VERSION_LEVEL_E = "E";

    public static final String DECODER_VERSION_LEVEL_G = "G";


    /**
     * Marker that processDecodeResults looks for, written as the same literal, inside a
     * configuration barcode; finding it starts license activation from the scanned text.
     */
    public static final String QRCONFIGLIC = "CDSDKLIC\"";


    /**
     * Static, so it survives closeSharedObject and carries over to a new instance.
     * SetLicenseKeyString or setEDKCustomerID sets it, and loadEdkCrd sends it to property 36,
     * using a fixed placeholder string when it is null.
     */
    private static String licenseKey;

    /**
     * loadEdkCrd sends this to property 37, and the int that call returns becomes the license
     * response kept in frameIndex. SetLicenseKeyString fills it with the maintenance number;
     * activateLicense fills it with its key argument for EDK.
     */
    private static String licenseKey2;

    /**
     * Created on first use by getNativeLib. Every static native helper goes through it, so one
     * NativeLib serves every instance.
     */
    private static NativeLib nativeLib;


    /**
     * License mechanism in use. Options {CD_License_EDK|CD_License_Gemalto|CD_License_Expiration|CD_License_Gemalto_UnEnv}
     */
    static final LicenseType licenseType = LicenseType.CD_License_EDK;


    /**
     * Singleton set by sharedObject and cleared by closeSharedObject. checkNotClosed, doDecode and
     * decodeBuffer test it for null to detect a closed library.
     */
    private static CortexDecoderLibrary instance = null;

    /**
     * Static count of successful decodes from doDecode and decodeBuffer; stopDecodeCountHandler
     * resets it to 0.
     */
    static int decodeCount = 0;

    /**
     * The activation state that isLicenseActivated returns for the EDK and Expiration types. It is
     * set true when the license response is 0 or 2, and set false by closeSharedObject for those
     * types.
     */
    private static boolean initialized = false;


    /**
     * Direct copy of the last string-match-replace configuration sent to property 805. It stays
     * referenced here until releaseBuffers clears and drops it on close; the other parsing buffers
     * below work the same way with their own properties.
     */
    private ByteBuffer strMatchReplaceBuffer;

    /**
     * DL parsing configuration sent to property 803 by setDataParsingProperty.
     */
    private ByteBuffer dlParsingBuffer;

    /**
     * UDI parsing configuration sent to property 807.
     */
    private ByteBuffer udiParsingBuffer;

    /**
     * GS1 parsing configuration sent to property 806.
     */
    private ByteBuffer gs1ParsingBuffer;

    /**
     * ISO parsing configuration sent to property 808.
     */
    private ByteBuffer isoParsingBuffer;

    /**
     * JSON DL parsing configuration, sent to property 803, the same property DL parsing uses.
     */
    private ByteBuffer jsonDlParsingBuffer;

    /**
     * Data formatting text sent to property 804 by setDataFormatting.
     */
    private ByteBuffer dataFormattingBuffer;

    /**
     * True between the Camera1 preview surface's surfaceCreated and surfaceDestroyed callbacks.
     * Camera1.startCameraPreview binds the display and starts the preview only while it is true,
     * and surfaceCreated retries a pending request through resumePreviewIfRequested.
     */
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

    /**
     * Size of the frames handed to the decoder. Camera1.setDecoderResolution stores the best
     * preview size and Camera2.startCameraPreview stores the image reader size. getSizeForROI
     * returns it; it stays null until one of those has run.
     */
    private Size previewSize;

    /** Current region of interest. */
    private Rect regionOfInterest;

    /**
     * Native-readable copy of the bytes passed to doDecodeForResult. It is allocated anew on each
     * call and dropped by closeSharedObject.
     */
    private ByteBuffer directBuffer;

    /** Last native decode result status code. */
    private int lastStatusCode;

    /**
     * Maps a decoded string to the time in milliseconds it was last accepted, for the duplicate
     * delay in processDecodeResults. Created lazily and emptied by setDuplicateDelay.
     */
    private HashMap<String, Long> decodeTimestamps;

    /** Reusable ARGB pixel array for bitmap creation. */
    private int[] pixelArray;

    /**
     * Receives decode results, corners, codewords and failures. When it is null, decodes still
     * beep and vibrate but nothing is reported. closeSharedObject clears it.
     */
    private CortexDecoderLibraryCallback callback;

    /** Symbologies enabled for decoding after license validation. */
    private HashSet<SymbologyType> licensedSymbologies;

    /** Performance features enabled after license validation. */
    private HashSet<CD_PerformanceType> licensedPerformanceFeatures;

    /**
     * Receives the LicenseStatusCode from activateLicense; closeSharedObject clears it.
     */
    LicenseCallback licenseCallback;

    /** Handler driving the decode-count-per-minute reporting. */
    Handler decodeCountHandler;


    /**
     * Count of successful decodes in this instance, logged after each one; nothing in this class
     * resets it.
     */
    private int executionCount = 0;

    /**
     * Charset name used to turn result and codeword bytes into strings. setEncodingCharsetName
     * replaces it only with a name that Charset.isSupported accepts, so an unknown name keeps the
     * previous value.
     */
    private String charsetName = "UTF-8";

    /**
     * Barcodes requested per decode, clamped to 1..128 by setNumberOfBarcodesToDecode. It sizes
     * initMulti and decodeMulti and multiplies the count sent to property 310; the duplicate delay
     * applies only while it is 1.
     */
    private int barcodesToDecode = 1;

    /**
     * -1 means no limit is set, so updateResultCount uses the default count.
     * decoderTimeLimitInMilliseconds stores 0 or more, and from then on that value replaces the
     * default.
     */
    private int decodeTimeLimitMs = -1;

    private boolean decoding = false;

    private boolean roiSet = false;

    private Rect pendingRegionOfInterest = null;

    boolean previewPaused = false;

    /**
     * Image capture mode from enableScannedImageCapture. 0 is off; 1 saves the first frame passed
     * to the decoder after each reset of capturedImageCount; 2 saves the frame of each successful
     * decode.
     */
    private int captureMode = 0;

    /**
     * Checked by playBeep: false skips the decode sound, but playBeepSound still plays when asked.
     */
    private boolean beepEnabled = true;

    private Resolution resolution = Resolution.Resolution_1280x720;

    /**
     * Frames decoded in capture mode 1 since the last reset; the frame that brings it to 1 is the
     * one saved. startDecoding, stopDecoding and a successful decode reset it to 0.
     */
    private int capturedImageCount = 0;

    /**
     * Set by both wrappers' startCameraPreview and cleared by their stopCameraPreview.
     * resumePreviewIfRequested and the camera switch in setCameraType use it to restart a preview
     * that was requested but is not yet running.
     */
    private boolean previewRequested = false;

    /**
     * True while a preview is actually running. setTorch forwards to the camera only when it is
     * set, and Camera1.startAutoFocus2 requires it.
     */
    boolean previewStarted = false;

    /**
     * Set by setDecoderToleranceLevel within 0..10. Image-capture bitmaps are built only at 2 or
     * above, and doDecode writes 100 times this value to property 313, so the default 10 sends
     * 1000.
     */
    private int debugLevel = 10;

    /**
     * Open means no camera release is in progress. A release closes it and opens it when done.
     * openCamera waits up to 5 seconds on it, and releaseCamera uses block(1) to tell whether a
     * release is already pending.
     */
    private ConditionVariable cameraClosed = new ConditionVariable(true);

    /**
     * Closed while the native decode call runs and opened after it, so closeSharedObject can wait
     * up to 2 seconds for a running decode before stopping the decode thread.
     */
    private ConditionVariable decodeCondition = new ConditionVariable(true);

    boolean exposureEnabled = false;

    /**
     * One-slot frame handshake between the preview callbacks and the decode thread. At 1 the next
     * frame may be copied and submitted; the callback that submits it sets 0, and doDecode sets it
     * back to 1 when the decode ends. startDecoding sets 1 and stopDecoding sets 0.
     */
    private int bufferCount = 1;

    boolean multiCodeEnabled = false;

    private boolean cameraOpened = false;

    /**
     * Delay in milliseconds before Camera2.scheduleFocusTask runs the focus task.
     */
    int focusDelayMs = 500;


	/**
	 * Set by setAutoFocusAndInterval. With it on, Camera1.setFocus forces auto focus mode and
	 * Camera1 retriggers focus on every submitted frame when counting is off; Camera2 schedules
	 * the focus task after a white balance change.
	 */
	boolean autoFocusEnabled = false;

    /**
     * Whether a zoom was requested. Camera1.startCameraPreview replays setCameraZoom with it and
     * zoomFactor after reopening.
     */
    boolean zoomEnabled = false;

    float zoomRatio = 10.0F;

    private String lastDecodedText = "";

    Long decodeStartTime = 0L;

    int frameCount = 0;

    boolean tapToFocus = false;

    /**
     * Exposure compensation index set by setExposureCompensation. When fixed exposure is off,
     * Camera1.startCameraPreview reloads it from preferences and clamps it into the camera's
     * range.
     */
    int exposureCompensation = 0;

    boolean torchRequested = false;

    String focusModeName = "auto";

    /**
     * While false, isDuplicateSymbology clears seenSymbologyKeys and reports no duplicate.
     */
    private boolean symbologyTracking = false;

    /**
     * Keys (data plus symbology name) already reported while tracking is on. Created with capacity
     * for 2000 entries; entries are not removed while tracking stays on.
     */
    private HashSet<String> seenSymbologyKeys = new HashSet<>(2000);

    private int frameWidth = 0;

    private int frameHeight = 0;

    /**
     * 100-byte direct buffer that runProbeDecode decodes as a 10 by 10 image. doDecode recognises
     * it by identity and skips the capture bitmap for it.
     */
    private ByteBuffer scratchBuffer = ByteBuffer.allocateDirect(100);

    private boolean releasing = false;

    private boolean destroyed = false;

    /**
     * Symbologies of the distinct results collected so far in multi-frame mode, kept in step with
     * multiFrameResults.
     */
    private List<SymbologyType> multiFrameSymbologies = new ArrayList<>();

    private LinkedHashSet<String> decodedResults = new LinkedHashSet<>();

    private int resultIndex = 0;

    /**
     * Corner points for each reported barcode, eight ints each (x and y for four corners). Cleared
     * at the start of every processDecodeResults call; getBarcodeCornersArray returns this live
     * list.
     */
    private List<int[]> barcodeCorners = new ArrayList<>();

    /**
     * Numeric form of the security level, sent to property 35; see CD_DecoderSecurityLevel.
     */
    private int decoderSecurityLevel = 0;

    private boolean cameraReady = false;

    private Camera legacyCamera = null;

    /**
     * Camera2.openCamera copies its stream configuration map here so getClosestPreviewSize2 can
     * choose sizes without going through the wrapper.
     */
    private StreamConfigurationMap streamConfigMap = null;

    /**
     * Preview height chosen by the camera wrapper. Camera1.setDecoderResolution and
     * Camera2.configurePreviewSize write both this and previewWidth, falling back to the requested
     * resolution when no supported size is found.
     */
    private int previewHeight = 0;

    private int previewWidth = 0;

    private int sensorOrientation = 0;

    /**
     * Region of interest in decoder frame coordinates, together with regionOfInterestTop, Width
     * and Height. doDecode writes the four to properties 306 to 309 only while roiDecodingEnabled
     * is true.
     */
    private int regionOfInterestLeft = 0;

    private int imageWidth = 0;

    private int imageHeight = 0;

    private boolean cameraBusy = false;

    private boolean sessionActive = false;

    /**
     * Gate for updateRegionOfInterest; setRegionOfInterest sets it together with the rectangle.
     */
    private boolean roiEnabled = true;

    private long lastFrameTime = 0L;

    /**
     * 0, 1 or 2, set by setVerificationType.
     */
    private int verificationType = 0;

    /**
     * Decode times for each barcode from the last processDecodeResults call, followed by one total
     * read from property 411. getDecodeTime returns this live list.
     */
    private List<Integer> decodeTimes = new ArrayList<>();

    /**
     * Camera API name: "camera1", "camera2", or "nocamera" compared without case. For any other
     * value the constructor picks an API and stores its name here.
     */
    private String cameraApi = "";

    /**
     * Main-thread handler created in the constructor; layout requests from the camera wrappers and
     * postToMainHandler run through it.
     */
    private Handler mainHandler;

    Context context;

    /// Settings
    SharedPreferences preferences;

    /**
     * Editor used by setExposureCompensation and setFixedExposureTime, which commit right after
     * writing.
     */
    SharedPreferences.Editor preferencesEditor;

    /**
     * Starts false in the constructor. enableVibrateOnScan turns on the 300 ms vibration after a
     * decode.
     */
    private boolean vibrateEnabled;

    private WindowManager windowManager;

    private DisplayMetrics displayMetrics;

    /**
     * Created in the constructor; closeSharedObject releases and drops it.
     */
    private BeepPlayer beepPlayer;

    private Vibrator vibrator;

    /**
     * Requested torch state. Camera1.startCameraPreview reapplies it, and Camera2.setTorch writes
     * it into the repeating request.
     */
    boolean torchOn;

    /**
     * Facing of the camera to open, BackFacing by default. Both wrappers' openCamera choose
     * devices by it.
     */
    private CameraType cameraType;

    /**
     * Current focus choice. Camera1.startCameraPreview reapplies it, and
     * Camera2.getCurrentFocusMode reports it.
     */
    Focus focusMode;

    /**
     * Whether capture bitmaps are built. enableScannedImageCapture sets it, and while it is true
     * processDecodeResults stops decoding after each hit.
     */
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

    /**
     * Duration of the last camera-mode decode in milliseconds, set by doDecode.
     */
    private long lastDecodeTime;

    /**
     * Camera1 or Camera2, chosen in the constructor. It stays null in no-camera mode because the
     * constructor returns before choosing.
     */
    private CameraWrapper cameraWrapper;

    /**
     * Thread named SaveBitmap. Its handler, backgroundHandler2, runs the PNG save tasks posted by
     * the capture methods; closeSharedObject quits it.
     */
    private HandlerThread handlerThread;

    private Handler backgroundHandler2;

    /**
     * When true, doDecode sets property 268, and processDecodeResults reads codeword counts and
     * error-correction bytes into a Codewords object for the callback.
     */
    private boolean codewordsEnabled = false;

    /**
     * Default region of interest in decoder frame coordinates, written by the Camera2 preview's
     * onMeasure through setDefaultRegionOfInterest2.
     */
    private Rect roiRect = null;


    /**
     * Holds the last license response. loadEdkCrd, loadExpirationCrd and the property 38 loaders
     * store it; closeSharedObject sets it to -1 for EDK and Expiration; isLicenseExpired treats 2
     * as expired.
     */
    private int frameIndex = 0;

    /**
     * True while frames should be decoded. Both wrappers' startDecoding and stopDecoding set it,
     * preview callbacks drop frames while it is false, and doDecode discards a result that
     * finishes after it turned false.
     */
    private boolean decodingEnabled = false;

    /**
     * In multi-frame mode, distinct results are collected over several frames until
     * activeBarcodeCount of them are gathered, then reported together.
     */
    private boolean multiFrameDecodingEnabled = false;

    /**
     * Distinct result strings gathered in multi-frame mode. Insertion order is kept, so they are
     * reported in the order first seen.
     */
    private LinkedHashSet<String> multiFrameResults = new LinkedHashSet<String>();

    /**
     * Target count for multi-frame mode, copied from barcodesToDecode when the mode is enabled, or
     * when the count changes while the mode is on.
     */
    private int activeBarcodeCount = 0;


    /**
     * Set when a scanned configuration code carries a license; activateLicense then restarts
     * decoding and clears it.
     */
    private boolean licenseActivated = false;

    /**
     * Camera1's currently open Camera, mirrored here for getClosestPreviewSize2 and cleared on
     * release.
     */
    private Camera activeCamera = null;

    /**
     * Duplicate delay in milliseconds from setDuplicateDelay; 0 turns the check off.
     */
    private long dedupeIntervalMs = 0L;

    private boolean decodingActive = false;

    /**
     * Fixed exposure mode flag. It decides whether setExposureCompensation or setFixedExposureTime
     * saves its value, and when it is true Camera1.startCameraPreview does not restore the
     * compensation.
     */
    boolean customExposure = false;

    private Rect frameRect = null;


    /**
     * Passed as the synchronous flag when closeCamera, stopCameraPreview and the surface callbacks
     * stop the preview or release the camera. False sends that work to the camera background
     * thread.
     */
    boolean frameReady = false;


    /**
     * When true, decodeMulti gets barcodesToDecode; when false, it gets 0. setExactlyNBarcodes
     * sets it, and enabling multi-frame decoding forces it false.
     */
    private boolean continuousDecode = true;


    /**
     * Frames submitted since the last successful decode while focus reset by count is on. Both
     * wrappers retrigger focus once it reaches 20, and doDecode resets it after a hit.
     */
    private int autoFocusFrameCount = 0;


    /**
     * Decoder frame size. It sets the verifier size and the requested preview size, and decides
     * whether doDecode asks updateResultCount for 100 or 50.
     */
    private Resolution decoderResolution = Resolution.Resolution_1280x720;


    private int regionOfInterestTop = 0;

    private int regionOfInterestWidth = 0;

    private int regionOfInterestHeight = 0;

    /**
     * Set by enableROIDecoding; while false, doDecode leaves properties 306 to 309 untouched.
     */
    private boolean roiDecodingEnabled = false;

    /**
     * Written to property 350 along with the ROI while ROI decoding is on.
     */
    private boolean ensureRoiEnabled = false;


    private static final String LIBRARY_VERSION = "2.5.4";

    /**
     * Shared preferences key that isLicenseActivated reads as the activation flag for the license
     * types other than EDK and Expiration.
     */
    private static final String EDK_ACTIVATED = "LICENSED";

    /**
     * Set by setAutoFocusResetByCount. It makes the preview callbacks count frames and retrigger
     * focus from the twentieth frame on.
     */
    private boolean autoFocusResetByCount = false;


    private static String savedName;

    private static String savedValue;

    /**
     * Cleared by Camera2.handleAfState on the focused-locked, not-focused-locked, passive-focused
     * and inactive states.
     */
    boolean focusLocked = false;

    /**
     * Camera2.setFocusDistance converts it with inchesToDiopter; 10 inches becomes about 3.94
     * diopters.
     */
    float focusDistance = 10.0f;
 // in inches

    private String exposureSensitivity = "";

    /**
     * Exposure time that Camera2 sends as SENSOR_EXPOSURE_TIME, which the camera2 API reads in
     * nanoseconds.
     */
    Long fixedExposureTime = 0L;

    private Rect decodeRect = null;

    boolean active = false;

    /**
     * Last requested zoom; Camera1.startCameraPreview reapplies it through setCameraZoom.
     */
    float zoomFactor = 0.0f;

    /**
     * Whether a white balance mode was applied; see Camera1.setWhiteBalance.
     */
    boolean whiteBalanceEnabled = false;

    /**
     * White balance mode name. Camera2 maps CONTROL_AWB_MODE_* names through parseAwbMode; Camera1
     * passes it as the Camera.Parameters value.
     */
    String whiteBalanceMode = "auto";


    /**
     * Private, so instances come only from sharedObject. The steps run in this order: camera name
     * and main handler; the camera background thread; preferences and display metrics; the native
     * library chosen by licenseType; beep player and vibrator; license setup. Then, unless in
     * no-camera mode, come the camera defaults, the wrapper and the SaveBitmap thread.
     */
    private CortexDecoderLibrary(Context context_, String cameraApi_) {
        if (context_ == null){
            Log.e("CDL", "Context must not be null:", new Throwable());
        }
        setCameraName(cameraApi_);
        mainHandler = new Handler(Looper.getMainLooper());
        context = context_;
        // Started before the wrapper is built, because the Camera2(true) constructor opens the
        // camera at once and passes backgroundHandler to CameraManager.openCamera for its
        // callbacks.
        startBackgroundThread2();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        scratchBuffer.rewind();
        barcodeCorners.clear();
        decodeTimes.clear();

        vibrateEnabled = false;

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
            // For this type the decoder is set up here only when the stored activation flag is
            // already true; otherwise setup waits for activation.
            loadGemaltoCrd();
        } else if (licenseType == LicenseType.CD_License_Expiration){
            // loadExpirationCrd creates the handle itself and derives initialized from the license
            // response.
            loadExpirationCrd();
        } else if (licenseType == LicenseType.CD_License_EDK){
            // For EDK the handle is created now, but the license keys are applied later by
            // SetLicenseKeyString or activateLicense.
            loadDecoderLibrary();
            applyNativeDefaults();
        } else if (licenseType == LicenseType.CD_License_Gemalto_UnEnv){
            // Unlike the first branch, this type always loads the decoder and defaults, and reads
            // the license property only when the activation flag is set.
            loadDecoderLibrary();
            applyNativeDefaults();
            if (isLicenseActivated()) {
                loadGemaltoUnEnvCrd();
            }
        }

        // Camera setup is skipped in no-camera mode
        if (isNoCameraMode()) {
            // Returning here leaves cameraWrapper, handlerThread and backgroundHandler2 null, so
            // the camera and image-capture methods have nothing to work with in no-camera mode.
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

        // An explicit "camera1" or "camera2" is used as given. Any other name falls to the
        // automatic choice, which records the API actually used so getCameraAPI reports it.
        switch (cameraApi_) {
            case "camera1":
                // The Camera1 constructor does nothing; the camera opens later, on first use.
                cameraWrapper = new Camera1();
                break;
            case "camera2":
                // Camera2(true) creates the TextureView and opens the camera immediately.
                cameraWrapper = new Camera2(true);
                break;
            default:
                // checkCamera2Support builds a Camera2(false), which only scans camera
                // characteristics, and requires a camera that checkFocusDistanceSupport accepts.
                // The DeviceInfo checks then exclude the device models listed there.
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
        // beepPlayer is read into a local once, so a close that nulls the field cannot null it
        // between the check and play.
        if (beepEnabled) {
            BeepPlayer player = beepPlayer;
            if (player != null) {
                player.play();
            }
        }
    }


    /**
     * Rebuilds the licensed symbology and performance sets from native properties 41, 42 and 34,
     * which it passes as symbology, extended symbology and performance flags. Only when the
     * CDSDK_Settings preferences file exists does it also replay stored verification, DPM,
     * formatting and parsing settings into the decoder. The license loaders call it after setting
     * the license.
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

        // The file check decides both whether Utilities reads symbologies from stored settings and
        // whether the stored options below are applied.
        boolean doesSettingsExist = settingsFileExists(context);

        // get Symbologies
        licensedSymbologies = getLicensedSymbologies2(parms, extParms, doesSettingsExist);

        // get Performance Settings
        licensedPerformanceFeatures = getLicensedPerformanceTypes(perfParms);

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
        // Called right after loadDecoderLibrary in the constructor and in the license loaders, so
        // both values are set on each newly created handle.
        CRD_Set(99, 1782480773);
        CRD_Set(8, 0);
    }


    /**
     * Sets a D-SDK integer property value.
     */
    public static int CRD_Set(int property, int value) {
        // All three overloads address handle 1, the handle loadDecoderLibrary creates, and return
        // the native status unchanged; loadEdkCrd and the other loaders use that return value as
        // the license response.
        return getNativeLib().CRD_Set(1, property, value);
    }


    /**
     * Sets a D-SDK binary property value.
     */
    public static int CRD_Set(int property, ByteBuffer value) {
        // The buffer is passed as it is; callers flip or rewind it first so that its position and
        // limit cover the data.
        return getNativeLib().CRD_Set(1, property, value);
    }


    /**
     * Sets a D-SDK boolean property value.
     */
    public static int CRD_Set(int property, boolean value) {
        // true becomes 1 and false becomes 0.
        return getNativeLib().CRD_Set(1, property, value ? 1 : 0);
    }


    /**
     * Starts the background thread used for camera operations.
     */
    private synchronized void startBackgroundThread2() {
        // Synchronized, and checks for an existing thread, so a second call only logs and keeps
        // the current thread. The thread runs at background priority, and its handler receives
        // camera callbacks and postToBackground work.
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
     * Called from the Camera1 surface's surfaceCreated, so a preview requested before the surface
     * existed starts once it does.
     */
    final void resumePreviewIfRequested() {
        if (previewRequested && !previewStarted) {
            startCameraPreview();
        }
    }


    /**
     * Handler() binds to the Looper of the calling thread, so enabling must happen on a thread
     * that has a Looper or the constructor throws. The reporter is posted once.
     */
    private void startDecodeCountHandler(){
        if (decodeCountHandler == null) {
            Debug.debug("CDL", "startDecodeCountPerMinHandler()");
            decodeCountHandler = new Handler();
            decodeCountHandler.post(new DecodeCountReporter(this));
        }
    }


    /**
     * Starts the decode background thread.
     */
    private synchronized void startDecodeBackgroundThread() {
        // Started lazily by the wrappers' startDecoding when decodeHandler is null. Decode tasks
        // from preview frames run on this thread, off the camera thread.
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
        // The quit task is posted to the handler instead of quitting directly, so camera work
        // queued before it, such as a pending release, still runs. The fields are cleared at once,
        // so later postToBackground calls only log.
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
        // decodeCount is reset even when no handler is running.
        decodeCount = 0;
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
        // Pending decode tasks are dropped first, then a quit task is posted behind any task
        // already running. The fields are nulled, so the next startDecoding starts a new thread.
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
        // Vibration is given only when enabled by enableVibrateOnScan.
        if (vibrateEnabled){
            // vibrate for 300 msecs
            if(vibrator != null){
                vibrator.vibrate(300);
            }
        }
    }


    /**
     * Reads one int property from handle 1; every call in this class passes index 0.
     */
    private static int getNativeValue(int property, int index) {
        return getNativeLib().CRD_Get(1, property, index);
    }


    /**
     * Form without camera names, used by doDecode for the ROI and first-image bitmaps.
     */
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
        // Turns width*height luminance bytes into an opaque ARGB bitmap and outlines the decoder's
        // current region of interest in red on it.
        Debug.debug("CDL", "CAB - width=" + width + " height=" + height);
        long now = System.currentTimeMillis();

        // reset buffer position in case it has been previously updated.
        buffer.rewind();

        // The pixel array is reused between calls and reallocated only when the frame size
        // changes; a 1280x720 frame needs 921,600 ints.
        int[] argb = pixelArray;
        int gray = 0;
        int alpha = 0xFF << 24;
        int len = width * height;
        if (argb == null || argb.length != len) {
            argb = new int[len];
            pixelArray = argb;
        }

        for (int i = 0; i < len; i++) {

            // Masking with 0xff turns the signed byte into 0..255. A gray of 0x80 becomes
            // 0xFF808080: equal red, green and blue at full alpha.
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
            if (roi.height() != 0 && roi.width() != 0) {
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
                Debug.debug("CDL", "CAB - ROI " + roi);
                tmpCanvas.drawRect(roi.left, roi.top, roi.right, roi.bottom, paint);
            }
        }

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
        // Runs a decode for doDecodeForResult. The image and mode go to properties 0 to 3 as in
        // doDecode, but the native decode runs only in no-camera mode. Otherwise rc stays -100, no
        // error name is logged and the method returns null.
        Result result = null;
        if (instance == null || buffer == null) {
            return result;
        }

        CRD_Set(0, buffer);
        CRD_Set(1, width);
        CRD_Set(2, height);
        CRD_Set(3, mode);

        int rc = -100;

        CRD_Set(311, verificationType);
        // call decode
        if (isNoCameraMode()) {
            // updateResultCount(100) scales the count as described there. initMulti precedes
            // decodeMulti with the same count, and decodeCondition is closed around the call so
            // closeSharedObject can wait for it.
            updateResultCount(100);
            decodeCondition.close();
            initMulti(barcodesToDecode);
            rc = decodeMulti(barcodesToDecode);
            decodeCondition.open();
        }

        lastStatusCode = rc;
        Debug.verbose("CDL", "Decode time " + (System.currentTimeMillis() - timestamp) + " ms");
        Debug.verbose("CDL", "Decode successful status code " + rc);

        // The native call returns 1 to 899 for a successful decode, and that value is passed on as
        // the number of results to read. 0 and 900 or above mean no result, and known codes are
        // logged by name.
        if ((rc > 0) && (rc < 900)) {
            Debug.verbose("CDL", "Decode successful");

            // collect result data
            decodeCount++;
            result = readDecodeResult(rc);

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
     * Produces the exact enum name so that dpmTypeFromString can read it back from preferences;
     * the two methods must list the same names.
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
     * Produces the exact enum name, which verificationTypeFromString reads back from preferences.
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
     * Merges the base and extended symbology sets; a symbology in both appears once.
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
     * @param cropOffsetX offset added to the left edge
     * @param cropOffsetY offset added to the top edge
     */
    void updateRegionOfInterest(View overlay, int cropOffsetX, int cropOffsetY) {
        // Converts the view-space rectangle from setRegionOfInterest, shifted by the crop offsets,
        // into decoder frame coordinates. In portrait, x and y swap and the sizes scale. Example:
        // a 1280x720 preview in a 1080x1920 view gives factorMin = min(720/1080, 1280/1920) =
        // 0.667. An ROI at left 100, top 200, width 600, height 300 with zero offsets then becomes
        // left 133, top 253 (720 - 400 - 67), width 200, height 400.
        if (roiEnabled && regionOfInterest != null) {

            int width = regionOfInterest.width();
            int height = regionOfInterest.height();

            int offsetX = regionOfInterest.left + cropOffsetX;
            int offsetY = regionOfInterest.top + cropOffsetY;

            // A negative size or offset leaves the previous ROI fields untouched.
            if (width < 0 || height < 0 || offsetX < 0 || offsetY < 0) {
                return;
            }

            int viewWidth = overlay.getWidth();
            int viewHeight = overlay.getHeight();

            // Looks up the supported preview size for the stored preview width and height from the
            // open camera.
            Size previewSize = getClosestPreviewSize2(previewWidth, previewHeight);

            int roiHeight;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                float factorMin = Math.min((float) previewSize.height / viewWidth, (float) previewSize.width / viewHeight);
                int scaledLeft = Math.round(offsetX * factorMin);
                offsetX = Math.round(offsetY * factorMin);
                roiHeight = Math.round(width * factorMin);
                width = Math.round(height * factorMin);
                // The top edge is measured from the far side of the frame and clamped at 0.
                offsetY = Math.max(previewSize.height - roiHeight - scaledLeft, 0);
            } else {
                // In landscape, the view rectangle is used as frame coordinates without scaling.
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
        // Queues work on the camera background thread. After stopBackgroundThread2 the handler is
        // null, and the work is dropped with a log line.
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
    void postToBackgroundDelayed(Runnable runnable, int delayMs) {
        // Like postToBackground, but runs the work after delayMs milliseconds.
        if (backgroundHandler != null) {
            backgroundHandler.postDelayed(runnable, delayMs);
        } else {
            Log.e("CDL", "mBackgroundHandler is null!");
        }
    }


    /**
     * The value getCameraAPI returns and isNoCameraMode tests.
     */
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
        // The path is built from the package name under /data/data. loadSettings replays stored
        // options only when this file exists, so a fresh install keeps the native defaults.
        File prefsFile = new File("/data/data/" + context.getPackageName() + "/shared_prefs/CDSDK_Settings.xml");
        return prefsFile.exists();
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
        // The key combines data and symbology name, so the same text in two symbologies counts as
        // two codes; "123" read in two different symbologies gives two keys.
        boolean alreadyRead = false;

        if (symbologyTracking == false) {
            seenSymbologyKeys.clear();
        } else {
            Log.i("Size: ", String.valueOf(seenSymbologyKeys.size()));

            String key = symTrackingData + stringFromSymbologyType(type);

            if (seenSymbologyKeys.contains(key)) {
                alreadyRead = true;
            } else {
                seenSymbologyKeys.add(key);
            }
        }

        return alreadyRead;
    }


    /**
     * Runs task on the main thread; only logs when mainHandler is null.
     */
    void postToMainHandler(Runnable task) {
        if (mainHandler != null)
            mainHandler.post(task);
        else Log.e("CDL", "mMainHandler is null!");
    }


    /**
     * getNativeLib() is called first only to make sure the NativeLib instance exists; the
     * multi-result getters are static on NativeLib and take a result index instead of a handle.
     */
    private static byte[] getMultiBytes(int property, int length, int index) {
        getNativeLib();
        return NativeLib.CRD_GetMulti2(property, length, index);
    }


    /**
     * count is the number of barcodes to look for, or 0 when continuousDecode is off; returns the
     * native status.
     */
    private static int decodeMulti(int count) {
        getNativeLib();
        return NativeLib.CRD_DecodeMulti(1, count);
    }


    /**
     * The first two arguments are a width and a height; callers pass the decoder resolution
     * together with 177 and 177.
     */
    private static int initVerifier(int first, int second, int third, int fourth) {
        return getNativeLib().CRD_InitVerifier(1, first, second, third, fourth);
    }


    /**
     * Reads length bytes of a property, as decoderVersion does for the version text.
     */
    private static byte[] getBytes(int property, int length) {
        return getNativeLib().CRD_Get2(1, property, length);
    }


    /**
     * Every decode path calls this with barcodesToDecode immediately before decodeMulti.
     */
    private static int initMulti(int count) {
        getNativeLib();
        return NativeLib.CRD_InitMulti(1, count);
    }


    private static int getMulti(int property, int index) {
        getNativeLib();
        return NativeLib.CRD_GetMulti(property, index);
    }


    /**
     * Returns 1 on success, the value loadDecoderLibrary checks.
     */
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
     * Any name not listed maps to CD_DPM_Disabled.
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
     * Any string not listed maps to CD_Verification_None.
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
     * Inverse of the numbers setDataParsingProperty stores; 3 and any unlisted number map to
     * Disabled.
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


    /**
     * Reads every result of a successful decode from the native multi-result properties and
     * reports them. For each index it reads the length (403) and bytes (404) and applies the
     * duplicate delay. It then reads the time (411), corners (400) and symbology (402, or 412 when
     * 402 is 0), plus codewords and verification grades when those are enabled. Configuration
     * codes are handled here and multi-frame mode accumulates results; otherwise all accepted
     * results reach the callback in one call. Returns true whenever multiResultsIn is positive.
     */
    private boolean processDecodeResults(ByteBuffer imageData, int width, int height, int multiResultsIn) {
        int decodeTimeTotal = 0;
        int resultLength = 0;
        boolean autodetect = false;

        SymbologyType symbology = Utilities.typeFromLibDefExtended(0);
        ArrayList<String> decodeArray = new ArrayList<>();
        ArrayList<SymbologyType> symbologyArray = new ArrayList<>();
        Codewords codewords = null;


        // With image capture on, decoding stops as soon as results are processed, and the caller
        // has to start it again.
        if (imageCaptureEnabled) stopDecoding();
        // Clearing here makes the corner and time lists describe only this decode;
        // getBarcodeCornersArray and getDecodeTime return these same lists.
        if (barcodeCorners.size() > 0) barcodeCorners.clear();
        if (decodeTimes.size() > 0) decodeTimes.clear();

        String resultStr = "";
        for (int i = 0; i < multiResultsIn; i++) {
            // 32 bytes hold eight 4-byte ints: x and y for four corners.
            final int valueCorner = 32;

            // four corner points, x and y each
            int[] corner = new int[8];
            resultLength = getMulti(403, i);
            Debug.verbose("CDL", "Barcode result length " + resultLength);
            byte[] result = getMultiBytes(404, resultLength, i);
            resultStr = Utilities.makeStringUsingCharset(result, charsetName);

            // Dedupe applies only when the interval is positive and barcodesToDecode is 1. A string seen
            // again within dedupeIntervalMs is skipped entirely: it gets no entry in decodeArray,
            // no decode time and no corners. The map is created lazily and never pruned here, so
            // it grows with every distinct string decoded.
            if (dedupeIntervalMs > 0L && barcodesToDecode == 1) {
                if (decodeTimestamps == null) {
                    decodeTimestamps = new HashMap<>();
                }

                if (decodeTimestamps.containsKey(resultStr)) {
                    final long last = decodeTimestamps.get(resultStr);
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

            // Only results that passed the duplicate delay get here, so decodeArray, decodeTimes
            // and the corner list can hold fewer entries than multiResultsIn.
            decodeArray.add(resultStr);

            // gets the decode time from the decoder
            decodeTimeTotal = getMulti(411, i);
            Debug.verbose("CDL", "barcode decodeTimeArray[" + i + "]: " + decodeTimeTotal);
            decodeTimes.add(decodeTimeTotal);

            int offset = 0;

            // Each group of four bytes goes to bytesToInt from the highest offset down, giving
            // corner[0] to corner[7] from offsets 0, 4, ..., 28.
            byte[] cornerResult = getMultiBytes(400, valueCorner, i);
            for (int j = 0; j < corner.length; ++j) {
                corner[j] = Utilities.bytesToInt(cornerResult[offset + 3], cornerResult[offset + 2],
                        cornerResult[offset + 1], cornerResult[offset]);
                offset += 4;
            }


            int symbologyInt = getMulti(402, i);

            // A 0 from property 402 makes the code read 412 and map through the extended table.
            // autodetect then stays true for the later results in camera mode, since only
            // no-camera mode resets it.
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

            // Codeword data is rebuilt for every result, so with several results the callback
            // receives only the last result's Codewords.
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
                // The byte arrays are fetched only for a positive count; otherwise the Codewords
                // object gets nulls.
                if (numberOfCodeWords > 0) {

                    codewordErrorCorrectBefore = getMultiBytes(422, numberOfCodeWords, i);
                    Debug.verbose("CDL", "eccBefore " + Utilities.makeStringUsingCharset(codewordErrorCorrectBefore, charsetName));

                    codewordErrorCorrectAfter = getMultiBytes(423, numberOfCodeWords, i);
                    Debug.verbose("CDL", "eccAfter " + Utilities.makeStringUsingCharset(codewordErrorCorrectAfter, charsetName));
                }

                codewords = new Codewords(numberOfCodeWords, numCwBlocksShort, numCwBlocksLong, numCwBlocksData, numCwBlocksEc, codewordErrorCorrectBefore, codewordErrorCorrectAfter);
            }

            Debug.debug("CDL", "p_result verificationType: " + verificationType);
            // Verification results are read whenever verificationType is positive. The
            // VerificationResults object built below is not stored or passed on.
            if (verificationType > 0) {
                // Fourteen grade and score values, read from properties 470 to 483 in order; the
                // ranges in the log text describe what the decoder reports.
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

            // Builds the bitmap of the decoded frame for captureDecodedImage, which saves it only
            // in capture mode 2.
            if (!isNoCameraMode() && imageCaptureEnabled && debugLevel >= 2) {
                bitmapFrame = createBitmapFromBufferWithNames(imageData, width, height, lastDecodeTime,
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
                barcodeCorners.add(corner);
            } else if (multiFrameDecodingEnabled) {
                // Collect distinct results until the requested count is reached.
                if (!isNoCameraMode() &&
                        multiFrameSymbologies.size() < activeBarcodeCount &&
                        multiFrameResults.size() < activeBarcodeCount &&
                        multiFrameResults.add(resultStr)) {
                    // add returns false for a string already held, so repeated strings do not grow
                    // the symbology list; the callback hears the new count after each addition.
                    multiFrameSymbologies.add(symbology);
                    if (callback != null) {
                        callback.multiFrameDecodeCount(multiFrameSymbologies.size());
                    }
                }
            } else {
                barcodeCorners.add(corner);
            }
        }

        // The total from property 411 goes after the times for each barcode, so two accepted
        // barcodes give a list of three numbers.
        int decodeTimeValue = getNativeValue(411, 0);
        Debug.verbose("CDL", "barcode decodeTime totalTime: " + decodeTimeValue);

        decodeTimes.add(decodeTimeValue);

        if (multiFrameDecodingEnabled) {
            // The set is delivered once both lists reach the target. They are cleared only when a
            // callback exists; with none, they stay full and later hits are not added.
            if (!isNoCameraMode() && multiFrameSymbologies.size() == activeBarcodeCount && multiFrameResults.size() == activeBarcodeCount) {
                playBeep();
                vibrateOnDecode();
                if (callback != null) {
                    callback.receivedMultipleDecodedData(multiFrameResults.toArray(new String[0]), multiFrameSymbologies.toArray(new SymbologyType[0]));
                    multiFrameResults.clear();
                    multiFrameSymbologies.clear();
                }
            }
        } else {
            // The check uses the last result and symbology from the loop; with tracking off it
            // reports no duplicate.
            if (!isNoCameraMode() && isDuplicateSymbology(resultStr, symbology)) {
                return true;
            }

            // Every result was skipped by the duplicate delay: no beep and no callback, but true
            // is returned so the caller still frees the frame slot.
            if (decodeArray.isEmpty()) {
                return true;
            }

            playBeep();
            vibrateOnDecode();

            if (callback != null) {
                // A single result is sent with its corners as one array; several results go out as
                // parallel arrays together with the whole corner list.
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

        if (multiResultsIn > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Reads the results of a no-camera decode for decodeBuffer. Every result is converted, but
     * only a single result becomes a Result; for two or more the method returns null. The Result
     * carries the raw bytes, the string and the symbology name.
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
            // playBeep and vibrateOnDecode check the same flags again.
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
     * The count written to property 310 is multiplied by barcodesToDecode, except while the multi-frame
     * decoder is running, when the multiplier is 1. A decodeTimeLimitMs of 0 or more overrides the
     * requested count. For example, barcodesToDecode 2 with count 3 and decodeTimeLimitMs -1 sets 6.
     */
    private void updateResultCount(int count) {
        int multiplier;
        if (multiFrameDecodingEnabled) {
            multiplier = 1;
        } else {
            multiplier = barcodesToDecode;
        }
        // decoderTimeLimitInMilliseconds stores 0 or more, so once it has been called the limit
        // always replaces count here.
        int override = decodeTimeLimitMs;
        if (override > -1) {
            CRD_Set(310, multiplier * override);
        } else {
            CRD_Set(310, multiplier * count);
        }
    }


    /**
     * Saves bitmapDecoded, the first frame in capture mode 1, as a PNG named with date, time and a
     * running nonce, on the SaveBitmap thread. checkNotClosed throws first if the library is
     * closed.
     */
    private void captureFirstImage() {
        Debug.verbose("CDL", "captureFirstImageInBuffer()");
        checkNotClosed();

        if (imageCaptureEnabled) {
            if (debugLevel >= 2 && bitmapDecoded != null) {
                CharSequence date = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
                String filename = String.format(Locale.getDefault(),
                        "%s-%d-Debug Image", date, Utilities.nonce++);
                backgroundHandler2.post(new SavePngAltTask(this, filename, bitmapDecoded));
            }
        }
    }


    /**
     * Saves the bitmapFrame built by processDecodeResults, only in capture mode 2 with a tolerance
     * level of 2 or more; the name ends in "Decoded Image".
     */
    private void captureDecodedImage() {
        Debug.verbose("CDL", "captureDecodedImageInBuffer()");
        checkNotClosed();

        if (imageCaptureEnabled) {
            if (debugLevel >= 2 && captureMode == 2 && bitmapFrame != null) {
                CharSequence date = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
                String filename = String.format(Locale.getDefault(),
                        "%s-%d-Decoded Image", date, Utilities.nonce++);
                backgroundHandler2.post(new SavePngSecondTask(this, filename, bitmapFrame));
            }
        }
    }


    /**
     * Throws IllegalStateException, so calls after closeSharedObject fail at once instead of
     * reaching released native or camera state.
     */
    private void checkNotClosed() {
        if (instance == null) {
            Log.e("CDL", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }


    /**
     * Clears and drops each native configuration buffer; closeSharedObject calls it. The casts to
     * Buffer select the base-class clear method.
     */
    private void releaseBuffers() {
        if (strMatchReplaceBuffer != null) {
            ((Buffer) strMatchReplaceBuffer).clear();
        }
        strMatchReplaceBuffer = null;
        if (dlParsingBuffer != null) {
            ((Buffer) dlParsingBuffer).clear();
        }
        dlParsingBuffer = null;
        if (isoParsingBuffer != null) {
            ((Buffer) isoParsingBuffer).clear();
        }
        isoParsingBuffer = null;
        if (udiParsingBuffer != null) {
            ((Buffer) udiParsingBuffer).clear();
        }
        udiParsingBuffer = null;
        if (jsonDlParsingBuffer != null) {
            ((Buffer) jsonDlParsingBuffer).clear();
        }
        jsonDlParsingBuffer = null;
        if (gs1ParsingBuffer != null) {
            ((Buffer) gs1ParsingBuffer).clear();
        }
        gs1ParsingBuffer = null;
        if (dataFormattingBuffer != null) {
            ((Buffer) dataFormattingBuffer).clear();
        }
        dataFormattingBuffer = null;
    }


    /**
     * Zeroes the four DPM properties (359 to 362), so no DPM marking type stays set.
     */
    private void resetOptions() {
        // Called by loadDecoderLibrary and before each DPM change in setDPMProperty, so afterwards
        // at most one of the four is 1.
        CRD_Set(359, 0);
        CRD_Set(360, 0);
        CRD_Set(361, 0);
        CRD_Set(362, 0);
    }


    // Runs one decode on the small scratch buffer and reports the resulting status.
    private int runProbeDecode() {
        // decodingEnabled is forced true for the call because doDecode returns early in camera
        // mode while it is false; the old value is restored afterwards. The 10 by 10 size also
        // stops no-camera mode from reporting a failure when nothing is found.
        boolean previous = this.decodingEnabled;
        this.decodingEnabled = true;
        doDecode(scratchBuffer, 10, 10, 1);
        this.decodingEnabled = previous;
        return lastStatusCode;
    }


    /**
     * Stores a rectangle whose right is left plus width and whose bottom is top plus height; the
     * Camera2 preview's onMeasure calls it.
     */
    private void setDefaultRegionOfInterest2(int left, int top, int width, int height) {
        Debug.debug("CDL", String.format(Locale.getDefault(),
                "setDefaultRegionOfInterest(%d, %d, %d, %d)",
                left, top, width, height));

        if (roiRect == null) {
            roiRect = new Rect(0, 0, 0, 0);
        }
        roiRect.left = left;
        roiRect.right = left + width;
        roiRect.top = top;
        roiRect.bottom = top + height;
    }


    /**
     * Picks the supported size nearest the given one at aspect height/width. It uses the open
     * Camera1 camera, or the Camera2 stream map for YUV_420_888, and returns null when that source
     * is missing or the API is no-camera.
     */
    private Size getClosestPreviewSize2(int width, int height) {
        Size closestSize = null;

        if (getCameraAPI().equals("camera1")) {
            Log.e("CDL", "mCameraObjROI:" + activeCamera);
            if (activeCamera != null) {
                closestSize = Utilities.getClosestPreviewSizeROICamera1(
                        activeCamera.getParameters().getSupportedPreviewSizes(),
                        width, height, height * 1.0 / width);
            }
        } else if (getCameraAPI().equals("camera2")) {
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


    // Reads the region of interest currently set in the decoder
    private Rect getRegionOfInterestRect() {
        // Example: left 100, top 50, width 400 and height 200 read from the decoder give Rect(100,
        // 50, 500, 250).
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


    /**
     * Loads the native decoder, destroys any handle left from an earlier load and creates a new
     * one, which must return 1. The verifier is then sized to the decoder resolution (1280 by 720
     * by default) and the DPM properties are zeroed.
     */
    private void loadDecoderLibrary() {
        getNativeLib().loadNativeDecoderLibrary();
        destroy();
        if (create() != 1) {
            Log.e("CDL", "Error creating CRD handle------------------------------");
        }

        initVerifier(Utilities.resolutionToSize(decoderResolution).width, Utilities.resolutionToSize(decoderResolution).height, 177, 177);
        resetOptions();
    }



    /**
     * Camera2 needs API 21 or newer; the Camera2(false) probe scans the cameras without opening
     * one.
     */
    private boolean checkCamera2Support() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (new Camera2(false).selectCamera());
    }


    /**
     * The comparison ignores case, so "NoCamera" also counts.
     */
    private boolean isNoCameraMode() {
        return getCameraAPI().equalsIgnoreCase("nocamera");
    }


    /**
     * Applies the stored formatting only when its enable flag is 1. Otherwise
     * setDataFormatting("") disables it, which also rewrites the stored values.
     */
    private void loadDataFormattingSettings() {
        //Load data formatting
        int enable = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_PERF_DataFormatting_Enable", 0);
        if (enable == 1) {
            String formatting = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DataFormatting_String", "");
            setDataFormatting(formatting);
        } else {
            setDataFormatting("");
        }
    }


    /**
     * The first call fixes the context and camera API. Later calls return the same instance and
     * ignore both arguments until closeSharedObject clears it.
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


    /**
     * DL and JSON DL parsing read the same preference key, so they share one stored configuration
     * string. Each branch goes through setDataParsingProperty, which writes the preferences back
     * as well as the native property.
     */
    private void loadDataParsingSettings() {

        //Load Data Parsing settings
        int num = PrefUtil.getStoredSettingsFromPreferencesInt(context, "cdsdk_format_output_option_validation", 0);
        CortexDecoderLibrary.CD_DataParsingType format;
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


    /**
     * Sends the customer key to property 36 and the maintenance key to property 37. The int the
     * second call returns is the license response, and 0 or 2 loads the settings. Fixed
     * placeholder strings stand in for keys that are null.
     */
    private int loadEdkCrd() {

        Log.d("CDL", "In loadEDKCRD..........................");

        String key = licenseKey;
        if (key == null) {
            key = "ReplaceExpirationLib";
        }

        CRD_Set(36, Utilities.convertStringToByteBuffer(key));

        String key2 = licenseKey2;
        if (key2 == null) key2 = "NoString";

        setFrameIndex(CRD_Set(37, Utilities.convertStringToByteBuffer(key2)));

        if (getFrameIndex() == 0 || getFrameIndex() == 2) {
            loadSettings();
        }

        return getFrameIndex();
    }



    /**
     * Creates the native handle, applies the defaults and stores the license response from
     * property 9. A response of 0 or 2 marks the library initialized, sets property 31 to 0 and
     * loads the settings.
     */
    private void loadExpirationCrd() {
        Log.d("CDL", "In loadExpirationCRD..........................");

        loadDecoderLibrary();

        applyNativeDefaults();
        setFrameIndex(CRD_Set(9, getNativeValue(9, 0) ^ 0));

        if (getFrameIndex() == 0 || getFrameIndex() == 2) {
            initialized = true;
            CRD_Set(31, 0);

            loadSettings();
        } else {
            initialized = false;
        }
    }



    /**
     * Creates the native handle, applies the defaults and stores the response from property 38,
     * then loads the settings whatever that response was.
     */
    final void loadGemaltoCrd() {
        Log.d("CDL", "In loadGemaltoCRD..........................");
        loadDecoderLibrary();
        applyNativeDefaults();
        setFrameIndex(CRD_Set(38, 0));

        loadSettings();
    }



    /**
     * Relies on the constructor having already loaded the decoder, so it only reads the response
     * from property 38 and loads the settings.
     */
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


    /**
     * Calls barcodeDecodeFailed(true); doDecode uses it only in no-camera mode.
     */
    private void notifyDecodeFailed() {
        if (callback != null) {
            callback.barcodeDecodeFailed(true);
        }
    }


    /**
     * Empty keys return LicenseInvalid without touching the native side. The response maps 0 and 1
     * to LicenseActivated, 2 to LicenseExpired and anything else to LicenseInvalid. initialized is
     * set only for 0 or 2, so a response of 1 reports activated while isLicenseActivated still
     * returns false for EDK.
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

        // A null or blank key reports LicenseInvalid to licenseCallback at once.
        if (licenseKey == null || licenseKey.trim().isEmpty()) {
            licenseCallback.onActivationResult(LicenseStatusCode.LicenseStatus_LicenseInvalid);
        } else {
            switch (licenseType) {
                case CD_License_Gemalto:
                case CD_License_Gemalto_UnEnv:
                    // The license types kept in preferences need external storage write permission
                    // on API 23 and up; without it, activation fails through the callback and no
                    // work is queued.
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
                    // For EDK the key replaces licenseKey2, and loadEdkCrd runs again with the
                    // customer ID already stored (or the placeholder when none was set).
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
        // Saves bitmapRoi, the last frame handed to the decoder, as "Current Image". Nothing is
        // saved when no frame has been decoded with capture on.
        Debug.verbose("CDL", "captureCurrentImageInBuffer()");
        checkNotClosed();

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

            backgroundHandler2.post(new SavePngTask(this, title, image));
        }
    }


    /**
     * beepPlayer is null after closeSharedObject, but checkNotClosed throws before it is used in
     * that case.
     */
    public void changeBeepPlayerSound(String fileName) {
        Debug.debug("CDL", "changeBeepPlayerSound(" + fileName + ")");
        checkNotClosed();
        beepPlayer.changeSound(fileName);
    }


    /**
     * Stops decoding and the camera preview and releases the camera.
     */
    public void closeCamera() {
        // Decoding stops before the preview, and the preview before the camera is released, so
        // frames stop being submitted before the camera goes away.
        Debug.debug("CDL", "closeCamera()");
        checkNotClosed();

        stopDecoding();
        stopCameraPreview();
        cameraWrapper.releaseCamera(frameReady);
    }


    /**
     * Shuts down the decoder and camera and releases the shared object.
     * A new CortexDecoderLibrary instance is needed after calling closeSharedObject.
     */
    public void closeSharedObject() {
        // Tears down in dependency order. First the camera and the SaveBitmap thread, then a wait
        // for any running decode, then the decode thread, the native verifier and handle, the
        // callbacks and buffers. The camera background thread stops last because it still has to
        // run release work queued by closeCamera.
        Debug.debug("CDL", "closeSharedObject()");
        checkNotClosed();

        if (!isNoCameraMode()) {
            closeCamera();
            bitmapFrame = null;
            bitmapDecoded = null;
            bitmapRoi = null;
            capturedImageCount = 0;
            lastDecodeTime = 0;
            if (handlerThread != null) {
                // HandlerThread.quit discards SaveBitmap tasks that have not started, so a capture
                // queued just before closing may not be written.
                handlerThread.quit();
                handlerThread = null;
                backgroundHandler2 = null;
            }
            // Wait for a running decode to finish
            decodeCondition.block(2000);
            stopDecodeThread();
        }
        // Native resources are freed only when a license was activated. For the types kept in
        // preferences, the activation flag and frameIndex survive the close.
        if (isLicenseActivated()) {
            freeVerifier();
            destroy();

            if (licenseType != LicenseType.CD_License_Gemalto
                    && licenseType != LicenseType.CD_License_Gemalto_UnEnv) {
                initialized = false;
                setFrameIndex(-1);
            }
        }

        if (multiFrameDecodingEnabled) {
            multiFrameDecodingEnabled = false;
            multiFrameResults.clear();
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
        // From here on checkNotClosed throws, and the next sharedObject call builds a new
        // instance.
        instance = null;

        licenseActivated = false;
        roiDecodingEnabled = false;
        ensureRoiEnabled = false;
        regionOfInterestHeight = 0;
        regionOfInterestTop = 0;
        regionOfInterestLeft = 0;
        regionOfInterestWidth = 0;
        windowManager = null;
        displayMetrics = null;
        regionOfInterest = null;
        if (decodeTimestamps != null)
            decodeTimestamps.clear();
        decodeTimestamps = null;
        releaseBuffers();
        stopDecodeCountHandler();
        // The quit is posted after everything closeCamera queued, so those tasks run before the
        // thread ends.
        stopBackgroundThread2();

    }


    /**
     * Reports the decoder resolution, not the camera preview size.
     */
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
        // The timeout is stored in decodeTimeLimitMs, with negative values clamped to 0.
        decodeTimeLimitMs = msTimeout < 0 ? 0 : msTimeout;
    }


    /**
     * Property 398 gives the length of the version text and 399 its bytes; a length of 0 or less
     * gives "cd(Unknown)".
     */
    public String decoderVersion() {
        //Decoder Version
        int decoderVersionStringLength = getNativeValue(398, 0);
        if (decoderVersionStringLength > 0) {
            // get the bytes
            byte[] versionAsBytes = getBytes(399, decoderVersionStringLength);

            // convert to string
            return Utilities.makeAsciiString(versionAsBytes);
        }

        return "cd(Unknown)";
    }


    public String decoderVersionLevel() {
        return "E";
    }


    /**
     * Main decode entry for camera frames and other callers. It writes the frame and options to
     * native properties, runs the decode and acts on the status. In camera mode calls are dropped
     * silently while decoding is disabled; in no-camera mode it always runs and reports failures
     * through the callback.
     */
    public void doDecode(ByteBuffer buffer, int width, int height, int bytesPerRow) {
        if (instance == null || buffer == null || (!decodingEnabled && !isNoCameraMode())) {
            return;
        }

        final long started = System.currentTimeMillis();

        if (isNoCameraMode()) {
            // With licenseType set to EDK as declared above, this condition is false and the
            // decode goes ahead.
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
        CRD_Set(311, verificationType);
        CRD_Set(35, decoderSecurityLevel);

        // Region of interest, when ROI decoding is enabled
        if (roiDecodingEnabled) {
            CRD_Set(306, regionOfInterestLeft);
            CRD_Set(307, regionOfInterestTop);
            CRD_Set(308, regionOfInterestWidth);
            CRD_Set(309, regionOfInterestHeight);
            CRD_Set(350, ensureRoiEnabled);
        }
        CRD_Set(268, codewordsEnabled ? 1 : 0);

        if (!isNoCameraMode()) {
            // Packs half the width into the high 16 bits and half the height into the low bits:
            // 1280 by 720 gives (640 << 16) | 360 = 41943400.
            CRD_Set(314, (width / 2 << 16) | (height / 2));
            // 100 times the tolerance level: 1000 at the default of 10.
            CRD_Set(313, 100 * debugLevel);
            Debug.verbose("CDL", "Starting decode");

            // 1080p and 4K frames ask for 100, smaller ones for 50, before the barcode-count and
            // time-limit adjustments in updateResultCount.
            if (decoderResolution == Resolution.Resolution_1920x1080 || decoderResolution == Resolution.Resolution_3840x2160) {
                updateResultCount(100);
            } else {
                updateResultCount(50);
            }

            // Capture bitmaps are skipped when capture is off, when the level is below 2, or for
            // the probe buffer. bitmapRoi is rebuilt for every frame. Capture mode 1 also keeps
            // the first frame since the last reset in bitmapDecoded and saves it.
            if (!imageCaptureEnabled || (debugLevel < 2) || buffer == scratchBuffer) {
                bitmapRoi = null;
            } else {
                bitmapRoi = createBitmapFromBuffer(buffer, width, height, 0);
                if (captureMode == 1) {
                    capturedImageCount++;
                    if (capturedImageCount == 1) {
                        bitmapDecoded = createBitmapFromBuffer(buffer, width, height, 0);
                        captureFirstImage();
                    }
                }
            }

            // Closed around the native call so closeSharedObject can wait for it.
            decodeCondition.close();
            // With continuousDecode off, which enabling multi-frame decoding forces, the decode
            // runs with mode 0 instead of barcodesToDecode.
            if (!continuousDecode) {
                initMulti(barcodesToDecode);
                status = decodeMulti(0);
            } else {
                initMulti(barcodesToDecode);
                status = decodeMulti(barcodesToDecode);
            }
            decodeCondition.open();
            Debug.debug("CDL", "CRD_DecodeMulti returns - " + status);
        }

        // The no-camera path always asks for 100 before scaling.
        if (isNoCameraMode()) {
            updateResultCount(100);
            decodeCondition.close();
            initMulti(barcodesToDecode);
            status = decodeMulti(barcodesToDecode);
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

        // A positive status below 900 is the number of barcodes found. Each hit increments the
        // static and per-instance counters. processDecodeResults returns true for any positive
        // count, so the slot is freed, the focus counter reset and the method returns here.
        if (status > 0 && status < 900) {

            Debug.verbose("CDL", "Decode successful");

            decodeCount++;
            executionCount++;
            Log.e("ExecutionCount: ", executionCount + "");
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
            // Status 0 means nothing was found. In no-camera mode the 10 by 10 probe from
            // runProbeDecode does not count as a failure. The test requires both sides to differ
            // from 10, so any image 10 pixels wide or 10 pixels high is also exempt.
            if (isNoCameraMode()) {
                if ((width != 10) && (height != 10))
                    notifyDecodeFailed();
            }
            Debug.verbose("CDL", "SEARCH_COMPLETED");
        } else {
            if (isNoCameraMode())
                notifyDecodeFailed();
        }

        // Frees the slot after any unsuccessful decode so the next frame can be submitted.
        if (!isNoCameraMode())
            bufferCount = 1;
    }


    /**
     * Decodes a grayscale image in no-camera mode and returns the result,
     * or null when nothing could be decoded.
     */
    public Result doDecodeForResult(byte bytes[], int width, int height) {
        // Works only in no-camera mode with a permitted license, non-empty bytes and a positive
        // pixel count; otherwise it returns null. bytes must hold at least width*height values or
        // put throws IndexOutOfBoundsException. A 640 by 480 image copies 307,200 bytes into a new
        // direct buffer and passes the width as the row stride.
        if (!isNoCameraMode() || instance == null || bytes == null || bytes.length <= 0 || width * height <= 0
                || !(isLicenseActivated() && licenseType == LicenseType.CD_License_Gemalto_UnEnv
                || licenseType == LicenseType.CD_License_EDK
                || licenseType == LicenseType.CD_License_Expiration)) {
            return null;
        }

        final long started = System.currentTimeMillis();
        directBuffer = ByteBuffer.allocateDirect(width * height);
        directBuffer.rewind();
        directBuffer.put(bytes, 0, width * height);
        directBuffer.rewind();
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
        // Takes effect on the next doDecode, which writes it to property 268.
        codewordsEnabled = enable;
    }


    /**
     * Starts or stops counting the decodes per minute.
     *
     * @param enable true to start counting
     */
    public  void  enableDecodeCountPerMin(boolean enable){
        // Enabling creates a Handler on the calling thread, so that thread needs a Looper;
        // disabling also resets decodeCount to 0.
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
        // Only changes which value setExposureCompensation and setFixedExposureTime save; nothing
        // is sent to the camera here.
        customExposure = isEnabled;
    }


    /**
     * Sets whether multiple barcodes are output by priority.
     *
     * @param isEnabled true to output by priority
     */
    public void enableMultiCodeOutputByPriority(boolean isEnabled) {
        // Written to property 607 at once.
        CRD_Set(607, (isEnabled == true) ? 1 : 0);
    }


    /**
     * Clears any partial collection and the last corners and times. Enabling forces
     * continuousDecode off and copies barcodesToDecode as the target. Disabling leaves
     * continuousDecode off until setExactlyNBarcodes(true).
     */
    public void enableMultiFrameDecoding(boolean isEnabled) {
        multiFrameDecodingEnabled = isEnabled;
        multiFrameSymbologies.clear();
        multiFrameResults.clear();
        barcodeCorners.clear();
        decodeTimes.clear();
        if (isEnabled) {
            continuousDecode = false;
            activeBarcodeCount = barcodesToDecode;
        }
    }


    /**
     * Turns multi resolution decoding on or off and selects the matching preprocessing.
     *
     * @param isEnabled true to enable multi resolution decoding
     */
    public void enableMultiResolutionDecoding(boolean isEnabled) {
        // Property 372 is shared with setCustomMode.
        Debug.debug("CDL", "enableMultiResolution(" + isEnabled + ")");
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
        // Disabling zeroes the four fields and properties 306 to 309 at once, because doDecode
        // stops writing those properties while the flag is false.
        roiDecodingEnabled = isEnabled;
        if (!roiDecodingEnabled) {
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


    /**
     * Without write permission on API 23 and up, capture is turned off whatever mode is asked for.
     * Modes 1 and 2 enable capture and 0 disables it; any other number is stored in captureMode
     * but leaves imageCaptureEnabled as it was.
     */
    public void enableScannedImageCapture(int mode) {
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


	public void setCallback(CortexDecoderLibraryCallback callback) {
		Debug.debug("CDL", "setCallback(" + callback + ")");
		checkNotClosed();
		this.callback = callback;
	}


    /**
     * Boolean form: true maps to capture mode 2 and false to 0, with the same permission check.
     */
    @Deprecated
	public void enableScannedImageCapture(boolean enabled) {

        Log.e("CDL", "PLEASE USE enableScannedImageCapture(int saveImageType)");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeExternalStoragePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                Log.e("CDL", "Requires External Storage permission to be granted to enable Image Capture mode.");
                Debug.debug("CDL", "enableScannedImageCapture(" + false + ")");
                imageCaptureEnabled = false;
                captureMode = 0;
                return;
            }
        }
		Debug.debug("CDL", "enableScannedImageCapture(" + enabled + ")");
		checkNotClosed();
		imageCaptureEnabled = enabled;
		captureMode = enabled ? 2 : 0;
	}


	public void enableVibrateOnScan(boolean enable) {
		Debug.debug("CDL", "enableVibrateOnScan(" + enable + ")");
		checkNotClosed();
		vibrateEnabled = enable;
	}


	/**
	 * Has effect only while ROI decoding is on, when doDecode writes it to property 350.
	 */
	public void ensureRegionOfInterest(boolean enable) {
		Debug.debug("CDL", "ensureRegionOfInterest(" + enable + ")");
		checkNotClosed();
		ensureRoiEnabled = enable;
	}


    /**
     * Queues the task only for the license types kept in preferences; for EDK it does nothing.
     */
    public void generateDeviceID() {
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            postToBackground(new DeviceInfoTask2(this));
        }
    }


	/**
	 * Returns the live list that the next processDecodeResults clears, so a caller holding it sees
	 * it change.
	 */
	public List<int[]> getBarcodeCornersArray() {
        if (barcodeCorners != null) {
            return barcodeCorners;
        }
		return new ArrayList<int[]>();
	}


    public String getCameraAPI() {
        return cameraApi;
    }


	/**
	 * Creates the preview view on the first call: Camera1 returns a SurfaceView, Camera2 a
	 * TextureView.
	 */
	public View getCameraPreview() {
		Debug.debug("CDL", "getCameraPreview()");
		checkNotClosed();
		return cameraWrapper.getCameraPreview();
	}


    public String getConfigStringForDataFormatting() {
        return PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DataFormatting_String", "");
    }


    /**
     * Reads the stored string for a parsing type. DL and JSON DL read the same key, and Disabled
     * gives "".
     */
    public String getConfigStringForDataParsingType(CD_DataParsingType type) {
        String result = "";
        switch (type){
            case CD_DataParsing_Disabled: {
                break;
            }
            case CD_DataParsing_DLParsing: {
                result = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DataParsing_DLParsing_String", "");
                break;
            }
            case CD_DataParsing_JSONDLParsing: {
                result = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DataParsing_DLParsing_String", "");
                break;
            }
            case CD_DataParsing_StrMatchReplace: {
                result = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_StrMatchReplace_String", "");
                break;
            }
            case CD_DataParsing_GS1Parsing: {
                result = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_GS1Parsing_String", "");
                break;
            }
            case CD_DataParsing_UDIParsing: {
                result = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_UDIParsing_String", "");
                break;
            }
            case CD_DataParsing_ISOParsing: {
                result = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_ISOParsing_String", "");
                break;
            }

        }
        return result;
    }


    /**
     * Reads the stored name rather than asking the decoder, so it reflects the last setDPMProperty
     * call.
     */
    public CD_DPMType getCurrentDPMType() {
        String defaultDPMValue = dpmTypeToString(CD_DPMType.CD_DPM_Disabled);
        String val = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DPM", defaultDPMValue);
        return dpmTypeFromString(val);
    }


    /**
     * Reads the stored number, not the decoder's current state.
     */
    public CD_DataParsingType getCurrentDataParsingType() {
        int dataParsingOption = PrefUtil.getStoredSettingsFromPreferencesInt(context, "cdsdk_format_output_option_validation", 0);
        return dataParsingTypeFromInt(dataParsingOption);
    }


    /**
     * Camera2 derives the name from focusMode; Camera1 asks the camera for its current mode, which
     * is null when that fails.
     */
    public String getCurrentFocusMode() {
        return cameraWrapper.getCurrentFocusMode();
    }


    public CD_VerificationType getCurrentVerificationType(){
        String defaultVerificationValue = verificationTypeToString(CD_VerificationType.CD_Verification_None);
        String str = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_VERIFICATION", defaultVerificationValue);
        return verificationTypeFromString(str);
    }


	/**
	 * Returns the live list, refilled by each processDecodeResults call.
	 */
	public List<Integer> getDecodeTime() {
		if (decodeTimes == null) {
			decodeTimes = new ArrayList<Integer>();
		}
		return decodeTimes;
	}


	/**
	 * Maps the stored decoderSecurityLevel number back to a level; any number not listed falls back to
	 * level 0.
	 */
	public CD_DecoderSecurityLevel getDecoderSecurityLevel() {
        CD_DecoderSecurityLevel result = CD_DecoderSecurityLevel.CD_DecoderSecurityLevel0 ;
        switch (decoderSecurityLevel) {
            case 0: {
                result = CD_DecoderSecurityLevel.CD_DecoderSecurityLevel0;
                break;
            }
            case 1: {
                result = CD_DecoderSecurityLevel.CD_DecoderSecurityLevel1;
                break;
            }
            case 2: {
                result = CD_DecoderSecurityLevel.CD_DecoderSecurityLevel2;
                break;
            }
            case 3: {
                result = CD_DecoderSecurityLevel.CD_DecoderSecurityLevel3;
                break;
            }
            case 11: {
                result = CD_DecoderSecurityLevel.CD_DecoderSecurityLevel11;
                break;
            }
            case 12: {
                result = CD_DecoderSecurityLevel.CD_DecoderSecurityLevel12;
                break;
            }
            case 21: {
                result = CD_DecoderSecurityLevel.CD_DecoderSecurityLevel21;
                break;
            }
        }
        return result;
	}


	public int getDisplayOrientationWrtCamera() {
		Debug.debug("CDL", "getDisplayOrientationWrtCamera()");
		checkNotClosed();
		return cameraWrapper.getDisplayOrientationWrtCamera();
	}


	public int[] getExposureCompensationRange() {
		return cameraWrapper.getExposureCompensationRange();
	}


    public float getExposureStep() {
        return cameraWrapper.getExposureStep();
    }


    public float getExposureValue() {
        return cameraWrapper.getExposureValue();
    }


    public long getFixedExposureTime() {
        return cameraWrapper.getFixedExposureTime();
    }


    public long[] getFixedExposureTimeRange() {
        return cameraWrapper.getFixedExposureTimeRange();
    }


    public float[] getFocusDistance() {
        return cameraWrapper.getFocusDistance();
    }


    /**
     * Not null: before loadSettings has run, an empty set is returned.
     */
    public HashSet<CD_PerformanceType> getLicensedPerformanceFeatures() {
        Debug.debug("CDL", "getLicensedPerformanceFeatures()");
        HashSet<CD_PerformanceType> result = this.licensedPerformanceFeatures;
        if (result == null) {
            result = new HashSet<>();
        }
        return result;
    }


	public HashSet<SymbologyType> getLicensedSymbologies() {
		Debug.debug("CDL", "getLicensedSymbologies()");
        HashSet<SymbologyType> result = this.licensedSymbologies;
        if (result == null) {
            result = new HashSet<>();
        }
        return result;
	}


    public float getMaxZoom() {
        return cameraWrapper.getMaxZoom();
    }


	public String getSdkVersion() {
		return LIBRARY_VERSION;
	}


    public ArrayList<String> getSensitivityBoost(){
        return cameraWrapper.getSensitivityBoost();
    }


	/**
	 * previewSize is null until a camera wrapper has chosen a size.
	 */
	public Size getSizeForROI() {
		Debug.debug("CDL", "Image Size(" + previewSize + ")");
		checkNotClosed();
		return previewSize;
	}


	public List<Size> getSupportedCameraResolutions() {
		Debug.debug("CDL", "getSupportedCameraResolutions()");
		checkNotClosed();
		return cameraWrapper.getSupportedResolution();
	}


	/**
	 * Lists each CameraType value for which the wrapper reports a matching device camera.
	 */
	public CameraType[] getSupportedCameraTypes() {
		Debug.debug("CDL", "getSupportedCameraTypes()");
		checkNotClosed();
		List<CameraType> cameraTypes = new ArrayList<CameraType>();
		for (CameraType cameraType : CameraType.values()) {
			if (cameraWrapper.isCameraTypeSupported(cameraType)) {
				cameraTypes.add(cameraType);
			}
		}
		return cameraTypes.toArray(new CameraType[0]);
	}


	/**
	 * Offers each Focus value to the wrapper's isFocusModeSupported; Camera1's check may open the
	 * camera.
	 */
	public Focus[] getSupportedFocusModes() {
		Debug.debug("CDL", "getSupportedFocusModes()");
		checkNotClosed();
		List<Focus> foci = new ArrayList<Focus>();
		for (Focus focus : Focus.values()) {
			if (cameraWrapper.isFocusModeSupported(focus)) {
				foci.add(focus);
			}
		}
		return foci.toArray(new Focus[0]);
	}


    public String[] getSupportedWhiteBalance() {
        return cameraWrapper.getSupportedWhiteBalance();
    }


    public float[] getZoomRatios() {
        return cameraWrapper.getZoomRatios();
    }


	public boolean hasTorch() {
		Debug.debug("CDL", "hasTorch()");
		checkNotClosed();
		return cameraWrapper.hasTorch();
	}


	public boolean isAutoFocusResetByCount(){
		return autoFocusResetByCount;
	}


	public boolean isAutoFocusResetWithInterval(){
		return autoFocusEnabled;
	}


    public boolean isDataFormattingEnabled() {
        int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_PERF_DataFormatting_Enable", 0);
        return storedValue == 1;
    }


    public boolean isFixedExposureModeSupported() {
        return cameraWrapper.isFixedExposureModeSupported();
    }


    /**
     * The license types kept in preferences read the EDK_ACTIVATED key from the default shared
     * preferences. EDK and Expiration use the in-memory initialized flag, which starts false in
     * each new process.
     */
    public boolean isLicenseActivated() {
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            boolean b = preferences.getBoolean(EDK_ACTIVATED, false);
            return b;
        } else {
            return initialized;
        }
    }


    /**
     * The license counts as expired when getFrameIndex returns 2, or when the license is activated
     * and runProbeDecode returns 908; runProbeDecode is only called for an activated license.
     */
    public boolean isLicenseExpired() {
        // runProbeDecode runs a real native decode on the scratch buffer, so this check costs a
        // decode and overwrites lastStatusCode.
        boolean result = false;
        if (getFrameIndex() == 2) {
            result = true;
        } else {
            if (isLicenseActivated()) {
                int metaData = runProbeDecode();
                if (metaData == 908) {
                    result = true;
                }
            }
        }
        return result;
    }


	public boolean isZoomSupported() {
		return cameraWrapper.isZoomSupported();
	}


	public String libraryVersion() {
		return LIBRARY_VERSION;
	}


    /**
     * Like generateDeviceID, it only queues a background task, and only for the license types kept
     * in preferences.
     */
    public void loadLicenseFile(String data){
        if(licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            postToBackground(new LicenseFileLoadTask(this, data));
        }
    }


    /**
     * Written to property 355 at once.
     */
    public void lowContrastDecodingEnabled(boolean enabled) {
        CRD_Set(355, enabled);
    }


	/**
	 * Plays even when the beep after a decode is disabled.
	 */
	public void playBeepSound() {
		Debug.debug("CDL", "playBeepSound()");
		checkNotClosed();
		beepPlayer.play();
	}


	/**
	 * Only stores the value; doDecode sends it to property 309 while ROI decoding is on. The other
	 * three setters below work the same way.
	 */
	public void regionOfInterestHeight(int value) {
		Debug.debug("CDL", "regionOfInterestHeight(" + value + ")");
		checkNotClosed();
		regionOfInterestHeight = value;
	}


	public void regionOfInterestLeft(int value) {
		Debug.debug("CDL", "regionOfInterestLeft(" + value + ")");
		checkNotClosed();
		regionOfInterestLeft = value;
	}


	public void regionOfInterestTop(int value) {
		Debug.debug("CDL", "regionOfInterestTop(" + value + ")");
		checkNotClosed();
		regionOfInterestTop = value;
	}


	public void regionOfInterestWidth(int value) {
		Debug.debug("CDL", "regionOfInterestWidth(" + value + ")");
		checkNotClosed();
		regionOfInterestWidth = value;
	}


	public void setAutoFocusAndInterval(boolean enabled){
		autoFocusEnabled = enabled;
	}


	public void setAutoFocusResetByCount(boolean enabled){
		autoFocusResetByCount = enabled;
	}


	/**
	 * Delegates to the wrapper, which stops, reopens and restarts preview and decoding when the
	 * facing actually changes.
	 */
	public boolean setCameraType(CameraType cameraType){
		Debug.debug("CDL", "setCameraType(" + cameraType + ")");
		checkNotClosed();
		return cameraWrapper.setCameraType(cameraType);
	}


    /**
     * Camera1 treats the factor as a zoom step index; Camera2 divides the sensor size by it to
     * crop.
     */
    public void setCameraZoom(boolean isShortRange, float zoomFactor) {
        cameraWrapper.setCameraZoom(isShortRange, zoomFactor);
    }


    /**
     * The first test admits only the two enum values, so a null mode returns without changing
     * anything.
     */
    public void setCustomMode(CD_CustomMode mode) {
	    if ((mode != CD_CustomMode.Disabled) && (mode != CD_CustomMode.ShortRange)) {
	        return;
        }
        if (mode == CD_CustomMode.Disabled) {
            CRD_Set(372, 0);
            return;
        }
        if (mode == CD_CustomMode.ShortRange) {
            CRD_Set(372, 1);
            return;
        }
    }


    /**
     * Stores the name, zeroes all four DPM properties, then sets one of them to 1; CD_DPM_Disabled
     * leaves all four at 0.
     */
    public void setDPMProperty(CD_DPMType dpmType) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DPM", dpmTypeToString(dpmType));
        resetOptions();
        switch (dpmType) {
            case CD_DPM_DarkOnLight : {
                CRD_Set(359, 1);
                break;
            }
            case CD_DPM_LightOnDark : {
                CRD_Set(360, 1);
                break;
            }
            case CD_DPM_LaserChemEtch : {
                CRD_Set(361, 1);
                break;
            }
            case CD_DPM_DotpeenAndEtch : {
                CRD_Set(362, 1);
                break;
            }
            default: {
                resetOptions();
                break;
            }
        }
    }


    /**
     * Null, blank or one-character text, such as "A" or " x ", disables formatting and clears the
     * stored string. Anything longer is stored, turns on property 810 and is copied into a direct
     * buffer for property 804.
     */
    public void setDataFormatting(String data) {
        if (data == null || data.trim().equals("") || data.trim().length() <= 1) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_Enable", 0);
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_String", "");
            CRD_Set(810, 0);
            return;
        }
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_Enable", 1);
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_String", data);
        CRD_Set(810, 1);
        // The text is copied into a direct buffer and flipped so position 0 to limit covers the
        // data for the native call; the buffer is cleared afterwards.
        ByteBuffer byteBuffer = Utilities.convertArrayToByteBuffer(data.toCharArray());
        dataFormattingBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());
        dataFormattingBuffer.put(byteBuffer);
        ((Buffer) dataFormattingBuffer).flip();
        CRD_Set(804, dataFormattingBuffer);
        ((Buffer) dataFormattingBuffer).clear();
    }


    /**
     * Stores the type number in preferences and, for every type except Disabled, the configuration
     * string. It then sets property 811 and passes the text in a direct buffer to the type's own
     * property. Null or empty text becomes "". Disabled leaves the previous type's stored string
     * in place.
     */
    public void setDataParsingProperty(CD_DataParsingType type, String data) {
	    if (TextUtils.isEmpty(data)) {
	        data = "";
        }
	    ByteBuffer byteBuffer = Utilities.convertArrayToByteBuffer(data.toCharArray());
	    switch (type) {
            case CD_DataParsing_Disabled : {
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 0);
                CRD_Set(811, 0);
                break;
            }
            case CD_DataParsing_DLParsing : {
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 1);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataParsing_DLParsing_String", data);
                dlParsingBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());
                dlParsingBuffer.put(byteBuffer);
                ((Buffer) dlParsingBuffer).flip();

                CRD_Set(811, 1);
                CRD_Set(803, dlParsingBuffer);
                ((Buffer) dlParsingBuffer).clear();
                break;
            }
            case CD_DataParsing_JSONDLParsing: {
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 2);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataParsing_DLParsing_String", data);
                jsonDlParsingBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());
                jsonDlParsingBuffer.put(byteBuffer);
                ((Buffer) jsonDlParsingBuffer).flip();

                CRD_Set(811, 2);
                CRD_Set(803, jsonDlParsingBuffer);

                ((Buffer) jsonDlParsingBuffer).clear();
                break;
            }
            case CD_DataParsing_StrMatchReplace : {
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 4);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_StrMatchReplace_String", data);

                strMatchReplaceBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());
                strMatchReplaceBuffer.put(byteBuffer);
                ((Buffer) strMatchReplaceBuffer).flip();

                CRD_Set(811, 4);
                CRD_Set(805, strMatchReplaceBuffer);

                ((Buffer) strMatchReplaceBuffer).clear();
                break;
            }
            case CD_DataParsing_GS1Parsing : {
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 5);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_GS1Parsing_String", data);
                gs1ParsingBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());
                gs1ParsingBuffer.put(byteBuffer);
                ((Buffer) gs1ParsingBuffer).flip();
                CRD_Set(811, 5);
                CRD_Set(806, gs1ParsingBuffer);

                ((Buffer) gs1ParsingBuffer).clear();
                break;
            }
            case CD_DataParsing_UDIParsing : {
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 6);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_UDIParsing_String", data);

                udiParsingBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());
                udiParsingBuffer.put(byteBuffer);
                ((Buffer) udiParsingBuffer).flip();

                CRD_Set(811, 6);
                CRD_Set(807, udiParsingBuffer);

                ((Buffer) udiParsingBuffer).clear();
                break;
            }
            case CD_DataParsing_ISOParsing : {
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 7);
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_ISOParsing_String", data);

                isoParsingBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());
                isoParsingBuffer.put(byteBuffer);
                ((Buffer) isoParsingBuffer).flip();

                CRD_Set(811, 7);
                CRD_Set(808, isoParsingBuffer);

                ((Buffer) isoParsingBuffer).clear();
                break;
            }
            default : {
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 0);
                CRD_Set(811, 0);
                break;
            }
        }
    }


	/**
	 * Delegates so the wrapper resizes the verifier and the camera preview together.
	 */
	public void setDecoderResolution(Resolution resolution){
		Debug.debug("CDL", "setDecoderResolution("+ resolution + ")");
		checkNotClosed();
		cameraWrapper.setDecoderResolution(resolution);
	}


	/**
	 * Any value not listed, including CD_DecoderSecurityLevel0, stores 0; it takes effect on the
	 * next doDecode.
	 */
	public void setDecoderSecurityLevel(CD_DecoderSecurityLevel level) {
        switch (level) {
            case CD_DecoderSecurityLevel1: {
                decoderSecurityLevel = 1;
                break;
            }
            case CD_DecoderSecurityLevel2: {
                decoderSecurityLevel = 2;
                break;
            }
            case CD_DecoderSecurityLevel3: {
                decoderSecurityLevel = 3;
                break;
            }
            case CD_DecoderSecurityLevel11: {
                decoderSecurityLevel = 11;
                break;
            }
            case CD_DecoderSecurityLevel12: {
                decoderSecurityLevel = 12;
                break;
            }
            case CD_DecoderSecurityLevel21: {
                decoderSecurityLevel = 21;
                break;
            }
            default: {
                decoderSecurityLevel = 0;
                break;
            }
        }
	}


    /**
     * Clamps to 0..10: 15 becomes 10 and -3 becomes 0.
     */
    public void setDecoderToleranceLevel(int level) {
        if (level > 10) {
			debugLevel = 10;
		} else if (level < 0) {
			debugLevel = 0;
		} else {
			debugLevel = level;
		}
    }


	/**
	 * Clearing the map restarts every delay; a delay of 0 or less turns the check off.
	 */
	public void setDuplicateDelay(int delay) {
		if (decodeTimestamps == null) {
			decodeTimestamps = new HashMap<String, Long>();
		}
		decodeTimestamps.clear();
        if (delay <= 0) {
            delay = 0;
        }
		dedupeIntervalMs = delay;
	}


	/**
	 * Use this method to set customer ID in case of EDK license.
	 */
    public boolean setEDKCustomerID(String id) {
	    // Stores the ID only for the EDK license type and only when it contains non-blank text.
	    // The next loadEdkCrd applies it; SetLicenseKeyString and activateLicense both run that.
	    if (licenseType == LicenseType.CD_License_EDK) {
            if (id != null && !id.trim().isEmpty()) {
                licenseKey = id;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }


    public void setEncodingCharsetName(String value) {
        Debug.debug("CDL", "setEncodingCharsetName(" + value + ")");
        if (Charset.isSupported(value)) {
            charsetName = value;
        }
    }


    public void setExactlyNBarcodes(boolean value) {
        // When false, decodeMulti receives 0 instead of barcodesToDecode.
        continuousDecode = value;
        // Forced off once decoding has started.
        if (multiFrameDecodingEnabled) {
            continuousDecode = false;
        }
    }


    /**
     * Saved to preferences only when fixed exposure mode is off, the mode in which
     * Camera1.startCameraPreview restores it from there.
     */
    public void setExposureCompensation(int value) {
        exposureCompensation = value;
        if (customExposure == false) {
            preferencesEditor.putInt("custom_exposure_comp_val", exposureCompensation);
            preferencesEditor.commit();
        }
        cameraWrapper.setExposureCompensation();
    }


    /**
     * Camera2 parses the text as an integer ISO value; Camera1 passes it as the "iso" parameter.
     */
    public void setExposureSensitivity(String value) {
        exposureSensitivity = value;
        cameraWrapper.setSensitivityBoost();
    }


    /**
     * Saved only in fixed exposure mode; Camera1 ignores the value.
     */
    public void setFixedExposureTime(Long value) {
        fixedExposureTime = value;
        if (customExposure == true) {
            preferencesEditor.putLong("custom_exposure_val", fixedExposureTime);
            preferencesEditor.commit();
        }
        cameraWrapper.setFixedExposureTime();
    }


    public boolean setFocus(Focus focusValue) {
        Debug.debug("CDL", "setFocus(" + focusValue + ")");
        checkNotClosed();
        return cameraWrapper.setFocus(focusValue);
    }


    /**
     * Camera2 converts the distance to diopters; Camera1 ignores it.
     */
    public void setFocusDistance(float focusDistanceInches) {
        focusDistance = focusDistanceInches;
        cameraWrapper.setFocusDistance();
    }


    public void setLicenseCallback(LicenseCallback callback) {
        licenseCallback = callback;
    }


    /**
     * Clamps to 1..128: 0 becomes 1 and 200 becomes 128. In multi-frame mode the target count
     * follows at once.
     */
    public void setNumberOfBarcodesToDecode(int decodeCount) {

        if (decodeCount <= 1) {
            barcodesToDecode = 1;
        } else if (decodeCount >= 128) {
            barcodesToDecode = 128;
        } else {
            barcodesToDecode = decodeCount;
        }

        // If decoding is already started, use updated value.
        if (multiFrameDecodingEnabled) {
            activeBarcodeCount = barcodesToDecode;
        }
    }


    /**
     * A null or unlisted value writes nothing.
     */
    public void setPreprocessType(CD_PreprocessType preprocessType) {
        if (preprocessType == CD_PreprocessType.CD_PreProcNone) {
            CRD_Set(43, 0);
        } else if (preprocessType == CD_PreprocessType.CD_PreProcLowPass2) {
            CRD_Set(43, 2);
        } else if (preprocessType == CD_PreprocessType.CD_PreProcDeblur1dMethod1) {
            CRD_Set(43, 5);
        }
    }


    /**
     * In camera mode only the view rectangle is stored, for updateRegionOfInterest to convert. In
     * no-camera mode the values are already frame coordinates and go straight into the ROI fields.
     */
    public void setRegionOfInterest(int x, int y, int width, int height, boolean enabled) {
        regionOfInterest = new Rect(x, y, x + width, y + height);
        roiEnabled = enabled;
        if (isNoCameraMode()) {
            regionOfInterestLeft(x);
            regionOfInterestTop(y);
            regionOfInterestWidth(width);
            regionOfInterestHeight(height);
        }
    }


    /**
     * Stored first so a preview started later applies it; sent to the camera now only while a
     * preview is running.
     */
    public void setTorch(boolean requested) {
        Debug.debug("CDL", "setTorch(" + requested + ")");
        checkNotClosed();
        torchOn = requested;
        if (previewStarted) {
            cameraWrapper.setTorch(torchOn);
        }
    }


    public void setVerificationType(CD_VerificationType type) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_VERIFICATION",
                verificationTypeToString(type));

        // Besides storing the preference, the verification type also sets verificationType.
        switch (type) {
            case CD_Verification_ISO15415:
                verificationType = Surface.ROTATION_90;
                break;
            case CD_Verification_AIMDPM:
                verificationType = Surface.ROTATION_180;
                break;
            default:
                verificationType = Surface.ROTATION_0;
                break;
        }
    }


    public void setWhiteBalance(boolean lock, String awbValue) {
        cameraWrapper.setWhiteBalance(lock, awbValue);
    }


    public void startCameraPreview() {
        Debug.debug("CDL", "startCameraPreview()");
        checkNotClosed();
        cameraWrapper.startCameraPreview();
    }


    /**
     * Starts or reuses the preview before turning decoding on, and restarts the image-capture
     * count.
     */
    public synchronized void startDecoding() {
        Debug.debug("CDL", "startDecoding()");
        checkNotClosed();
        capturedImageCount = 0;
        startCameraPreview();
        cameraWrapper.startDecoding();
    }


    public void stopCameraPreview() {
        Debug.debug("CDL", "stopCameraPreview()");
        checkNotClosed();
        cameraWrapper.stopCameraPreview(frameReady);
    }


    /**
     * checkNotClosed comes after the counter reset, so a closed library still throws.
     */
    public synchronized void stopDecoding() {
        Debug.debug("CDL", "stopDecoding()");
        capturedImageCount = 0;
        checkNotClosed();
        cameraWrapper.stopDecoding();
    }

    /**
     * Camera2 implementation of the wrapper. openCamera picks the first camera matching cameraType
     * and waits up to 5 seconds for it to open. startCameraPreview builds a repeating request with
     * two targets, the TextureView and a one-image YUV ImageReader. Frames arrive on the camera
     * background thread; onPreviewFrame2 copies them into the shared slot and posts decode tasks
     * to the decode thread. Later setting changes are written into requestBuilder and reapplied on
     * captureSession.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class Camera2 implements CameraWrapper {
        final CortexDecoderLibrary library = CortexDecoderLibrary.this;

        /**
         * Set by the device state callback once the camera opens; cleared by
         * releaseCameraSynchronous.
         */
        CameraDevice cameraDevice;

        private ImageReader imageReader;

        private CameraManager cameraManager;

        private CameraCharacteristics characteristics;

        /**
         * Negated translation from the preview's onMeasure: how far the oversized view is shifted.
         */
        int offsetY = 0;

        int frameCount = 0;

        private StreamConfigurationMap streamConfigMap;

        /**
         * openCamera replaces this latch before each open, waits on it for up to 5 seconds, then
         * checks cameraDevice.
         */
        CountDownLatch openLatch = new CountDownLatch(1);

        /**
         * Latest frame in the byte layout imageToYuv produces.
         */
        private byte[] frameBytes;

        /**
         * Held while the image reader is closed in stopCameraPreview2.
         */
        final Object imageLock = new Object();

        /**
         * Direct buffer the decode task reads; reallocated only when the frame length changes.
         */
        ByteBuffer frameBuffer;


        TextureView cameraPreview;

        /**
         * previewSize is the TextureView buffer size chosen by configurePreviewSize and reset to
         * null when the decoder resolution changes; configurePreviewSize does nothing until
         * imageSize is set.
         */
        Size previewSize, imageSize;

        private CameraDevice.StateCallback stateCallback = new DeviceStateCallback(this);


        CaptureRequest.Builder requestBuilder;

        CameraCaptureSession captureSession;


        private final ImageReader.OnImageAvailableListener imageListener = new ImageAvailableListener(this);

        CameraCaptureSession.CaptureCallback captureCallback = new CaptureResultCallback(this);

        /**
         * Focus retrigger task: run directly on the inactive AF state and posted with a delay by
         * scheduleFocusTask.
         */
        Runnable delayedFocusTask = new Camera2AutoFocusTask(this);


        /**
         * Last AF state seen; -1 makes sure the first result is handled.
         */
        int afState = -1;

        int offsetX = 0;


        /**
         * With true, the TextureView is created and the camera opened at once; false only builds
         * the object, which is what checkCamera2Support needs.
         */
        public Camera2(boolean startPreview) {
            if (startPreview) {
                startPreview();
            }
        }


        /**
         * Converts inches to diopters: 10 inches is 0.254 m, giving about 3.94.
         */
        double inchesToDiopter(float focusDistanceInches) {
            return (1.0 / focusDistanceInches) / 0.0254;
        }


        /**
         * Inverse of inchesToDiopter: 3.94 diopters gives about 10 inches.
         */
        float diopterToInches(double diopters) {
            return (float) (1 / (diopters * 0.0254));
        }


        /**
         * FULL hardware counts as supported and LEGACY does not; any other level needs a positive
         * minimum focus distance. An exception while reading counts as unsupported.
         */
        private boolean checkFocusDistanceSupport(CameraCharacteristics cc) {
            boolean supported = false;

            try {
                int support_level = cc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                if (support_level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    supported = true;
                } else if (support_level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    // Treated as not supported
                } else {
                    float min_focus_distance = getMinFocusDistance(cc);
                    if (min_focus_distance > 0.0f) {
                        supported = true;
                    }
                }
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in isFocusDistanceSupported:", e);
                Debug.debug("CDL.Camera2", "Focus distance not supported");
            }

            return supported;
        }


        /**
         * Checks whether the AF mode is in the camera's available list; a missing list counts as
         * unsupported.
         */
        final boolean isAfModeSupported(int value) {
            boolean supported = false;

            try {
                int[] int_value = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

                // Search for given mode in available modes
                for (int mode : int_value)
                    if (value == mode) {
                        supported = true;
                        break;
                    }
                if (supported)
                    Debug.debug("CDL.Camera2", "AF mode " + getAfModeName(value) + " is supported");

            } catch (Exception ex) {
                // No support for CONTROL_AF_AVAILABLE_MODES at all
                supported = false;
                Log.w("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
            }

            if (!supported)
                Debug.debug("CDL.Camera2", "AF mode " + getAfModeName(value) + " is not supported");

            return supported;
        }


        /**
         * Reads CONTROL_AF_STATE from the capture result it is given and ignores results without
         * one. focusLocked is cleared on settled states, and state 0 in AF auto mode runs the
         * focus task at once.
         */
        void handleAfState(CaptureResult result) {
            if (result.get(CaptureResult.CONTROL_AF_STATE) == null)
                return;
            int focusState = result.get(CaptureResult.CONTROL_AF_STATE);
            // Only handle a new AF state; the inactive state is always handled
            if (focusState == afState && focusState != 0)
                return;
            afState = focusState;
            if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                focusLocked = false;
                Log.d("CDL.Camera2", "afState " + afState + " focused locked");
            } else if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                focusLocked = false;
                Log.d("CDL.Camera2", "afState " + afState + " not focused locked");
            } else if (afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) {
                Log.d("CDL.Camera2", "afState " + afState + " active scan");
            } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                Log.d("CDL.Camera2", "afState " + afState + " passive scan");
            } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                focusLocked = false;
                Log.d("CDL.Camera2", "afState " + afState + " passive focused");
            } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                Log.d("CDL.Camera2", "afState " + afState + " passive unfocused");
            } else if (afState == 0) {
                focusLocked = false;
                // In auto AF mode, re-trigger focusing right away.
                int afMode = requestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
                if (afMode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                    delayedFocusTask.run();
                }
                Log.d("CDL.Camera2", "afState " + afState + " inactive");
            } else {
                Log.d("CDL.Camera2", "afState " + afState + " ?");
            }
        }


        final float getMinFocusDistance() {
            return getMinFocusDistance(characteristics);
        }


        /**
         * Returns 0 when the key is missing or reading throws, which checkFocusDistanceSupport
         * treats as unsupported.
         */
        private float getMinFocusDistance(CameraCharacteristics cc) {
            try {
                return cc.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            } catch (Exception ex) {
                Log.w("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
                return 0;
            }
        }


        /**
         * Chooses the size with the smallest sum of width and height differences, keeping the
         * first of any tied sizes. For 1280x720, a 1280x720 size scores 0 and 1920x1080 scores
         * 1280.
         */
        private Size getClosestPreviewSize3(android.util.Size[] sizes, int width, int height) {
            Debug.debug("CDL.Camera2", "getClosestPreviewSize(" + width + ", " + height + ")");
            if (sizes == null || sizes.length == 0) {
                return null;
            }

            // Choose the size that best matches the requested width and height.
            double minDiff = Double.MAX_VALUE;
            android.util.Size best = null;
            for (android.util.Size candidate : sizes) {
                double diff = Math.abs(candidate.getHeight() - height) + Math.abs(candidate.getWidth() - width);
                if (diff < minDiff) {
                    best = candidate;
                    minDiff = diff;
                }
            }

            Size result = null;
            if (best != null) {
                Debug.verbose("CDL.Camera2", "getClosestPreviewSize returns size " + best.getWidth() + " x " + best.getHeight());
                result = new Size(best.getWidth(), best.getHeight());
            }
            return result;
        }


        /**
         * Picks the closest supported preview size to match an aspect ratio.
         *
         * @param sizes             supported preview sizes
         * @param targetSize        typically the desired size (such as a preview size) used to match the aspect ratio
         * @param targetAspectRatio ideal aspect ratio
         * @return the closest supported size, or null if none can be chosen
         */
        private Size getClosestPreviewSizeForAspect(android.util.Size[] sizes, Size targetSize, double targetAspectRatio) {
            // Turns the target size and aspect into the width and height with the same pixel count
            // at that aspect, then picks the nearest supported size. 1280x720 at 0.5625 gives
            // sqrt(921600 * 0.5625) = 720 high and 720 / 0.5625 = 1280 wide. An aspect above 1 is
            // inverted first.
            Debug.debug("CDL.Camera2", "getClosestPreviewSize(" + targetSize + ", " + targetAspectRatio + ")");
            if (sizes == null || sizes.length == 0 || targetSize == null) {
                return null;
            }
            if (targetAspectRatio > 1) {
                Log.e("CDL.Camera2", "getClosestPreviewSize: aspect ratio > 1!");
                targetAspectRatio = 1 / targetAspectRatio;
            }

            int targetDimension = targetSize.width * targetSize.height;
            targetDimension = (int) Math.sqrt(targetDimension * targetAspectRatio);
            int targetWidth = (int) (targetDimension / targetAspectRatio);
            int targetHeight = targetDimension;

            return getClosestPreviewSize3(sizes, targetWidth, targetHeight);
        }


        /**
         * Configures the {@link android.graphics.Matrix} transformation of the preview texture view.
         *
         * @param viewWidth  The width of the preview view
         * @param viewHeight The height of the preview view
         */
        final void configureTransform2(int viewWidth, int viewHeight) {
            // Only rotations 90 and 270 change the matrix. The buffer rectangle, with width and
            // height swapped, is centered on the view, scaled to cover it and rotated by 90 *
            // (rotation - 2): ROTATION_90 (1) turns -90 degrees and ROTATION_270 (3) turns 90.
            // Other rotations set an identity matrix.
            Debug.debug("CDL.Camera2", "configureTransform(" + viewWidth + ", " + viewHeight + ")");
            if (null == cameraPreview || null == previewSize) {
                return;
            }

            int rotation = Utilities.getDisplayRotation(context);
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            RectF bufferRect = new RectF(0, 0, previewSize.height, previewSize.width);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();

            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                float scale = Math.max(
                        (float) viewHeight / previewSize.height,
                        (float) viewWidth / previewSize.width);
                matrix.postScale(scale, scale, centerX, centerY);
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }
            cameraPreview.setTransform(matrix);

        }


        /**
         * Fix focus turns AF off and sets a lens distance when supported, and otherwise falls back
         * to auto. Auto picks continuous picture, else continuous video. The distance is the
         * smaller of diopterToInches(focusDistance) and the camera's minimum focus distance, so
         * with focusDistance 10 it is at most 3.94. The request is then reapplied; any failure is
         * only logged.
         */
        private void applyFocus(Focus focusValue) {
            try {
                if (focusValue == Focus.Focus_Fix) {
                    if (isFocusDistanceSupported()) {
                        float camera_min_focus_distance = getMinFocusDistance();

                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_OFF");

                        float user_focus_distance = Math.min(diopterToInches(focusDistance), camera_min_focus_distance);
                        double calculated_focus_distance = inchesToDiopter(user_focus_distance);
                        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, user_focus_distance);
                        Debug.debug("CDL.Camera2", "LENS_FOCUS_DISTANCE = " + user_focus_distance + " diopters (" + calculated_focus_distance + " inches)");

                    } else {
                        focusValue = Focus.Focus_Auto;
                    }
                }

                if (focusValue == Focus.Focus_Auto) {
                    if (isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                    } else if (isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_VIDEO");
                    }
                }

                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);

            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in update Camera focus: " + e);
            }
        }


        /**
         * Prefers optical stabilization when more than one OIS mode is listed, and otherwise
         * digital when more than one video mode is listed, turning the other kind off; false turns
         * both off. Only requestBuilder is edited, so the caller must reapply the request.
         */
        void setBestVideoStabilization2(boolean stable) {
            try {
                if (stable) {// Try optical stabilization first
                    int[] availableLensStabilization = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                    int length = availableLensStabilization.length;
                    if (length > 1) {
                        requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                        requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                    } else { // If no optical try digital video stabilization
                        int[] availableStabilization = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                        if (availableStabilization.length > 1) {
                            requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                            requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                        } else { // No optical or digital video stabilization do nothing
                            return;
                        }
                    }
                } else { // If stable is false turn off both optical and digital video stabilization
                    requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                    requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                            CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                }
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in setBestVideoStabilization(" + stable + "): " + ex);
            }
        }


        /**
         * Joins the Y, U and V plane buffers, each padded to whole rows, into one array. A
         * 1280x720 Y plane of 921,600 bytes at stride 1280 is 720 rows. A U plane of 460,799 bytes
         * at stride 1280 is 359 full rows plus 1,279 bytes; that remainder is above 1, so it
         * rounds up to 360 rows. Rows keep their stride, so each may carry padding.
         */
        private byte[] imageToYuv(Image image) {
            Image.Plane[] planes = image.getPlanes();
            Image.Plane yPlane = planes[0];
            Image.Plane uPlane = planes[1];
            Image.Plane vPlane = planes[2];

            ByteBuffer yBuffer = yPlane.getBuffer();
            ByteBuffer uBuffer = uPlane.getBuffer();
            ByteBuffer vBuffer = vPlane.getBuffer();

            int yLen = yBuffer.remaining();
            int uLen = uBuffer.remaining();
            int vLen = vBuffer.remaining();
            int yRowLen = yPlane.getRowStride();
            int uRowLen = uPlane.getRowStride();
            int vRowLen = vPlane.getRowStride();

            int rows = yLen / yRowLen;
            if (yLen % yRowLen > 0) {
                rows++;
            }
            int uRows = uLen / uRowLen;
            if (uLen % uRowLen > 1) {
                uRows++;
            }
            int vRows = vLen / vRowLen;
            if (vLen % vRowLen > 2) {
                vRows++;
            }

            byte[] result = new byte[(rows * yRowLen) + (uRows * uRowLen) + (vRows * vRowLen)];
            yBuffer.get(result, 0, yLen);
            uBuffer.get(result, rows * yRowLen, uLen);
            vBuffer.get(result, (rows * yRowLen) + (uRows * uRowLen), vLen);
            return result;
        }


        /**
         * Closes the device and drops the stream map, then opens cameraClosed so a waiting
         * openCamera can continue; the condition is opened even when no device was open.
         */
        final synchronized void releaseCameraSynchronous() {
            Debug.debug("CDL.Camera2", "releaseCameraSynchronous()");
            if (cameraDevice != null) {
                Debug.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() starting");
                cameraDevice.close();
                Debug.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() finished");
                cameraDevice = null;
                streamConfigMap = null;
            }
            Debug.debug("CDL.Camera2", "releaseCameraSynchronous: mCameraIsStopping.open()");
            cameraClosed.open();

        }


        final void scheduleFocusTask() {
            // The task runs on the background thread after focusDelayMs, which defaults to 500
            // ms.
            backgroundHandler.postDelayed(delayedFocusTask, focusDelayMs);
        }


        /**
         * Sets a 500 by 500 AF region centered on the active sensor array when the camera allows
         * AF regions; only requestBuilder changes.
         */
        final void setCenterFocus() {
            try {
                Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Point focusCenter = new Point(sensor.centerX(), sensor.centerY());
                int af_max_regions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                android.util.Size focus_size = new android.util.Size(500, 500);

                if (af_max_regions > 0) {
                    MeteringRectangle focusArea = new MeteringRectangle(focusCenter, focus_size, 1);
                    requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
                }

            } catch (Exception e) {
                Log.w("CDL.Camera2", "Error in setCenterFocus: " + e);
            }
        }


        /**
         * Logs each available AF mode by name; a missing list is logged as a warning.
         */
        final void logAfAvailableModes() {
            try {
                int[] int_value = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                for (int i : int_value) {
                    Debug.debug("CDL.Camera2", "AF available mode: " + getAfModeName(i));
                }

            } catch (Exception ex) {
                Log.w("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
            }
        }


        /**
         * Warns when the lens reports uncalibrated focus distances, whose values are not in true
         * diopters.
         */
        final void logFocusCalibration() {
            try {
                int calibration = characteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
                Debug.debug("CDL.Camera2", "LENS_INFO_FOCUS_DISTANCE_CALIBRATION " + calibration);

                if (calibration == CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_UNCALIBRATED) {
                    Log.w("CDL.Camera2", "Lens focus distance is uncalibrated!");
                }
            } catch (Exception ex) {
                Log.w("CDL.Camera2", "LENS_INFO_FOCUS_DISTANCE_CALIBRATION not supported");
            }
        }


        /**
         * True for one model string; stopCameraPreview then also releases the camera after an
         * asynchronous stop.
         */
        private boolean hasKnownFocusQuirk() {
            boolean hasQuirk = false;
            if (Build.MODEL.equals("Nexus 7")) {
                hasQuirk = true;
            } else if (Build.MODEL.equals("Nexus 5")) {
            }
            return hasQuirk;
        }


        final boolean isFocusDistanceSupported() {
            return checkFocusDistanceSupport(characteristics);
        }


        /**
         * On an access error the session is closed and previewStarted cleared, so the next
         * startCameraPreview builds a new session.
         */
        private void reapplyRepeatingRequest() {
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException ex) {
                Log.e("CDL.Camera2", "Error in modifyCaptureSession:", ex);
                captureSession.close();
                captureSession = null;
                previewStarted = false;
            }
        }


        /**
         * Sizes come from the SurfaceHolder output list. Without a stream map the exception is
         * logged and an empty list is returned.
         */
        @Override
        public List<Size> getSupportedResolution() {
            ArrayList<Size> result2 = new ArrayList<>();

            try {
                android.util.Size[] sizes = streamConfigMap.getOutputSizes(SurfaceHolder.class);

                for (android.util.Size size : sizes) {
                    Size size2 = new Size(size.getWidth(), size.getHeight());
                    result2.add(size2);
                }
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Could not retrieve the list of Camera2 preview sizes supported: " + ex);
            }

            return result2;
        }


        /**
         * Created once and reused, including by startPreview.
         */
        @Override
        public View getCameraPreview() {
            if (cameraPreview == null)
                cameraPreview = new CameraPreview(context);

            return cameraPreview;
        }


        @Override
        public Size getClosestPreviewSize(int width, int height) {
            if (streamConfigMap == null)
                return null;

            android.util.Size[] sizes = streamConfigMap.getOutputSizes(SurfaceHolder.class);
            return getClosestPreviewSize3(sizes, width, height);
        }


        /**
         * Focus_Far maps to "far_auto"; any other unlisted value gives "unknown".
         */
        @Override
        public String getCurrentFocusMode() {
            String result = "unknown";

            switch (focusMode) {
                case Focus_Auto:
                    result = "auto";
                    break;

                case Focus_Fix:
                    result = "fixed";
                    break;

                case Focus_Far:
                    result = "far_auto";
                    break;

                default:
                    break;
            }
            return result;
        }


        /**
         * A back camera with sensor orientation 90 and display rotation 0 gives (90 - 0 + 360) %
         * 360 = 90; a front camera at 270 gives (360 - 270) % 360 = 90. Without a WindowManager
         * the result is 0.
         */
        @Override
        public int getDisplayOrientationWrtCamera() {
            int result = 0;

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (wm != null) {
                int rotation = wm.getDefaultDisplay().getRotation();

                switch (rotation) {
                    case Surface.ROTATION_0:
                        result = 0;
                        break;

                    case Surface.ROTATION_90:
                        result = 90;
                        break;

                    case Surface.ROTATION_180:
                        result = 180;
                        break;

                    case Surface.ROTATION_270:
                        result = 270;
                        break;
                }

                int cameraRotation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                Debug.debug("CDL.Camera2", "Camera rotation " + cameraRotation);
                Debug.debug("CDL.Camera2", "Display rotation " + result);

                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT)
                    result = (360 - (cameraRotation + result) % 360) % 360;
                else
                    result = (cameraRotation - result + 360) % 360;
            }

            return result;
        }


        /**
         * Returns {lower, upper}, or null when the range is missing or reading fails.
         */
        @Override
        public int[] getExposureCompensationRange() {
            int[] result = null;

            try {
                Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);

                if (range != null)
                    result = new int[]{ range.getLower(), range.getUpper() };
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in getExposureCompensationRange(): " + ex);
            }

            return result;
        }


        @Override
        public float getExposureStep() {
            float result = 0.0f;

            try {
                Rational rational = characteristics.get(
                                        CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);

                result = rational.floatValue();
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in getExposureStep(): " + ex);
            }

            return result;
        }


        /**
         * Multiplies the requested compensation index by the step: 2 steps of 1/3 give 0.67 EV.
         */
        @Override
        public float getExposureValue() {
            float result = 0.0f;

            try {
                float exposureStep = getExposureStep();
                Integer value = requestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);

                if (value != null)
                    result = (float) value * exposureStep;
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in getExposureValue(): " + ex);
            }

            return result;
        }


        /**
         * Returns the stored request value, not a value read back from the camera.
         */
        @Override
        public long getFixedExposureTime() {
            return fixedExposureTime;
        }


        @Override
        public long[] getFixedExposureTimeRange() {
            long[] result = null;

            try {
                Range<Long> range = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);

                if (range != null)
                    result = new long[]{ range.getLower(), range.getUpper() };
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in getFixedExposureTimeRange(): " + ex);
            }

            return result;
        }


        /**
         * Returns {0, minimum focus distance} in diopters, as the camera2 API reports them, where
         * 0 means infinity; null on error.
         */
        @Override
        public float[] getFocusDistance() {
            float[] distance = null;

            try {
                distance = new float[2];
                distance[0] = 0.0f;
                distance[1] = characteristics.get(
                                CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in retrieving focus distance: " + ex);
                distance = null;
            }

            return distance;
        }


        /**
         * -1 when the key is missing or reading fails.
         */
        @Override
        public float getMaxZoom() {
            float result = -1.0f;

            try {
                Float maxDigitalZoom = characteristics.get(
                                        CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

                result = maxDigitalZoom;
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in setting Camera Zoom: " + ex);
            }

            return result;
        }


        @Override
        public Size getPreviewSize() {
            return previewSize;
        }


        @Override
        public ArrayList<String> getSensitivityBoost() {
            ArrayList<String> result = null;

            try {
                Range<Integer> isoValues = characteristics.get(
                        CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);

                if (isoValues != null) {
                    result = new ArrayList<>();
                    result.add(isoValues.getLower().toString());
                    result.add(isoValues.getUpper().toString());
                }
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in retrieving ISO values: " + ex);
            }

            return result;
        }


        @Override
        public String[] getSupportedWhiteBalance() {
            String[] result = null;

            try {
                int[] array = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);

                if (array != null) {
                    result = new String[array.length];

                    for (int i = 0; i < array.length; i++)
                        result[i] = getAwbModeName(array[i]);
                }
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in retrieving the White Balance: " + ex);
            }

            return result;
        }


        /**
         * {1, maximum digital zoom}, or null without characteristics or on error.
         */
        @Override
        public float[] getZoomRatios() {
            float[] result = null;

            if (characteristics == null)
                return result;

            try {
                result = new float[2];
                result[0] = 1.0f;
                result[1] = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in retrieving Zoom Ratios: " + ex);
                result = null;
            }

            return result;
        }


        /**
         * True when either the package manager reports a flash or the open camera's
         * characteristics do.
         */
        @Override
        public boolean hasTorch() {
            boolean result = false;

            boolean systemFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            if (systemFeature || characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                result = true;

            return result;
        }


        /**
         * Scans every camera, not just the open one; an access error counts as unsupported.
         */
        @Override
        public boolean isCameraTypeSupported(CameraType type) {
            boolean result = false;

            try {
                for (String deviceId : cameraManager.getCameraIdList()) {
                    CameraCharacteristics chars = cameraManager.getCameraCharacteristics(deviceId);
                    Integer lensFacing = chars.get(CameraCharacteristics.LENS_FACING);

                    if (lensFacing != null) {
                        if (type == CameraType.FrontFacing && lensFacing == CameraCharacteristics.LENS_FACING_FRONT)
                            return true;

                        if (type == CameraType.BackFacing && lensFacing == CameraCharacteristics.LENS_FACING_BACK)
                            return true;
                    }
                }
            } catch (Exception ex) {

            }

            return result;
        }


        /**
         * Supported whenever the camera reports an exposure time range.
         */
        @Override
        public boolean isFixedExposureModeSupported() {
            boolean result = false;
            long[] range = getFixedExposureTimeRange();
            if (range != null && range.length == 2)
                result = true;

            return result;
        }


        /**
         * Fix needs focus distance support. Auto accepts continuous picture, continuous video or
         * plain auto AF. Other values are unsupported.
         */
        @Override
        public boolean isFocusModeSupported(Focus focusMode) {
            boolean result = true;

            if (focusMode == Focus.Focus_Fix)
                result = isFocusDistanceSupported();
            else if (focusMode == Focus.Focus_Auto)
                result = isAfModeSupported(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) ||
                         isAfModeSupported(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) ||
                         isAfModeSupported(CameraMetadata.CONTROL_AF_MODE_AUTO);
            else
                result = false;

            return result;
        }


        @Override
        public boolean isZoomSupported() {
            boolean result = false;

            try {
                Float maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

                result = (maxDigitalZoom > 0.0f);
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Error in seeing if Zoom is Supported: " + ex);
            }

            return result;
        }


        /**
         * Chooses a size once: it returns while previewSize is set or imageSize is unknown. It
         * takes the height-to-width ratio of the adjusted image size and picks the supported
         * SurfaceTexture size nearest the decoder resolution at that ratio, falling back to the
         * decoder resolution itself. It then asks the main thread for a layout pass.
         */
        void configurePreviewSize() {
            if (streamConfigMap == null) {
                Log.e("CDL.Camera2", "tryConfigPreviewSize(): mCameraConfigs is null!");
                return;
            }

            if (imageSize == null || previewSize != null)
                return;

            final android.util.Size[] supportedSizes = streamConfigMap.getOutputSizes(SurfaceTexture.class);
            final Size currentSize = CortexDecoderLibrary.this.currentSizeOfDecoderVideo();
            Size imageSize2 = Utilities.fixSize(imageSize, cameraWrapper);

            double heightWidthRatio = (imageSize2.height * 1.0) / (imageSize2.width * 1.0);
            previewSize = getClosestPreviewSizeForAspect(supportedSizes, currentSize, heightWidthRatio);

            if (previewSize != null) {
                previewHeight = previewSize.height;
                previewWidth = previewSize.width;
            } else {
                previewHeight = currentSize.height;
                previewWidth = currentSize.width;
            }

            mainHandler.post(new CameraLayoutRequestTask(this));
        }


        /**
         * Returns true as soon as any camera passes checkFocusDistanceSupport; an access error is
         * printed and counts as false.
         */
        boolean selectCamera() {
            boolean result = false;

            if (cameraManager == null)
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            try {
                if (cameraManager != null)
                    for (String deviceId : cameraManager.getCameraIdList()) {
                        CameraCharacteristics chars = cameraManager.getCameraCharacteristics(deviceId);

                        if (checkFocusDistanceSupport(chars))
                            return true;
                    }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            return result;
        }


        /**
         * Creates the preview view, attaches a SurfaceTextureListener and opens the camera.
         */
        void startPreview() {
            getCameraPreview();

            cameraPreview.setSurfaceTextureListener(new SurfaceTextureListener(this));

            openCamera();
        }


        /**
         * Sets a 500 by 500 AE metering region at the sensor center when AE regions are allowed.
         */
        final void setCenterMetering3() {
            try {
                Rect sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                if (sensorArraySize != null) {
                    Point meteringPoint = new Point(sensorArraySize.centerX(), sensorArraySize.centerY());
                    android.util.Size meteringSize = new android.util.Size(500, 500);
                    Integer maxRegionsAe = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);

                    if (maxRegionsAe > 0) {
                        MeteringRectangle meteringRect = new MeteringRectangle(meteringPoint, meteringSize, 1);
                        MeteringRectangle[] meteringRects = new MeteringRectangle[] { meteringRect };
                        requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRects);
                    }
                }
            } catch (Exception ex) {
                Log.w("CDL.Camera2", "Error in setCenterMetering(): " + ex);
            }
        }


        /**
         * Clears previewStarted and stops the repeating request, aborting captures first on
         * devices that need it. It then closes the session and finally the image reader, under
         * imageLock.
         */
        final void stopCameraPreview2() {
            Debug.debug("CDL.Camera2", "stopCameraPreviewSynchronous()");
            previewStarted = false;

            if (captureSession != null) {
                try {
                    if (DeviceInfo.needsAbortCaptures()) {
                        Debug.debug("CDL.Camera2", "mCaptureSession.abortCaptures()");
                        captureSession.abortCaptures();
                    }

                    captureSession.stopRepeating();
                } catch (CameraAccessException ex) {
                    Log.e("CDL.Camera2", "Error in stopCameraPreviewSynchronous():", ex);
                }

                captureSession.close();
                captureSession = null;
            }

            // Closed after the capture session has been torn down.
            synchronized (imageLock) {
                if (imageReader != null) {
                    imageReader.close();
                    Debug.debug("CDL.Camera2", "mImageReader.close() finished");
                    imageReader = null;
                }
            }
        }


        // Helper functions.
        int parseAwbMode(String value) {
            // Unknown names give auto white balance.
            int mode = CameraMetadata.CONTROL_AWB_MODE_AUTO;

            if (value.equals("CONTROL_AWB_MODE_OFF"))
                mode = CameraMetadata.CONTROL_AWB_MODE_OFF;
            else if (value.equals("CONTROL_AWB_MODE_AUTO"))
                mode = CameraMetadata.CONTROL_AWB_MODE_AUTO;
            else if (value.equals("CONTROL_AWB_MODE_INCANDESCENT"))
                mode = CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT;
            else if (value.equals("CONTROL_AWB_MODE_FLUORESCENT"))
                mode = CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT;
            else if (value.equals("CONTROL_AWB_MODE_WARM_FLUORESCENT"))
                mode = CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT;
            else if (value.equals("CONTROL_AWB_MODE_DAYLIGHT"))
                mode = CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT;
            else if (value.equals("CONTROL_AWB_MODE_CLOUDY_DAYLIGHT"))
                mode = CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            else if (value.equals("CONTROL_AWB_MODE_TWILIGHT"))
                mode = CameraMetadata.CONTROL_AWB_MODE_TWILIGHT;
            else if (value.equals("CONTROL_AWB_MODE_SHADE"))
                mode = CameraMetadata.CONTROL_AWB_MODE_SHADE;

            return mode;
        }


        /**
         * Names for logging; unknown values give "UNKNOWN".
         */
        String getAfModeName(int value) {
            String modeName = "UNKNOWN";

            if (value == CaptureRequest.CONTROL_AF_MODE_OFF)
                modeName = "CONTROL_AF_MODE_OFF";
            else if (value == CaptureRequest.CONTROL_AF_MODE_AUTO)
                modeName = "CONTROL_AF_MODE_AUTO";
            else if (value == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                modeName = "CONTROL_AF_MODE_CONTINUOUS_PICTURE";
            else if (value == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
                modeName = "CONTROL_AF_MODE_CONTINUOUS_VIDEO";
            else if (value == CaptureRequest.CONTROL_AF_MODE_EDOF)
                modeName = "CONTROL_AF_MODE_EDOF";
            else if (value == CaptureRequest.CONTROL_AF_MODE_MACRO)
                modeName = "CONTROL_AF_MODE_MACRO";

            return modeName;
        }


        String getAwbModeName(int value) {
            String modeName = "UNKNOWN";

            if (value == CaptureRequest.CONTROL_AWB_MODE_OFF)
                modeName = "CONTROL_AWB_MODE_OFF";
            else if (value == CaptureRequest.CONTROL_AWB_MODE_AUTO)
                modeName = "CONTROL_AWB_MODE_AUTO";
            else if (value == CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT)
                modeName = "CONTROL_AWB_MODE_INCANDESCENT";
            else if (value == CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT)
                modeName = "CONTROL_AWB_MODE_FLUORESCENT";
            else if (value == CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT)
                modeName = "CONTROL_AWB_MODE_WARM_FLUORESCENT";
            else if (value == CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT)
                modeName = "CONTROL_AWB_MODE_DAYLIGHT";
            else if (value == CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT)
                modeName = "CONTROL_AWB_MODE_CLOUDY_DAYLIGHT";
            else if (value == CaptureRequest.CONTROL_AWB_MODE_TWILIGHT)
                modeName = "CONTROL_AWB_MODE_TWILIGHT";
            else if (value == CaptureRequest.CONTROL_AWB_MODE_SHADE)
                modeName = "CONTROL_AWB_MODE_SHADE";

            return modeName;
        }


        /**
         * Takes the next image from the ImageReader, converts it and hands it to the decode thread
         * when the slot is free. decodingEnabled is checked twice because stopDecoding can run
         * between acquiring and handing off. The image is closed before any return after it is
         * acquired, so the one-image reader can deliver the next.
         */
        void onPreviewFrame2(ImageReader reader) {
            Debug.verbose("CDL.Camera2", "cameraV2 onPreviewFrame()");

            Image mediaImage = null;

            try {
                mediaImage = reader.acquireNextImage();
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Could not acquire image: " + ex);
                return;
            }

            if (!decodingEnabled) {
                mediaImage.close();
                Debug.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            int width = mediaImage.getWidth();
            int height = mediaImage.getHeight();
            int rowStride = mediaImage.getPlanes()[0].getRowStride();
            Debug.debug("CDL.Camera2", "width:" + width + ", height:" + height);
            frameBytes = imageToYuv(mediaImage);

            // Reallocated only when the converted length changes, such as after a resolution
            // change.
            if (frameBuffer == null || frameBuffer.capacity() != frameBytes.length)
                   frameBuffer = ByteBuffer.allocateDirect(frameBytes.length);


            // bufferCount acts as a one-slot handshake. At 1 the slot is free, so this frame is
            // copied in. At 0 a decode is still pending, and the frame's bytes are converted but
            // not stored. Camera2RoiDecodeTask is posted only when the slot was free, so at most one
            // decode is queued per cleared slot.
            if (bufferCount == 1) {
                frameBuffer.rewind();
                frameBuffer.put(frameBytes);
                frameBuffer.rewind();
            }

            mediaImage.close();

            if (!decodingEnabled) {
                Debug.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            if (bufferCount == 1) {
                bufferCount = 0;

                if (autoFocusResetByCount) {
                    // Re-trigger auto focus once enough frames have been fed.
                    if (autoFocusFrameCount >= 20) {
                        // Switches AF to auto, runs the focus task, and sends both a repeating
                        // request and a single capture with captureCallback attached. Past 20,
                        // every submitted frame retriggers focus until a decode succeeds and
                        // doDecode resets the count.
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_AUTO);
                        delayedFocusTask.run();
                        try {
                            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
                            captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
                        } catch (Exception ex) {
                            Debug.verbose("CDL.Camera2", "onPreview Frame error in Autofocus reset by count");
                        }
                    }

                    autoFocusFrameCount++;
                }

                // The row stride goes with the frame so the decode task knows the byte distance
                // between rows.
                decodeHandler.post(new Camera2RoiDecodeTask(this, width, height, rowStride));
            }
        }


        // Camera lifecycle

        @Override
        public boolean openCamera() {
            // Waits up to 5 seconds for a pending release and returns at once when a device is
            // already open. It blocks on the open latch, and the device callbacks that release the
            // latch run on the camera thread, so it cannot run there.
            Debug.debug("CDL.Camera2", "openCamera()");
            boolean freed = CortexDecoderLibrary.this.cameraClosed.block(5000);
            if (!freed)
                Log.e("CDL.Camera2", "openCamera(): Timeout waiting for camera to close!");

            if (cameraDevice != null)
                // Already open.
                return true;
            // The camera must not be opened from the camera background thread.
            if (Thread.currentThread() == backgroundThread) {
                throw new RuntimeException("openCamera() called on background thread!");
            }

            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null)
                return false;

            try {
                String[] cameraIds = cameraManager.getCameraIdList();
                // Select the first available camera matching desired facing.
                for (String cameraId : cameraIds) {
                    // Takes the first camera whose facing matches. If none matches,
                    // characteristics is left pointing at the last camera examined.
                    characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing == null)
                        continue;
                    if (cameraType == CameraType.FrontFacing && facing != CameraCharacteristics.LENS_FACING_FRONT)
                        continue;
                    if (cameraType == CameraType.BackFacing && facing != CameraCharacteristics.LENS_FACING_BACK)
                        continue;

                    int hwLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                        Debug.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is FULL");
                    } else if (hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        Debug.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LEGACY");
                    } else if (hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                        Debug.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LIMITED");
                    }

                    // A fresh latch for each open; the open waits up to 5 seconds, then reports
                    // whether cameraDevice was set.
                    openLatch = new CountDownLatch(1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        throw new SecurityException("Requires CAMERA permission to be granted.");
                    cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);

                    // The stream map is read right after the open request, so preview sizing
                    // starts without waiting for the device.
                    streamConfigMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    CortexDecoderLibrary.this.streamConfigMap = streamConfigMap;
                    configurePreviewSize();

                    Debug.debug("CDL.Camera2", "Waiting for camera to open...");
                    openLatch.await(5000, TimeUnit.MILLISECONDS);
                    return cameraDevice != null;
                }
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in openCamera: " + e);
            }
            return false;
        }


        /**
         * If block(1) fails, a release is already in progress and this call returns. The release
         * runs here only when frameReady is true; otherwise it is queued on the camera thread.
         */
        @Override
        public synchronized void releaseCamera(boolean waitForRelease) {
            Debug.debug("CDL.Camera2", "releaseCamera(synchronous " + waitForRelease + ")");
            stopCameraPreview(CortexDecoderLibrary.this.frameReady);
            Debug.debug("CDL.Camera2", "releaseCamera(): mCameraIsStopping.block(1)");

            if (!CortexDecoderLibrary.this.cameraClosed.block(1)) {
                Log.i("CDL.Camera2", "releaseCamera(): releaseCamera() already pending");
                return;
            }
            CortexDecoderLibrary.this.cameraClosed.close();

            // The preview was stopped above using frameReady, not waitForRelease. The
            // waitForRelease argument only reaches the debug log.
            if (CortexDecoderLibrary.this.frameReady) {
                releaseCameraSynchronous();
            } else {
                Debug.debug("CDL.Camera2", "releaseCamera(): postToBackground releaseCameraSynchronous()");
                CortexDecoderLibrary.this.postToBackground(new CameraReleaseTask(this));
            }
        }


        /**
         * A real switch records the decoding and preview state, tears the camera down
         * synchronously, reopens with the new facing and restarts what was running. An unsupported
         * facing returns false and changes nothing.
         */
        @Override
        public boolean setCameraType(CameraType type) {
            if (!isCameraTypeSupported(type)) {
                return false;
            }
            if (CortexDecoderLibrary.this.cameraType != type) {
                boolean decoding = CortexDecoderLibrary.this.decodingEnabled;
                boolean preview = CortexDecoderLibrary.this.previewRequested || CortexDecoderLibrary.this.previewStarted;
                stopDecoding();
                stopCameraPreview(true);
                releaseCameraSynchronous();
                CortexDecoderLibrary.this.cameraType = type;
                if (openCamera()) {
                    if (preview) {
                        startCameraPreview();
                    }
                    if (decoding) {
                        startDecoding();
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                CortexDecoderLibrary.this.cameraType = type;
                return true;
            }

        }


        /**
         * Crops the active array around its center: factor 2 on a 4000 by 3000 array gives a 2000
         * by 1500 region starting at (1000, 750). Disabling only clears the flag and leaves the
         * crop in place.
         */
        @Override
        public void setCameraZoom(boolean startStopBit, float val) {
            try {
                if (!startStopBit) {
                    CortexDecoderLibrary.this.zoomEnabled = startStopBit;
                } else {
                    CortexDecoderLibrary.this.zoomEnabled = true;
                    CortexDecoderLibrary.this.zoomFactor = val;
                    Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    if (rect != null) {
                        int newWidth = (int) (rect.right / val);
                        int newHeight = (int) (rect.bottom / val);
                        int x = ((rect.right - newWidth) / 2);
                        int y = ((rect.bottom - newHeight) / 2);
                        rect = new Rect(x, y, x + newWidth, y + newHeight);
                        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
                        captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                    }
                }
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in setting Camera Zoom: " + exception);
            }
        }


        /**
         * A changed resolution clears previewSize so the next configurePreviewSize picks a new
         * one; the verifier is rebuilt either way.
         */
        @Override
        public void setDecoderResolution(Resolution resolution) {
            Debug.debug("CDL.Camera2", "setDecoderResolution(" + resolution + ")");
            if (CortexDecoderLibrary.this.decoderResolution != resolution) {
                // Force re-computation of preview size.
                previewSize = null;
            }
            CortexDecoderLibrary.this.decoderResolution = resolution;
            freeVerifier();
            initVerifier(Utilities.resolutionToSize(decoderResolution).width, Utilities.resolutionToSize(decoderResolution).height, 177, 177);
        }


        /**
         * Applied only when the camera reports a non-zero compensation range and a positive step;
         * AE mode is forced on.
         */
        @Override
        public void setExposureCompensation() {
            try {
                int min = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower();
                int max = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper();
                float step = getExposureStep();
                if ((max != 0 || min != 0) && step > 0) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, CortexDecoderLibrary.this.exposureCompensation);
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                }
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in setExposureCompensation(): " + exception);
            }
        }


        /**
         * Turns AE off so the manual exposure time takes effect; requires the exposure time range
         * to be reported.
         */
        @Override
        public void setFixedExposureTime() {
            try {
                if (isFixedExposureModeSupported()) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                    requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, CortexDecoderLibrary.this.fixedExposureTime);
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                }
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in setFixedExposureTime(): " + exception);
            }

        }


        /**
         * Records the focus choice only when the camera supports it, then applies it to the
         * running request.
         */
        @Override
        public boolean setFocus(Focus focus) {
            Debug.debug("CDL.Camera2", "cameraV2 setFocus(" + focus + ")");
            if (isFocusModeSupported(focus)) {
                CortexDecoderLibrary.this.focusMode = focus;
                applyFocus(focus);
                return true;
            } else {
                return false;
            }
        }


        /**
         * Turns AF off, sets the lens distance in diopters from focusDistance, and sends both a
         * repeating request and a single capture.
         */
        @Override
        public void setFocusDistance() {
            try {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, (float) inchesToDiopter(CortexDecoderLibrary.this.focusDistance));
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                captureSession.capture(requestBuilder.build(), null, backgroundHandler);
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in Setting Focus Distance: " + exception);
            }
        }


        /**
         * Turns AE off so the manual sensitivity is used.
         */
        @Override
        public void setSensitivityBoost() {
            try {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                // exposureSensitivity is parsed as the ISO value. The default empty string fails to
                // parse, and the catch only logs it.
                requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, Integer.parseInt(CortexDecoderLibrary.this.exposureSensitivity));
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in setSensitivityBoost(): " + exception);
            }
        }


        /**
         * Stores the state and, while a session exists, rebuilds the repeating request with
         * FLASH_MODE set to torch or off.
         */
        @Override
        public void setTorch(boolean on) {
            Debug.debug("CDL.Camera2", "setTorch(" + on + ")");
            CortexDecoderLibrary.this.torchOn = on;
            if (captureSession != null) {
                if (CortexDecoderLibrary.this.torchOn) {
                    this.requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                } else {
                    this.requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
                reapplyRepeatingRequest();
            }
        }


        /**
         * With autoFocusEnabled, a focus task is scheduled after the change; disabling only clears
         * the flag.
         */
        @Override
        public void setWhiteBalance(boolean startStopBit, String val) {
            try {
                if (!startStopBit) {
                    CortexDecoderLibrary.this.whiteBalanceEnabled = false;
                } else {
                    CortexDecoderLibrary.this.whiteBalanceEnabled = true;
                    CortexDecoderLibrary.this.whiteBalanceMode = val;
                    requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, parseAwbMode(val));
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                    if (CortexDecoderLibrary.this.autoFocusEnabled) {
                        scheduleFocusTask();
                    }
                }
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in setting the White Balance: " + exception);
            }
        }


        /**
         * Tries to open the camera twice. The preview starts only when the view exists, a size is
         * known, the texture exists and no preview is running; the first missing condition ends
         * the call, and a missing size runs configurePreviewSize. The image reader size is matched
         * to the preview aspect and stored in the library's previewSize.
         */
        @Override
        public synchronized void startCameraPreview() {
            Debug.debug("CDL.Camera2", "startCameraPreview()");
            CortexDecoderLibrary.this.previewRequested = true;
            if (!openCamera()) {
                Log.e("CDL.Camera2", "startCameraPreview(): could not open camera!");
                if (!openCamera()) {
                    return;
                }
            }

            if (cameraPreview == null) {
                Log.e("CDL.Camera2", "startCameraPreview(): mCameraPreview is null!");
            } else if (previewSize == null) {
                Debug.debug("CDL.Camera2", "startCameraPreview(): camera preview size not yet known");
                configurePreviewSize();
            } else if (cameraPreview.getSurfaceTexture() == null) {
                Debug.debug("CDL.Camera2", "startCameraPreview(): surface texture not yet created");
            } else if (CortexDecoderLibrary.this.previewStarted) {
                Debug.debug("CDL.Camera2", "startCameraPreview(): preview already started!");
            } else {
                CortexDecoderLibrary.this.previewStarted = true;
                try {
                    requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    final SurfaceTexture texture = cameraPreview.getSurfaceTexture();
                    Debug.debug("CDL.Camera2", "texture.setDefaultBufferSize(" + previewSize.width + ", " + previewSize.height + ");");
                    texture.setDefaultBufferSize(previewSize.width, previewSize.height);
                    final Surface surface = new Surface(texture);
                    requestBuilder.addTarget(surface);

                    double ratio = 1.0 * previewSize.height / previewSize.width;
                    Size readerSize = getClosestPreviewSizeForAspect(streamConfigMap.getOutputSizes(ImageFormat.YUV_420_888), previewSize, ratio);
                    if (readerSize != null) {
                        CortexDecoderLibrary.this.previewSize = readerSize;
                        imageReader = ImageReader.newInstance(readerSize.width, readerSize.height, ImageFormat.YUV_420_888, 1);
                        imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
                        requestBuilder.addTarget(imageReader.getSurface());

                        Debug.debug("CDL.Camera2", "surfacePreviewSize(" + previewSize.width + ", " + previewSize.height + ");");
                        Debug.debug("CDL.Camera2", "imageReaderSize(" + readerSize.width + ", " + readerSize.height + ");");

                        Debug.debug("CDL.Camera2", "startCameraPreview(): Creating capture session");
                        cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSessionCallback(this), backgroundHandler);
                    }
                } catch (Exception exception) {
                    Log.e("CDL.Camera2", "Error in startCameraPreview:", exception);
                    CortexDecoderLibrary.this.previewStarted = false;
                }
            }
        }


        /**
         * Frees the slot and starts the decode thread on first use.
         */
        @Override
        public void startDecoding() {
            Debug.debug("CDL.Camera2", "startDecoding()");
            CortexDecoderLibrary.this.decodingEnabled = true;
            CortexDecoderLibrary.this.bufferCount = 1;
            if (CortexDecoderLibrary.this.decodeHandler == null) {
                CortexDecoderLibrary.this.startDecodeBackgroundThread();
            }
        }


        /**
         * Stops decoding along with the preview. A synchronous stop runs here and an asynchronous
         * one goes to the camera thread; on the model that hasKnownFocusQuirk matches, the camera
         * is released as well.
         */
        @Override
        public synchronized void stopCameraPreview(boolean waitForRelease) {
            Debug.debug("CDL.Camera2", "stopCameraPreview(synchronous " + waitForRelease + ")");
            CortexDecoderLibrary.this.previewRequested = false;
            if (!CortexDecoderLibrary.this.previewStarted) {
                Debug.debug("CDL.Camera2", "stopCameraPreview: mPreviewStarted is false, returning");
            } else {
                CortexDecoderLibrary.this.previewStarted = false;
                stopDecoding();
                if (waitForRelease) {
                    stopCameraPreview2();
                } else {
                    Debug.debug("CDL.Camera2", "stopCameraPreview: postToBackground stopCameraPreview2");
                    CortexDecoderLibrary.this.postToBackground(new CameraPreviewStopTask(this));
                    if (hasKnownFocusQuirk()) {
                        releaseCamera(waitForRelease);
                    }
                }
            }
        }


        /**
         * Drops queued decode tasks. A decode already running completes, and doDecode discards its
         * result because decodingEnabled is false.
         */
        @Override
        public void stopDecoding() {
            Debug.debug("CDL.Camera2", "stopDecoding()");
            CortexDecoderLibrary.this.bufferCount = 0;
            CortexDecoderLibrary.this.decodingEnabled = false;
            if (CortexDecoderLibrary.this.decodeHandler != null) {
                CortexDecoderLibrary.this.decodeHandler.removeCallbacksAndMessages(null);
            }
        }


        /**
         * TextureView that sizes itself to cover its container at the camera image aspect and
         * centers itself, then reports the visible part as the default region of interest.
         */
        public class CameraPreview extends TextureView {
            private CameraPreview(Context context) {
                super(context);
                Debug.debug("CDL.CameraPreview", "CameraPreview(Context)");
            }

            @SuppressLint("DrawAllocation")
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Debug.debug("CDL.CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // Determine the total window size.
                int windowWidth = getMeasuredWidth();
                int windowHeight = getMeasuredHeight();

                Debug.debug("CDL.CameraPreview", "onMeasure(): super-measured size: " + windowWidth + " x " + windowHeight);

                // Determine the camera image size after applying any required rotations.
                Size cameraImageSize = Camera2.this.previewSize;
                cameraImageSize = Utilities.fixSize(cameraImageSize, cameraWrapper);

                if (cameraImageSize == null)
                    return;

                // Resize the preview window to best fit the camera image.
                // Align the preview inside the parent preview window container view.

                final int imageWidth = cameraImageSize.width;
                final int imageHeight = cameraImageSize.height;
                Debug.debug("CDL.CameraPreview", "onMeasure(): camera image size: " + imageWidth + " x " + imageHeight);

                // Example: a 1080 by 2280 window with a 720 by 1280 image compares 1,382,400 with
                // 1,641,600, so the view becomes 1282 by 2280 and shifts left by 101.
                final int heightFromWidth = windowWidth * imageHeight;
                final int widthFromHeight = windowHeight * imageWidth;

                int finalWidth, finalHeight;
                if (heightFromWidth < widthFromHeight) {
                    // window is narrower than the image - scale to match height
                    finalWidth = widthFromHeight / imageHeight;
                    finalHeight = windowHeight;
                } else {
                    // window is wider than the image - scale to match width
                    finalHeight = heightFromWidth / imageWidth;
                    finalWidth = windowWidth;
                }

                setMeasuredDimension(finalWidth, finalHeight);
                Debug.debug("CDL.CameraPreview", "onMeasure: window final size: " + finalWidth + " x " + finalHeight);

                float offsetX = (windowWidth - finalWidth) / 2.f;
                float offsetY = (windowHeight - finalHeight) / 2.f;
                Camera2.this.offsetX = (int) -offsetX;
                Camera2.this.offsetY = (int) -offsetY;

                Debug.debug("CDL.CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", offsetX, offsetY));
                this.setTranslationX(offsetX);
                this.setTranslationY(offsetY);

                // Call back into the library to update scaling factors so that
                // we can map points in the preview back to the camera frame.
                final double scale = 1. * imageHeight / finalHeight;

                // Get decoder crop frame rectangle.
                Rect cropRect = new Rect((int) (-offsetX * scale),
                        (int) (-offsetY * scale),
                        (int) (windowWidth * scale),
                        (int) (scale * windowHeight));

                // The crop rectangle maps the visible window back to image pixels. In the example,
                // scale 1280 / 2280 = 0.561 gives left 56, top 0, right 606 and bottom 1280 before
                // Utilities.fixRect.
                cropRect = Utilities.fixRect(cropRect, cameraWrapper);
                CortexDecoderLibrary.this.setDefaultRegionOfInterest2(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
            }
        }
    }

    /**
     * Camera1 implementation using android.hardware.Camera. The camera opens on the camera
     * background thread, so its preview callbacks arrive there. onPreviewFrame copies the
     * luminance plane into the shared slot and posts a decode task to the decode thread.
     * cameraLock guards use of the camera across threads, and cameraClosed coordinates a release
     * with the next open.
     */
    class Camera1 implements CameraWrapper, Camera.PreviewCallback {
        final CortexDecoderLibrary library = CortexDecoderLibrary.this;

        /**
         * Set by openCameraSynchronous2 and cleared by releaseCameraSynchronous2, both under
         * cameraLock.
         */
        private Camera camera;

        CameraPreview cameraPreview;

        /**
         * Index passed to Camera.open, used again when computing orientation.
         */
        private int cameraId;

        /**
         * Supported flash modes read at open; null until then, which makes hasTorch open the
         * camera.
         */
        private List<String> flashModes;

        private byte[] frameBuffer;

        /**
         * Direct buffer of width*height bytes that the decode task reads.
         */
        ByteBuffer frameByteBuffer;

        private final Object cameraLock = new Object();

        /**
         * Read at open; null makes hasFocusMode open the camera first.
         */
        private List<String> supportedFocusModes = null;

        /**
         * True once autoFocus has started, so stopCameraPreview cancels it.
         */
        boolean autoFocusing = false;

        int offsetX = 0;

        int offsetY = 0;

        Runnable autoFocusRunnable = new AutoFocusTask(this);

        Camera.AutoFocusCallback autoFocusCallback = new AutoFocusResultCallback(this);


        /**
         * Does nothing; openCamera opens the camera on first use.
         */
        private Camera1() {}


        /**
         * Allocates only when the size changes; 1280 by 720 needs 921,600 bytes.
         */
        private void allocateBuffers(int width, int height) {
            int numPixels = width * height;

            long start = System.currentTimeMillis();
            if (frameBuffer == null || frameBuffer.length != numPixels) {
                frameBuffer = new byte[numPixels];
                frameByteBuffer = ByteBuffer.allocateDirect(numPixels);
            }
            Debug.verbose("CDL.Camera1", "Allocation time " + (System.currentTimeMillis() - start) + " ms");
        }


        /**
         * The parameters are written back even when stabilization is unsupported; errors are
         * logged.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        private void setVideoStabilization(boolean toggle) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.isVideoStabilizationSupported()) {
                    params.setVideoStabilization(toggle);
                }
                camera.setParameters(params);
            } catch (Exception exception) {
                Log.e("CDL.Camera1", "Error in setEIS(" + toggle + "): " + exception);
            }
        }


        /**
         * Opens the camera when the focus list is not yet known; returns false when opening fails.
         */
        private boolean hasFocusMode(String focusMode) {
            try {
                if (supportedFocusModes == null) {
                    if (!openCamera()) {
                        return false;
                    }
                }
                for (String mode : supportedFocusModes) {
                    if (mode.equals(focusMode)) {
                        return true;
                    }
                }
                return false;
            } catch (Exception ex) {
                Log.e("CDL.Camera1", "Error in hasFocusMode(" + focusMode + "): " + ex);
                return false;
            }
        }


		/**
		 * Returns true unless Build.MODEL matches one of the model strings with a false result,
		 * one of which applies only on API 21 and below. stopCameraPreview releases the camera
		 * only when it returns true.
		 */
		private boolean isDeviceAllowed() // Checks if device is compatible
		{
		    boolean check = true;
		    if (Build.MODEL.equals("Nexus 5") &&
		    Build.VERSION.SDK_INT >= 22)
		    {
		        check = true;
		    }
		    else if (Build.MODEL.equals("Nexus 5") &&
		    Build.VERSION.SDK_INT <=21)
		    {
		        check = false;
		    }
		    else if (Build.MODEL.equals("SAMSUNG-SM-G900A"))
		    {
		        check = false;
		    }
			else if (Build.MODEL.equals("SAMSUNG-SM-G920A"))
				{
				    check = false;
				}
			else if (Build.MODEL.equals("HP Pro Slate 8"))
			{
				check = true;
			}
		   return check;
		}


		/**
		 * Uses the vendor keys "ois-supported" and "ois"; when the first is missing, the null
		 * check throws into the catch and nothing is written.
		 */
		private void setOIS2(boolean enable) {
			try {
				Camera.Parameters params = camera.getParameters();
				if (params.get("ois-supported").equals("true")) {
					if (enable) {
						params.set("ois", "still");
					} else {
						params.set("ois", 0);
					}
				}
				camera.setParameters(params);
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in setOIS(" + enable + "): " + e);
			}

		}


		/**
		 * Sets the mode and starts an auto-focus cycle under cameraLock; returns false when the
		 * camera rejects either.
		 */
		private boolean setFocusMode2(String mode) {
			boolean success = true;
			try {
				synchronized (cameraLock) {
					Camera.Parameters params = camera.getParameters();
					params.setFocusMode(mode);
					camera.setParameters(params);
					startAutoFocus2();
				}

			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in setFocusMode(" + mode + "): " + e);
				success = false;
			}
			return success;
		}


		/**
		 * Returns null when the camera is not open or the read fails.
		 */
		private String getFocusMode2() {
			String name = null;
			try {
				Camera.Parameters params = camera.getParameters();
				name = params.getFocusMode();
			}
			catch (Exception e) {}
			return name;
		}


		/**
		 * Sets "zsl" only when the camera lists "zsl-values"; the parameters are written back
		 * either way.
		 */
		private void setZSL2(boolean enable)
		{
			try {
				Camera.Parameters params = camera.getParameters();
				if (params.get("zsl-values") != null)
				params.set("zsl", enable ? "on" : "off");
				camera.setParameters(params);
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in setZSL(" + enable + "): " + e);
			}
		}


		/**
		 * Opens the first camera whose facing fits cameraType. It then reads the flash and focus
		 * modes, sizes the preview through setDecoderResolution, requests a layout, sets center
		 * focus and metering, and applies the stabilization settings. openCamera runs it on the
		 * camera thread, where preview callbacks will be delivered.
		 */
		final boolean openCameraSynchronous2() {
			Debug.debug("CDL.Camera1", "openCameraSynchronous()");
			synchronized (cameraLock) {
				int numberOfCameras = Camera.getNumberOfCameras();
				for (int i = 0; i < numberOfCameras && camera == null; i++) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					// A camera is skipped only when it faces back while a front camera is wanted,
					// or faces front while a back camera is wanted; cameras facing another way
					// always pass. The loop stops once a camera has been opened and assigned to
					// camera.
					if ((info.facing != Camera.CameraInfo.CAMERA_FACING_BACK ||
							cameraType == CameraType.BackFacing) && (
							info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT ||
									cameraType == CameraType.FrontFacing)) {
						Debug.debug("CDL.Camera1", "mCamera = Camera.open(" + i + ")");
						try {

							// On API 23 and up a missing CAMERA permission throws
							// SecurityException; the catch below logs it and the loop moves on to
							// the next camera.
							if (Build.VERSION.SDK_INT >= 23)
							{
								//if the permission has been granted for Marshmallow+ go ahead and open camera
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
									camera = Camera.open(i);
								} else {
									throw new SecurityException("Requires CAMERA permission to be granted.");
								}
							} else {
								camera = Camera.open(i);
							}

							if (camera != null) {
								cameraId = i;
								activeCamera = camera;
								Camera.Parameters params = camera.getParameters();
								flashModes = params.getSupportedFlashModes();
								supportedFocusModes = params.getSupportedFocusModes();

								// See if callback is expected in open instead of mCamera.startPreview.
								if (DeviceInfo.setCallbackInOpen()) {
									Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
									camera.setPreviewCallback(this);
								}
								// Sizes the preview for the current decoder resolution and
								// rebuilds the verifier.
								setDecoderResolution(decoderResolution);

								mainHandler.post(new PreviewLayoutTask(this));

								setCenterFocus2();
								setCenterMetering2();

								// configure post-V1-preview camera settings for
								// devices that require it
								if (DeviceInfo.isGalaxyS6_S7_S8_S9()) {
									setGalaxyParameters2();
								}
								else {
									setVideoStabilization(true);
								}
							} else {
								Log.e("CDL.Camera1", "Could not open camera!");
								return false;
							}
						} catch (Exception e) {
							Log.e("CDL.Camera1", "Camera.open(): " + e);
						}
					}
				}
				return camera != null;
			}
		}


		/**
		 * Camera.Area coordinates run from -1000 to 1000, so -250..250 is the central quarter in
		 * each dimension, and weight 1 is the lowest. The parameters are written back even without
		 * focus-area support.
		 */
		private void setCenterFocus2() {
			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			Rect areaRect = new Rect(-250, -250, 250, 250);      // specify an area in center of image
			int weight = 1; // specify a weight, from 1 to 1000
			focusAreas.add(new Camera.Area(areaRect, weight));
			try {
				Camera.Parameters params = camera.getParameters();
				if (params.getMaxNumFocusAreas() > 0) {
					params.setFocusAreas(focusAreas);
				}
				camera.setParameters(params);
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in setCenterFocus(): " + e);
			}
		}


		/**
		 * Uses the same central area for metering.
		 */
		private void setCenterMetering2() {
			List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
			Rect areaRect = new Rect(-250, -250, 250, 250);      // specify an area in center of image
			int weight = 1; // specify a weight, from 1 to 1000
			meteringAreas.add(new Camera.Area(areaRect, weight));
			try {
				Camera.Parameters params = camera.getParameters();
				if (params.getMaxNumMeteringAreas() > 0) {
					params.setMeteringAreas(meteringAreas);
				}
				camera.setParameters(params);
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in setCenterMetering(): " + e);
			}
		}


		/**
		 * When the camera lists the vendor keys for phase AF, spot metering and denoise, it turns
		 * phase AF on, metering to spot and denoise off. It sets stabilization and OIS by model
		 * and enables ZSL.
		 */
		private void setGalaxyParameters2() {
			try {
				Camera.Parameters params = camera.getParameters();
				if (params.get("phase-af-values") != null) {
					if (!params.get("phase-af").equals("on")) {
						params.set("phase-af", "on");
					}
				}
				if ((params.get("metering-values") != null && !params.get("metering-values").isEmpty()) ||
						(params.get("auto-exposure-values") != null && !params.get("auto-exposure-values").isEmpty())) {
					if (!params.get("metering").equals("spot")) {
						params.set("metering", "spot");
					}
				}
				if (params.get("denoise-values") != null && !params.get("denoise-values").isEmpty()) {
					if (!params.get("denoise").equals("denoise-off")) {
						params.set("denoise", "denoise-off");
					}
				}

				if (!DeviceInfo.isGalaxyS7()) {
					setVideoStabilization(false);
					setOIS2(true);
				} else {
					setVideoStabilization(false);
					setOIS2(false);
				}
				setZSL2(true);
				camera.setParameters(params);
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in setGalaxyParameters(): " + e);
			}
		}


		/**
		 * Starts an auto-focus cycle when the camera is in "auto" focus mode and the
		 * preview is running.
		 */
		final void startAutoFocus2() {
			Debug.debug("CDL.Camera1", "startAutoFocus() mCamera=" + camera
					+ " mFocusMode=" + focusMode + " mPreviewStarted=" + previewStarted);
			// Explicit autoFocus cycles are used only in "auto" focus mode and only while a
			// preview runs, which the Camera API requires for autoFocus.
			if (camera != null && "auto".equals(getFocusMode2()) && previewStarted) {
				try {
					Debug.debug("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback)");
					camera.autoFocus(autoFocusCallback);
					autoFocusing = true;
				} catch (Exception e) {
					Log.e("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback): " + e);
				}
			} else {
				Debug.debug("CDL.Camera1", "Skipping mCamera.autoFocus(autoFocusCallback)");
			}
		}


		/**
		 * Unregisters the preview callback unless the device set it at open, then stops the
		 * preview; errors are logged.
		 */
		final void stopCameraPreviewSynchronous2() {
			Debug.debug("CDL.Camera1", "stopCameraPreviewSynchronous()");
			try {
				synchronized (cameraLock) {
					if (camera == null) {
						Log.e("CDL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
						return;
					}
					if (DeviceInfo.setCallbackInOpen()) {
						// the callback was set in open, it is cleared on release
					} else {
						Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
						camera.setPreviewCallback(null);
					}
					Debug.debug("CDL.Camera1", "mCamera.stopPreview()");
					camera.stopPreview();
					autoFocusing = false;
				}
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in stopCameraPreviewSynchronous():", e);
			}
		}


		/**
		 * Stops the preview first. Then, under cameraLock, it closes cameraClosed, releases the
		 * camera and opens cameraClosed again so a waiting openCamera can continue. With no
		 * camera, the condition is simply opened.
		 */
		void releaseCameraSynchronous2() {
			Debug.debug("CDL.Camera1", "releaseCameraSynchronous()");
			try {
				stopCameraPreviewSynchronous2();
				synchronized (cameraLock) {
					if (camera == null) {
						Debug.debug("CDL.Camera1", "releaseCamera(): camera already closed");
						cameraClosed.open();
						return;
					}
					cameraClosed.close();
					if (DeviceInfo.setCallbackInOpen()) {
						Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
						camera.setPreviewCallback(null);
					}
					Debug.debug("CDL.Camera1", "mCamera.release()");
					camera.release();
					camera = null;
					activeCamera = null;
					cameraClosed.open();
				}
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in releaseCameraSynchronous(): " + e);
			}
		}


		/**
		 * Runs under cameraLock from onPreviewFrame. It reads the preview size from the camera for
		 * each frame, copies the Y plane into the slot when the slot is free, then submits it.
		 */
		void processPreviewFrame(byte[] data) {
			Debug.verbose("CDL.Camera1", "cameraV1 onPreviewFrame2()");
			if (!decodingEnabled) {
				Debug.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
				return;
			}
			long time = System.currentTimeMillis();

			Camera.Size cs = camera.getParameters().getPreviewSize();
			int width = cs.width;
			int height = cs.height;

			allocateBuffers(width, height);

			if (bufferCount == 1) {
				// copy the luminance plane of the NV21 frame
				frameByteBuffer.rewind();
				frameByteBuffer.put(data, 0, width * height);
				frameByteBuffer.rewind();
			}

			Debug.verbose("CDL.Camera1", "NV21 to grayscale conversion time " + (System.currentTimeMillis() - time) + " ms");

			if (!decodingEnabled) {
				Debug.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
				return;
			}

			// submit the frame only while the buffer is free; it stays taken until decoding is done
			if (bufferCount == 1) {
				bufferCount = 0;

				// with delayed auto focus, trigger it once 20 frames have been seen
				if (autoFocusResetByCount) {
					if (autoFocusFrameCount >= 20) {
						setFocusMode2("auto");
						autoFocusRunnable.run();
					}
					autoFocusFrameCount++;
				} else if (autoFocusEnabled) {
					setFocusMode2("auto");
					autoFocusRunnable.run();
				}

				// Posts to the decode thread; the slot stays taken until doDecode sets bufferCount
				// back to 1.
				decodeHandler.post(new RoiDecodeTask(this, width, height));
			}
		}


		@Override
		public View getCameraPreview() {
			if (cameraPreview == null)
				cameraPreview = new CameraPreview(context);
			return cameraPreview;
		}


		@Override
		public Size getClosestPreviewSize(int width, int height) {
			return Utilities.getClosestPreviewSize(camera, width, height);
		}


		@Override
		public String getCurrentFocusMode() {
			return getFocusMode2();
		}


		/**
		 * Same formula as the Camera2 version, using Camera.CameraInfo: a back camera at 90 with
		 * display rotation 90 gives 0.
		 */
		@Override
		public int getDisplayOrientationWrtCamera() {
			int displayOrientationWrtCamera = 0;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {

				int displayRotation = 0;
				switch (wm.getDefaultDisplay().getRotation()) {
					case Surface.ROTATION_0:
						displayRotation = 0;
						break;
					case Surface.ROTATION_90:
						displayRotation = 90;
						break;
					case Surface.ROTATION_180:
						displayRotation = 180;
						break;
					case Surface.ROTATION_270:
						displayRotation = 270;
						break;
				}

				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				Debug.debug("CDL.Camera1", "Camera rotation " + info.orientation);
				Debug.debug("CDL.Camera1", "Display rotation " + displayRotation);

				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					displayOrientationWrtCamera = (info.orientation + displayRotation) % 360;
					displayOrientationWrtCamera = (360 - displayOrientationWrtCamera) % 360;  // compensate
				} else {  // back-facing
					displayOrientationWrtCamera = (info.orientation - displayRotation + 360) % 360;
				}
			}
			return displayOrientationWrtCamera;
		}


		/**
		 * Retrieves a two-element array containing the minimum and maximum exposure
		 * compensation for camera
		 *
		 * @return the minimum and maximum exposure compensation values
		 */
		@Override
		public int[] getExposureCompensationRange() {
			// Returns {min, max}, or null on error.
			int[] minMaxVal = null;

			try {
				Camera.Parameters params = camera.getParameters();
				int maxI = params.getMaxExposureCompensation();
				int minI = params.getMinExposureCompensation();
				minMaxVal = new int[]{minI, maxI};
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in getExposureCompensationRange(): " + e);
			}
			return minMaxVal;
		}


		/**
		 * Retrieves the current exposure compensation step for camera
		 *
		 * @return the current exposure compensation step
		 */
		@Override
		public float getExposureStep() {
			float cs = 0;
			try {
				Camera.Parameters params = camera.getParameters();
				cs = params.getExposureCompensationStep();
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in getExposureStep(): " + e);
			}
			return cs;
		}


		/**
		 * Retrieves the current exposure compensation value for camera
		 *
		 * @return the current exposure compensation
		 */
		@Override
		public float getExposureValue() {
			// Compensation index times step: 3 * 0.5 gives 1.5 EV.
			float ev = 0;
			try {
				Camera.Parameters params = camera.getParameters();
				ev = params.getExposureCompensation() * params.getExposureCompensationStep();
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in getExposureValue(): " + e);
			}
			return ev;
		}


		/**
		 * This API has no fixed exposure time, so 0 is returned.
		 */
		@Override
		public long getFixedExposureTime() {
			return 0;
		}


		@Override
		public long[] getFixedExposureTimeRange() {
			return null;
		}


		/**
		 * An empty array: this API does not report focus distance.
		 */
		@Override
		public float[] getFocusDistance() {
			return new float[0];
		}


		/**
		 * Camera1's maximum zoom is a step index, not a ratio; -1 on error.
		 */
		@Override
		public float getMaxZoom() {
			float maxZoom = -1;
			try {
				Camera.Parameters params = camera.getParameters();
				maxZoom = params.getMaxZoom();
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in getting Max Zoom: " + e);
			}
			return maxZoom;
		}


		/**
		 * Returns the current camera preview size
		 * @return the preview size, or null if the camera could not be opened
		 */
		@Override
		public Size getPreviewSize() {
			// May open the camera; returns null when opening fails.
			if (openCamera()) {
				try {
					Camera.Parameters params = camera.getParameters();
					Camera.Size s = params.getPreviewSize();
					return new Size(s.width, s.height);
				} catch (Exception e) {
				}
			}
			return null;
		}


		/**
		 * Splits the vendor "iso-values" text on commas. Returns an empty list when the key is
		 * absent and null on error.
		 */
		@Override
		public ArrayList<String> getSensitivityBoost() {
			ArrayList<String> IsoList = null;
			try {
				Camera.Parameters params = camera.getParameters();
				String values = params.get("iso-values");
				if (values == null || values.equals("")) {
					IsoList = new ArrayList<String>();
				} else {
					String parts[] = values.split(",");
					IsoList = new ArrayList<String>();
					for (String part : parts) {
						IsoList.add(String.copyValueOf(part.toCharArray()));
					}
				}
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in retrieving ISO values: " + e);
			}
			return IsoList;
		}


		/**
		 * Retrieves supported preview resolutions of the camera.
		 */
		@Override
		public List<Size> getSupportedResolution() {
			List<Size> sizes = new ArrayList<Size>();

			try {
				Camera.Parameters params = camera.getParameters();

				for (Camera.Size s : params.getSupportedPreviewSizes()) {
					sizes.add(new Size(s.width, s.height));
				}

			} catch (Exception e) {
				Log.e("CDL.Camera1", "Could not retrieve the list of Camera1 preview sizes supported: " + e);
			}

			return sizes;
		}


		@Override
		public String[] getSupportedWhiteBalance() {
			// Retrieve parameters from camera
			String wbSupportedList[] = null;
			try {
				wbSupportedList = new String[camera.getParameters().getSupportedWhiteBalance().size()];
				List<String> lists = camera.getParameters().getSupportedWhiteBalance();
				for (int i = 0; i < lists.size(); i++) {
					wbSupportedList[i] = lists.get(i);
				}
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in retrieving the supported white balance list :" + e);
			}
			return wbSupportedList;
		}


		/**
		 * Ratios are in hundredths as Camera.Parameters gives them, so 100 means 1x.
		 */
		@Override
		public float[] getZoomRatios() {
			float zoomRatios[] = null;
			try {
				List<Integer> zoomL = camera.getParameters().getZoomRatios();
				zoomRatios = new float[zoomL.size()];
				for (int i = 0; i < zoomL.size(); i++) {
					zoomRatios[i] = zoomL.get(i);
				}
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in retrieving Zoom Ratios: " + e);
			}
			return zoomRatios;
		}


		/**
		 * Checks whether the torch flash mode is supported, opening the camera first
		 * if the flash modes are not known yet.
		 */
		@Override
		public boolean hasTorch() {
			// Opens the camera when the flash list is unknown; true only when FLASH_MODE_TORCH is
			// listed.
			Debug.debug("CDL.Camera1", "hasTorch()");

			// if we don't have a camera yet, then open the current camera first.
			boolean torchSupported = false;
			if (flashModes == null) {
				torchSupported = openCamera();
				if (!torchSupported || flashModes == null) return false;
			}
			try {
				for (String flashMode : flashModes) {
					if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) return true;
				}
			} catch (RuntimeException e) {
				Debug.debug("CDL.Camera1", "Error in retreiving supported flash modes");
				return false;
			}
			return false;
		}


		/**
		 * True when any camera faces the requested way.
		 */
		@Override
		public boolean isCameraTypeSupported(CameraType type) {
			boolean supported = true;
			int numCameras = Camera.getNumberOfCameras();
			for (int ci = 0; ci < numCameras; ci++) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(ci, cameraInfo);
				if ((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK &&
						type == CameraType.BackFacing) || (
						cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT &&
								type == CameraType.FrontFacing)) {
					supported = true;
					return supported;
				}
			}
			supported = false;
			return supported;
		}


		@Override
		public boolean isFixedExposureModeSupported() {
			return false;
		}


		/**
		 * Return true if the specific focus mode is supported on
		 * the currently set camera, otherwise return false.
		 *
		 * @param focus The focus mode.
		 */
		@Override
		public boolean isFocusModeSupported(Focus focus) {
			// Auto accepts continuous picture, continuous video or plain auto; Fix needs the fixed
			// mode; Focus_Far is unsupported here.
			boolean supported = false;
			switch (focus) {
				case Focus_Auto:
					supported = hasFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
							hasFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ||
							hasFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					break;
				case Focus_Fix:
					supported = hasFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
					break;
			}
			return supported;
		}


		/**
		 * Returns true if this camera supports zoom
		 * @return true if this camera supports zoom
		 */
		@Override
		public boolean isZoomSupported() {
			boolean isZoom = false;
			try {
				Camera.Parameters params = camera.getParameters();
				isZoom = params.isZoomSupported();
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in checking if Zoom is Supported: " + e);
			}
			return isZoom;
		}


		/**
		 * Ignores frames delivered for any Camera other than the current one.
		 */
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Debug.verbose("CDL.Camera1", "onPreviewFrame()");
			if (camera != this.camera) {
				Log.e("CDL.Camera1", "Got preview frame for wrong camera!");
				return;
			}
			if (!decodingEnabled) {
				Debug.verbose("CDL.Camera1", "onPreviewFrame(): Dropping frame while decoding is disabled");
				return;
			}

			try {
				synchronized (cameraLock) {
					processPreviewFrame(data);
				}
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in onPreviewFrame:", e);
			}
		}


        /**
         * SurfaceView whose holder callbacks drive the Camera1 preview start and stop.
         */
        public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

            /**
             * Publishes its holder in previewSurfaceHolder, which startCameraPreview binds as the
             * preview display.
             */
            private CameraPreview(Context context) {
                super(context);
                Debug.debug("CDL.CameraPreview", "CameraPreview(Context)" );
                previewSurfaceHolder = getHolder();
                previewSurfaceHolder.addCallback(this);
                previewSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            /**
             * Example: a 1080 by 1920 view with a 1280 by 720 preview at orientation 90 keeps the
             * sizes, compares 1,382,400 with 1,382,400, and stays 1080 by 1920 with no offset.
             */
            @SuppressLint("DrawAllocation")
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

                Debug.debug("CDL.CameraPreview", "onMeasure()" );

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int measuredWidth = getMeasuredWidth();
                int measuredHeight = getMeasuredHeight();
                Debug.debug("CDL.CameraPreview", "onMeasure(): super-measured size: " + measuredWidth + " x " + measuredHeight );
                Size size = cameraWrapper.getPreviewSize();
                if (size != null) {
                    int previewWidth = size.width;
                    int previewHeight = size.height;
                    int orientation = Camera1.this.getDisplayOrientationWrtCamera();
                    if (orientation != 90 && orientation != 270) {
                        // If not in portrait, swap width and height of the image size.
                        int temp = previewWidth;
                        previewWidth = previewHeight;
                        previewHeight = temp;
                    }
                    Debug.debug("CDL.CameraPreview", "onMeasure(): camera image size: " + previewHeight + " x " + previewWidth );

                    // Scale the camera image to fill the whole view, keeping its aspect ratio;
                    // whatever overflows the view is cropped.
                    int widthProduct = measuredWidth * previewWidth;
                    int heightProduct = measuredHeight * previewHeight;
                    int newWidth;
                    int newHeight;
                    if (widthProduct < heightProduct) {
                        newWidth = heightProduct / previewWidth;
                        newHeight = measuredHeight;
                    } else {
                        newHeight = widthProduct / previewHeight;
                        newWidth = measuredWidth;
                    }

                    setMeasuredDimension(newWidth, newHeight);
                    Debug.debug("CDL.CameraPreview", "onMeasure: window final size: " + newWidth + " x " + newHeight );

// Center the oversized view and remember the x/y offsets
                    float cameraOffsetX = (measuredWidth - newWidth) / 2.0f;
                    float cameraOffsetY = (measuredHeight - newHeight) / 2.0f;
                    offsetX = (int) -cameraOffsetX;
                    offsetY = (int) -cameraOffsetY;
                    Debug.debug("CDL.CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", cameraOffsetX, cameraOffsetY));

                    setTranslationX(cameraOffsetX);
                    setTranslationY(cameraOffsetY);
                }
            }

            /**
             * Reapplies the display orientation on each surface change; a null camera only logs.
             */
            @Override
            public void surfaceChanged(SurfaceHolder holder, int fmt, int width, int height) {
                Debug.debug("CDL.CameraPreview", "surfaceChanged(" + width + ", " + height + ")");

                int orientation = Camera1.this.getDisplayOrientationWrtCamera();
                try {
                    camera.setDisplayOrientation(orientation);
                } catch (Exception e) {
                    Log.e("CDL.CameraPreview", "setDisplayOrientation() is called on a null Camera1 object");
                }
            }

            /**
             * Marks the surface ready and starts a preview that was requested earlier.
             */
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Debug.debug("CDL.CameraPreview", "surfaceCreated()");
                CortexDecoderLibrary.this.previewRunning = true;
                resumePreviewIfRequested();
            }

            /**
             * Stops the preview with frameReady as the synchronous flag, which may also release
             * the camera.
             */
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Debug.debug("CDL.CameraPreview", "surfaceDestroyed");
                CortexDecoderLibrary.this.previewRunning = false;
                Camera1.this.stopCameraPreview(CortexDecoderLibrary.this.frameReady);
            }
        }

         //
        // Open Camera (asynchronously).
        //
        @Override	// CameraWrapper
        public synchronized boolean openCamera()
        {
            // Waits up to 5 seconds for a pending release. On the camera thread it opens directly,
            // because posting there and waiting would block the thread that has to run the task.
            // From other threads it posts the open and waits up to 5 seconds; a timeout leaves
            // success false.
            Debug.debug("CDL.Camera1", "openCamera()" );

// Ensure camera is closed
            if (! cameraClosed.block(5000)) {
                Log.e("CDL.Camera1", "openCamera(): Timeout waiting for camera to close!" );
            }

            boolean open = true;
            if (camera == null)
            {
                if (Thread.currentThread() == backgroundThread) {
                    Log.w("CDL.Camera1", "openCamera() called on background thread!" );
                    open = openCameraSynchronous2();
                } else {
// create a CountDownLatch
                    final CountDownLatch openCameraLatch = new CountDownLatch(1);
// Pull open to the background
                    final boolean[] success = new boolean[1];
                    postToBackground(new Runnable() {
                        @Override public void run() {
                            success[0] = openCameraSynchronous2();
// done
                            openCameraLatch.countDown();
                        }
                    });
// Wait until the open is done.
                    Debug.debug("CDL.Camera1", "Waiting for camera to open...");
                    try {
                        openCameraLatch.await(5000, TimeUnit.MILLISECONDS );
                        if (! success[0] || camera == null) {
                            open = false;
                        }
                    } catch (InterruptedException e) {
                        Log.e("CDL.Camera1", "Timeout waiting for camera to open" );
                        open = false;
                    }
                }
            }
            return open;
        }


        @Override	// CameraWrapper
        // Release camera, synchronously or on the background thread.
        public void releaseCamera(boolean decodePending)
        {
            // With no camera, the condition is opened. If block(1) fails, a release is already
            // running and nothing more is done; otherwise the release runs now or on the camera
            // thread.
            Debug.debug("CDL.Camera1", "releaseCamera(synchronous " + decodePending + ")" );
            if (camera == null) {
                Debug.debug("CDL.Camera1", "releaseCamera(): camera already closed" );
                cameraClosed.open();
            } else if (! cameraClosed.block(1)) {
                Debug.debug("CDL.Camera1", "releaseCamera(): releaseCamera() already pending" );
                // already on the way
            } else {
                cameraClosed.close();
                if (decodePending) {
                    releaseCameraSynchronous2();
                } else {
                    postToBackground(new Runnable() {
                        @Override
                        public void run() {
                            releaseCameraSynchronous2();
                        }
                    });
                }
            }
        }


        //
        // Set back vs. front camera. Returns false if option is not supported
        //
        @Override	// CameraWrapper
        public boolean setCameraType(CameraType selectedType)
        {
            // When the facing changes with a camera open, it stops decoding and the preview,
            // releases the camera synchronously, clears the cached flash and focus lists, reopens
            // and restarts what was running. With no camera open it only records the type and
            // clears the lists. An unsupported type returns false.
            boolean result = false;
            if (isCameraTypeSupported(selectedType)) {
                if (cameraType != selectedType) {
                    boolean willResume = decodingEnabled;
                    boolean previewActive = previewRequested || previewStarted;
                    boolean wasConnected = (camera != null);
                    // If there's a Camera1 open, close it
                    if (wasConnected) {
                        stopDecoding();
                        stopCameraPreview(true);
                        releaseCamera(true /*synchronous*/ );
                    }
		 
                    cameraType = selectedType;

                    // Reset camera parameters
                    flashModes			= null ;
                    supportedFocusModes	= null ;
	 
                    if (wasConnected) {
// Camera1 was connected, reconnect it
                        result = openCamera();
                        if (!result) {
                            return result;
                        }
                        if (previewActive) {
                            startCameraPreview();
                        }
                        if (willResume) {
                            startDecoding();
                        }
                    }
                    result = true;
                } else {
                    // already in use, just record value for future
                    cameraType = selectedType;
                    result = true;
                }
            }
            return result;
        }

        //
        // Set Camera Zoom
        //
        @Override	// CameraWrapper
        public void setCameraZoom(boolean enable, float zoomvalue){
            // Disabling only clears the flag; the camera keeps its current zoom.
            if(!enable){
                zoomEnabled = false;
            }
            else{
                try{
                    zoomEnabled=true;
                    Camera.Parameters p = null;
                    p = camera.getParameters();
                    // zoomFactor holds the requested zoom. startCameraPreview
                    // passes it back here to restore the zoom after a reopen. The float is
                    // truncated to an int step, and values outside 0..getMaxZoom() are ignored.
                    int zoom = (int)zoomvalue;
                    zoomFactor = zoomvalue;
                    if(zoomvalue > p.getMaxZoom()|| zoomvalue < 0){
                        return;
                    }
                    else{
                        p.setZoom(zoom);
                        camera.setParameters(p);
                    }
                }
                catch(Exception e){
                    Log.e("CDL.Camera1", "Error in setting Camera Zoom: " + e);
                }
            }
        }


        //
        // Set requested Resolution
        //
        @Override	// CameraWrapper
        public void setDecoderResolution(Resolution newResolution)
        {
            // Rebuilds the verifier for the new size, then sets the preview and picture size to
            // the supported size nearest the resolution. With no matching size, the preview fields
            // take the requested size and the camera is left unchanged.
            Debug.debug("CDL.Camera1", "setDecoderResolution(" + newResolution + ")");
            decoderResolution	= newResolution ;
// Flush and recreate verifier to the right size
            freeVerifier();
            initVerifier(Utilities.resolutionToSize(decoderResolution).width, Utilities.resolutionToSize(decoderResolution).height, 177, 177);
            if (camera != null) {
                try {
// Based on the requested media size, determine the best preview size
                    Size reso = Utilities.resolutionToSize(newResolution);
                    Size bestPreviewSize = Utilities.getClosestPreviewSize(camera, reso.width, reso.height );
                    if (bestPreviewSize == null) {
                        Debug.debug("CDL.Camera1", "Could not retreive best size in setDecoderResolution" );
                        previewHeight = reso.height;
                        previewWidth = reso.width;
                        return;   // if invalid, return
                    }

                    previewWidth = bestPreviewSize.width;
                    previewHeight = bestPreviewSize.height;

                    Camera.Parameters p = camera.getParameters();

                    Debug.debug("CDL.Camera1", "p.setPreviewSize(" + bestPreviewSize.width + ", " + bestPreviewSize.height + ")" );
                    p.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
                    previewSize = bestPreviewSize;
                    camera.setParameters(p);

					// A picture-size failure is caught separately, so the preview size already
					// applied stays.
					try {
						p.setPictureSize(bestPreviewSize.width, bestPreviewSize.height);
						camera.setParameters(p);
					}
					catch(Exception e) {
						Log.e("CDL.Camera1","Could not set picture size to match preview size: "+e);
					}

                }
                catch (Exception e) {
                    Log.e("CDL.Camera1", "setDecoderResolution(" + newResolution + "):" + e);
                }
            }
        }

	 
        @Override	// CameraWrapper
        public void setFixedExposureTime()
        {
            // No-op
        }


        @Override	// CameraWrapper
        public void setSensitivityBoost()
        {
            try
            {
                Camera.Parameters parameters = camera.getParameters();
                // The ISO value comes from exposureSensitivity, which starts empty.
                parameters.set("iso", exposureSensitivity);
                camera.setParameters(parameters);
            }
            catch(Exception e)
            {
                Log.e("CDL.Camera1", "Error in setting Sensitivity Boost(ISO): " + e);
            }
        }


        //
        // Set the flash light on or off.
        //
        @Override	// CameraWrapper
        public void setTorch(boolean turnOn)
        {
            // With no camera the call is ignored; startCameraPreview reapplies torchOn later.
            Debug.debug("CDL.Camera1", "setTorch(" + turnOn + ")");
            if (camera != null) {      // if undefined, just ignore command
                try {
                    Camera.Parameters p	= camera.getParameters();
		    
                    String			flashMode;
                    if (turnOn) {
                        flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                        Debug.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
                    } else {
                        flashMode =Camera.Parameters.FLASH_MODE_OFF;
                        Debug.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_OFF)");
                    }
                    p.setFlashMode(flashMode);
                    camera.setParameters(p);
                } catch (RuntimeException e) {
                    Log.e("CDL.Camera1", "Could not set flash mode to " + turnOn + ":" + e );
                }
            }

        }

        //
        // Set the White Balance on or off.
        //
        @Override	// CameraWrapper
        public void setWhiteBalance(boolean assignValue, String mode)
        {
            // Applies the mode and records it so a later startCameraPreview can reapply it; false
            // only clears the flag.
            try {
                Camera.Parameters p	= camera.getParameters();
                if(null != p){
                    if (assignValue) {
                        p.setWhiteBalance(mode);
                        camera.setParameters(p);
                        // whiteBalanceEnabled records whether a white balance mode was applied.
                        // startCameraPreview reads it to reapply whiteBalanceMode after a reopen.
                        whiteBalanceEnabled = true;
                        whiteBalanceMode=mode;
                    } else {
                        whiteBalanceEnabled = false;
                    }
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Could not set White Balance mode to " + mode + ":" + e );
            }
        }



        //
        // If not already running, start camera preview. 
        // The preview itself only starts once the surface has been created.
        //
        @Override	// CameraWrapper
        public void startCameraPreview() {
            // Opens the camera, binds the display when the surface exists, and sets orientation
            // and zoom. Once the surface is ready it starts the preview and replays torch, focus,
            // white balance and exposure. If the surface is not ready yet, surfaceCreated comes
            // back through resumePreviewIfRequested. The preview callback is registered here
            // unless the device sets it at open.
            Debug.debug("CDL.Camera1", "startCameraPreview()" );
            previewRequested = true;
            if (previewStarted) {
                Debug.debug("CDL.Camera1", "startCameraPreview() preview already started");
            }
            else {
                try {
                    if (openCamera()) {
                        synchronized (cameraLock) {
                            // Bind the preview to the validated surface
                            Debug.debug("CDL.Camera1", "mHolder " + previewSurfaceHolder);
                            Debug.debug("CDL.Camera1", "mSurfaceCreated " + previewRunning);
                            if ((previewSurfaceHolder != null) && previewRunning) {
                                Debug.debug("CDL.Camera1", "mCamera.setPreviewDisplay(mHolder)");
                                camera.setPreviewDisplay(previewSurfaceHolder);
                            }
                            int orientation = getDisplayOrientationWrtCamera();
                            Debug.debug("CDL.Camera1", "mCamera.setDisplayOrientation(" + orientation + ")" );
                            camera.setDisplayOrientation(orientation);
                            Log.i("Camera Running","Camera1");
                            setCameraZoom(zoomEnabled,zoomFactor);
                            if (previewRunning) {
                                Debug.debug("CDL.Camera1", "mCamera.startPreview()");
                                camera.startPreview();
                                previewStarted = true;
                                setTorch(torchOn);
                                setFocus(focusMode);
                                setWhiteBalance(whiteBalanceEnabled,whiteBalanceMode);
                                if (!customExposure) {
                                    // Example: a stored 5 with range {-4, 4} becomes 4.
                                    exposureCompensation = preferences.getInt("custom_exposure_comp_val", 0);
                                    if (exposureCompensation >= getExposureCompensationRange()[1]) {
                                        exposureCompensation = getExposureCompensationRange()[1];
                                    } else if (exposureCompensation <= getExposureCompensationRange()[0]) {
                                        exposureCompensation = getExposureCompensationRange()[0];
                                    }
                                    setExposureCompensation();
                                }
                            }
		    
                            // Register the preview callback here unless the device sets it when opening
                            if (! DeviceInfo.setCallbackInOpen()) {
                                Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
                                camera.setPreviewCallback(this);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("CDL.Camera1", "startCameraPreview: " + e);
                }
            }
        }

		
        /**
         * Frees the slot and starts the decode thread on first use.
         */
        @Override	// CameraWrapper
        public void startDecoding()
        {
            decodingEnabled = true;
            bufferCount = 1;
            if (decodeHandler == null) {
                startDecodeBackgroundThread();
            }
        }

		
        //
        // Stop preview, if preview is running.
        // Turns off the torch and stops the preview, synchronously or on the background thread.
        //
        @Override	// CameraWrapper
        public void stopCameraPreview(final boolean decodePending)
        {
            // Turns the torch off, cancels a running auto-focus and stops the preview now or on
            // the camera thread. The camera is also released whenever isDeviceAllowed returns
            // true.
            Debug.debug("CDL.Camera1", "stopCameraPreview(synchronous " + decodePending + ")");

            previewRequested = false;

            if (camera == null || !previewStarted) {
                Debug.debug("CDL.Camera1", "stopCameraPreview(): Preview is already stopped");
            }
            else {
                setTorch(false);
                previewStarted = false;
                if (autoFocusing) {
                    camera.cancelAutoFocus();
                    Debug.debug("CDL.Camera1", "cancelled auto focus");
                }
		    
                try {
                    if (decodePending) {
                        stopCameraPreviewSynchronous2();
                    } else {
                        postToBackground(new Runnable() {
                            @Override
                            public void run() {
                                stopCameraPreviewSynchronous2();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("CDL.Camera1", "Error in stopCameraPreview(): " + e );
                }
                if (isDeviceAllowed()) {
                    releaseCamera(decodePending);
                }
            }
        }


        /**
         * Removes queued decode tasks; one already running finishes, and doDecode drops its
         * result.
         */
        @Override	// CameraWrapper
        public void stopDecoding()
        {
// unblock frame callback
            bufferCount = 0;
            decodingEnabled = false;
            if (decodeHandler != null) {
                decodeHandler.removeCallbacksAndMessages(null);
            }
        }


	    /**
	     * Applied only with a non-zero range and a positive step; the value is not clamped here.
	     */
	    @Override
	    public void setExposureCompensation(){

		    int minExpCmp = 0 ;
		    int maxExpCmp = 0 ;
		    float cxpCmpStep	= 0 ;
		    try {
			    Camera.Parameters p = camera.getParameters();
			    minExpCmp 		= p.getMinExposureCompensation();
			    maxExpCmp 		= p.getMaxExposureCompensation();
			    cxpCmpStep	= p.getExposureCompensationStep();

			    if ( ( (maxExpCmp != 0) || (minExpCmp != 0) ) &&	(cxpCmpStep > 0.0f )) {
				    p.setExposureCompensation(exposureCompensation);
				    camera.setParameters(p);
			    }
		    } catch(Exception e) {
			    Log.e("CDL.Camera1", "Error in setExposureCompensation(): " + e);
		    }
	    }


        /**
         * May open the camera. With autoFocusEnabled, any focus value puts the camera in "auto"
         * mode. Otherwise Focus_Auto tries continuous picture, then continuous video, without
         * trying plain auto, and other values return false.
         */
        @Override	// CameraWrapper
        public boolean setFocus(Focus   focusNew)
        {
            Debug.debug("CDL.Camera1", "cameraV1 setFocus("+ focusNew +")");
            boolean isFocusSet	= false ;

            if (cameraWrapper.openCamera()) {
                try {
                    if (autoFocusEnabled) {
                        Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
                        setFocusMode2("auto");
                        focusMode = focusNew;
                        isFocusSet = true;
                    } else {
                        switch (focusNew) {
                            case Focus_Auto:
                                if (supportedFocusModes.contains("continuous-picture")) {
                                    Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
                                    if (setFocusMode2("continuous-picture")) {
                                        isFocusSet = true;
                                        focusMode = focusNew;
                                        break;
                                    }
                                }
                                if (supportedFocusModes.contains("continuous-video")) {
                                    Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");
                                    if (setFocusMode2("continuous-video")) {
                                        isFocusSet = true;
                                        focusMode = focusNew;
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("CDL.Camera1", "setFocus: " + e );
                }
            }
            return isFocusSet;
        }


        @Override	// CameraWrapper
        public void setFocusDistance() {
            // No-op	
        }
    }
}
