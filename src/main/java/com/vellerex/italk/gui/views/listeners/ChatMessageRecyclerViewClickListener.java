/*
 * Callbacks a chat message list uses to pass taps, long presses and attachment taps on a message
 * back to its host; only the long press carries no view.
 */
package com.vellerex.italk.gui.views.listeners;

import android.view.View;

import com.pelberen.sdk.models.chat.ChatMessage;

public interface ChatMessageRecyclerViewClickListener {

    void chatMessageItemClicked(View view, ChatMessage model);
    void chatMessageItemLongClicked(ChatMessage model);
    void chatAttachmentClicked(ChatMessage model, View view);

}
