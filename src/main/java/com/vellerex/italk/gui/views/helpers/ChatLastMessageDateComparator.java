package com.vellerex.italk.gui.views.helpers;

import com.pelberen.sdk.models.chat.ChatConversation;

import java.util.Comparator;

public class ChatLastMessageDateComparator implements Comparator<ChatConversation> {

    //Orders conversations by last message date, newest first
    @Override
    public int compare(ChatConversation chatConversation1, ChatConversation chatConversation2) {
        // A conversation with a null anywhere in its chain sorts after those with a date;
        // two such conversations compare as equal.
        boolean missing1 = chatConversation1 == null || chatConversation1.getLastMessage() == null || chatConversation1.getLastMessage().getDate() == null;
        boolean missing2 = chatConversation2 == null || chatConversation2.getLastMessage() == null || chatConversation2.getLastMessage().getDate() == null;
        if (missing1 || missing2)
            return missing1 == missing2 ? 0 : (missing1 ? 1 : -1);

        // The arguments are swapped so later dates sort first.
        return chatConversation2.getLastMessage().getDate().compareTo(chatConversation1.getLastMessage().getDate());
    }
}
