/*
 * Exposes the incoming ChatMessage list as a public final field. The reference cannot change, but
 * the list's contents can.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.chat.ChatMessage;

import java.util.ArrayList;

public class UIIncomingChatMessagesEvent {
    public final ArrayList<ChatMessage> chatMessages;

    public UIIncomingChatMessagesEvent(ArrayList<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }
}
