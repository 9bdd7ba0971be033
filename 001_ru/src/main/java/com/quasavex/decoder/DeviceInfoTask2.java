/*
 * Fetches the device ID from the native library, which writes an error code into a one-element
 * array preset to 0. It then posts both values to the main handler through DeviceIdResultTask.
 */
package com.quasavex.decoder;

class DeviceInfoTask2 implements Runnable {
    DeviceInfoTask2(CortexDecoderLibrary library) {
        this.library = library;
    }

    @Override
    public void run() {
        int[] errorCode = new int[1];
        errorCode[0] = 0;
        String deviceID = CortexDecoderLibrary.getNativeLib().getinfo(errorCode);
        this.library.postToMainHandler(new DeviceIdResultTask(this, errorCode, deviceID));
    }

    final CortexDecoderLibrary library;
}
