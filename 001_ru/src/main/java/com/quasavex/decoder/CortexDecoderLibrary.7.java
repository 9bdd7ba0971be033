package com.quasavex.decoder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main class for control and interaction with the decoder.
 */
public class CortexDecoderLibrary {
    private static String licenseKey;
    private static String licenseKey2;
    private static NativeLib nativeLib;
    private static CortexDecoderLibrary instance = null;
    static int instanceCount = 0;
    private static boolean initialized = false;
    private HandlerThread handlerThread;
    Handler backgroundHandler;
    private Handler decodeHandler;
    private Size previewSize;
    private CortexDecoderLibraryCallback callback;
    LicenseCallback licenseCallback;
    private int decodeState = 0;
    private String charsetName = "UTF-8";
    private int decodeMode = 1;
    private int decoderHandle = -1;
    private boolean decodingActive = false;
    private boolean codewordsEnabled = false;
    private boolean beepEnabled = true;
    private Resolution decoderResolution = Resolution.Resolution_1280x720;
    private boolean previewRequested = false;
    boolean previewStarted = false;
    private ConditionVariable cameraClosed = new ConditionVariable(true);
    // When set, camera release and preview stop run on the calling thread.
    boolean synchronousMode = false;
    private int bufferCount = 1;
    boolean autoFocusEnabled = false;
    float focusDistance = 10.0f;
    private String cameraSettingsKey = "";
    Long fixedExposureTime = 0L;
    int exposureCompensation = 0;
    boolean zoomEnabled = false;
    float zoomFactor = 0.0f;
    boolean whiteBalanceEnabled = false;
    String whiteBalanceMode = "auto";
    private boolean decodingEnabled = false;
    private StreamConfigurationMap streamConfigMap = null;
    Context context;
    SharedPreferences.Editor preferencesEditor;
    private boolean continuousMode;
    boolean torchOn;
    private CameraType cameraType;
    Focus focusMode;
    Bitmap bitmapDecoded;
    private CameraWrapper cameraWrapper;

    enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class Camera2 implements CameraWrapper {
        TextureView cameraPreview;
        CameraDevice cameraDevice;
        CaptureRequest.Builder requestBuilder;
        CameraCaptureSession captureSession;
        private ImageReader imageReader;
        private CameraManager cameraManager;
        Size imageSize;
        private StreamConfigurationMap streamConfigMap;
        Size previewSize;
        private CameraCharacteristics characteristics;
        CountDownLatch openLatch = new CountDownLatch(1);
        int offsetX = 0;
        int offsetY = 0;
        private CameraDevice.StateCallback stateCallback = new CameraStateCallback(this);
        private final ImageReader.OnImageAvailableListener imageListener = new ImageAvailableListener(this);

        // Camera lifecycle

        @Override
        public boolean openCamera() {
            Debug.debug("CDL.Camera2", "openCamera()");
            // Waits up to 5000 ms for a pending release to finish. cameraClosed starts open, so
            // the first open never waits. On timeout the open still goes ahead, so a late release
            // can overlap the new session.
            boolean freed = CortexDecoderLibrary.this.cameraClosed.block(5000);
            if (!freed)
                Log.e("CDL.Camera2", "openCamera(): Timeout waiting for camera to close!");

            // A non-null cameraDevice means the state callback has already delivered an opened
            // device. Repeat calls are then no-ops that report success.
            if (cameraDevice != null)
                // Already open.
                return true;
            // The camera must not be opened from the camera background thread.
            if (Thread.currentThread() == handlerThread) {
                // Camera callbacks are posted to backgroundHandler. Blocking that thread on
                // openLatch below would stop the open callback from ever running, so the 5000 ms
                // wait would always time out.
                throw new RuntimeException("openCamera() called on background thread!");
            }

            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null)
                return false;

            try {
                String[] cameraIds = cameraManager.getCameraIdList();
                // Select the first available camera matching desired facing.
                for (String cameraId : cameraIds) {
                    characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing == null)
                        continue;
                    if (cameraType == CameraType.FrontFacing && facing != CameraCharacteristics.LENS_FACING_FRONT)
                        continue;
                    if (cameraType == CameraType.BackFacing && facing != CameraCharacteristics.LENS_FACING_BACK)
                        continue;

                    // INFO_SUPPORTED_HARDWARE_LEVEL is unboxed into an int, so a null value throws
                    // here. The catch below then turns that into a false return. The level is only
                    // logged and never changes what is opened.
                    int hwLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                        Debug.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is FULL");
                    } else if (hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        Debug.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LEGACY");
                    } else if (hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                        Debug.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LIMITED");
                    }

                    // A fresh latch is needed for each attempt, because a CountDownLatch cannot be
                    // reset once it reaches zero.
                    openLatch = new CountDownLatch(1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        throw new SecurityException("Requires CAMERA permission to be granted.");
                    // The open completes asynchronously on backgroundHandler. cameraDevice is
                    // expected to be set and openLatch counted down by stateCallback.
                    cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);

                    streamConfigMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // The outer copy is kept so code outside this wrapper can query output sizes.
                    CortexDecoderLibrary.this.streamConfigMap = streamConfigMap;
                    configurePreviewSize();

                    Debug.debug("CDL.Camera2", "Waiting for camera to open...");
                    // The await result is ignored. Success is judged only by whether cameraDevice
                    // was set within the 5000 ms.
                    openLatch.await(5000, TimeUnit.MILLISECONDS);
                    return cameraDevice != null;
                }
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in openCamera: " + e);
            }
            return false;
        }

        @Override
        public synchronized void releaseCamera(boolean waitForRelease) {
            Debug.debug("CDL.Camera2", "releaseCamera(synchronous " + waitForRelease + ")");
            stopCameraPreview(CortexDecoderLibrary.this.synchronousMode);
            Debug.debug("CDL.Camera2", "releaseCamera(): mCameraIsStopping.block(1)");

            // A block(1) that returns false means cameraClosed is already closed, so another
            // release is still running. Returning here stops the device from being released twice.
            if (!CortexDecoderLibrary.this.cameraClosed.block(1)) {
                Log.i("CDL.Camera2", "releaseCamera(): releaseCamera() already pending");
                return;
            }
            // The variable stays closed until the release work reopens it. Until then, openCamera
            // waits in its block(5000).
            CortexDecoderLibrary.this.cameraClosed.close();

            // The preview was stopped above using synchronousMode, not waitForRelease. The
            // waitForRelease argument only reaches the debug log.
            if (CortexDecoderLibrary.this.synchronousMode) {
                releaseCameraSynchronous();
            } else {
                Debug.debug("CDL.Camera2", "releaseCamera(): runInBackground releaseCameraSynchronous()");
                CortexDecoderLibrary.this.runInBackground(new ReleaseCameraTask(this));
            }
        }

        @Override
        public boolean setCameraType(CameraType type) {
            if (!isCameraTypeSupported(type)) {
                return false;
            }
            // Switching facing needs a full teardown and reopen. The decoding and preview flags
            // are captured first because stopDecoding and stopCameraPreview clear them.
            if (CortexDecoderLibrary.this.cameraType != type) {
                boolean decoding = CortexDecoderLibrary.this.decodingEnabled;
                boolean preview = CortexDecoderLibrary.this.previewRequested || CortexDecoderLibrary.this.previewStarted;
                stopDecoding();
                stopCameraPreview(true);
                releaseCameraSynchronous();
                CortexDecoderLibrary.this.cameraType = type;
                // If the reopen fails, cameraType already holds the new value and neither preview
                // nor decoding is restarted.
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
                        // A centred crop of the active array shrunk by val. Example: an active
                        // array right of 4000 and bottom of 3000 with val 2 gives a 2000x1500
                        // region at (1000,750). A val below 1 would give a region larger than the
                        // sensor, and 0 gives an int overflow to MAX_VALUE.
                        int newWidth = (int) (rect.right / val);
                        int newHeight = (int) (rect.bottom / val);
                        int x = ((rect.right - newWidth) / 2);
                        int y = ((rect.bottom - newHeight) / 2);
                        rect = new Rect(x, y, x + newWidth, y + newHeight);
                        // Setting the crop needs an existing requestBuilder and captureSession. If
                        // preview has not started, the NullPointerException lands in the catch and
                        // only the zoom fields are updated.
                        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
                        captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                    }
                }
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in setting Camera Zoom: " + exception);
            }
        }

        @Override
        public void setDecoderResolution(Resolution resolution) {
            Debug.debug("CDL.Camera2", "setDecoderResolution(" + resolution + ")");
            if (CortexDecoderLibrary.this.decoderResolution != resolution) {
                // Force re-computation of preview size.
                previewSize = null;
            }
            CortexDecoderLibrary.this.decoderResolution = resolution;
            freeVerifier();
            // The verifier is rebuilt on every call, even when the resolution is unchanged.
            initVerifier(Utilities.resolutionToSize(decoderResolution).width, Utilities.resolutionToSize(decoderResolution).height, 177, 177);
        }

        @Override
        public void setExposureCompensation() {
            try {
                int min = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower();
                int max = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper();
                float step = getExposureStep();
                // A range of [0,0] or a non-positive step means the device cannot compensate
                // exposure, so no request is sent.
                if ((max != 0 || min != 0) && step > 0) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, CortexDecoderLibrary.this.exposureCompensation);
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                }
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in setExposureCompensation(): " + exception);
            }
        }

        @Override
        public void setFixedExposureTime() {
            try {
                if (isFixedExposureModeSupported()) {
                    // Turning AE off is required for SENSOR_EXPOSURE_TIME to take effect.
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                    requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, CortexDecoderLibrary.this.fixedExposureTime);
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                }
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in setFixedExposureTime(): " + exception);
            }

        }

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

        @Override
        public void setFocusDistance() {
            try {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, CortexDecoderLibrary.this.focusDistance);
                // The repeating request keeps the manual focus across frames. The one-off capture
                // applies it at once.
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                captureSession.capture(requestBuilder.build(), null, backgroundHandler);
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in Setting Focus Distance: " + exception);
            }
        }

        @Override
        public void setSensitivityBoost() {
            try {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                // cameraSettingsKey is parsed as the ISO value. The default empty string fails to
                // parse, and the catch only logs it.
                requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, Integer.parseInt(CortexDecoderLibrary.this.cameraSettingsKey));
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            } catch (Exception exception) {
                Log.e("CDL.Camera2", "Error in setSensitivityBoost(): " + exception);
            }
        }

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
                // The torch state is stored even without a session, but it is only sent to the
                // camera while a capture session exists.
                reapplyRepeatingRequest();
            }
        }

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

        @Override
        public synchronized void startCameraPreview() {
            Debug.debug("CDL.Camera2", "startCameraPreview()");
            CortexDecoderLibrary.this.previewRequested = true;
            // A failed open is retried once before giving up, since the previous camera may still
            // have been closing.
            if (!openCamera()) {
                Log.e("CDL.Camera2", "startCameraPreview(): could not open camera!");
                if (!openCamera()) {
                    return;
                }
            }

            // The checks run in order. Each unmet condition leaves the preview not started, with
            // previewRequested still true so a later call can finish the job. When the size is
            // unknown, the size is computed but the preview is not started in the same call.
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
                // The flag is set before the asynchronous session is created, so re-entrant calls
                // stop at the "already started" branch. It is cleared again if setup throws.
                CortexDecoderLibrary.this.previewStarted = true;
                try {
                    requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    final SurfaceTexture texture = cameraPreview.getSurfaceTexture();
                    Debug.debug("CDL.Camera2", "texture.setDefaultBufferSize(" + previewSize.width + ", " + previewSize.height + ");");
                    texture.setDefaultBufferSize(previewSize.width, previewSize.height);
                    final Surface surface = new Surface(texture);
                    requestBuilder.addTarget(surface);

                    // Height over width. Example: 1280x720 gives 0.5625. The reader size is picked
                    // from the YUV outputs nearest to this aspect ratio.
                    double ratio = 1.0 * previewSize.height / previewSize.width;
                    Size readerSize = getClosestPreviewSizeForAspect(streamConfigMap.getOutputSizes(ImageFormat.YUV_420_888), previewSize, ratio);
                    if (readerSize != null) {
                        // The decoder frame size becomes the reader size. If no size matches, no
                        // session is created and previewStarted stays true.
                        CortexDecoderLibrary.this.previewSize = readerSize;
                        // Max images is 1, so each frame's Image must be closed before the reader
                        // can deliver the next one.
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

        @Override
        public void startDecoding() {
            Debug.debug("CDL.Camera2", "startDecoding()");
            CortexDecoderLibrary.this.decodingEnabled = true;
            // bufferCount acts as the decode gate: 1 while decoding is enabled and 0 once it
            // stops.
            CortexDecoderLibrary.this.bufferCount = 1;
            if (CortexDecoderLibrary.this.decodeHandler == null) {
                CortexDecoderLibrary.this.startDecodeBackgroundThread();
            }
        }

        @Override
        public synchronized void stopCameraPreview(boolean waitForRelease) {
            Debug.debug("CDL.Camera2", "stopCameraPreview(synchronous " + waitForRelease + ")");
            CortexDecoderLibrary.this.previewRequested = false;
            // Calling this when the preview is not running is a no-op, apart from clearing
            // previewRequested.
            if (!CortexDecoderLibrary.this.previewStarted) {
                Debug.debug("CDL.Camera2", "stopCameraPreview: mPreviewStarted is false, returning");
            } else {
                CortexDecoderLibrary.this.previewStarted = false;
                stopDecoding();
                if (waitForRelease) {
                    stopCameraPreviewSynchronous();
                } else {
                    Debug.debug("CDL.Camera2", "stopCameraPreview: runInBackground stopCameraPreviewSynchronous");
                    CortexDecoderLibrary.this.runInBackground(new StopPreviewTask(this));
                    // On devices with the focus quirk, an asynchronous stop also releases the
                    // whole camera.
                    if (hasKnownFocusQuirk()) {
                        releaseCamera(waitForRelease);
                    }
                }
            }
        }

        @Override
        public void stopDecoding() {
            Debug.debug("CDL.Camera2", "stopDecoding()");
            CortexDecoderLibrary.this.bufferCount = 0;
            CortexDecoderLibrary.this.decodingEnabled = false;
            if (CortexDecoderLibrary.this.decodeHandler != null) {
                // Pending decode work is dropped so no frame is decoded after stopping. A decode
                // that is already running is not interrupted.
                CortexDecoderLibrary.this.decodeHandler.removeCallbacksAndMessages(null);
            }
        }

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

                // The cross products compare aspect ratios without floating point. Example: a
                // window of 1080x1920 and an image of 720x1280 give 1382400 and 1382400, so the
                // width is matched.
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

                cropRect = Utilities.fixRect(cropRect, cameraWrapper);
                CortexDecoderLibrary.this.updateCropRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
            }
        }
    }

    class Camera1 implements CameraWrapper, Camera.PreviewCallback {
        private Camera camera;
        CameraPreview cameraPreview;
        private int previewFormat;
        private List<String> flashModes;
        private byte[] frameBuffer;
        ByteBuffer frameByteBuffer;
        private final Object cameraLock = new Object();
        private List<String> supportedFocusModes = null;
        boolean autoFocusing = false;
        int frameCounter = 0;
        int frameHeight = 0;
        Runnable autoFocusRunnable = new AutoFocusRunnable(this);
        Camera.AutoFocusCallback autoFocusCallback = new AutoFocusCallbackListener(this);

        private Camera1() {}

        private void allocateBuffers(int width, int height) {
            int numPixels = width * height;

            long start = System.currentTimeMillis();
            // The buffer is only reallocated when the pixel count changes. It holds width*height
            // bytes, which is one byte per pixel, the luminance plane only.
            if (frameBuffer == null || frameBuffer.length != numPixels) {
                frameBuffer = new byte[numPixels];
                frameByteBuffer = ByteBuffer.allocateDirect(numPixels);
            }
            Debug.verbose("CDL.Camera1", "Allocation time " + (System.currentTimeMillis() - start) + " ms");
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        private void setVideoStabilization(boolean toggle) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.isVideoStabilizationSupported()) {
                    params.setVideoStabilization(toggle);
                }
                // setParameters runs even when stabilization is unsupported. It resends the
                // unchanged parameters.
                camera.setParameters(params);
            } catch (Exception exception) {
                Log.e("CDL.Camera1", "Error in setEIS(" + toggle + "): " + exception);
            }
        }

        private boolean hasFocusMode(String focusMode) {
            try {
                if (supportedFocusModes == null) {
                    // supportedFocusModes is filled by openCamera. If the open fails, every mode
                    // is reported unsupported.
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
    }


}
