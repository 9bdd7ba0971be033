/*
 * Runnable wrapper that stops the Camera2 preview through stopCameraPreview2, so the stop can be
 * posted to a handler.
 */
package com.quasavex.decoder;

class CameraPreviewStopTask implements Runnable {
    CameraPreviewStopTask(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        this.camera.stopCameraPreview2();
    }

    final CortexDecoderLibrary.Camera2 camera;
}
