/*
 * Chat message row for received messages, adding the sender name text and the sender's round
 * picture to what ChatMessageViewHolder provides. Both views are looked up once in the
 * constructor. The setters only replace the stored reference and do not change the layout.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.CircleImageView;

public class IncomingChatMessageViewHolder extends ChatMessageViewHolder {

    private TextView TextViewFrom;
    private CircleImageView incomingMessageContactImage;


    public IncomingChatMessageViewHolder(View itemView) {
        super(itemView);
        TextViewFrom = itemView.findViewById(R.id.TextViewFrom);
        incomingMessageContactImage = (CircleImageView) itemView.findViewById(R.id.incomingMessageContactImage);
    }

    public CircleImageView getIncomingMessageContactImage() {
        return incomingMessageContactImage;
    }

    public void setIncomingMessageContactImage(CircleImageView incomingMessageContactImage) {
        this.incomingMessageContactImage = incomingMessageContactImage;
    }

    public TextView getTextViewFrom() {
        return TextViewFrom;
    }

    public void setTextViewFrom(TextView textViewFrom) {
        TextViewFrom = textViewFrom;
    }
}
