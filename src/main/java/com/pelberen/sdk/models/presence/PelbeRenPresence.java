/*
 * Mutable set of device status readings for one user: battery, GPS, connectivity, Wi-Fi, cellular,
 * Bluetooth, network type, signal, location, availability mode and free-form application data. It
 * can be built empty and filled through setters, or filled in one step by the full constructor.
 * Enum readings start at their Unknown constant and the two numeric readings at -1, so an unset
 * reading stays distinguishable from a real one. Setters store values as given, with no range or
 * null checks.
 */
package com.pelberen.sdk.models.presence;

import com.pelberen.sdk.models.BluetoothStatus;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.WifiStatus;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.userProfile.CellularStatus;

/**
 * Represnets the raw SDK data about a certain user presence
 */
public class PelbeRenPresence {
    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly without going through the setters.
     */
    int        batteryLevel = -1; // -1 means unknown
    GpsStatus gpsStatus = GpsStatus.Unknown;
    Connectivity     connectivity    = Connectivity.Unknown;
    WifiStatus wifiStatus = WifiStatus.Unknown;
    CellularStatus cellularStatus = CellularStatus.Unknown;
    BluetoothStatus bluetoothStatus = BluetoothStatus.Unknown;
    NetworkType networkType = NetworkType.Unknown;
    int        signalLevel = -1;// -1 means unknown
    /**
     * Starts as null rather than an Unknown placeholder, and so do availability and
     * applicationData; callers must null-check these three.
     */
    ExtendLocation location = null;
    PresenceMode availability = null;
    String applicationData = null;

    /**
     * Leaves every field at its declared default: Unknown for the enums, -1 for the numbers, null
     * for the objects.
     */
    public  PelbeRenPresence() {
    }

   /**
    * Copies each argument straight into its field; passing null for an enum here replaces the
    * Unknown default with null, so the matching getter can then return null.
    */
   public PelbeRenPresence(int batteryLevel
    , GpsStatus gpsStatus
    , Connectivity     connectivity
    , WifiStatus wifiStatus
    , CellularStatus cellularStatus
    , BluetoothStatus bluetoothStatus
    , NetworkType networkType
    , int        signalLevel
    , ExtendLocation location
    , PresenceMode availability
    , String applicationData) {
        this.batteryLevel = batteryLevel;
        this.gpsStatus =gpsStatus;
        this.connectivity = connectivity;
        this.wifiStatus = wifiStatus;
        this.cellularStatus = cellularStatus;
        this.bluetoothStatus = bluetoothStatus;
        this.networkType = networkType;
        this.signalLevel = signalLevel;
        this.location = location;
        this.availability = availability;
        this.applicationData = applicationData;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public GpsStatus getGpsStatus() {
        return gpsStatus;
    }

    public Connectivity getConnectivity() {
        return connectivity;
    }

    public WifiStatus getWifiStatus() {
        return wifiStatus;
    }

    public CellularStatus getCellularStatus() {
        return cellularStatus;
    }

    public BluetoothStatus getBluetoothStatus() {
        return bluetoothStatus;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public ExtendLocation getLocation() { return location; }

    public PresenceMode getAvailability() {
        return availability;
    }

    public String getApplicationData() {
        return applicationData;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    /**
     * Accepts any int, including -1, which puts the reading back to unknown.
     */
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setGpsStatus(GpsStatus gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public void setConnectivity(Connectivity connectivity) {
        this.connectivity = connectivity;
    }

    public void setWifiStatus(WifiStatus wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public void setCellularStatus(CellularStatus cellularStatus) {
        this.cellularStatus = cellularStatus;
    }

    public void setBluetoothStatus(BluetoothStatus bluetoothStatus) {
        this.bluetoothStatus = bluetoothStatus;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setApplicationData(String applicationData) {
        this.applicationData = applicationData;
    }

    public void setAvailability(PresenceMode availability) {
        this.availability = availability;
    }

    public void setLocation(ExtendLocation location) {
        this.location = location;
    }
}
