/*
 * Immutable event carrying whether the device is now in airplane mode.
 */
package com.pelberen.sdk.receivers.events;

public class AirplaneModeChangedEvent {

    public final boolean isInAirplaneMode;

    public AirplaneModeChangedEvent(boolean state) {
        isInAirplaneMode = state;
    }
}
