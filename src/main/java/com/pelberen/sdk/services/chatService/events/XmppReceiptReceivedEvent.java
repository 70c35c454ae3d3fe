/*
 * Reports a receipt for a message stanza id from one participant, together with a message state,
 * in three final public fields.
 */
package com.pelberen.sdk.services.chatService.events;

import com.pelberen.sdk.models.chat.ChatConversationMessageState;

public class XmppReceiptReceivedEvent {
    public final String receiptMessageStanzaId;
    public final String participantId;
    public final ChatConversationMessageState state;

    /**
     * Arguments go stanza id, participant id, then state; each is stored unchanged in its matching
     * field.
     */
    public XmppReceiptReceivedEvent(String receipt_message_stanza_id, String participantId, ChatConversationMessageState state) {
        this.receiptMessageStanzaId = receipt_message_stanza_id;
        this.state = state;
        this.participantId = participantId;
    }
}
