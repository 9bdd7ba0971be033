/*
 * Holds the device id and MDM id returned by the restore service; only the device id has a getter.
 */
package ru.alleno.licensing.restore.DeviceIdRestoringService;

public class RestoredIds {
    private String deviceId;
    private String mdmId;

    public RestoredIds(final String deviceId, final String mdmId) {
        this.deviceId = deviceId;
        this.mdmId = mdmId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
