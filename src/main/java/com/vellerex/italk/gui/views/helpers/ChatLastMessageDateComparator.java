package com.vellerex.italk.gui.views.helpers;

import com.pelberen.sdk.models.chat.ChatConversation;

import java.util.Comparator;

public class ChatLastMessageDateComparator implements Comparator<ChatConversation> {

    //Orders conversations by last message date, newest first
    @Override
    public int compare(ChatConversation chatConversation1, ChatConversation chatConversation2) {
        // A null anywhere in either chain returns -1 without examining the other side, which puts
        // the first argument first.
        if (chatConversation1 == null || chatConversation2 == null || chatConversation1.getLastMessage() == null || chatConversation2.getLastMessage() == null
                || chatConversation1.getLastMessage().getDate() == null || chatConversation2.getLastMessage().getDate() == null)
            return -1;

        // The arguments are swapped so later dates sort first.
        return chatConversation2.getLastMessage().getDate().compareTo(chatConversation1.getLastMessage().getDate());
    }
}
