/*
 * Holds five network-related values as plain fields, with getters, setters and a value equality.
 */
package ru.alleno.agentp2;

public class NetworkSettings {
    /**
     * Strings start empty rather than null so equals can call equalsIgnoreCase on them; a setter
     * given null makes equals throw NullPointerException when this object is the receiver.
     */
    private String _ipAddress = "";
    private boolean _isConnected = false;
    private String _connectionType = "";
    private String _wifiConnectionName = "";
    private String _operatorName = "";
    
    public NetworkSettings(){ }
    
    public String getIpAddress() 
    { 
        return _ipAddress; 
    }

    public void setIpAddress(String ipAddress) 
    {
        _ipAddress = ipAddress;
    }

    public boolean getConnectionState() 
    {
        return _isConnected;
    }

    public void setConnectionState(boolean isConnected) 
    {
        _isConnected = isConnected;
    }
    
    /**
     * Two instances match when every string agrees ignoring case and the connection flags are
     * equal, so connection types "WIFI" and "wifi" compare equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if( this == obj ) return true;
        if(!(obj instanceof NetworkSettings))
            return false;
        
        NetworkSettings settings = (NetworkSettings)obj;
        if(!_ipAddress.equalsIgnoreCase(settings._ipAddress))   return false;
        if(_isConnected != settings._isConnected)               return false;
        if(!_connectionType.equalsIgnoreCase(settings._connectionType))     return false;
        if(!_wifiConnectionName.equalsIgnoreCase(settings._wifiConnectionName)) return false;
        if(!_operatorName.equalsIgnoreCase(settings._operatorName)) return false;
        
        return true;
    }

    public void setConnectionType(String connectionType) {
        _connectionType = connectionType;
    }

    public String getConnectionType() 
    {
        return _connectionType;
    }

    public String getWifiConnectionName() {
        return _wifiConnectionName;
    }

    public void setWifiConnectionName(String wifiConnectionName) {
        this._wifiConnectionName = wifiConnectionName;
    }

    public String getOperatorName() {
        return _operatorName;
    }

    public void setOperatorName(String operatorName) {
        this._operatorName = operatorName;
    }
}
