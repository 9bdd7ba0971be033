package com.quasavex.decoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.device.DeviceInfo;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CortexDecoderLibrary {	

    private static NativeLib	nativeLib;

    private static String 		licenseKey;

    private static CortexDecoderLibrary instance = null;	

    static int	    		 instanceCount = 0;
    private static boolean initialized = false;

    // camera
    private boolean			    previewRunning;						// True if preview surface exists
    private SurfaceHolder 		previewSurfaceHolder;						    // Handle to a surface. Used to deliver a request to use a Surface to SurfaceView	
    private Size             previewSize;
    private Resolution       decoderResolution = Resolution.Resolution_1280x720;
    private ConditionVariable cameraClosed = new ConditionVariable(true);
    private int                 previewHeight = 0;
    private int                 previewWidth = 0;
    boolean                     autoFocusEnabled = false;
    private String              cameraSettingsKey = "";
    int                         exposureCompensation = 0;
    boolean                     zoomEnabled = false;
    float                       exposureValue = 0.0f;
    private boolean             previewRequested = false;           // did user try to start preview?

    // decoding
    Bitmap		                bitmapDecoded;
    private  int		        decodeState = 0;
    private  Handler            decodeHandler;
    boolean                     frameReady = false;
    private  int                bufferCount = 1;

    private CameraType          cameraType;
    private CameraWrapper       cameraWrapper;
    private Handler             backgroundHandler2;
    private HandlerThread       backgroundThread;
    Context                 context;
    boolean                 torchOn;
    Focus                   focusMode;

    boolean                 customExposure  = false;
    private boolean             decodingEnabled = false;
    boolean	                    previewStarted 			= false ;	   // True once the camera preview has been started
    boolean             	    flashEnabled 			= false ;

    private boolean             continuousMode;
    SharedPreferences           preferences;
    String                      whiteBalanceMode        = "auto";


    LicenseCallback         licenseCallback;


    class Camera1 implements CameraWrapper, Camera.PreviewCallback
    {
        private Camera camera;
        private final Object 		cameraLock = new Object();
        private List<String> 		flashModes;
        private List<String>		supportedFocusModes	= null;
        private int                 previewFormat;
        boolean autoFocusing = false;
        int frameCounter = 0;
        int frameHeight = 0;

        public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

            private CameraPreview(Context context) {
                super(context);
                Debug.debug("CDL.CameraPreview", "CameraPreview(Context)" );
                previewSurfaceHolder = getHolder();
                previewSurfaceHolder.addCallback(this);
                previewSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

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
                    // The camera sensor is landscape, so at 90 or 270 degrees the stored
                    // width/height already match a portrait view. At any other angle they are
                    // swapped before scaling.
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
                    // These products are int. A very large view or preview size can overflow them.
                    int heightProduct = measuredHeight * previewHeight;
                    int newWidth;
                    int newHeight;
                    if (widthProduct < heightProduct) {
                        // The division is exact only when the ratios match; otherwise it truncates
                        // toward zero. A zero preview dimension would throw ArithmeticException
                        // here.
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
                    // The fields named frameCounter and frameHeight hold the positive crop
                    // offsets, 420 and 0 in the example, and not counts or heights.
                    frameCounter = (int) -cameraOffsetX;
                    frameHeight = (int) -cameraOffsetY;
                    Debug.debug("CDL.CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", cameraOffsetX, cameraOffsetY));

                    setTranslationX(cameraOffsetX);
                    setTranslationY(cameraOffsetY);
                }
            }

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

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Debug.debug("CDL.CameraPreview", "surfaceCreated()");
                // Surface creation is what allows a preview that was requested earlier to actually
                // start.
                CortexDecoderLibrary.this.previewRunning = true;
                resumePreviewIfRequested();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Debug.debug("CDL.CameraPreview", "surfaceDestroyed");
                CortexDecoderLibrary.this.previewRunning = false;
                // The preview must stop before the surface goes away. Passing frameReady as true
                // makes the stop run synchronously.
                Camera1.this.stopCameraPreview(CortexDecoderLibrary.this.frameReady);
            }
        }
         //
        // Open Camera (asynchronously).
        //
        @Override	// CameraWrapper
        public synchronized boolean openCamera()
        {
            Debug.debug("CDL.Camera1", "openCamera()" );

// Ensure camera is closed
            if (! cameraClosed.block(5000)) {
                Log.e("CDL.Camera1", "openCamera(): Timeout waiting for camera to close!" );
            }

            boolean open = true;
            if (camera == null)
            {
                // The open work is posted to the background thread and awaited. Doing that from
                // the background thread itself would deadlock until the latch timed out, so that
                // case opens directly.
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
                        // The boolean returned by await is ignored. A timeout shows up only
                        // through success[0] still being false or camera still being null, and
                        // both are checked next.
                        openCameraLatch.await(5000, TimeUnit.MILLISECONDS );
                        // success[0] is written on the background thread without synchronization.
                        // The latch countDown/await pair is what makes the write visible here.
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
            Debug.debug("CDL.Camera1", "releaseCamera(synchronous " + decodePending + ")" );
            if (camera == null) {
                Debug.debug("CDL.Camera1", "releaseCamera(): camera already closed" );
                cameraClosed.open();
            } else if (! cameraClosed.block(1)) {
                Debug.debug("CDL.Camera1", "releaseCamera(): releaseCamera() already pending" );
                // already on the way
            } else {
                // Closing before the release starts makes a concurrent openCamera wait in its
                // block(5000) until the release reopens the condition.
                cameraClosed.close();
                // The parameter name is misleading here. When true, the release runs on the
                // calling thread. When false, it is queued on the background thread.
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
            boolean result = false;
            if (isCameraTypeSupported(selectedType)) {
                if (cameraType != selectedType) {
                    // Decoding and preview state are captured before anything is stopped, because
                    // stopDecoding and stopCameraPreview clear those flags.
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
                    // When no camera was open, the switch only records the type and reports
                    // success.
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
            if(!enable){
                zoomEnabled = false;
            }
            else{
                try{
                    zoomEnabled=true;
                    Camera.Parameters p = null;
                    p = camera.getParameters();
                    // exposureValue holds the requested zoom, not an exposure. startCameraPreview
                    // passes it back here to restore the zoom after a reopen. The float is
                    // truncated to an int step, and values outside 0..getMaxZoom() are ignored.
                    int zoom = (int)zoomvalue;
                    exposureValue = zoomvalue;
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
            Debug.debug("CDL.Camera1", "setDecoderResolution(" + newResolution + ")");
            decoderResolution	= newResolution ;
// Flush and recreate verifier to the right size
            freeVerifier();
            // The verifier is rebuilt at the new decoder resolution even when no camera is open.
            // The two 177 arguments are passed through unchanged.
            initVerifier(Utilities.resolutionToSize(decoderResolution).width, Utilities.resolutionToSize(decoderResolution).height, 177, 177);
            if (camera != null) {
                try {
// Based on the requested media size, determine the best preview size
                    Size reso = Utilities.resolutionToSize(newResolution);
                    Size bestPreviewSize = Utilities.getClosestPreviewSize(camera, reso.width, reso.height );
                    if (bestPreviewSize == null) {
                        Debug.debug("CDL.Camera1", "Could not retreive best size in setDecoderResolution" );
                        // When no supported size matches, the requested size is kept as the
                        // preview size, but the camera parameters are left unchanged.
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

					// The picture size is set in its own try block, so a device that rejects it
					// still keeps the preview size already applied above.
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
                // The ISO value comes from cameraSettingsKey, which starts empty.
                parameters.set("iso", cameraSettingsKey);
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
            try {
                Camera.Parameters p	= camera.getParameters();
                if(null != p){
                    if (assignValue) {
                        p.setWhiteBalance(mode);
                        camera.setParameters(p);
                        // flashEnabled records whether a white balance mode was applied.
                        // startCameraPreview reads it to reapply whiteBalanceMode after a reopen.
                        flashEnabled = true;
                        whiteBalanceMode=mode;
                    } else {
                        flashEnabled = false;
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
            Debug.debug("CDL.Camera1", "startCameraPreview()" );
            // The request is recorded first so that surfaceCreated can start the preview later if
            // the surface does not exist yet.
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
                            // setPreviewDisplay is skipped until the surface exists. startPreview
                            // below is also gated on previewRunning, so with no surface only the
                            // open and orientation steps take effect.
                            if ((previewSurfaceHolder != null) && previewRunning) {
                                Debug.debug("CDL.Camera1", "mCamera.setPreviewDisplay(mHolder)");
                                camera.setPreviewDisplay(previewSurfaceHolder);
                            }
                            int orientation = getDisplayOrientationWrtCamera();
                            Debug.debug("CDL.Camera1", "mCamera.setDisplayOrientation(" + orientation + ")" );
                            camera.setDisplayOrientation(orientation);
                            Log.i("Camera Running","Camera1");
                            setCameraZoom(zoomEnabled,exposureValue);
                            if (previewRunning) {
                                Debug.debug("CDL.Camera1", "mCamera.startPreview()");
                                camera.startPreview();
                                previewStarted = true;
                                // Torch, focus, white balance and exposure are reapplied after
                                // every start, because a reopened camera starts with default
                                // parameters.
                                setTorch(torchOn);
                                setFocus(focusMode);
                                setWhiteBalance(flashEnabled,whiteBalanceMode);
                                if (!customExposure) {
                                    // The stored value is clamped to the device's exposure
                                    // compensation range before it is applied.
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
		
        @Override	// CameraWrapper
        public void startDecoding()
        {
            decodingEnabled = true;
            // bufferCount is reset to 1 so that frame callbacks can feed the decoder again.
            // stopDecoding sets it to 0.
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
            Debug.debug("CDL.Camera1", "stopCameraPreview(synchronous " + decodePending + ")");

            // This is cleared even when the preview is already stopped, so a later surfaceCreated
            // will not restart it.
            previewRequested = false;

            if (camera == null || !previewStarted) {
                Debug.debug("CDL.Camera1", "stopCameraPreview(): Preview is already stopped");
            }
            else {
                // The torch is switched off while the camera is still usable, before the preview
                // is stopped.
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
                // The camera is released only on devices that isDeviceAllowed accepts; on other
                // devices it stays open after the preview stops.
                if (isDeviceAllowed()) {
                    releaseCamera(decodePending);
                }
            }
        }

        @Override	// CameraWrapper
        public void stopDecoding()
        {
// unblock frame callback
            bufferCount = 0;
            decodingEnabled = false;
            if (decodeHandler != null) {
                // Passing null removes every queued decode message and callback.
                decodeHandler.removeCallbacksAndMessages(null);
            }
        }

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

			    // A device whose min and max are both 0, or whose step is not positive, has no
			    // exposure compensation, so nothing is set.
			    if ( ( (maxExpCmp != 0) || (minExpCmp != 0) ) &&	(cxpCmpStep > 0.0f )) {
				    p.setExposureCompensation(exposureCompensation);
				    camera.setParameters(p);
			    }
		    } catch(Exception e) {
			    Log.e("CDL.Camera1", "Error in setExposureCompensation(): " + e);
		    }
	    }

        @Override	// CameraWrapper
        public boolean setFocus(Focus   focusNew)
        {
            Debug.debug("CDL.Camera1", "cameraV1 setFocus("+ focusNew +")");
            boolean isFocusSet	= false ;

            // The camera is opened if needed, because setFocus can be called before the preview is
            // started.
            if (cameraWrapper.openCamera()) {
                try {
                    // When autoFocusEnabled is set, plain auto focus is used whatever mode was
                    // requested.
                    if (autoFocusEnabled) {
                        Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
                        setFocusMode2("auto");
                        focusMode = focusNew;
                        isFocusSet = true;
                    } else {
                        switch (focusNew) {
                            case Focus_Auto:
                                // supportedFocusModes must be loaded by this point; if it is still
                                // null, the exception is caught and false is returned.
                                if (supportedFocusModes.contains("continuous-picture")) {
                                    Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
                                    // Continuous-picture is preferred. Continuous-video is tried
                                    // only if that mode is missing or cannot be set.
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

                            // Modes other than Focus_Auto change nothing here and return false.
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

    public enum CD_CustomMode {
        Disabled,
        ShortRange
    }

    public enum CD_PreprocessType {
        CD_PreProcNone,
        CD_PreProcLowPass2,
        CD_PreProcDeblur1dMethod1
    }
}
