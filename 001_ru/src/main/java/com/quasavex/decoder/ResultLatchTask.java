/*
 * Runs openCameraSynchronous2 on whichever thread executes it and hands the outcome to a waiting
 * caller through a one-element array and a latch.
 */
package com.quasavex.decoder;

import java.util.concurrent.CountDownLatch;

class ResultLatchTask implements Runnable {
    final CortexDecoderLibrary.Camera1 camera;
    final boolean[] results;
    final CountDownLatch latch;

    ResultLatchTask(CortexDecoderLibrary.Camera1 camera, boolean[] results, CountDownLatch latch) {
        this.camera = camera;
        this.results = results;
        this.latch = latch;
    }
    @Override
    public void run() {
        // The result is written before countDown, so a caller returning from latch.await sees it.
        results[0] = camera.openCameraSynchronous2();
        latch.countDown();
    }
}
