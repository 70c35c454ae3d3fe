/*
 * Mutable holder for the current transmission: the active contact, the incoming and outgoing
 * TransmissionType and a mute flag, all read and written through plain accessors.
 */
package com.pelberen.sdk.models;

public  class ActiveTransmission {

    /**
     * Both contact fields start empty rather than null, so callers can compare or display them
     * before any setter runs.
     */
    private String activeContactId = "";
    private String activeContactDisplayName = "";
    /**
     * Both directions start at TransmissionType.None until a setter changes them.
     */
    private TransmissionType incomingTransmissionType = TransmissionType.None;
    private TransmissionType outgoingTransmissionType = TransmissionType.None;
    /**
     * Starts false; it is exposed as setIsCurrentTransmissionMuted and
     * getIsCurrentTransmissionMuted, not under its own name.
     */
    private boolean isSessionMuted;

    //region public methods
    public String getActiveContactId() {
        return activeContactId;
    }

    /**
     * Setters store the value as given, so passing null replaces the empty default.
     */
    public void setActiveContactId(String activeContactId) {
        this.activeContactId = activeContactId;
    }

    public TransmissionType getIncomingTransmissionType() {
        return incomingTransmissionType;
    }

    public void setIncomingTransmissionType(TransmissionType incomingTransmissionType) {
        this.incomingTransmissionType = incomingTransmissionType;
    }

    public TransmissionType getOutgoingTransmissionType() {
        return outgoingTransmissionType;
    }

    public void setOutgoingTransmissionType(TransmissionType outgoingTransmissionType) {
        this.outgoingTransmissionType = outgoingTransmissionType;
    }

    public String getActiveContactDisplayName() {
        return activeContactDisplayName;
    }

    public void setActiveContactDisplayName(String activeContactDisplayName) {
        this.activeContactDisplayName = activeContactDisplayName;
    }

    public void setIsCurrentTransmissionMuted(boolean isMuted) {
        this.isSessionMuted = isMuted;
    }

    public boolean getIsCurrentTransmissionMuted() {
        return isSessionMuted;
    }
}
