package com.pelberen.sdk.models;

/**
 * Selects one of the SDK's event buses. Each constant gets its own bus from SdkEventBusProvider;
 * GENERAL is the default one.
 */
public enum EventBusType {
    GENERAL,
    SIP,
    XMPP
}
