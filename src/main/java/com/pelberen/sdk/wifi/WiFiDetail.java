package com.pelberen.sdk.wifi;

/**
 * One access point found by a scan. BSSID is its MAC address, which may be empty.
 */
public class WiFiDetail {
    private final String SSID;
    private final String BSSID;
    private final WiFiSignal wiFiSignal;

    public WiFiDetail(String SSID, String BSSID, WiFiSignal wiFiSignal) {
        this.SSID = SSID;
        this.BSSID = BSSID;
        this.wiFiSignal = wiFiSignal;
    }

    public String getSSID() {
        return SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public WiFiSignal getWiFiSignal() {
        return wiFiSignal;
    }
}
