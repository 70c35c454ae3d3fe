/*
 * Event that holds the current GPS and network location flags, and optionally their previous
 * values. A constructor sets all of them, and getters expose them. The fields are not final, but
 * nothing in the class changes them after construction.
 */
package com.pelberen.sdk.services.generalService.events;

public class ChangeDeviceLocationModeEvent {

    private boolean gpsEnabled;
    private boolean networkEnabled;
    private boolean previousGpsEnabled;
    private boolean previousNetworkEnabled;

    public ChangeDeviceLocationModeEvent(boolean gpsEnabled, boolean networkEnabled,
                                         boolean previousGpsEnabled, boolean previousNetworkEnabled) {
        this.gpsEnabled = gpsEnabled;
        this.networkEnabled = networkEnabled;
        this.previousGpsEnabled = previousGpsEnabled;
        this.previousNetworkEnabled = previousNetworkEnabled;
    }

    /**
     * With this constructor both previous flags keep Java's default of false, so a reader cannot
     * tell an unknown previous state from a disabled one.
     */
    public ChangeDeviceLocationModeEvent(boolean gpsEnabled, boolean networkEnabled) {
        this.gpsEnabled = gpsEnabled;
        this.networkEnabled = networkEnabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public boolean isPreviousGpsEnabled() {
        return this.previousGpsEnabled;
    }

    public boolean isPreviousNetworkEnabled() {
        return this.previousNetworkEnabled;
    }
}
