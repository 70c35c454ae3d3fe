/*
 * Carries a single string, receiptMessageStanzaId, which is set at construction and returned
 * unchanged by its getter.
 */
package com.vellerex.italk.gui.events;

public class UIReceiptReceivedEvent {
    private final String receiptMessageStanzaId;

    public UIReceiptReceivedEvent(String receiptMessageStanzaId){
        this.receiptMessageStanzaId = receiptMessageStanzaId;
    }

    public String getReceiptMessageStanzaId() {
        return receiptMessageStanzaId;
    }
}
