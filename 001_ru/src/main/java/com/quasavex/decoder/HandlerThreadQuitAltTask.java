/*
 * Runnable that calls quit on a HandlerThread, so stopping that thread's looper can be posted as a
 * task instead of being done inline.
 */
package com.quasavex.decoder;

import android.os.HandlerThread;

class HandlerThreadQuitAltTask implements Runnable {
    HandlerThreadQuitAltTask(CortexDecoderLibrary library, HandlerThread thread) {
        this.library = library;
        this.thread = thread;
    }

    @Override
    public void run() {
        this.thread.quit();
    }

    final CortexDecoderLibrary library;
    final HandlerThread thread;
}
