/*
 * Bundles a batch of chat messages with its conversation id and a partial flag. The flag is set
 * only in the constructor and has no setter, while the list and the id can be replaced later.
 */
package com.pelberen.sdk.models.chat;

import java.util.ArrayList;

public class RequestChatMessagesResult {
    private boolean partial;
    private ArrayList<ChatMessage> chatMessages;
    private String chatConversationId;

    /**
     * The list is stored by reference, not copied, so later changes to the caller's list show
     * through getChatMessages. Null is accepted for every argument.
     */
    public RequestChatMessagesResult(boolean partial, ArrayList<ChatMessage> chatMessages, String chatConversationId) {
        this.partial = partial;
        this.chatMessages = chatMessages;
        this.chatConversationId = chatConversationId;
    }

    public boolean isPartial() {
        return partial;
    }

    public ArrayList<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(ArrayList<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    public String getChatConversationId() {
        return chatConversationId;
    }

    public void setChatConversationId(String chatConversationId) {
        this.chatConversationId = chatConversationId;
    }
}
