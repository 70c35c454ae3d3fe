/*
 * Carries whether Bluetooth is now enabled, readable only through isEnabled.
 */
package com.pelberen.sdk.services.events;

public class BluetoothEnabledChangedEvent {

    private boolean isEnabled;

    public BluetoothEnabledChangedEvent(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

}
