/*
 * Runnable that asks the Camera1 preview view to lay itself out again through requestLayout.
 */
package com.quasavex.decoder;

import com.quasavex.internal.Debug;

class PreviewLayoutTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;

    PreviewLayoutTask(CortexDecoderLibrary.Camera1 camera) {
        this.camera = camera;
    }
    @Override
    public void run() {
        Debug.debug("CDL.Camera1", "getCameraPreview().requestLayout();");
        camera.getCameraPreview().requestLayout();
    }
}
