package com.quasavex.decoder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.device.DeviceInfo;
import com.quasavex.internal.Debug;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CortexDecoderLibrary
{
	static int instanceCount = 0;
	private static CortexDecoderLibrary instance = null;  //singleton
	private static NativeLib nativeLib;
	private static boolean initialized = false;

	private int decodeState = 0;
	private Handler decodeHandler;
	private CortexDecoderLibraryCallback callback;
	private Handler mainHandler;
	Context context;

	private String charsetName = "UTF-8";

	private int  decoderHandle = -1; ///< handle to the decoder object
	private boolean decodingActive = false;

	private Rect roiRect = null;
	private CameraType cameraType;

	private Resolution decoderResolution = Resolution.Resolution_1280x720;
	boolean previewStarted = false;
	private ConditionVariable cameraClosed = new ConditionVariable(true);

	private int bufferCount = 1;

	boolean autoFocusEnabled = false;
	Focus focusMode;
	private boolean autoFocusEnabled2 = false;
	private int autoFocusFrameCount = 0;

	private boolean decodingEnabled = false;

	private Camera activeCamera = null;
	private static String licenseKey;
	private static String licenseKey2;

	enum LicenseType {
		CD_License_Gemalto,
		CD_License_EDK,
		CD_License_Expiration,
		CD_License_Gemalto_UnEnv
	};

	class Camera1 implements CameraWrapper, Camera.PreviewCallback {

		private final Object cameraLock = new Object();
		// standard camera object needed for all api apps and v1 cameras.  Do not use with Camera2
		private Camera camera;
		private List<String> supportedFocusModes = null;
		private List<String> flashModes;

		private int previewFormat;
		ByteBuffer frameByteBuffer;
		CameraPreview cameraPreview;
		boolean autoFocusing = false;
		int frameCounter = 0;
		int frameHeight = 0;

		// use to start auto-focusing
		Runnable autoFocusRunnable = new Runnable() {
			@Override
			public void run() {
				Debug.verbose("CDL.Camera1", "autoFocusRunnable.run()");
				startAutoFocus2();
			}
		};

		// used to request an auto-focus and receive event upon focus success
		Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				Debug.verbose("CDL.Camera1", "autoFocusCallback.onAutoFocus() success=" + success);
				// autoFocusing and frameCounter are only reset when the camera reports the focus
				// cycle finished, whether or not it succeeded.
				autoFocusing = false;
				frameCounter = 0;
			}
		};

		/**
		 * Nexus 5 is allowed only from API 22, the two listed Samsung models are never allowed,
		 * and every other model, including the HP one, is allowed.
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

		private void setOIS2(boolean enable) {
			try {
				Camera.Parameters params = camera.getParameters();
				// If the "ois-supported" key is missing, get returns null and equals throws; the
				// catch only logs it and nothing is changed.
				if (params.get("ois-supported").equals("true")) {
					if (enable) {
						params.set("ois", "still");
					} else {
						// Disabling writes the integer 0 where enabling writes "still", so the two
						// cases store different value types.
						params.set("ois", 0);
					}
				}
				camera.setParameters(params);
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in setOIS(" + enable + "): " + e);
			}

		}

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

		private String getFocusMode2() {
			String name = null;
			try {
				Camera.Parameters params = camera.getParameters();
				name = params.getFocusMode();
			}
			catch (Exception e) {}
			return name;
		}

		private void setZSL2(boolean enable)
		{
			try {
				Camera.Parameters params = camera.getParameters();
				// "zsl" is written only when the device reports "zsl-values"; without that key,
				// setParameters still runs with the parameters unchanged.
				if (params.get("zsl-values") != null)
				params.set("zsl", enable ? "on" : "off");
				camera.setParameters(params);
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in setZSL(" + enable + "): " + e);
			}
		}

		final boolean openCameraSynchronous2() {
			Debug.debug("CDL.Camera1", "openCameraSynchronous()");
			synchronized (cameraLock) {
				int numberOfCameras = Camera.getNumberOfCameras();
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					// A camera is skipped only when it faces back while a front camera is wanted,
					// or faces front while a back camera is wanted; cameras facing another way
					// always pass. The loop does not stop at the first match, so a later matching
					// camera is also opened and assigned to camera.
					if ((info.facing != Camera.CameraInfo.CAMERA_FACING_BACK ||
							cameraType == CameraType.BackFacing) && (
							info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT ||
									cameraType == CameraType.FrontFacing)) {
						Debug.debug("CDL.Camera1", "mCamera = Camera.open(" + i + ")");
						try {

							// From API 23 a missing CAMERA grant throws, and the catch below only
							// logs it, so the method returns false for that camera.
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
								// The camera index is kept in previewFormat;
								// getDisplayOrientationWrtCamera reads it back to look up the
								// sensor orientation.
								previewFormat = i;
								activeCamera = camera;
								Camera.Parameters params = camera.getParameters();
								flashModes = params.getSupportedFlashModes();
								supportedFocusModes = params.getSupportedFocusModes();

								// See if callback is expected in open instead of mCamera.startPreview.
								if (DeviceInfo.setCallbackInOpen()) {
									Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
									camera.setPreviewCallback(this);
								}
								setDecoderResolution(decoderResolution);

								mainHandler.post(new Runnable() {
									@Override
									public void run() {
									}
								});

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

		private void setCenterFocus2() {
			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			// Focus and metering areas use the camera's -1000..1000 coordinate space, so this box
			// covers the middle quarter of the frame in each direction.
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

				// Both branches turn video stabilization off; only OIS differs, on for other
				// Galaxy models and off for the S7. ZSL is enabled after these calls, and the
				// local params are written last.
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
			// The focus mode is read back from the camera on every call, so auto focus is only
			// started once the mode really is "auto" and preview is running.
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

		void releaseCameraSynchronous2() {
			Debug.debug("CDL.Camera1", "releaseCameraSynchronous()");
			try {
				// Preview is stopped before the lock is taken because
				// stopCameraPreviewSynchronous2 takes the same lock itself.
				stopCameraPreviewSynchronous2();
				synchronized (cameraLock) {
					if (camera == null) {
						Debug.debug("CDL.Camera1", "releaseCamera(): camera already closed");
						cameraClosed.open();
						return;
					}
					// cameraClosed stays closed while release runs, so anything waiting on it
					// blocks until the camera is released and both camera references are null.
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

			// Only the first width*height bytes of an NV21 frame are copied, which is the
			// full-resolution Y (luminance) plane; the interleaved chroma that follows is dropped.
			// A 1280x720 preview copies 921,600 bytes of the 1,382,400-byte frame. Preview size is
			// read again on every frame and passed to allocateBuffers first, so the buffer fits
			// before put runs.
			if (bufferCount == 1) {
				// copy the luminance plane of the NV21 frame
				frameByteBuffer.rewind();
				frameByteBuffer.put(data, 0, width * height);
				frameByteBuffer.rewind();
			}

			Debug.verbose("CDL.Camera1", "NV21 to grayscale conversion time " + (System.currentTimeMillis() - time) + " ms");

			// decodingEnabled is checked a second time because it can be turned off while the
			// frame was being copied; this keeps a stale frame from being posted after decoding
			// stops.
			if (!decodingEnabled) {
				Debug.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
				return;
			}

			// submit the frame only while the buffer is free; it stays taken until decoding is done
			if (bufferCount == 1) {
				bufferCount = 0;

				// with delayed auto focus, trigger it once 20 frames have been seen
				if (autoFocusEnabled2) {
					if (autoFocusFrameCount >= 20) {
						setFocusMode2("auto");
						autoFocusRunnable.run();
					}
					autoFocusFrameCount++;
				} else if (autoFocusEnabled) {
					setFocusMode2("auto");
					autoFocusRunnable.run();
				}

				decodeHandler.post(new DecodeFrameRunnable(this, width, height));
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
				// previewFormat holds the camera index stored when the camera was opened, not a
				// pixel format, so it is the value passed to getCameraInfo here.
				Camera.getCameraInfo(previewFormat, info);
				Debug.debug("CDL.Camera1", "Camera rotation " + info.orientation);
				Debug.debug("CDL.Camera1", "Display rotation " + displayRotation);

				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// For a front camera the sum is negated to undo the mirror. For example
					// orientation 270 with display rotation 90 gives (270+90)%360 = 0, then
					// (360-0)%360 = 0; with rotation 0 it gives 270, then 90.
					displayOrientationWrtCamera = (info.orientation + displayRotation) % 360;
					displayOrientationWrtCamera = (360 - displayOrientationWrtCamera) % 360;  // compensate
				} else {  // back-facing
					// Adding 360 before the modulo keeps the result non-negative. For example
					// orientation 90 with display rotation 270 gives (90-270+360)%360 = 180.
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
			float ev = 0;
			try {
				Camera.Parameters params = camera.getParameters();
				// The exposure value is the compensation index times the step. For example index 2
				// with step 0.5 gives 1.0.
				ev = params.getExposureCompensation() * params.getExposureCompensationStep();
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in getExposureValue(): " + e);
			}
			return ev;
		}

		@Override
		public long getFixedExposureTime() {
			return 0;
		}

		@Override
		public long[] getFixedExposureTimeRange() {
			return null;
		}

		@Override
		public float[] getFocusDistance() {
			return new float[0];
		}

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
			// This can open the camera as a side effect; null comes back if opening fails or the
			// parameters cannot be read.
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

		@Override
		public ArrayList<String> getSensitivityBoost() {
			ArrayList<String> IsoList = null;
			try {
				Camera.Parameters params = camera.getParameters();
				String values = params.get("iso-values");
				// A missing or empty "iso-values" yields an empty list; null is returned only if
				// reading the parameters throws.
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
			Debug.debug("CDL.Camera1", "hasTorch()");

			// if we don't have a camera yet, then open the current camera first.
			boolean torchSupported = false;
			// flashModes is filled only when a camera is opened, so the first call may open the
			// camera just to learn whether torch is supported.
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

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Debug.verbose("CDL.Camera1", "onPreviewFrame()");
			// Frames from any camera other than the one currently held are ignored, which covers a
			// callback arriving after the camera was swapped.
			if (camera != this.camera) {
				Log.e("CDL.Camera1", "Got preview frame for wrong camera!");
				return;
			}
			if (!decodingEnabled) {
				Debug.verbose("CDL.Camera1", "onPreviewFrame(): Dropping frame while decoding is disabled");
				return;
			}

			try {
				// Frame processing holds cameraLock, so it cannot overlap a focus-mode change,
				// preview stop, or release running on another thread.
				synchronized (cameraLock) {
					processPreviewFrame(data);
				}
			} catch (Exception e) {
				Log.e("CDL.Camera1", "Error in onPreviewFrame:", e);
			}
		}
	}
}
