/*
 * Handles a Camera1 autofocus result. It clears the camera's autoFocusing flag, then, while
 * autofocus is enabled, posts autoFocusRunnable to the library's background thread again after
 * focusDelayMs.
 */
package com.quasavex.decoder;

import android.hardware.Camera;

import com.quasavex.internal.Debug;

class AutoFocusResultCallback implements Camera.AutoFocusCallback {
    final CortexDecoderLibrary.Camera1 camera;

    AutoFocusResultCallback(CortexDecoderLibrary.Camera1 camera) {
        this.camera = camera;
    }

    @Override
    public void onAutoFocus(boolean success, Camera c) {
        camera.autoFocusing = false;
        Debug.debug("CDL.Camera1", "onAutoFocus(success " + success + ")");
        // Focus is re-armed after focusDelayMs regardless of success, only while autofocus is
        // enabled.
        if (camera.library.autoFocusEnabled) {
            camera.library.postToBackgroundDelayed(camera.autoFocusRunnable, camera.library.focusDelayMs);
        }
    }
}
