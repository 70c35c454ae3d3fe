/*
 * Mutable holder for one chat message, extending BaseChatMessage. It carries ids, sender id and
 * name, direction, text, date, conversation, delivery state, a read flag, an attachment, an
 * Android Location and a thread id. A new message starts in state Created and marked unread, and
 * every other field starts null or false. The conversation id string and the ChatConversation
 * reference are set by separate setters, so nothing keeps them in step. Setters store references
 * as given.
 */
package com.pelberen.sdk.models.chat;

import android.location.Location;

import java.util.Date;

public class ChatMessage extends BaseChatMessage {
    private String Id;
    private String ChatConversationId;
    private String fromId;
    private String fromDisplayName;
    private boolean OutGoing;
    private String Message;
    private Date Date;
    private ChatConversation ChatConversation;
    /**
     * Starts at Created, the state with code 0. setState(null) is accepted, after which getState
     * returns null.
     */
    private ChatConversationMessageState State = ChatConversationMessageState.Created;
    /**
     * Every new message, outgoing ones included, stays unread until setUnreadMessage(false) is
     * called. The OutGoing flag does not affect this field.
     */
    private boolean UnreadMessage = true;
    /**
     * A second identifier beside Id. Nothing here links the two or requires either to be set.
     */
    private String externalId;
    private ChatAttachment ChatAttachment;
    /**
     * android.location.Location is mutable and is stored by reference, so later changes to the
     * passed object show through getLocation.
     */
    private Location location;
    private String threadId;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getChatConversationId() {
        return ChatConversationId;
    }

    public void setChatConversationId(String chatConversationId) {
        this.ChatConversationId = chatConversationId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setFromDisplayName(String fromDisplayName) {
        this.fromDisplayName = fromDisplayName;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public boolean isOutGoing() {
        return OutGoing;
    }

    public void setOutGoing(boolean OutGoing) {
        this.OutGoing = OutGoing;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        this.Date = date;
    }

    public ChatConversation getChatConversation() {
        return ChatConversation;
    }

    public void setChatConversation(ChatConversation chatConversation) {
        this.ChatConversation = chatConversation;
    }

    public ChatConversationMessageState getState() {
        return State;
    }

    public void setState(ChatConversationMessageState state) {
        this.State = state;
    }

    public boolean isUnreadMessage() {
        return UnreadMessage;
    }

    public void setUnreadMessage(boolean unreadMessage) {
        this.UnreadMessage = unreadMessage;
    }

    public ChatAttachment getChatAttachment() {
        return ChatAttachment;
    }

    public void setChatAttachment(ChatAttachment chatAttachment) {
        this.ChatAttachment = chatAttachment;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }
}
