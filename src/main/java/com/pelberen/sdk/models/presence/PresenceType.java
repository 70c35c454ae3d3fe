package com.pelberen.sdk.models.presence;

/**
 * Whether the user is connected at all; the finer state is the PresenceMode.
 */
public enum PresenceType {
    Connected,
    Disconnected
}
