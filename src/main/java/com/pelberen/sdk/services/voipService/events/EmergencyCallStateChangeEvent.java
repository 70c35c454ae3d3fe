package com.pelberen.sdk.services.voipService.events;

/**
 * Contains the state of the emergency call if there is one
 */
public class EmergencyCallStateChangeEvent {

    public final String contactId;
    public final String contactDisplayName;
    public final boolean isConnected;


    /**
     * Fields are final, so each change of connection state needs a new event.
     */
    public EmergencyCallStateChangeEvent(String contactId, String contactDisplayName, boolean isConnected) {
        this.contactId = contactId;
        this.contactDisplayName = contactDisplayName;
        this.isConnected = isConnected;
    }
}
