/*
 * Carries a list of chat conversations to its receivers; the list reference is stored and returned
 * as given, so later changes to it show through the event.
 */
package com.pelberen.sdk.services.chatService.events;

import com.pelberen.sdk.models.chat.ChatConversation;

import java.util.List;

public class ChatConversationsChangeEvent {
    private final List<ChatConversation> ChatConversationsList;

    public ChatConversationsChangeEvent(List<ChatConversation> ChatConversationsList) {
        this.ChatConversationsList = ChatConversationsList;
    }

    public List<ChatConversation> getChatConversationsList() {
        return ChatConversationsList;
    }
}
