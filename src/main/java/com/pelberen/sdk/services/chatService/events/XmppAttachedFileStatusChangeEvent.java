/*
 * Reports a new attachment file state for one message, named by message id and conversation id,
 * through three final public fields set in the constructor.
 */
package com.pelberen.sdk.services.chatService.events;

import com.pelberen.sdk.models.chat.ChatConversationMessageState;

public class XmppAttachedFileStatusChangeEvent {
    public final String messageId;
    public final String chatConversationId;
    public final ChatConversationMessageState state;

    public XmppAttachedFileStatusChangeEvent(String messageId, String chatConversationId, ChatConversationMessageState state) {
        this.messageId = messageId;
        this.chatConversationId = chatConversationId;
        this.state = state;
    }

}
