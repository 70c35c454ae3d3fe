/*
 * Carries the stanza id of a message whose receipt arrived, in one final public field.
 */
package com.pelberen.sdk.services.chatService.events;

public class ReceiptReceivedEvent {
    public final String receiptMessageStanzaId;

    public ReceiptReceivedEvent(String receipt_message_stanza_id) {
        this.receiptMessageStanzaId = receipt_message_stanza_id;
    }
}
