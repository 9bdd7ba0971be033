/*
 * Runnable that quits the given HandlerThread when it runs, which lets a thread's shutdown be
 * queued behind the work already posted to a handler.
 */
package com.quasavex.decoder;

import android.os.HandlerThread;

class HandlerThreadQuitTask implements Runnable {
    HandlerThreadQuitTask (CortexDecoderLibrary library, HandlerThread thread) {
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
