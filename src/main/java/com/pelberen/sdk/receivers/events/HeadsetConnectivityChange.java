/*
 * Event holding whether a headset is connected, set only in the constructor and read through
 * isConnected().
 */
package com.pelberen.sdk.receivers.events;

public class HeadsetConnectivityChange {
    private boolean isConnected;

    public HeadsetConnectivityChange(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
