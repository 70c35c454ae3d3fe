/*
 * Keeps the flag boxed, so getConnected can return null as well as true or false.
 */
package com.vellerex.italk.gui.events;

public class UIConnectionChangedEvent {
    private final Boolean IsConnected;

    public UIConnectionChangedEvent(Boolean isConnected) {
        IsConnected = isConnected;
    }

    public Boolean getConnected() {
        return IsConnected;
    }
}
