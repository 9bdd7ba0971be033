/*
 * Receives capture events for the Camera2 session and feeds focus state back to the camera.
 * Completed and partial results both go to handleAfState, so autofocus state can be acted on as
 * soon as a partial result carries it, not only at the end of a capture. The failure, start and
 * sequence callbacks only log and defer to the base class, leaving camera state untouched.
 */
package com.quasavex.decoder;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.support.annotation.NonNull;

import com.quasavex.internal.Debug;

class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    final CortexDecoderLibrary.Camera2 camera;

    CaptureResultCallback(CortexDecoderLibrary.Camera2 camera) {
        this.camera = camera;
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                   @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        Debug.debug("CDL.Camera2", "onCaptureCompleted");
        super.onCaptureCompleted(session, request, result);
        // The final result of a capture, including any AF state, goes to the camera's focus
        // handling.
        camera.handleAfState(result);
    }

    @Override
    public void onCaptureFailed(@NonNull CameraCaptureSession session,
                                @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
        Debug.debug("CDL.Camera2", "onCaptureFailed");
        // A failed capture does not reset focus state here; it is only logged.
        super.onCaptureFailed(session, request, failure);
    }

    @Override
    public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                    @NonNull CaptureResult partialResult) {
        Debug.debug("CDL.Camera2", "onCaptureProgressed");
        super.onCaptureProgressed(session, request, partialResult);
        // Partial results may already report the AF state, so it is checked here too;
        // handleAfState can therefore see the same capture's state twice.
        camera.handleAfState(partialResult);
    }

    @Override
    public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session,
                                         int sequenceId) {
        Debug.debug("CDL.Camera2", "onCaptureSequenceAborted");
        super.onCaptureSequenceAborted(session, sequenceId);
    }

    @Override
    public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session,
                                           int sequenceId, long frameNumber) {
        Debug.debug("CDL.Camera2", "onCaptureSequenceCompleted");
        super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
    }

    @Override
    public void onCaptureStarted(@NonNull CameraCaptureSession session,
                                 @NonNull CaptureRequest request, long timestamp, long frameNumber) {
        Debug.debug("CDL.Camera2", "onCaptureStarted");
        super.onCaptureStarted(session, request, timestamp, frameNumber);
    }
}
