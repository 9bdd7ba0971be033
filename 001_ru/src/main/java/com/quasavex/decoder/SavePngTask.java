/*
 * Saves the given bitmap as a PNG through Utilities.savePng, then clears library.bitmapRoi after
 * the save returns. The task works from its own bitmap reference.
 */
package com.quasavex.decoder;

import android.graphics.Bitmap;

import com.quasavex.util.Utilities;

class SavePngTask implements Runnable {
    SavePngTask(CortexDecoderLibrary library, String fileName, Bitmap image) {
        this.library = library;
        this.fileName = fileName;
        this.bitmap = image;
    }

    @Override
    public void run() {
        Utilities.savePng(this.library.context, this.fileName, this.bitmap);
        this.library.bitmapRoi = null;
    }

    final CortexDecoderLibrary library;
    final String fileName;
    final Bitmap bitmap;
}
