/*
 * Immutable event carrying a single flag, set once in the constructor and read through
 * isInCommunication.
 */
package com.pelberen.sdk.services.voipService.events;

public class InCommunicationEvent {
    private final boolean inCommunication;

    public InCommunicationEvent(boolean inCommunication) {
        this.inCommunication = inCommunication;
    }

    public boolean isInCommunication() {
        return inCommunication;
    }
}
