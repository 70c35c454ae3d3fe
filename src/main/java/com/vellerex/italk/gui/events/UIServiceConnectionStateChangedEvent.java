/*
 * Carries a primitive connection flag, so unlike a boxed flag it can never be null.
 */
package com.vellerex.italk.gui.events;

public class UIServiceConnectionStateChangedEvent {
    private final boolean IsConnected;

    public UIServiceConnectionStateChangedEvent(boolean isConnected) {
        IsConnected = isConnected;
    }

    public boolean isConnected() {
        return IsConnected;
    }
}
