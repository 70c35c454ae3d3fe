/*
 * Describes one transmission for a contact. It holds the contact the event concerns, the active
 * contact's id and display name, the direction, the TransmissionType and two session flags. All
 * seven values are final and set only by the constructor, and each has a matching getter.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.TransmissionType;

public class UIContactTransmissionChangeEvent {
    private final String contactId;
    private final String activeContactId;
    private final String activeContactDisplayName;
    private final boolean isIncoming;
    private final TransmissionType transmissionType;
    private final boolean firstActivityInSession;
    private final boolean isCurrentSessionMuted;

    /**
     * Takes three strings followed by four other values. The three strings share a type, so
     * swapping them compiles silently, as does swapping firstActivityInSession with
     * isCurrentSessionMuted.
     */
    public UIContactTransmissionChangeEvent(String contactId, String activeContactId, String activeContactDisplayName, boolean isIncoming, TransmissionType transmissionType, boolean firstActivityInSession, boolean isCurrentSessionMuted) {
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
