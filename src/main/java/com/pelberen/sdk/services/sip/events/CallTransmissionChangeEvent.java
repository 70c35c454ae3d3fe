/*
 * Snapshot of a change in transmission on a call: the active contact, the direction, the
 * transmission type and priority, two session flags and a media type. All values are set in the
 * constructor and only read through getters afterwards. There are no setters, even though the
 * fields are not final.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.MediaType;

public class CallTransmissionChangeEvent {

    private Call call;
    private String activeContactId;
    private String activeContactDisplayName;
    private boolean isIncoming;
    private TransmissionType transmissionType;
    /**
     * Plain int with no range check here; its meaning depends on the code that builds the event.
     */
    private int priority;
    private boolean isFirstActivityInSession;
    private boolean isCurrentSessionMuted;
    /**
     * Passed through as given; nothing in this class relates it to transmissionType.
     */
    private MediaType closeMediaType;

    /**
     * Parameter order differs from field order: priority comes before isIncoming and
     * transmissionType. The neighbouring booleans isFirstActivityInSession and
     * isCurrentSessionMuted can be swapped by a caller without any compile error.
     */
    public CallTransmissionChangeEvent(Call call, String activeContactId, String activeContactDisplayName, int priority, boolean isIncoming, TransmissionType transmissionType, boolean isFirstActivityInSession, boolean isCurrentSessionMuted, MediaType closeMediaType) {
        this.call = call;
        this.activeContactId = activeContactId;
        this.activeContactDisplayName = activeContactDisplayName;
        this.isIncoming = isIncoming;
        this.transmissionType = transmissionType;
        this.priority = priority;
        this.isFirstActivityInSession = isFirstActivityInSession;
        this.isCurrentSessionMuted = isCurrentSessionMuted;
        this.closeMediaType = closeMediaType;
    }

    public Call getCall() {
        return call;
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

    public int getPriority() {
        return priority;
    }

    public boolean isFirstActivityInSession() {
        return isFirstActivityInSession;
    }

    public boolean isCurrentSessionMuted() {
        return isCurrentSessionMuted;
    }

    public MediaType getCloseMediaType() {
        return closeMediaType;
    }
}
