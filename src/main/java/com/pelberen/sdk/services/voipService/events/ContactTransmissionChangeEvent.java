/*
 * Immutable event describing a change in transmission type for a contact. It carries the
 * direction, the active contact's id and display name, and session flags. Each value is fixed at
 * construction and read through getters. The display name is also exposed as a public field.
 */
package com.pelberen.sdk.services.voipService.events;

import com.pelberen.sdk.models.TransmissionType;

public class ContactTransmissionChangeEvent {
    private final String contactId;
    private final TransmissionType transmissionType;
    private final String activeContactId;
    private final boolean isIncoming;
    public final String activeContactDisplayName;
    private final boolean firstActivityInSession;
    private final boolean isCurrentSessionMuted;

    /**
     * The parameter order differs from the field order. The display name comes third, and
     * isIncoming comes before transmissionType. Callers must therefore pass arguments by position
     * with care, especially the three adjacent booleans and strings.
     */
    public ContactTransmissionChangeEvent(String contactId, String activeContactId, String activeContactDisplayName,boolean isIncoming, TransmissionType transmissionType, boolean firstActivityInSession, boolean isCurrentSessionMuted) {
        this.contactId = contactId;
        this.activeContactId = activeContactId;
        this.activeContactDisplayName = activeContactDisplayName;
        this.isIncoming = isIncoming;
        this.transmissionType = transmissionType;
        this.firstActivityInSession = firstActivityInSession;
        this.isCurrentSessionMuted = isCurrentSessionMuted;
    }

    public String getContactId() {
        return contactId;
    }

    public String getActiveContactId() {
        return activeContactId;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public TransmissionType getTransmissionType() {
        return transmissionType;
    }

    public String getActiveContactDisplayName() {
        return activeContactDisplayName;
    }

    public boolean isFirstActivityInSession() {
        return firstActivityInSession;
    }

    public boolean isCurrentSessionMuted() {
        return isCurrentSessionMuted;
    }
}
