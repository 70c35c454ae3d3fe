package com.pelberen.sdk.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The calls the Wi-Fi scanner makes on the system WifiManager.
 */
public class WiFiManagerWrapper {
    private final WifiManager wifiManager;

    public WiFiManagerWrapper(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Asks the system for a new scan; its results show in a later getScanResults. Returns false
     * when the scan was not started, e.g. while Wi-Fi is off or scans are throttled.
     */
    @SuppressWarnings("deprecation")
    public boolean startScan() {
        return wifiManager.startScan();
    }

    /**
     * The results of the latest completed scan.
     */
    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }
}
