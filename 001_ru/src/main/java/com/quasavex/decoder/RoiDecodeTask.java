/*
 * Decodes one Camera1 preview frame. It refreshes the region of interest from the preview's parent
 * view and the camera's offsets, then passes frameByteBuffer to doDecode.
 */
package com.quasavex.decoder;

import android.view.View;

import com.quasavex.internal.Debug;

class RoiDecodeTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;
    final int width;
    final int height;

    RoiDecodeTask(CortexDecoderLibrary.Camera1 camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }
    @Override
    public void run() {
        Debug.verbose("CDL.Camera1","tranROICoordinate image size:(" + width + " x " + height + ")");
        int previewWidth = ((View) camera.cameraPreview.getParent()).getWidth();
        int previewHeight = ((View) camera.cameraPreview.getParent()).getHeight();
        camera.library.updateRegionOfInterest((View) camera.cameraPreview.getParent(), camera.offsetX, camera.offsetY);
        // Width also serves as the row stride, so each row of frameByteBuffer is read as exactly
        // width long with no padding.
        camera.library.doDecode(camera.frameByteBuffer, width, height, width);
    }
}
