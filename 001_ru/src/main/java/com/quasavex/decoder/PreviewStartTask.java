/*
 * Runnable that runs the Camera1 wrapper's stopCameraPreviewSynchronous2, so that synchronous step
 * can be handed to another thread.
 */
package com.quasavex.decoder;

class PreviewStartTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;

    PreviewStartTask(CortexDecoderLibrary.Camera1 camera) {
        this.camera = camera;
    }
    @Override
    public void run() {
        camera.stopCameraPreviewSynchronous2();
    }
}
