/*
 * Mutable record of one call-log entry, combining call state and action, timing, the other party,
 * the last active speaker and chat content; accessors read and write the fields directly, with no
 * validation and no derived values.
 */
package com.pelberen.sdk.models;

import com.pelberen.sdk.models.contacts.Contact;

import java.util.Date;

public class CallLog {

    /**
     * Object fields start null and primitive fields start at zero or false until set; a null state
     * passed to CallLogState.isBusy yields false.
     */
    private CallLogState callLogState;
    private long duration;
    private String address;
    private Date date;
    private Contact contact;
    private boolean isPinned = false;
    private String lastActiveSpeakerId;
    private String lastActiveSpeakerDisplayName;
    private String lastActiveSpeakerRoleColor;
    private CallLogAction callLogAction;
    private String chatMessage;
    private boolean hasAttachment;
    private ActiveTransmission activeTransmission;
    private String contactDisplayName;

    //region public methods

    public CallLogState getCallLogState() {
        return callLogState;
    }

    /**
     * The parameter is named CallLogState, like the enum type, but inside this method the name
     * refers to the parameter, so the assignment stores the argument.
     */
    public void setCallLogState(CallLogState CallLogState) {
        this.callLogState = CallLogState;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * No unit or range is enforced; any long, including a negative one, is stored.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Stores the Date reference itself, so later changes to that Date object show through
     * getDate().
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * The three last-speaker fields are set independently; none of them is cleared when another
     * one changes.
     */
    public String getLastActiveSpeakerId() {
        return lastActiveSpeakerId;
    }

    public void setLastActiveSpeakerId(String lastActiveSpeakerId) {
        this.lastActiveSpeakerId = lastActiveSpeakerId;
    }

    public String getLastActiveSpeakerDisplayName() {
        return lastActiveSpeakerDisplayName;
    }

    public void setLastActiveSpeakerDisplayName(String lastActiveSpeakerDisplayName) {
        this.lastActiveSpeakerDisplayName = lastActiveSpeakerDisplayName;
    }

    public String getLastActiveSpeakerRoleColor() {
        return lastActiveSpeakerRoleColor;
    }

    public void setLastActiveSpeakerRoleColor(String lastActiveSpeakerRoleColor) {
        this.lastActiveSpeakerRoleColor = lastActiveSpeakerRoleColor;
    }

    public CallLogAction getCallLogAction() {
        return callLogAction;
    }

    public void setCallLogAction(CallLogAction callLogAction) {
        this.callLogAction = callLogAction;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public ActiveTransmission getActiveTransmission() {
        return activeTransmission;
    }

    /**
     * Stores the reference, so this is the same ActiveTransmission object the caller holds and may
     * keep changing.
     */
    public void setActiveTransmission(ActiveTransmission activeTransmission) {
        this.activeTransmission = activeTransmission;
    }

    public String getContactDisplayName() {
        return contactDisplayName;
    }

    /**
     * Kept apart from contact; nothing here derives one from the other, so each must be set on its
     * own.
     */
    public void setContactDisplayName(String contactDisplayName) {
        this.contactDisplayName = contactDisplayName;
    }

}
