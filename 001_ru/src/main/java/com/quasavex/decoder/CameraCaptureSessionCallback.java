/*
 * Starts the Camera2 preview once a capture session is configured. It copies focus, metering,
 * stabilization, torch, zoom, white balance and exposure settings from the library into the shared
 * request builder, then issues a repeating request plus a single capture. The settings come from
 * library fields and preferences, while the camera device and request builder belong to the
 * Camera2 instance passed in. A configuration failure or a request error clears the library's
 * previewStarted flag, so the preview is treated as stopped. The other state callbacks only log.
 */
package com.quasavex.decoder;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quasavex.camera.Focus;
import com.quasavex.internal.Debug;

class CameraCaptureSessionCallback extends CameraCaptureSession.StateCallback {
    // Called when the capture session is configured; starts the preview requests
    @Override
    public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
        Debug.debug("CDL.Camera2", "onConfigured(CameraCaptureSession)");
        // Both guards return before the session is stored, so a session that finishes configuring
        // after the device was closed or after the preview was stopped is left unused.
        if (this.camera.cameraDevice == null) {
            Debug.debug("CDL.Camera2", "onConfigured(): exiting because mCameraDevice is null");
            return;
        }
        if (!this.camera.library.previewStarted) {
            Debug.debug("CDL.Camera2", "onConfigured(): exiting because preview is stopped");
            return;
        }
        // Stored before the try block so the catch block can close it if a request call fails.
        this.camera.captureSession = cameraCaptureSession;
        try {
            // mf is read once and reused below as the cap for the fixed focus distance.
            float mf = this.camera.getMinFocusDistance();
            Debug.debug("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE " + mf);
            this.camera.logFocusCalibration();
            this.camera.logAfAvailableModes();
            this.camera.setCenterFocus();
            this.camera.setCenterMetering3();
            this.camera.setBestVideoStabilization2(true);
            Focus currentFocus = this.camera.library.focusMode;
            // Every builder setting must be applied before build() is called below, because each
            // built request takes the builder's values at that moment.
            if (this.camera.library.torchOn) {
                this.camera.requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                this.camera.requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            this.camera.setCameraZoom(this.camera.library.zoomEnabled, this.camera.library.zoomFactor);
            this.camera.setWhiteBalance(this.camera.library.whiteBalanceEnabled, this.camera.library.whiteBalanceMode);
            Log.i("Camera Running", "Camera2");
            if (this.camera.library.customExposure) {
                // Example: a range of 100 to 1000 gives (100 + 1000) / 3 = 366 with long division.
                // This value is used only when no custom_exposure_val preference is saved.
                long time = (this.camera.getFixedExposureTimeRange()[0] + this.camera.getFixedExposureTimeRange()[1]) / 3;
                // Default custom exposure is a third of (min + max)
                this.camera.library.fixedExposureTime = this.camera.library.preferences.getLong("custom_exposure_val", (time));
                // The saved value is clamped to the range. With a range of 100 to 1000, a saved 50
                // becomes 100 and a saved 5000 becomes 1000.
                if (this.camera.library.fixedExposureTime <= this.camera.getFixedExposureTimeRange()[0])
                    this.camera.library.fixedExposureTime = this.camera.getFixedExposureTimeRange()[0];
                else if (this.camera.library.fixedExposureTime >= this.camera.getFixedExposureTimeRange()[1])
                    this.camera.library.fixedExposureTime = this.camera.getFixedExposureTimeRange()[1];
                this.camera.setFixedExposureTime();
            } else {
                // Set exposure_compensation
                this.camera.library.exposureCompensation = this.camera.library.preferences.getInt("custom_exposure_comp_val", 0);
                // The saved compensation is clamped the same way and defaults to 0 when no
                // preference is stored.
                if (this.camera.library.exposureCompensation <= this.camera.getExposureCompensationRange()[0])
                    this.camera.library.exposureCompensation = this.camera.getExposureCompensationRange()[0];
                else if (this.camera.library.exposureCompensation >= this.camera.getExposureCompensationRange()[1])
                    this.camera.library.exposureCompensation = this.camera.getExposureCompensationRange()[1];
                this.camera.setExposureCompensation();
            }
            if (this.camera.library.autoFocusEnabled) {
                this.camera.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                // In this mode the delayed focus task runs at once, and the repeating request
                // reports every frame to captureCallback.
                this.camera.delayedFocusTask.run();
                this.camera.captureSession.setRepeatingRequest(this.camera.requestBuilder.build(), this.camera.captureCallback, this.camera.library.backgroundHandler);
                this.camera.captureSession.capture(this.camera.requestBuilder.build(), this.camera.captureCallback, this.camera.library.backgroundHandler);
            } else {
                // The fallback changes only the local currentFocus, so library.focusMode stays
                // Focus_Fix while the next block switches to continuous autofocus.
                if (currentFocus == Focus.Focus_Fix) {
                    // If focus distance cannot be adjusted, turn on continuous focus
                    if (!this.camera.isFocusDistanceSupported())
                        currentFocus = Focus.Focus_Auto;
                    else {
                        this.camera.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_OFF");
                        // The distance in inches is converted to diopters because
                        // LENS_FOCUS_DISTANCE takes diopters. The conversion back to inches only
                        // feeds the debug log.
                        float dp = (float) this.camera.inchesToDiopter(this.camera.library.focusDistance);
                        dp = Math.min(dp, mf);  // don't exceed hardware focus distance

                        double fd = this.camera.diopterToInches(dp);
                        this.camera.requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, dp);
                        Debug.debug("CDL.Camera2", "LENS_FOCUS_DISTANCE = " + dp + " diopters" + " (" + fd + " inches)");
                    }
                }
                // Continuous picture is preferred over continuous video. If neither is supported,
                // this block sets no AF mode.
                if (currentFocus == Focus.Focus_Auto) {
                    if (this.camera.isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                        this.camera.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                    } else if (this.camera.isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                        this.camera.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                        Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_VIDEO");
                    }
                }
                // Unlike the autofocus path, the repeating request has no callback here. Only the
                // single capture reports to captureCallback.
                this.camera.captureSession.setRepeatingRequest(this.camera.requestBuilder.build(), null, this.camera.library.backgroundHandler);
                this.camera.captureSession.capture(this.camera.requestBuilder.build(), this.camera.captureCallback, this.camera.library.backgroundHandler);
            }
        } catch (CameraAccessException ex) {
            // On failure the session is closed and cleared and previewStarted is reset, so the
            // rest of the library sees the preview as stopped.
            Log.e("CDL.Camera2", "Error in startCameraPreview:", ex);
            this.camera.captureSession.close();
            this.camera.captureSession = null;
            this.camera.library.previewStarted = false;
            return;
        }
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
        android.util.Log.e("CDL.Camera2", "onConfigureFailed(" + cameraCaptureSession + ")");
        // The failed session is never stored; only the flag is cleared.
        this.camera.library.previewStarted = false;
    }

    /**
     * onActive, onClosed and onReady only log and then defer to the base class.
     */
    @Override
    public void onActive(@NonNull CameraCaptureSession session) {
        Debug.debug("CDL.Camera2", "onActive(" + session + ")");
        super.onActive(session);
    }

    @Override
    public void onClosed(@NonNull CameraCaptureSession session) {
        Debug.debug("CDL.Camera2", "onClosed(" + session + ")");
        super.onClosed(session);
    }

    @Override
    public void onReady(@NonNull CameraCaptureSession session) {
        Debug.debug("CDL.Camera2", "onReady(" + session + ")");
        super.onReady(session);
    }

    CameraCaptureSessionCallback(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }

    /**
     * Owning Camera2 instance whose session, request builder and library settings this callback
     * reads and writes.
     */
    final CortexDecoderLibrary.Camera2 camera;
}
