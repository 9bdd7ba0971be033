/*
 * Tracks the Camera2 device lifecycle. Open, disconnect and error each count down openLatch, so a
 * thread waiting on it is released whatever the outcome; cameraDevice then holds the device on
 * success and null otherwise. After a successful open, the library resumes preview if one was
 * requested.
 */
package com.quasavex.decoder;

import android.hardware.camera2.CameraDevice;
import android.support.annotation.NonNull;

import com.quasavex.internal.Debug;

class DeviceStateCallback extends CameraDevice.StateCallback {
    final CortexDecoderLibrary.Camera2 camera;

    DeviceStateCallback(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }

    @Override
    public void onClosed(@NonNull CameraDevice cameraDevice) {
        Debug.debug("CDL.Camera2", "onClosed(" + cameraDevice + ")");
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice d) {
        Debug.debug("CDL.Camera2", "onDisconnected(" + d + ")");
        // The device is closed and dropped so that later code does not use a disconnected camera.
        d.close();
        camera.cameraDevice = null;
        camera.openLatch.countDown();
    }

    @Override
    public void onError(@NonNull CameraDevice d, int error) {
        Debug.debug("CDL.Camera2", "onError(" + d + ", error " + error + ")");
        camera.openLatch.countDown();
        camera.cameraDevice = null;
        String errorText = "ERROR_UNKNOWN";
        // Maps the StateCallback error codes 1 to 5 to their constant names for the log; any other
        // value stays ERROR_UNKNOWN.
        if (error == 1) {
            errorText = "ERROR_CAMERA_IN_USE";
        } else if (error == 2) {
            errorText = "ERROR_MAX_CAMERAS_IN_USE";
        } else if (error == 3) {
            errorText = "ERROR_CAMERA_DISABLED";
        } else if (error == 4) {
            errorText = "ERROR_CAMERA_DEVICE";
        } else if (error == 5) {
            errorText = "ERROR_CAMERA_SERVICE";
        }
        Debug.debug("CDL.Camera2", "onError(" + errorText + ")");
        d.close();
    }

    @Override
    public void onOpened(@NonNull CameraDevice d) {
        Debug.debug("CDL.Camera2", "onOpened(" + d + ")");
        camera.cameraDevice = d;
        camera.openLatch.countDown();
        camera.library.resumePreviewIfRequested();
    }
}
