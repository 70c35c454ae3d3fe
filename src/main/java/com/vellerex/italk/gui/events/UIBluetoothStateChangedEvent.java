/*
 * Carries one connection flag.
 */
package com.vellerex.italk.gui.events;

public class UIBluetoothStateChangedEvent {
    private final boolean isConnected;

    /**
     * The boxed argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public UIBluetoothStateChangedEvent(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
