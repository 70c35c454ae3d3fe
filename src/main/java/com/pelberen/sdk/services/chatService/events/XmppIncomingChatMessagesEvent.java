/*
 * Wraps a batch of received XmppMessage objects, exposing the list directly as a final public
 * field.
 */
package com.pelberen.sdk.services.chatService.events;

import com.pelberen.sdk.models.XmppMessage;

import java.util.ArrayList;

public class XmppIncomingChatMessagesEvent {
    public final ArrayList<XmppMessage> messages;

    public XmppIncomingChatMessagesEvent(ArrayList<XmppMessage> messages) {
        this.messages = messages;
    }
}
