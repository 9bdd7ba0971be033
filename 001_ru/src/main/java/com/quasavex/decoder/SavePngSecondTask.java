/*
 * Saves the given bitmap as a PNG through Utilities.savePng, then sets library.bitmapFrame to null
 * once the save returns. The task writes from its own bitmap reference.
 */
package com.quasavex.decoder;

import android.graphics.Bitmap;

import com.quasavex.util.Utilities;

class SavePngSecondTask implements Runnable {
    SavePngSecondTask(CortexDecoderLibrary library, String fileName, Bitmap image) {
        this.library = library;
        this.fileName = fileName;
        this.bitmap = image;
    }

    @Override
    public void run() {
        Utilities.savePng(this.library.context, this.fileName, this.bitmap);
        this.library.bitmapFrame = null;
    }

    final CortexDecoderLibrary library;
    final String fileName;
    final Bitmap bitmap;
}
