/*
 * Ties the Camera2 preview to the TextureView's surface. When the surface appears, its size
 * becomes imageSize and the preview size and transform are derived from it before a requested
 * preview resumes. When the surface is destroyed, the sizes are cleared and preview stops.
 */
package com.quasavex.decoder;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import com.quasavex.util.Size;

class SurfaceTextureListener implements TextureView.SurfaceTextureListener {
    final CortexDecoderLibrary.Camera2 camera;

    SurfaceTextureListener(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("CDL.Camera2", "onSurfaceTextureAvailable " + width + " x " + height);
        camera.imageSize = new Size(width, height);
        camera.configurePreviewSize();
        camera.configureTransform2(width, height);
        camera.library.resumePreviewIfRequested();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.e("CDL.Camera2", "onSurfaceTextureDestroyed");
        camera.previewSize = camera.imageSize = null;
        camera.stopCameraPreview(camera.library.frameReady);
        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // call.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("CDL.Camera2", "onSurfaceTextureSizeChanged " + width + " x " + height);
        // Only the transform is redone on resize; imageSize and previewSize keep the values set
        // when the surface appeared.
        camera.configureTransform2(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
