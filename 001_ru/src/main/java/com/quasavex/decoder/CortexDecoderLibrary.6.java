package com.quasavex.decoder;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.device.DeviceInfo;
import com.quasavex.internal.Debug;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CortexDecoderLibrary  {

    enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv
    }

    private CortexDecoderLibraryCallback callback;
    private int decodeState = 0;
    private String charsetName = "UTF-8";
    private Handler mainHandler;
    private Handler decodeHandler;
    private boolean continuousMode;
    private int decodeMode = 1;
    private int selectedIndex = -1;
    private Rect decodeRect = null;
    boolean active = false;
    private BeepPlayer beepPlayer;
    private Vibrator vibrator;
    Context context;
    private boolean decodingEnabled = false;
    private CameraWrapper cameraWrapper;
    boolean previewStarted = false;
    private int previewHeight = 0;
    private int previewWidth = 0;
    private int bufferCount = 1;
    private boolean autoFocusEnabled2 = false;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Focus focusMode;

    Long fixedExposureTime = 0L;
    private int autoFocusFrameCount = 0;
    Handler backgroundHandler;
    private static CortexDecoderLibrary instance = null;
    static int instanceCount = 0;
    private static boolean initialized = false;
    private static NativeLib nativeLib;
    private static String licenseKey2;

    @TargetApi(21)
    class Camera2 implements CameraWrapper {
        private ImageReader imageReader;
        private CameraCharacteristics characteristics;

        CameraCaptureSession captureSession;
        private CameraManager cameraManager;
        private StreamConfigurationMap streamConfigMap;

        private byte[] frameBytes;
        ByteBuffer frameBuffer;

        TextureView cameraPreview;

        CountDownLatch openLatch = new CountDownLatch(1);
        CaptureRequest.Builder requestBuilder;
        final Object imageLock = new Object();
        int offsetX = 0;
        int errorCount = 0;

        Size imageSize;
        Size previewSize;

        CameraCaptureSession.CaptureCallback captureCallback = new Camera2CaptureCallback(this);

        Runnable delayedFocusTask = new DelayedFocusTask(this);

        /**
         * Any failure gives an empty list, never null.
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

        @Override
        public View getCameraPreview() {
            if (cameraPreview == null)
                cameraPreview = new CameraPreview(context);

            return cameraPreview;
        }

        /**
         * This returns null until stream configurations are loaded.
         */
        @Override
        public Size getClosestPreviewSize(int width, int height) {
            if (streamConfigMap == null)
                return null;

            android.util.Size[] sizes = streamConfigMap.getOutputSizes(SurfaceHolder.class);
            return getClosestPreviewSize3(sizes, width, height);
        }

        /**
         * Focus modes without a mapping here are reported as "unknown".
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

                // Front lenses are mirrored, so display rotation is added to the sensor angle and
                // the sum is negated. Example: sensor 270, display 90 gives (360 - 360 % 360) %
                // 360 = 0. A back lens subtracts instead: sensor 90, display 270 gives (90 - 270 +
                // 360) % 360 = 180. The inner % 360 keeps the sum below 360 so the outer result
                // stays in 0..359.
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT)
                    result = (360 - (cameraRotation + result) % 360) % 360;
                else
                    result = (cameraRotation - result + 360) % 360;
            }

            return result;
        }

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

        /**
         * This returns 0 when the step key is missing.
         */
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
         * Compensation is stored as integer steps. Example: 2 steps at a 1/3 step gives about
         * 0.667 EV. The result is 0 when no value is set.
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
         * Index 0 is always 0. Index 1 is the minimum focus distance. If that key is missing, the
         * whole result is null, not a partial array.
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
         * This returns -1 when the maximum zoom cannot be read.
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
         * The range starts at 1.0, with no zoom. Null is returned when characteristics are not
         * loaded yet or the maximum zoom cannot be read.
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

        @Override
        public boolean hasTorch() {
            boolean result = false;

            // The package feature alone is enough to return true. The FLASH_INFO_AVAILABLE entry
            // is read only when that feature is absent.
            boolean systemFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            if (systemFeature || characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                result = true;

            return result;
        }

        /**
         * Enumeration errors are ignored and the result is false.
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

        @Override
        public boolean isFixedExposureModeSupported() {
            boolean result = false;
            long[] range = getFixedExposureTimeRange();
            if (range != null && range.length == 2)
                result = true;

            return result;
        }

        /**
         * Fixed focus needs focus-distance support. Auto accepts any of the two continuous AF
         * modes or plain AUTO. Every other mode is reported as unsupported.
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

        /**
         * This returns false when the maximum-zoom key is missing, because unboxing null throws
         * and the exception is caught.
         */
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
         * This sizes the preview once. It does nothing if no image size is known yet or a preview
         * size is already chosen. The preview is matched to the aspect of the fixed image size,
         * height over width; for example 1080/1920 gives 0.5625. If no size matches, the current
         * decoder video size is used instead. The layout request is posted to the main handler
         * because view changes must run on the UI thread.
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
         * This returns true as soon as any camera passes checkFocusDistanceSupport, and false
         * otherwise. An access failure is printed and also gives false.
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
         * The surface listener is attached before the camera is opened, so the texture-ready
         * callback is not missed.
         */
        void startPreview() {
            getCameraPreview();

            cameraPreview.setSurfaceTextureListener(new Camera2SurfaceListener(this));

            openCamera();
        }

        /**
         * This sets a single 500x500 AE region at the centre of the active sensor array, with
         * weight 1. It is applied only when the device reports at least one AE region. Any
         * exception is logged as a warning, so metering stays at the device default.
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
         * Teardown order is: clear previewStarted, stop requests, close the session, then close
         * the reader. The reader is closed under imageLock so it cannot be released while another
         * holder of that lock is still using it. Both fields are set to null, so calling this
         * twice does nothing the second time.
         */
        final void stopCameraPreview2() {
            Debug.debug("CDL.Camera2", "stopCameraPreviewSynchronous()");
            previewStarted = false;

            if (captureSession != null) {
                try {
                    // abortCaptures runs only on devices that DeviceInfo flags as needing it. A
                    // failure here is logged, and the session is still closed and cleared.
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
         * Values that are not known AF constants map to "UNKNOWN".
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

        /**
         * This gives the inverse of parseAwbMode for the listed modes. Unknown values map to
         * "UNKNOWN", which parseAwbMode would read back as AUTO.
         */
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

        void onPreviewFrame2(ImageReader reader) {
            Debug.verbose("CDL.Camera2", "cameraV2 onPreviewFrame()");

            Image mediaImage = null;

            // If the reader has no image ready, or the reader is already closed, acquireNextImage
            // throws. The frame is skipped rather than crashing the listener.
            try {
                mediaImage = reader.acquireNextImage();
            } catch (Exception ex) {
                Log.e("CDL.Camera2", "Could not acquire image: " + ex);
                return;
            }

            // Frames that arrive while decoding is off are closed at once so the reader keeps
            // cycling its buffers.
            if (!decodingEnabled) {
                mediaImage.close();
                Debug.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            int width = mediaImage.getWidth();
            int height = mediaImage.getHeight();
            int rowStride = mediaImage.getPlanes()[0].getRowStride();
            Debug.debug("CDL.Camera2", "width:" + width + ", height:" + height);
            // frameBytes is replaced on every frame; frameBuffer is reused and only reallocated
            // when the converted frame length changes, for example after a resolution switch. A
            // direct buffer is used so the same memory can be handed on without another copy.
            frameBytes = imageToYuv(mediaImage);

            if (frameBuffer == null || frameBuffer.capacity() != frameBytes.length)
                   frameBuffer = ByteBuffer.allocateDirect(frameBytes.length);


            // bufferCount acts as a one-slot handshake. At 1 the slot is free, so this frame is
            // copied in. At 0 a decode is still pending, and the frame's bytes are converted but
            // not stored. Camera2DecodeTask is posted only when the slot was free, so at most one
            // decode is queued per cleared slot.
            if (bufferCount == 1) {
                frameBuffer.rewind();
                frameBuffer.put(frameBytes);
                frameBuffer.rewind();
            }

            // The Image has to be closed before returning or the ImageReader runs out of buffers
            // and stops delivering frames. By this point its pixels have already been copied into
            // frameBytes, so closing here loses nothing.
            mediaImage.close();

            // decodingEnabled is checked again because it can change while the frame is being
            // converted. A frame that arrives after decoding was turned off is dropped without
            // posting a decode.
            if (!decodingEnabled) {
                Debug.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            // The slot is claimed before the task is posted, so later frames are not copied over
            // this buffer while the decode reads it.
            if (bufferCount == 1) {
                bufferCount = 0;

                if (autoFocusEnabled2) {
                    // Re-trigger auto focus once enough frames have been fed.
                    if (autoFocusFrameCount >= 20) {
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

                decodeHandler.post(new Camera2DecodeTask(this, width, height));
            }
        }
    }

}
