package com.pelberen.sdk.wifi;

public class WiFiUtils {

    /**
     * Free-space path loss estimate of the distance to an access point, in meters, from its
     * frequency in MHz and its received level in dBm:
     * d = 10 ^ ((27.55 - 20 * log10(frequency) + |level|) / 20).
     * For example 2412 MHz at -60 dBm gives about 9.9 m.
     */
    public static double calculateDistance(int frequency, int level) {
        double exponent = (27.55 - (20 * Math.log10(frequency)) + Math.abs(level)) / 20.0;
        return Math.pow(10.0, exponent);
    }
}
