/*
 * A mutable bean that holds one received XMPP chat message, filled field by field through its
 * setters. No setter checks, derives or clears another field, so the caller keeps them consistent,
 * for example setting chatAttachmentType together with fileName and downloadUrl. Reference fields
 * stay null until set, and outgoing starts as false.
 */
package com.pelberen.sdk.models;

import android.location.Location;

import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;

import java.util.Date;

/**
 * A chat message as received over XMPP, before it is stored as a ChatMessage. groupId is null for
 * a one-to-one message; the attachment fields are set only when the message carries a file.
 */
public class XmppMessage {
    private String messageId;
    private String from;
    private String fromDisplayName;
    private String groupId;
    private String message;
    /**
     * threadId is stored as given and is not checked against messageId or groupId.
     */
    private String threadId;
    /**
     * Date is mutable, and both the getter and the setter pass the same object, so changing it
     * later changes this message too.
     */
    private Date date;
    /**
     * Defaults to false, so a message reads as incoming unless setOutgoing(true) is called.
     */
    private boolean outgoing;
    /**
     * Null until set; nothing in this class moves the message from one state to another.
     */
    private ChatConversationMessageState chatConversationMessageState;
    /**
     * Held by reference like date, so later changes to the Location object show here too.
     */
    private Location location;
    private ChatAttachmentType chatAttachmentType;
    private String fileName;
    /**
     * Stored as given: no URL parsing or validation happens in this class.
     */
    private String downloadUrl;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public void setFromDisplayName(String fromDisplayName) {
        this.fromDisplayName = fromDisplayName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public ChatConversationMessageState getChatConversationMessageState() {
        return chatConversationMessageState;
    }

    public void setChatConversationMessageState(ChatConversationMessageState chatConversationMessageState) {
        this.chatConversationMessageState = chatConversationMessageState;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public ChatAttachmentType getChatAttachmentType() {
        return chatAttachmentType;
    }

    public void setChatAttachmentType(ChatAttachmentType chatAttachmentType) {
        this.chatAttachmentType = chatAttachmentType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
