/*
 * Collects the inputs for one license activation: the caller's key and login name, values from the
 * ConfigurationInfo singleton, and device details from DevInfo. The MD5 config-dir path and the
 * device data are captured once in the constructor. getID and getVersion read ConfigurationInfo on
 * every call, so they reflect a later init.
 */
package ru.alleno.licensing.data.Models;

import android.content.Context;

import java.util.UUID;

import ru.alleno.utils.DevInfo;

public class ActivationParameters {

    private String md5ConfigDirPath;
    private String licenseKey;
    private String userName;
    private ConfigurationInfo configurationInfo;
    private DevInfo deviceInfo;
    private String devInfo;
    private UUID uuidDeviceID;

    public ActivationParameters(Context context, String key, String loginName) {
        this.licenseKey = key;
        this.userName = loginName;
        configurationInfo = ConfigurationInfo.getInstance();

        setConfigDirPath();
        if (context != null) setDeviceInfo(context);
    }

    /**
     * Leaves md5ConfigDirPath null unless ConfigurationInfo already has a configuration dir path
     * when this object is constructed.
     */
    private void setConfigDirPath () {
        String configFilePath = configurationInfo.getConfigurationDirPath();
        if (configFilePath != null) {
            md5ConfigDirPath = configurationInfo.getMd5ConfigDirPath();
        }
    }

    private void setDeviceInfo (Context context) {
        deviceInfo = DevInfo.getInstance();
        devInfo = deviceInfo.getDeviceInfo(context);
        uuidDeviceID = deviceInfo.getUUIDDeviceID(context);
    }

    public String getMD5ConfigDirPath () {
        return md5ConfigDirPath;
    }

    public String getLicenseKey () {
        return licenseKey;
    }

    public String getID() {
        return configurationInfo.GetId ();
    }

    public String getVersion() {
        return configurationInfo.GetVersion ();
    }

    public String getUserName() {
        return userName;
    }

    public UUID getUUIDDeviceID() {
        return uuidDeviceID;
    }

    public String getDeviceInfo() {
        return devInfo;
    }

    /**
     * Needs a non-null context at construction; otherwise deviceInfo is null and this call throws
     * NullPointerException.
     */
    public String getModel () {
        return deviceInfo.getModel();
    }
}
