/*
 * Flattens a ChatMessage into a global search message row, copying the id, message text, date and
 * the conversation's participant id and name at construction.
 */
package com.vellerex.italk.gui.models;

import android.text.Spannable;
import android.text.SpannableString;

import com.pelberen.sdk.models.chat.ChatMessage;

import java.util.Date;

public class UIGlobalSearchMessageModel extends UIGlobalSearchModel {

    private String Id;
    private String contactId;
    private String displayName = "";
    private String message = "";
    private Date date;
    private Spannable spannable;

    public UIGlobalSearchMessageModel(ChatMessage chatMessage) {
        // A null message leaves the id, contactId, date and spannable null while displayName and
        // message keep "", so getSpannable can return null for such rows.
        if (chatMessage == null)
            return;
        this.Id = chatMessage.getId();
        // When the message has no conversation, contactId and displayName fall back to "" instead
        // of null.
        this.contactId = chatMessage.getChatConversation() != null ? chatMessage.getChatConversation().getParticipantId() : "";
        this.displayName = chatMessage.getChatConversation() != null ? chatMessage.getChatConversation().getDisplayName() : "";
        this.message = chatMessage.getMessage();
        this.date = chatMessage.getDate();
        spannable = new SpannableString("");
    }

    public String getId() {
        return Id;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }

    public Spannable getSpannable() {
        return spannable;
    }

    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    @Override
    public GlobalSearchViewType getType() {
        return GlobalSearchViewType.message;
    }

}
