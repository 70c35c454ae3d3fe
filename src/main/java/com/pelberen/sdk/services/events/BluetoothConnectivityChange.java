package com.pelberen.sdk.services.events;

import android.bluetooth.BluetoothDevice;

/**
 * Posted when a Bluetooth device connects or disconnects. It has no setter.
 */
public class BluetoothConnectivityChange {
    private boolean isConnected;
    private BluetoothDevice bluetoothDevice;

    public BluetoothConnectivityChange(boolean isConnected, BluetoothDevice bluetoothDevice) {
        this.isConnected = isConnected;
        this.bluetoothDevice = bluetoothDevice;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
