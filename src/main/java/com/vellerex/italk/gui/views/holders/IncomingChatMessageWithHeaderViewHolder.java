/*
 * Received-message row that can also show a header above the message: a date header and an
 * unread-messages marker. The super constructor first finds the sender views, and this constructor
 * then finds the four header views in the same item view. Getters hand those views to binding
 * code, while setters only swap the stored reference.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellerex.italk.R;

public class IncomingChatMessageWithHeaderViewHolder extends IncomingChatMessageViewHolder {

    private TextView TextViewUnreadMessages, TextViewHeaderDate;
    private View HeaderUnreadMessagesPart;
    private RelativeLayout DateHeaderContainer;

    /**
     * Any id absent from the inflated layout leaves its field null, and the matching getter then
     * returns null.
     */
    public IncomingChatMessageWithHeaderViewHolder(View itemView) {
        super(itemView);
        TextViewUnreadMessages = itemView.findViewById(R.id.TextViewUnreadMessages);
        HeaderUnreadMessagesPart = itemView.findViewById(R.id.headerUnreadMessagesPart);
        DateHeaderContainer = itemView.findViewById(R.id.date_header_container);
        TextViewHeaderDate = itemView.findViewById(R.id.textViewDate);
    }

    public TextView getTextViewUnreadMessages() {
        return TextViewUnreadMessages;
    }

    public void setTextViewUnreadMessages(TextView textViewUnreadMessages) {
        TextViewUnreadMessages = textViewUnreadMessages;
    }

    public View getHeaderUnreadMessagesPart() {
        return HeaderUnreadMessagesPart;
    }

    public void setHeaderUnreadMessagesPart(View headerUnreadMessagesPart) {
        HeaderUnreadMessagesPart = headerUnreadMessagesPart;
    }

    public TextView getTextViewHeaderDate() {
        return TextViewHeaderDate;
    }

    public void setTextViewHeaderDate(TextView textViewHeaderDate) {
        TextViewHeaderDate = textViewHeaderDate;
    }

    public RelativeLayout getDateHeaderContainer() {
        return DateHeaderContainer;
    }

    public void setDateHeaderContainer(RelativeLayout dateHeaderContainer) {
        DateHeaderContainer = dateHeaderContainer;
    }
}
