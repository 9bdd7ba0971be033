/*
 * Holds the current configuration's id, version, descriptions, directory path, product version and
 * MD5 dir path in a single enum instance shared across the process. Every field stays null until
 * init is called, and each init call overwrites all seven together. ActivationParameters reads
 * these values when it builds activation data.
 */
package ru.alleno.licensing.data.Models;

/**
 * Singleton holding information about the configuration.
 */
public enum  ConfigurationInfo {
    instance;

    private static final String TAG_CONFIGURATIONT = "CONFIGURATION";
    private static final String TAG_CONFIGURATIONT_DIR = "CONFIGURATION_DIR";
    private static final String ATRIBUT_ID = "ID";
    private static final String ATRIBUT_VERSION = "VERSION";
    private static final String ATRIBUT_DESCRIPTION = "DESCRIPTION";
    private static final String ATRIBUT_DESCRIPTIONEN = "DESCRIPTIONEN";

    private String _id;
    private String _version;
    private String _description;
    private String _descriptionEN;
    private String _configurationDirPath;
    private String _productVersion;
    private String _md5ConfigDirPath;

    /**
     * Call this before constructing ActivationParameters, which copies the MD5 dir path only when
     * the dir path is already set.
     */
    public void init (String id, String version, String description, String descriptionEN,
                      String configDirPath, String productVersion, String md5ConfigDirPath) {
        this._id = id;
        this._version = version;
        this._description = description;
        this._descriptionEN = descriptionEN;
        this._configurationDirPath = configDirPath;
        this._productVersion = productVersion;
        this._md5ConfigDirPath = md5ConfigDirPath;
    }

    /**
     * Equivalent to ConfigurationInfo.instance; enum initialization creates one instance per class
     * loader.
     */
    public static ConfigurationInfo getInstance() {
        return instance;
    }

    /**
     * Like the other getters, this returns null before init.
     */
    public String GetVersion(){
        return _version;
    }

    public String GetProductVersion(){
        return _productVersion;
    }

    public String GetId(){
        return _id;
    }

    public String GetDescription(){
        return _description;
    }

    public String GetDescriptionEN(){
        return _descriptionEN;
    }

    public String getConfigurationDirPath() {
        return _configurationDirPath;
    }

    public String getMd5ConfigDirPath() {
        return _md5ConfigDirPath;
    }
}
