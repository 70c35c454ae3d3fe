/*
 * Callback that reports no candidate device could be connected.
 */
package com.pelberen.sdk.services.bluetooth;

interface Bluetooth3DeviceControllerListener {
    void onFailedToConnectToAllBluetooth3Devices();

}
