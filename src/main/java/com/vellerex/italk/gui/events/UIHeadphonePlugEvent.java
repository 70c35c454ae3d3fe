/*
 * Stores the plug flag as a Boolean, so getPlugged may return null.
 */
package com.vellerex.italk.gui.events;

public class UIHeadphonePlugEvent {
    private final Boolean isPlugged;

    public UIHeadphonePlugEvent(Boolean isPlugged) {
        this.isPlugged = isPlugged;
    }

    public Boolean getPlugged() {
        return isPlugged;
    }
}
