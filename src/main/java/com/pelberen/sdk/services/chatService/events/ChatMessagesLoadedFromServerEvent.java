/*
 * Pairs a conversation id with the messages loaded for it, both set once in the constructor.
 */
package com.pelberen.sdk.services.chatService.events;

import com.pelberen.sdk.models.chat.ChatMessage;

import java.util.ArrayList;

public class ChatMessagesLoadedFromServerEvent {
    private final String chatConversationId;
    /**
     * The list is kept as passed, not copied, so the sender and every receiver share the same
     * list.
     */
    private final ArrayList<ChatMessage> chatMessages;

    public ChatMessagesLoadedFromServerEvent(String chatConversationId, ArrayList<ChatMessage> chatMessages) {
        this.chatConversationId = chatConversationId;
        this.chatMessages = chatMessages;
    }

    public ArrayList<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public String getChatConversationId() {
        return chatConversationId;
    }
}
