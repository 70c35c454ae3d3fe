/*
 * Carries incoming chat messages in two separate lists, chatMessages and muteChatMessages, each
 * exposed through its own getter.
 */
package com.pelberen.sdk.services.chatService.events;

import com.pelberen.sdk.models.chat.ChatMessage;

import java.util.ArrayList;

public class IncomingChatMessagesEvent {
    private final ArrayList<ChatMessage> chatMessages;
    private final ArrayList<ChatMessage> muteChatMessages;

    /**
     * The first argument becomes chatMessages and the second muteChatMessages, and both are stored
     * as passed without copying.
     */
    public IncomingChatMessagesEvent(ArrayList<ChatMessage> chatMessage, ArrayList<ChatMessage> muteChatMessages) {
        this.chatMessages = chatMessage;

        this.muteChatMessages = muteChatMessages;
    }

    public ArrayList<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public ArrayList<ChatMessage> getMuteChatMessages() {
        return muteChatMessages;
    }
}
