/*
 * Passes each new Camera2 image reader to onPreviewFrame2 while holding the camera's imageLock, so
 * frame handling does not overlap other code holding that lock.
 */
package com.quasavex.decoder;

import android.media.ImageReader;
import android.util.Log;

import com.quasavex.internal.Debug;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final CortexDecoderLibrary.Camera2 camera;

    ImageAvailableListener(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        Debug.verbose("CDL.Camera2","onImageAvailable(ImageReader)");
        try {
            synchronized (camera.imageLock) {
                camera.onPreviewFrame2(imageReader);
            }
        } catch (Exception|Error t) {
            Log.e("CDL.Camera2","Error in onPreviewFrame: ", t);
        }
    }
}
