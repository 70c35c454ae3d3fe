/*
 * Snapshot of the device's network state, built in a single constructor call. The constructor
 * replaces a null IP, connection type or network type with an empty or None value, which lets
 * toString, equals and hashCode use the IP and connection type without null checks. Equality and
 * hashing cover only the connected flag, the IP, the connection type and the network type.
 */
package com.pelberen.sdk.models;

public class ConnectionData {

    private boolean isConnected;            //is the device connected to the network
    private String ipAddress;               //current device's IP
    private ConnectionType connectionType;  //connection type
    private NetworkType networkType;        //network type
    /**
     * Stored as passed; no range is checked.
     */
    private int signalLevel;                //signal strength
    private boolean isWifiEnabled;
    private boolean isMobileEnabled;

    public ConnectionData(boolean isConnected, String ipAddress, ConnectionType connectionType, NetworkType networkType,
                          int signalLevel, boolean isWifiEnabled, boolean isMobileEnabled) {
        this.isConnected = isConnected;
        // For example, new ConnectionData(true, null, null, null, 0, false, false) yields IP "",
        // ConnectionType.None and NETWORK_TYPE_NONE.
        this.ipAddress = ipAddress != null ? ipAddress : "";
        this.connectionType = connectionType != null ? connectionType : ConnectionType.None;
        this.networkType = networkType != null ? networkType : NetworkType.NETWORK_TYPE_NONE;
        this.signalLevel = signalLevel;
        this.isWifiEnabled = isWifiEnabled;
        this.isMobileEnabled = isMobileEnabled;
    }
    //region public methods

    public boolean isConnected() {
        return isConnected;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    /**
     * Unlike the constructor, this setter accepts null as given; hashCode maps a null network type
     * to 0, and equals compares it by reference.
     */
    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public boolean getIsWifiEnabled() {
        return isWifiEnabled;
    }

    public boolean isMobileEnabled() { return isMobileEnabled; }

    /**
     * Prints only the connected flag, the IP and the connection type, not the network type, the
     * signal level or the radio flags.
     */
    @Override
    public String toString() {
        String str = "ConnectionData:\n";

        str += "isConnected = " + isConnected + "\n";
        str += "ipAddress = " + ipAddress + "\n";
        str += "connectionType = " + connectionType.name() + "\n";

        return str;
    }

    /**
     * signalLevel and the Wi-Fi and mobile flags are ignored, so two snapshots that differ only in
     * signal strength are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConnectionData))
            return false;

        ConnectionData other = ((ConnectionData) obj);

        return isConnected == other.isConnected && ipAddress.equals(other.ipAddress)
                && connectionType == other.connectionType
                && networkType == other.networkType;
    }

    /**
     * Combines the same four fields as equals using the usual 31-multiplier scheme, so equal
     * objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = isConnected ? 1 : 0;
        result = 31 * result + ipAddress.hashCode();
        result = 31 * result + connectionType.hashCode();
        result = 31 * result + (networkType != null ? networkType.hashCode() : 0);
        return result;
    }
}
