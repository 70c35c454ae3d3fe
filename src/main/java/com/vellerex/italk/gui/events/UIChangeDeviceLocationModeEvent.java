/*
 * Carries separate gps and network flags fixed at construction. Any of the four true/false
 * combinations can be stored, since the code does not relate the two flags.
 */
package com.vellerex.italk.gui.events;

public class UIChangeDeviceLocationModeEvent {
    private final boolean gpsEnabled;
    private final boolean networkEnabled;

    public UIChangeDeviceLocationModeEvent(boolean gpsEnabled, boolean networkEnabled) {
        this.gpsEnabled = gpsEnabled;
        this.networkEnabled = networkEnabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }
}
