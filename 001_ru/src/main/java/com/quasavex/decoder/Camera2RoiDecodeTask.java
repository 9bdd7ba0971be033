/*
 * Decodes one Camera2 frame. It refreshes the region of interest from the preview's parent view
 * and the camera's offsets, then passes frameBuffer with the task's width, height and rowStride to
 * doDecode.
 */
package com.quasavex.decoder;

import android.view.View;

import com.quasavex.internal.Debug;

class Camera2RoiDecodeTask implements Runnable {
    final CortexDecoderLibrary.Camera2 camera;
    final int width;
    final int height;
    final int rowStride;

    Camera2RoiDecodeTask(CortexDecoderLibrary.Camera2 camera, int width, int height, int rowStride) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.rowStride = rowStride;
    }

    @Override
    public void run() {
        Debug.verbose("CDL.Camera2", "tranROICoordinate image size:(" + width + " x " + height + ")");
        int previewWidth = ((View) camera.cameraPreview.getParent()).getWidth();
        int previewHeight = ((View) camera.cameraPreview.getParent()).getHeight();
        camera.library.updateRegionOfInterest((View) camera.cameraPreview.getParent(), camera.offsetX, camera.offsetY);
        // Unlike the Camera1 task, rowStride is passed separately from width, so the two may
        // differ here.
        camera.library.doDecode(camera.frameBuffer, width, height, rowStride);
    }
}
