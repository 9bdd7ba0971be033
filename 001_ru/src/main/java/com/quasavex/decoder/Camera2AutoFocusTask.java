/*
 * Triggers one Camera2 autofocus scan and schedules the next attempt. It does nothing unless a
 * request builder exists and preview has started. The shared focusLocked flag stops the trigger
 * from firing again while it is set, but rescheduling still happens as long as autofocus is
 * enabled.
 */
package com.quasavex.decoder;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.quasavex.internal.Debug;

class Camera2AutoFocusTask implements Runnable {
    final CortexDecoderLibrary.Camera2 camera;

    Camera2AutoFocusTask(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        Debug.debug("CDL.Camera2", "doAutoFocus.run()");
        if (camera.requestBuilder != null && camera.library.previewStarted) {
            try {
                CaptureRequest.Builder builder = camera.requestBuilder;
                if (!camera.library.focusLocked) {
                    camera.library.focusLocked = true;
                    // AF_TRIGGER is one-shot: the START request begins the scan, then the builder
                    // is set back to IDLE and sent again so later requests built from it do not
                    // restart focusing.
                    builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                    Debug.debug("CDL.Camera2", "CONTROL_AF_TRIGGER = CONTROL_AF_TRIGGER_START");
                    camera.captureSession.capture(builder.build(), null, camera.library.backgroundHandler);
                    builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                    camera.captureSession.capture(builder.build(), null, camera.library.backgroundHandler);
                }
                if (camera.library.autoFocusEnabled) {
                    camera.scheduleFocusTask();
                }
            } catch (Exception e) {
                Log.e("CDL.Camera2", "mCameraDevice.autoFocus(autoFocusCallback): " + e);
            }
        }
    }
}
