package com.quasavex.decoder;

import com.quasavex.internal.Debug;

/**
 * Logs and resets the decode count once a minute and reposts itself, so it keeps running until
 * removed from decodeCountHandler.
 */
class DecodeCountReporter implements Runnable {
    DecodeCountReporter(CortexDecoderLibrary library) {
        this.library = library;
    }

    @Override
    public void run() {
        Debug.debug("CDL", "Decode Count per minute: " + CortexDecoderLibrary.decodeCount);
        CortexDecoderLibrary.decodeCount = 0; // reset the count for the next minute

        // This will run again after 60000 milli sec
        this.library.decodeCountHandler.postDelayed(this, 60000);
    }

    final CortexDecoderLibrary library;
}
