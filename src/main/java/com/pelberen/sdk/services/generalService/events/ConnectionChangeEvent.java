/*
 * Immutable event that wraps one ConnectionData. SipService reads its isConnected flag to choose
 * between reporting a lost registration and scheduling a refresh.
 */
package com.pelberen.sdk.services.generalService.events;

import com.pelberen.sdk.models.ConnectionData;

public class ConnectionChangeEvent {
    private final ConnectionData connectionData;

    public ConnectionChangeEvent(final ConnectionData connectionData) {
        this.connectionData = connectionData;
    }

    public ConnectionData getConnectionData() {
        return this.connectionData;
    }
}
