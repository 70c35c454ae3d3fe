/*
 * Reports that BluetoothLEController tried every candidate device without connecting.
 */
package com.pelberen.sdk.services.bluetooth;

interface BluetoothLeDeviceControllerListener {

    void onFailedToConnectToAllBluetoothLeDevices();
}
