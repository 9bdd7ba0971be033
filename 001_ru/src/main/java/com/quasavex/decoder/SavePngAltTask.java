/*
 * Writes a bitmap to a PNG file through Utilities.savePng, then clears library.bitmapDecoded. The
 * clear runs only after the save returns, and the task keeps its own reference to the bitmap.
 */
package com.quasavex.decoder;

import android.graphics.Bitmap;

import com.quasavex.util.Utilities;

class SavePngAltTask implements Runnable {
    SavePngAltTask(CortexDecoderLibrary library, String fileName, Bitmap image) {
        this.library = library;
        this.fileName = fileName;
        this.bitmap = image;
    }

    @Override
    public void run() {
        Utilities.savePng(this.library.context, this.fileName, this.bitmap);
        this.library.bitmapDecoded = null;
    }

    final CortexDecoderLibrary library;
    final String fileName;
    final Bitmap bitmap;
}
