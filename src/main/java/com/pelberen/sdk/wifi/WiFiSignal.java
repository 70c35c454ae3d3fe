package com.pelberen.sdk.wifi;

/**
 * The signal of one access point as scanned: its primary frequency in MHz and its level in dBm.
 */
public class WiFiSignal {
    private final int primaryFrequency;
    private final int level;

    public WiFiSignal(int primaryFrequency, int level) {
        this.primaryFrequency = primaryFrequency;
        this.level = level;
    }

    public int getPrimaryFrequency() {
        return primaryFrequency;
    }

    public int getLevel() {
        return level;
    }
}
