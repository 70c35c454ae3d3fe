/*
 * Event wrapping a ConnectionData object in a public final field, so the reference cannot change
 * after construction.
 */
package com.pelberen.sdk.receivers.events;

import com.pelberen.sdk.models.ConnectionData;

public class DeviceConnectivityChangeEvent {
    public final ConnectionData connectionData;

    public DeviceConnectivityChangeEvent(ConnectionData connectionData) {
        this.connectionData = connectionData;
    }
}
