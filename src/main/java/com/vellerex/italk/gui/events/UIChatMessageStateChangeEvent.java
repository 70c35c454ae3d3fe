/*
 * Ties a ChatConversationMessageState to a conversation and a message, each named by a string. All
 * three values are fixed at construction and read through getters.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.chat.ChatConversationMessageState;

public class UIChatMessageStateChangeEvent {
    private final ChatConversationMessageState ChatMessageState;
    private final String ConversationId;
    private final String MessageId;

    /**
     * The argument order is conversation id, state, then message id, which differs from the field
     * order. Swapping the two strings still compiles but mixes up the ids.
     */
    public UIChatMessageStateChangeEvent(String conversationId, ChatConversationMessageState chatMessageState, String messageId) {
        ChatMessageState = chatMessageState;
        ConversationId = conversationId;
        MessageId = messageId;
    }

    public ChatConversationMessageState getChatMessageState() {
        return ChatMessageState;
    }

    public String getConversationId() {
        return ConversationId;
    }

    public String getMessageId() {
        return MessageId;
    }
}
