/*
 * Mutable holder for one chat conversation: its id, participant, display name and image, last
 * message, unread count, unset-message text, and first and last update dates. Every field starts
 * null or zero, and the setters store what they are given without checks. Any consistency between
 * LastMessage, the dates and the unread count therefore rests on callers. Dates are stored by
 * reference, so mutating a passed Date later also changes this conversation.
 */
package com.pelberen.sdk.models.chat;

import java.util.Date;

public class ChatConversation {
    private String ParticipantId;
    private String Id;
    private ChatMessage LastMessage;
    private long UnreadMessages;
    private String DisplayName;
    private String ImageUri;
    private Date LastUpdatedDate;
    private String UnsetMessage;
    private Date FirstUpdatedDate;

    public String getParticipantId() {
        return ParticipantId;
    }

    public void setParticipantId(String ParticipantId) {
        this.ParticipantId = ParticipantId;
    }


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public ChatMessage getLastMessage() {
        return LastMessage;
    }

    public void setLastMessage(ChatMessage LastMessage) {
        this.LastMessage = LastMessage;
    }

    public long getUnreadMessages() {
        return UnreadMessages;
    }

    /**
     * No lower bound is enforced, so negative counts are stored as given.
     */
    public void setUnreadMessages(long UnreadMessages) {
        this.UnreadMessages = UnreadMessages;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String DisplayName) {
        this.DisplayName = DisplayName;
    }

    public String getImageUri() {
        return ImageUri;
    }

    public void setImageUri(String ImageUri) {
        this.ImageUri = ImageUri;
    }


    public Date getLastUpdatedDate() {
        return LastUpdatedDate;
    }

    public void setLastUpdatedDate(Date LastUpdatedDate) {
        this.LastUpdatedDate = LastUpdatedDate;
    }

    public String getUnsetMessage() {
        return UnsetMessage;
    }

    public void setUnsetMessage(String unsetMessage) {
        UnsetMessage = unsetMessage;
    }

    public Date getFirstUpdatedDate() {
        return FirstUpdatedDate;
    }

    public void setFirstUpdatedDate(Date firstUpdatedDate) {
        FirstUpdatedDate = firstUpdatedDate;
    }
}
