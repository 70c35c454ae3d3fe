/*
 * Requests from a chat message view to fetch its attachment or its location image.
 */
package com.vellerex.italk.gui.views.listeners;

import com.pelberen.sdk.models.chat.ChatMessage;

public interface DownloadAttachmentListener {

    void onDownloadAttachment(ChatMessage model);
    void onDownloadLocationImage(ChatMessage model);

}
