/*
 * Runnable wrapper that requests a new layout pass on the Camera2 preview view when it is posted
 * to a handler.
 */
package com.quasavex.decoder;

class CameraLayoutRequestTask implements Runnable {
    CameraLayoutRequestTask(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        this.camera.cameraPreview.requestLayout();
    }

    final CortexDecoderLibrary.Camera2 camera;
}
