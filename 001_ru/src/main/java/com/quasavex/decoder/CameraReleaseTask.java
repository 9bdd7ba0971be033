/*
 * Runnable wrapper that runs the Camera2 synchronous release on whichever thread the task is
 * posted to.
 */
package com.quasavex.decoder;

class CameraReleaseTask implements Runnable {
    CameraReleaseTask(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        this.camera.releaseCameraSynchronous();
    }

    final CortexDecoderLibrary.Camera2 camera;
}
