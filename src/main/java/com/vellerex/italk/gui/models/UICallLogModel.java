/*
 * Builds a call log row from a CallLog, handing contact, transmission types, display name, color
 * and mute state to UiContactModel while keeping the log's own date, last speaker, state, action,
 * attachment flag, chat text and unread count. When the log has no contact object, the name,
 * spannable text and id come from the log and the arguments instead, and only then can the row be
 * marked removed. Content comparison adds a date check on top of the parent's.
 */
package com.vellerex.italk.gui.models;

import android.text.SpannableString;

import com.pelberen.sdk.models.CallLog;
import com.pelberen.sdk.models.CallLogAction;
import com.pelberen.sdk.models.CallLogState;

import java.util.Date;

public class UICallLogModel extends UiContactModel {

    private Date Date;


    private String callLogLastActiveDisplayName;

    private String callLogLastActiveRoleColor;

    private CallLogState callLogState;

    private CallLogAction callLogAction;

    private int unreadMessages;

    private boolean isRemoved;

    private boolean hasAttachment;

    private String chatMessage;



    public UICallLogModel(CallLog callLogModel, String contactId, String displayName,
                          String contactRoleColor, int unreadMessages,
                          boolean isRemoved, boolean isMute, boolean isTempMuted) {
        // Both transmission types are passed as null when the log has no active transmission.
        super(
                callLogModel.getContact(),
                callLogModel.getActiveTransmission() != null ? callLogModel.getActiveTransmission().getIncomingTransmissionType() : null,
                callLogModel.getActiveTransmission() != null ? callLogModel.getActiveTransmission().getOutgoingTransmissionType() : null,
                displayName,
                contactRoleColor,
                isMute,
                isTempMuted,
                false);
        this.Date = callLogModel.getDate();
        this.callLogLastActiveDisplayName = callLogModel.getLastActiveSpeakerDisplayName();
        this.callLogLastActiveRoleColor = callLogModel.getLastActiveSpeakerRoleColor();
        this.callLogState = callLogModel.getCallLogState();
        this.callLogAction = callLogModel.getCallLogAction();
        this.hasAttachment = callLogModel.isHasAttachment();
        this.chatMessage = callLogModel.getChatMessage();
        this.unreadMessages = unreadMessages;
        // Pinned state is copied from the log through the inherited setter.
        this.setPinned(callLogModel.isPinned());

        // Only a contactless log takes its name from the log and its id from contactId; otherwise
        // the isRemoved argument is ignored and the flag stays false.
        if(callLogModel.getContact() == null)
        {
            String contactDisplayName = callLogModel.getContactDisplayName();
            if (contactDisplayName != null)
                contactDisplayName = contactDisplayName.replace("״", "\"");

            this.setDisplayName(contactDisplayName);
            this.setSpannable(new SpannableString(contactDisplayName));
            if (isRemoved)
                this.isRemoved = true;
            this.setId(contactId);
        }

    }


    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        Date = date;
    }

    public String getCallLogLastActiveDisplayName() {
        return callLogLastActiveDisplayName;
    }

    public String getCallLogLastActiveRoleColor() {
        return callLogLastActiveRoleColor;
    }

    public CallLogState getCallLogState() {
        return callLogState;
    }

    public CallLogAction getCallLogAction() {
        return callLogAction;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    @Override
    public <T> boolean isContentTheSameAs(T item) {
        if (!(item instanceof UICallLogModel)) {
            return false;
        }
        UICallLogModel uiCallLogModelItem = (UICallLogModel) item;
        if (super.isContentTheSameAs(uiCallLogModelItem)) {
            return this.Date != null && uiCallLogModelItem.Date != null && this.Date.equals(uiCallLogModelItem.Date);
        } else {
            return false;
        }
    }
}
