/*
 * Carries a chat notification for the drawer in one of three shapes, chosen by constructor: a
 * single message from a contact, an unread count for one contact, or an unread total spread over
 * several conversations.
 */
package com.vellerex.italk.gui.models.inAppNotificationDrawerModels;

import com.vellerex.italk.gui.views.widgets.InAppNotificationsDrawer;
import com.pelberen.sdk.models.contacts.Contact;

public class ChatInAppNotificationModel extends BaseInAppNotificationModel {

    public Contact contact;
    public Contact fromContact;
    public String message;
    public int unreadMessages;
    public int conversations;

    public ChatInAppNotificationModel(Contact contact, Contact fromContact, String message) {
        this.contact = contact;
        this.message = message;
        this.fromContact = fromContact;
    }

    /**
     * Fields that a constructor does not set keep Java defaults. Here fromContact and message stay
     * null and conversations stays 0; the last constructor also leaves contact null.
     */
    public ChatInAppNotificationModel(Contact contact, int unreadMessages) {
        this.unreadMessages = unreadMessages;
        this.contact = contact;
    }

    public ChatInAppNotificationModel(int conversations,  int unreadMessages) {
        this.unreadMessages = unreadMessages;
        this.conversations = conversations;
    }

    @Override
    public int getViewType() {

        return InAppNotificationsDrawer.NotificationsType.chatMessage.ordinal();
    }
}
