/*
 * Immutable event carrying the new battery level as a plain int.
 */
package com.pelberen.sdk.receivers.events;

public class BatteryLevelChangedEvent {

    public final int level;

    public BatteryLevelChangedEvent(int level) {
        this.level = level;
    }
}
