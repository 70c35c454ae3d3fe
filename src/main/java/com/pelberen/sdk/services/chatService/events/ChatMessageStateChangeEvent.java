/*
 * Immutable notice that one message, named by message id and conversation id, moved to a new
 * state.
 */
package com.pelberen.sdk.services.chatService.events;

import com.pelberen.sdk.models.chat.ChatConversationMessageState;

public class ChatMessageStateChangeEvent {
    public final ChatConversationMessageState ChatMessageState;
    public final String ChatMessageId;
    public final String ConversationId;

    /**
     * Parameter order is message id, conversation id, then state.
     */
    public ChatMessageStateChangeEvent(String ChatMessageId, String ConversationId, ChatConversationMessageState ChatMessageState) {
        this.ChatMessageState = ChatMessageState;
        this.ConversationId = ConversationId;
        this.ChatMessageId = ChatMessageId;
    }
}
