// Stands in for the decoder SDK's camera interface, implemented by CortexDecoderLibrary.Camera1 and Camera2.
package com.quasavex.camera;

import android.view.View;

import com.quasavex.util.Size;

import java.util.ArrayList;
import java.util.List;

public interface CameraWrapper {
    View getCameraPreview();
    Size getClosestPreviewSize(int width, int height);
    String getCurrentFocusMode();
    int getDisplayOrientationWrtCamera();
    int[] getExposureCompensationRange();
    float getExposureStep();
    float getExposureValue();
    long getFixedExposureTime();
    long[] getFixedExposureTimeRange();
    float[] getFocusDistance();
    float getMaxZoom();
    Size getPreviewSize();
    ArrayList<String> getSensitivityBoost();
    List<Size> getSupportedResolution();
    String[] getSupportedWhiteBalance();
    float[] getZoomRatios();
    boolean hasTorch();
    boolean isCameraTypeSupported(CameraType type);
    boolean isFixedExposureModeSupported();
    boolean isFocusModeSupported(Focus focusMode);
    boolean isZoomSupported();
    boolean openCamera();
    void releaseCamera(boolean waitForRelease);
    void startCameraPreview();
    void startDecoding();
    void stopCameraPreview(boolean waitForRelease);
    void stopDecoding();
    boolean setCameraType(CameraType type);
    void setCameraZoom(boolean startStopBit, float val);
    void setDecoderResolution(Resolution resolution);
    void setExposureCompensation();
    void setFixedExposureTime();
    boolean setFocus(Focus focus);
    void setFocusDistance();
    void setSensitivityBoost();
    void setTorch(boolean on);
    void setWhiteBalance(boolean startStopBit, String val);
}
