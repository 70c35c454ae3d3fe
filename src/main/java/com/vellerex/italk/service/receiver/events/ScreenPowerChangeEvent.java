/*
 * Immutable record of whether the screen is on or off.
 */
package com.vellerex.italk.service.receiver.events;

public class ScreenPowerChangeEvent {

    private final boolean screenOn;

    public ScreenPowerChangeEvent(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
