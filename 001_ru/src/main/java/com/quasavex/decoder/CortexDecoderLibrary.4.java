package com.quasavex.decoder;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.internal.Debug;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CortexDecoderLibrary {

    private static final String LIBRARY_VERSION = "2.5.4";
    private static final String EDK_ACTIVATED = "LICENSED";

	private static CortexDecoderLibrary instance = null;

    private String cameraApi = "";
	private boolean imageCaptureEnabled;
	private boolean continuousMode;
	private BeepPlayer beepPlayer;
	private int captureMode = 0;

    private Size previewSize;
	static final LicenseType licenseType = LicenseType.CD_License_EDK;

	private CortexDecoderLibraryCallback callback;
	private HashMap<String, Long> decodeTimestamps;
	private long dedupeIntervalMs = 0L;
    private int debugLevel = 10;
	Context context;
	SharedPreferences preferences;

    private List<int[]> barcodeCorners = new ArrayList<int[]>();

    private HashSet<SymbologyType> licensedSymbologies;
    private HashSet<CD_PerformanceType> licensedPerformanceFeatures;

    private static NativeLib nativeLib;

    private static String licenseKey;
    private static String licenseKey2;
    private static boolean initialized = false;

    // Direct buffers handed to the native decoder for the parsing and formatting strings
    private ByteBuffer strMatchReplaceBuffer;
    private ByteBuffer dlParsingBuffer;
    private ByteBuffer gs1ParsingBuffer;
    private ByteBuffer isoParsingBuffer;
    private ByteBuffer udiParsingBuffer;
    private ByteBuffer jsonDlParsingBuffer;
    private ByteBuffer dataFormattingBuffer;

	public enum CD_VerificationType {
		CD_Verification_None,
		CD_Verification_ISO15415,
		CD_Verification_AIMDPM
	}

    public enum CD_DecoderSecurityLevel {
		CD_DecoderSecurityLevel0,
		CD_DecoderSecurityLevel1,
		CD_DecoderSecurityLevel2,
		CD_DecoderSecurityLevel3,
		CD_DecoderSecurityLevel11,
		CD_DecoderSecurityLevel12,
		CD_DecoderSecurityLevel21
	}

    public enum CD_DPMType {
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch,
        CD_DPM_DotpeenAndEtch,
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
		CD_PerformanceType_VERIFIER,
	}

    public enum CD_CustomMode {
        Disabled,
        ShortRange;
    }

	// Setting declarations
	private int decodeMode = 1;
	private int decoderHandle = -1;
	private int displayRotation = 0;
	private int regionOfInterestTop = 0;
	private int cropLeft = 0;
	private int cropTop = 0;
	private CameraWrapper cameraWrapper;

	private int decodeFlags = 0;

	private boolean flipVertical = false;

	boolean autoFocusEnabled = false;
    private boolean autoFocusEnabled2 = false;

	private List<Integer> decodeTimes = new ArrayList<Integer>();

	public void setCallback(CortexDecoderLibraryCallback callback) {
		Debug.debug("CDL", "setCallback(" + callback + ")");
		checkNotClosed();
		this.callback = callback;
	}

    /**
     * Without WRITE_EXTERNAL_STORAGE on Android 6.0 and later, capture is turned off whatever
     * value was passed, and this happens before checkNotClosed runs. Otherwise capture mode is 2
     * when enabled and 0 when disabled.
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
		continuousMode = enable;
	}

	public void ensureRegionOfInterest(boolean enable) {
		Debug.debug("CDL", "ensureRegionOfInterest(" + enable + ")");
		checkNotClosed();
		flipVertical = enable;
	}

    /**
     * Only Gemalto license types start the background device ID task; other license types do
     * nothing.
     */
    public void generateDeviceID() {
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            postToBackground(new DeviceInfoTask2(this));
        }
    }

	/**
	 * A null corner list yields a new empty list, so callers never receive null.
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

	public View getCameraPreview() {
		Debug.debug("CDL", "getCameraPreview()");
		checkNotClosed();
		return cameraWrapper.getCameraPreview();
	}

    public String getConfigStringForDataFormatting() {
        String result = "";
        result = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DataFormatting_String", "");
        return result;
    }

    /**
     * DL parsing and JSON DL parsing read the same preference key, so both return the string most
     * recently stored by either mode. Disabled returns "".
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
     * Reads the stored DPM type as a string, using the Disabled type's string as the default when
     * nothing is stored.
     */
    public CD_DPMType getCurrentDPMType() {
        String defaultDPMValue = dpmTypeToString(CD_DPMType.CD_DPM_Disabled);
        String val = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_DPM", defaultDPMValue);
        CD_DPMType result = dpmTypeFromString(val);
        return result;
    }

    /**
     * An absent preference reads as 0, which is mapped through dataParsingTypeFromInt.
     */
    public CD_DataParsingType getCurrentDataParsingType() {
        int dataParsingOption = PrefUtil.getStoredSettingsFromPreferencesInt(context, "cdsdk_format_output_option_validation", 0);
        CD_DataParsingType result = dataParsingTypeFromInt(dataParsingOption);
        return result;
    }

    public String getCurrentFocusMode() {
        return cameraWrapper.getCurrentFocusMode();
    }

    public CD_VerificationType getCurrentVerificationType(){
        String defaultVerificationValue = verificationTypeToString(CD_VerificationType.CD_Verification_None);
        String str = PrefUtil.getStoredSettingsFromPreferencesString(context, "CDSDK_PERF_VERIFICATION", defaultVerificationValue);
        CD_VerificationType result = verificationTypeFromString(str);
        return result;
    }

	/**
	 * The list is created on first use if null, so callers never receive null and share the same
	 * list afterwards.
	 */
	public List<Integer> getDecodeTime() {
		if (decodeTimes == null) {
			decodeTimes = new ArrayList<Integer>();
		}
		return decodeTimes;
	}

	/**
	 * Maps the stored decodeFlags number back to a level; any number not listed falls back to
	 * level 0.
	 */
	public CD_DecoderSecurityLevel getDecoderSecurityLevel() {
        CD_DecoderSecurityLevel result = CD_DecoderSecurityLevel.CD_DecoderSecurityLevel0 ;
        switch (decodeFlags) {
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
     * Returns the field itself when set, or a new empty set otherwise, so the result is never
     * null.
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
	 * Returns previewSize as last set, which may be null.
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
		return autoFocusEnabled2;
	}

	public boolean isAutoFocusResetWithInterval(){
		return autoFocusEnabled;
	}

    /**
     * Only a stored value of exactly 1 counts as enabled; an absent key reads as 0.
     */
    public boolean isDataFormattingEnabled() {
        boolean result = false;
        int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_PERF_DataFormatting_Enable", 0);
        result = (storedValue == 1) ? true : false;
        return result;
    }

    public boolean isFixedExposureModeSupported() {
        return cameraWrapper.isFixedExposureModeSupported();
    }

    /**
     * Gemalto licenses read their activation flag from preferences; other license types report
     * whether initialization has completed.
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
     * and decodeFrame returns 908; decodeFrame is only called for an activated license.
     */
    public boolean isLicenseExpired() {
        boolean result = false;
        if (getFrameIndex() == 2) {
            result = true;
        } else {
            if (isLicenseActivated()) {
                int metaData = decodeFrame();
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
     * The license data is loaded in the background and only for Gemalto license types; other
     * license types ignore the call.
     */
    public void loadLicenseFile(String data){
        if(licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            postToBackground(new LicenseFileLoadTask(this, data));
        }
    }

    public void lowContrastDecodingEnabled(boolean enabled) {
        CRD_Set(355, enabled);
    }

	public void playBeepSound() {
		Debug.debug("CDL", "playBeepSound()");
		checkNotClosed();
		beepPlayer.play();
	}

	/**
	 * The value is kept in cropTop rather than a field named for height.
	 */
	public void regionOfInterestHeight(int value) {
		Debug.debug("CDL", "regionOfInterestHeight(" + value + ")");
		checkNotClosed();
		cropTop = value;
	}

	/**
	 * The value is kept in displayRotation rather than a field named for the left edge.
	 */
	public void regionOfInterestLeft(int value) {
		Debug.debug("CDL", "regionOfInterestLeft(" + value + ")");
		checkNotClosed();
		displayRotation = value;
	}

	public void regionOfInterestTop(int value) {
		Debug.debug("CDL", "regionOfInterestTop(" + value + ")");
		checkNotClosed();
		regionOfInterestTop = value;
	}

	/**
	 * The value is kept in cropLeft rather than a field named for width.
	 */
	public void regionOfInterestWidth(int value) {
		Debug.debug("CDL", "regionOfInterestWidth(" + value + ")");
		checkNotClosed();
		cropLeft = value;
	}

	public void setAutoFocusAndInterval(boolean enabled){
		autoFocusEnabled = enabled;
	}

	public void setAutoFocusResetByCount(boolean enabled){
		autoFocusEnabled2 = enabled;
	}

	public boolean setCameraType(CameraType cameraType){
		Debug.debug("CDL", "setCameraType(" + cameraType + ")");
		checkNotClosed();
		return cameraWrapper.setCameraType(cameraType);
	}

    public void setCameraZoom(boolean isShortRange, float zoomFactor) {
        cameraWrapper.setCameraZoom(isShortRange, zoomFactor);
    }

    /**
     * Only Disabled and ShortRange are handled, sending 0 or 1 to setting 372; any other mode
     * returns without a change.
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
     * The DPM type is stored before resetOptions runs, and resetOptions runs before exactly one of
     * settings 359 to 362 is set to 1, so a previous DPM setting does not stay active alongside
     * the new one.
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
            // Disabled reaches this branch and calls resetOptions a second time, leaving none of
            // the DPM settings enabled.
            default: {
                resetOptions();
                break;
            }
        }
    }

    public void setDataFormatting(String data) {
        // A blank, null or single-character string turns formatting off, clears the stored string
        // and sends 0 to setting 810; for example " a " trims to length 1 and disables formatting.
        if (data == null || data.trim().equals("") || data.trim().length() <= 1) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_Enable", 0);
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_String", "");
            CRD_Set(810, 0);
            return;
        }
        // The enable flag and the string are stored before the decoder is updated, so
        // getConfigStringForDataFormatting and isDataFormattingEnabled reflect this call even if
        // the native calls fail.
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_Enable", 1);
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_String", data);
        CRD_Set(810, 1);
        // Each call replaces dataFormattingBuffer with a fresh allocation sized to the converted
        // text, so the previous buffer is no longer referenced from here.
        ByteBuffer byteBuffer = Utilities.convertArrayToByteBuffer(data.toCharArray());
        // A direct buffer is used because the native decoder reads it by address; the heap buffer
        // from the conversion is copied in rather than passed directly.
        dataFormattingBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());
        dataFormattingBuffer.put(byteBuffer);
        ((Buffer) dataFormattingBuffer).flip();
        CRD_Set(804, dataFormattingBuffer);
        ((Buffer) dataFormattingBuffer).clear();
    }

    /**
     * Stores the parsing mode and its string in preferences, then sends the mode number to setting
     * 811 and the string buffer to the setting for that mode. The mode numbers stored here (0, 1,
     * 2, 4, 5, 6, 7) are the values read back by getCurrentDataParsingType.
     */
    public void setDataParsingProperty(CD_DataParsingType type, String data) {
	    // A null or empty string becomes "", so the conversion below never receives null; an empty
	    // string still yields a buffer for the parsing modes.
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
                // Each mode keeps its own buffer field, so switching modes leaves the buffer of
                // the previous mode referenced.
                dlParsingBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());
                dlParsingBuffer.put(byteBuffer);
                ((Buffer) dlParsingBuffer).flip();

                CRD_Set(811, 1);
                CRD_Set(803, dlParsingBuffer);
                ((Buffer) dlParsingBuffer).clear();
                break;
            }
            // JSON DL parsing shares the DL preference key and setting 803 with plain DL parsing;
            // only the mode number 2 tells them apart, so setting one overwrites the other's
            // stored string.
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
            // Unmatched types behave like Disabled: mode 0 is stored and sent to setting 811.
            default : {
                PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", 0);
                CRD_Set(811, 0);
                break;
            }
        }
    }

	public void setDecoderResolution(Resolution resolution){
		Debug.debug("CDL", "setDecoderResolution("+ resolution + ")");
		checkNotClosed();
		cameraWrapper.setDecoderResolution(resolution);
	}

	/**
	 * Each level is stored as its plain number, so level 11 becomes 11, not its ordinal; any other
	 * level, including level 0, stores 0.
	 */
	public void setDecoderSecurityLevel(CD_DecoderSecurityLevel level) {
        switch (level) {
            case CD_DecoderSecurityLevel1: {
                decodeFlags = 1;
                break;
            }
            case CD_DecoderSecurityLevel2: {
                decodeFlags = 2;
                break;
            }
            case CD_DecoderSecurityLevel3: {
                decodeFlags = 3;
                break;
            }
            case CD_DecoderSecurityLevel11: {
                decodeFlags = 11;
                break;
            }
            case CD_DecoderSecurityLevel12: {
                decodeFlags = 12;
                break;
            }
            case CD_DecoderSecurityLevel21: {
                decodeFlags = 21;
                break;
            }
            default: {
                decodeFlags = 0;
                break;
            }
        }
	}

    /**
     * The level is clamped to 0 through 10 before being kept in debugLevel; for example 15 becomes
     * 10 and -3 becomes 0.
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
	 * Setting the delay always clears the stored timestamps, so codes seen before the change are
	 * not suppressed afterwards. Negative delays are stored as 0.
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
	    // Only the EDK license type accepts a customer ID; a null or blank ID returns false and
	    // leaves licenseKey unchanged.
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

}
