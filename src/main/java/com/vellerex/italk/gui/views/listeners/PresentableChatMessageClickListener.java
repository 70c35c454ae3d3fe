/*
 * Reports a tap on a message entry in global search results.
 */
package com.vellerex.italk.gui.views.listeners;

import com.vellerex.italk.gui.models.UIGlobalSearchMessageModel;

public interface PresentableChatMessageClickListener {

    void onChatMessageClick(UIGlobalSearchMessageModel model);

}
