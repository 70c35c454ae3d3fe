/*
 * Sent-message row that also carries a date header. After the outgoing holder finds its status,
 * progress and bubble views, this constructor finds the header container and its date text in the
 * same row. The setters replace only the stored reference, not the view in the layout.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellerex.italk.R;

public class OutgoingChatMessageWithHeaderViewHolder extends OutgoingChatMessageViewHolder {

    private TextView TextViewHeaderDate;
    private RelativeLayout DateHeaderContainer;

    public OutgoingChatMessageWithHeaderViewHolder(View view) {
        super(view);
        DateHeaderContainer = view.findViewById(R.id.date_header_container);
        TextViewHeaderDate = view.findViewById(R.id.textViewDate);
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
