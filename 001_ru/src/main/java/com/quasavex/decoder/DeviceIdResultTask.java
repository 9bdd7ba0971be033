/*
 * Runnable that passes a device ID, together with the error code held in the first slot of
 * deviceIdHolder, to the license callback's onDeviceIDResult.
 */
package com.quasavex.decoder;

class DeviceIdResultTask implements Runnable {
    DeviceIdResultTask(DeviceInfoTask2 task, int[] errorCode, String deviceID) {
        this.owner = task;
        this.deviceIdHolder = errorCode;
        this.deviceId = deviceID;
    }

    @Override
    public void run() {
        this.owner.library.licenseCallback.onDeviceIDResult(this.deviceIdHolder[0], this.deviceId);
    }

    final DeviceInfoTask2 owner;
    final int[] deviceIdHolder;
    final String deviceId;
}
