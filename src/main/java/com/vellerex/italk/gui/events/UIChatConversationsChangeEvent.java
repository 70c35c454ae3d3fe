/*
 * Carries a list of ChatConversation objects. The constructor stores the caller's list reference,
 * so getChatConversationsList returns that same list, or null if null was passed.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.chat.ChatConversation;

import java.util.List;

public class UIChatConversationsChangeEvent {
    private final List<ChatConversation> ChatConversationsList;

    public UIChatConversationsChangeEvent(List<ChatConversation> chatConversations) {
        ChatConversationsList = chatConversations;
    }

    public List<ChatConversation> getChatConversationsList() {
        return ChatConversationsList;
    }
}
