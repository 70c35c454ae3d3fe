/*
 * Chat message row for sent messages, adding a status text, a file-send progress bar and the
 * bubble view to what ChatMessageViewHolder provides. Each view is found once by id and exposed
 * through a getter.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellerex.italk.R;

public class OutgoingChatMessageViewHolder extends ChatMessageViewHolder {

    private TextView status;
    private ProgressBar progressBarSendFile;
    private View bubbleView;

    public OutgoingChatMessageViewHolder(View view) {
        super(view);
        status = view.findViewById(R.id.outGoingMessageStatus);
        progressBarSendFile = view.findViewById(R.id.progressBarSendFile);
        bubbleView = view.findViewById(R.id.outGoingBubblePart);
    }

    public TextView getStatus() {
        return status;
    }

    public ProgressBar getProgressBarSendFile() {
        return progressBarSendFile;
    }

    public View getBubbleView() {
        return bubbleView;
    }
}
