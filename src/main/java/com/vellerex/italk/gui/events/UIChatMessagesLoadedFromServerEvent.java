/*
 * Pairs a conversation id with a list of ChatMessage objects. The ArrayList is kept by reference,
 * so readers share, and can modify, the same list the creator passed in.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.chat.ChatMessage;

import java.util.ArrayList;

public class UIChatMessagesLoadedFromServerEvent {
    private final String chatConversationId;
    private final ArrayList<ChatMessage> chatMessages;

    public UIChatMessagesLoadedFromServerEvent(String chatConversationId, ArrayList<ChatMessage> chatMessages) {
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
