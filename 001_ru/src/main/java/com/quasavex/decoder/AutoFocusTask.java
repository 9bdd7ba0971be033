/*
 * Runnable that starts one Camera1 autofocus cycle by calling startAutoFocus2 on the camera it
 * holds.
 */
package com.quasavex.decoder;

import com.quasavex.internal.Debug;

class AutoFocusTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;

    AutoFocusTask(CortexDecoderLibrary.Camera1 camera) {
        this.camera = camera;
    }
    @Override
    public void run() {
        Debug.debug("CDL.Camera1", "doAutoFocus.run()");
        camera.startAutoFocus2();
    }
}
