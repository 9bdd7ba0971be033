/*
 * Runnable that runs the Camera1 wrapper's releaseCameraSynchronous2, so that synchronous step can
 * be handed to another thread.
 */
package com.quasavex.decoder;

class PreviewStopTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;

    PreviewStopTask(CortexDecoderLibrary.Camera1 camera) {
        this.camera = camera;
    }
    @Override
    public void run() {
        camera.releaseCameraSynchronous2();
    }
}
