package com.quasavex.decoder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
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
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.quasavex.NativeLib;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;

public class CortexDecoderLibrary {

    private static String savedName;
    private static String savedValue;
    private static NativeLib nativeLib;
    private static CortexDecoderLibrary instance = null;
    static int instanceCount = 0;

    private static boolean initialized = false;

    private CortexDecoderLibraryCallback callback;
    LicenseCallback licenseCallback;

    private int decodeState = 0;
    private String charsetName = "UTF-8";
    private int decodeMode = 1;
    private boolean codewordsEnabled = false;
    private Rect roiRect = null;
    boolean customExposure = false;

    private int captureMode = 0;
    private int capturedImageCount = 0;
    private boolean imageCaptureEnabled;

    boolean previewStarted = false;
    private ConditionVariable cameraClosed = new ConditionVariable(true);
    boolean frameReady = false;
    private CameraWrapper cameraWrapper;
    private HandlerThread handlerThread;
    Handler backgroundHandler;
    private Handler backgroundHandler2;
    int releaseDelayMs = 500;
    private boolean continuousDecode = true;
    boolean focusLocked = false;
    float focusDistance = 10.0f; // in inches

    private String cameraSettingsKey = "";
    Long fixedExposureTime = 0L;
    int exposureCompensation = 0;

    Context context;
    SharedPreferences.Editor preferencesEditor;

    private boolean decoderStarted = false;
    private int activeBarcodeCount = 0;

    private StreamConfigurationMap streamConfigMap = null;

    private boolean roiEnabled = true;
    private Rect regionOfInterest;

    private int orientation = Surface.ROTATION_0;
    boolean torchOn;

    public enum CD_VerificationType {
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM
    }

    enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv
    }

    public enum CD_PreprocessType {
        CD_PreProcNone,
        CD_PreProcLowPass2,
        CD_PreProcDeblur1dMethod1
    }

    public void setEncodingCharsetName(String value) {
        Debug.debug("CDL", "setEncodingCharsetName(" + value + ")");
        // Unsupported names are ignored silently and the previous charset is kept.
        // Charset.isSupported throws for null or illegal names.
        if (Charset.isSupported(value)) {
            charsetName = value;
        }
    }

    /**
     * Once decoding has started, this setting always ends up false, whatever value is passed.
     */
    public void setExactlyNBarcodes(boolean value) {
        continuousDecode = value;
        // Forced off once decoding has started.
        if (decoderStarted) {
            continuousDecode = false;
        }
    }

    /**
     * The value is stored only while custom exposure is off. It is still applied to the camera
     * either way.
     */
    public void setExposureCompensation(int value) {
        exposureCompensation = value;
        if (customExposure == false) {
            preferencesEditor.putInt("custom_exposure_comp_val", exposureCompensation);
            preferencesEditor.commit();
        }
        cameraWrapper.setExposureCompensation();
    }

    public void setExposureSensitivity(String value) {
        cameraSettingsKey = value;
        cameraWrapper.setSensitivityBoost();
    }

    public void setFixedExposureTime(Long value) {
        fixedExposureTime = value;
        // This is the reverse of exposure compensation: the time is stored only while custom
        // exposure is on.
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

    public void setFocusDistance(float focusDistanceInches) {
        focusDistance = focusDistanceInches;
        cameraWrapper.setFocusDistance();
    }

    public void setLicenseCallback(LicenseCallback callback) {
        licenseCallback = callback;
    }

    /**
     * The value is clamped to the range 1 to 128, so 0 or a negative number decodes one barcode.
     */
    public void setNumberOfBarcodesToDecode(int decodeCount) {

        if (decodeCount <= 1) {
            decodeMode = 1;
        } else if (decodeCount >= 128) {
            decodeMode = 128;
        } else {
            decodeMode = decodeCount;
        }

        // If decoding is already started, use updated value.
        if (decoderStarted) {
            activeBarcodeCount = decodeMode;
        }
    }

    /**
     * The preprocess setting maps to native parameter 43. A null argument leaves the setting
     * unchanged.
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
     * Width and height are turned into right and bottom edges. The native ROI is pushed
     * immediately only in no-camera mode.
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

    public void setTorch(boolean requested) {
        Debug.debug("CDL", "setTorch(" + requested + ")");
        checkNotClosed();
        torchOn = requested;
        // The torch state is recorded even when preview is not running, so it can be applied once
        // preview starts.
        if (previewStarted) {
            cameraWrapper.setTorch(torchOn);
        }
    }

    public void setVerificationType(CD_VerificationType type) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_VERIFICATION",
                verificationTypeToString(type));

        // Besides storing the preference, the verification type also selects the orientation
        // value.
        switch (type) {
            case CD_Verification_ISO15415:
                orientation = Surface.ROTATION_90;
                break;
            case CD_Verification_AIMDPM:
                orientation = Surface.ROTATION_180;
                break;
            default:
                orientation = Surface.ROTATION_0;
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
     * The captured image count is reset before preview starts, so each decoding session counts
     * from zero.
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

    public synchronized void stopDecoding() {
        Debug.debug("CDL", "stopDecoding()");
        capturedImageCount = 0;
        checkNotClosed();
        cameraWrapper.stopDecoding();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class Camera2 implements CameraWrapper {
        CameraDevice cameraDevice;
        private ImageReader imageReader;
        private CameraManager cameraManager;
        private CameraCharacteristics characteristics;
        int errorCount = 0;
        int frameCount = 0;
        private StreamConfigurationMap streamConfigurationMap;
        CountDownLatch openLatch = new CountDownLatch(1);
        private byte[] frameBytes;
        final Object imageLock = new Object();
        ByteBuffer frameBuffer;

        public Camera2(boolean startPreview) {
            if (startPreview) {
                startPreview();
            }
        }

        private double inchesToDiopter(float focusDistanceInches) {
            // One inch is 0.0254 m, so 10 inches gives 1/10/0.0254, about 3.94.
            return (1.0 / focusDistanceInches) / 0.0254;
        }

        private float diopterToInches(double diopters) {
            // Example: 3.94 gives 1/(3.94*0.0254), about 10 inches.
            return (float) (1 / (diopters * 0.0254));
        }

        private boolean checkFocusDistanceSupport(CameraCharacteristics cc) {
            boolean supported = false;

            try {
                int support_level = cc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                // FULL hardware always counts as supported. LEGACY never does. Other levels depend
                // on the reported minimum focus distance, where 0 means a fixed-focus lens.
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
                // A missing characteristic unboxes to null and throws here. That case is reported
                // as not supported instead of being passed to the caller.
                Log.e("CDL.Camera2", "Error in isFocusDistanceSupported:", e);
                Debug.debug("CDL.Camera2", "Focus distance not supported");
            }

            return supported;
        }

        final boolean isAfModeSupported(int value) {
            boolean supported = false;

            try {
                // A null array from a device that doesn't report AF modes throws in the loop, and
                // the catch turns that into false.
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

        TextureView cameraPreview;
        Size previewSize, imageSize;
        private CameraDevice.StateCallback stateCallback = new CameraStateCallback(this);

        private void handleAfState(CaptureResult result) {
            // The key is read twice because unboxing a null Integer would throw.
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
                    // This runs the focus task inline on the callback thread; it is not posted to
                    // a handler.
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

        private float getMinFocusDistance(CameraCharacteristics cc) {
            // A null value unboxes and throws here, so callers receive 0 in that case.
            try {
                return cc.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            } catch (Exception ex) {
                Log.w("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
                return 0;
            }
        }

        private Size getClosestPreviewSize3(android.util.Size[] sizes, int width, int height) {
            Debug.debug("CDL.Camera2", "getClosestPreviewSize(" + width + ", " + height + ")");
            // Null is returned when there are no candidate sizes; callers have to handle that.
            if (sizes == null || sizes.length == 0) {
                return null;
            }

            // Choose the size that best matches the requested width and height.
            double minDiff = Double.MAX_VALUE;
            android.util.Size best = null;
            for (android.util.Size candidate : sizes) {
                // The distance is the sum of the absolute width and height differences. The first
                // candidate with the smallest sum wins, so ties keep the earlier entry in the
                // array.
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
            Debug.debug("CDL.Camera2", "getClosestPreviewSize(" + targetSize + ", " + targetAspectRatio + ")");
            if (sizes == null || sizes.length == 0 || targetSize == null) {
                return null;
            }
            // Ratios above 1 are inverted so that the value is always height over width, as the
            // calculation below expects.
            if (targetAspectRatio > 1) {
                Log.e("CDL.Camera2", "getClosestPreviewSize: aspect ratio > 1!");
                targetAspectRatio = 1 / targetAspectRatio;
            }

            // The width is derived from the target area and the aspect ratio, which is at most 1
            // here. Example: a 1920x1080 target with ratio 0.5625 gives sqrt(2073600*0.5625) =
            // 1080 as the height and 1080/0.5625 = 1920 as the width. The product can overflow int
            // for targets whose area exceeds about 2.1 billion pixels.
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
            Debug.debug("CDL.Camera2", "configureTransform(" + viewWidth + ", " + viewHeight + ")");
            if (null == cameraPreview || null == previewSize) {
                return;
            }

            int rotation = Utilities.getDisplayRotation(context);
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            // The buffer rectangle swaps the preview width and height, because the sensor output
            // is rotated relative to the view in the 90 and 270 degree cases.
            RectF bufferRect = new RectF(0, 0, previewSize.height, previewSize.width);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();

            // For 0 and 180 degree display rotation the identity matrix is applied, which also
            // clears any earlier transform.
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                // The larger of the two ratios is used, so the preview fills the whole view and is
                // cropped rather than letterboxed.
                float scale = Math.max(
                        (float) viewHeight / previewSize.height,
                        (float) viewWidth / previewSize.width);
                matrix.postScale(scale, scale, centerX, centerY);
                // For ROTATION_90 (1) this rotates by -90 degrees, and for ROTATION_270 (3) it
                // rotates by 90 degrees.
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }
            cameraPreview.setTransform(matrix);

        }

        private void applyFocus(Focus focusValue) {
            try {
                // When a fixed focus is requested but the device can't set the distance, the code
                // falls back to Auto below.
                if (focusValue == Focus.Focus_Fix) {
                    if (isFocusDistanceSupported()) {
                        float camera_min_focus_distance = getMinFocusDistance();

                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_OFF");

                        // The result is capped at the value the camera reports as its minimum
                        // focus distance.
                        float user_focus_distance = Math.min(diopterToInches(focusDistance), camera_min_focus_distance);
                        double calculated_focus_distance = inchesToDiopter(user_focus_distance);
                        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, user_focus_distance);
                        Debug.debug("CDL.Camera2", "LENS_FOCUS_DISTANCE = " + user_focus_distance + " diopters (" + calculated_focus_distance + " inches)");

                    } else {
                        focusValue = Focus.Focus_Auto;
                    }
                }

                // If neither continuous mode is available, the AF mode stays as it was before this
                // call.
                if (focusValue == Focus.Focus_Auto) {
                    if (isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                    } else if (isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_VIDEO");
                    }
                }

                // Changes to requestBuilder only take effect once the repeating request is
                // re-issued. Any failure, including a null session, is logged and swallowed.
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);

            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in update Camera focus: " + e);
            }
        }

        private void setBestVideoStabilization2(boolean stable) {
            try {
                if (stable) {// Try optical stabilization first
                    int[] availableLensStabilization = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                    int length = availableLensStabilization.length;
                    // A length above 1 means at least one mode besides OFF is listed. Only one
                    // stabilization type is enabled at a time, with optical preferred over
                    // digital.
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
                            // When neither type is available the builder is left unchanged.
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

            // A final row of a plane is often shorter than its stride, so the remaining byte count
            // need not divide evenly. A partial row is counted as a full row here so its bytes
            // still fit.
            int rows = yLen / yRowLen;
            if (yLen % yRowLen > 0) {
                rows++;
            }
            // The U and V planes only add a row when the leftover exceeds 1 or 2 bytes, which is a
            // different threshold from the Y plane's.
            int uRows = uLen / uRowLen;
            if (uLen % uRowLen > 1) {
                uRows++;
            }
            int vRows = vLen / vRowLen;
            if (vLen % vRowLen > 2) {
                vRows++;
            }

            // The buffer size rounds each plane up to whole rows of its own stride, and each plane
            // starts at the row boundary after the one before it. The copied bytes then fill the
            // array from the front, so any padding sits at the end of a plane's slot. Example:
            // with a Y stride of 1088 and 1088*480-32 bytes remaining, rows is 480 and the U plane
            // starts at offset 522240.
            byte[] result = new byte[(rows * yRowLen) + (uRows * uRowLen) + (vRows * vRowLen)];
            // The reads consume each plane's ByteBuffer, so this conversion can only run once per
            // Image unless the buffer positions are reset.
            yBuffer.get(result, 0, yLen);
            uBuffer.get(result, rows * yRowLen, uLen);
            vBuffer.get(result, (rows * yRowLen) + (uRows * uRowLen), vLen);
            return result;
        }

        CaptureRequest.Builder requestBuilder;
        CameraCaptureSession captureSession;

        private final ImageReader.OnImageAvailableListener imageListener = new ImageAvailableListener(this);
        CameraCaptureSession.CaptureCallback captureCallback = new CaptureResultCallback(this);
        Runnable delayedFocusTask = new FocusTask(this);

        /**
         * The cameraClosed condition is opened even when there was no device to close, so anyone
         * waiting on it is always released.
         */
        final synchronized void releaseCameraSynchronous() {
            Debug.debug("CDL.Camera2", "releaseCameraSynchronous()");
            if (cameraDevice != null) {
                Debug.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() starting");
                cameraDevice.close();
                Debug.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() finished");
                cameraDevice = null;
                // The cached stream map is cleared together with the device, so it is reloaded on
                // the next open.
                streamConfigMap = null;
            }
            Debug.debug("CDL.Camera2", "releaseCameraSynchronous: mCameraIsStopping.open()");
            cameraClosed.open();

        }

        final void scheduleFocusTask() {
            // The task runs on the background thread after releaseDelayMs, which defaults to 500
            // ms.
            backgroundHandler.postDelayed(delayedFocusTask, releaseDelayMs);
        }

        final void setCenterFocus() {
            try {
                Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Point focusCenter = new Point(sensor.centerX(), sensor.centerY());
                int af_max_regions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                // The focus area is a fixed 500x500 region in sensor active-array coordinates, so
                // its relative size varies from sensor to sensor.
                android.util.Size focus_size = new android.util.Size(500, 500);

                // Devices that report 0 AF regions keep the default focus area.
                if (af_max_regions > 0) {
                    MeteringRectangle focusArea = new MeteringRectangle(focusCenter, focus_size, 1);
                    requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
                }

            } catch (Exception e) {
                Log.w("CDL.Camera2", "Error in setCenterFocus: " + e);
            }
        }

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
         * If the camera can't be accessed, the session is closed and dropped and preview is marked
         * as stopped, so callers must start preview again before sending more requests.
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
         * The value -1 matches no AF state, so the first result received is always handled.
         */
        int afState = -1;
    }
}
