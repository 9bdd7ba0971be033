/*
 * Pairs a device ID with an mdmId; only the device ID has a getter.
 */
package ru.alleno.utils.DeviceIdRestoringService;

public class RestoredIds {

    public RestoredIds(String deviceId, String mdmId){
        this.deviceId = deviceId;
        this.mdmId = mdmId;
    }

    private String deviceId;
    private String mdmId;

    public String getDeviceId(){ return deviceId; }
}
