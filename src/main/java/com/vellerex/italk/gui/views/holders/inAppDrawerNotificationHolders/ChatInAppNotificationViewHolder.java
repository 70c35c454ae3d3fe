package com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.ChatInAppNotificationModel;
import com.vellerex.italk.gui.views.holders.BaseInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.listeners.NotificationInDrawerCloseClickListener;
import com.pelberen.sdk.models.contacts.Contact;

/**
 * ViewHolder for bind chat notification
 */
public class ChatInAppNotificationViewHolder extends BaseInAppNotificationViewHolder<com.vellerex.italk.gui.models.inAppNotificationDrawerModels.ChatInAppNotificationModel> {

    /**
     * Receives the model on tap; it is called without a null check.
     */
    private OnChatNotificationClickListener notificationClickListener;

    public ChatInAppNotificationViewHolder(NotificationInDrawerCloseClickListener closeClickListener, View itemView,
                                           OnChatNotificationClickListener notificationClickListener) {
        super(closeClickListener, itemView);
        this.notificationClickListener = notificationClickListener;
    }

    /**
     * Set the Chat notification layout base on message model data
     *
     * @param notificationModel model with data
     */
    @Override
    public void bind(ChatInAppNotificationModel notificationModel) {
        // More than one unread message across several conversations shows a summary, and more than
        // one from a single chat shows a count. One or none shows the latest message text.
        if (notificationModel.unreadMessages > 1) {

            if (notificationModel.conversations > 0) {
                setLayout(notificationModel.conversations, notificationModel.unreadMessages);
            } else {
                setLayout(notificationModel.contact, notificationModel.unreadMessages);
            }

        } else {
            setLayout(notificationModel.contact,
                    notificationModel.fromContact
                    , notificationModel.message);
        }
        itemView.setOnClickListener(v -> {
            notificationClickListener.onChatNotificationClick(notificationModel);
        });
    }


    /**
     * This method set layout with data of latest message received
     *
     * @param chatContact   Chat contact instance
     * @param fromContact   Used in group chat, the contact that sent last message. If null, the chatContact would be used as from contact
     * @param latestMessage The latest chat message
     */
    public void setLayout(Contact chatContact, Contact fromContact, String latestMessage) {

        // A missing chat or empty chat name writes nothing, so the previous content stays.
        if (chatContact == null || TextUtils.isEmpty(chatContact.getDisplayName()))
            return;

        // A chat counts as a group chat only when a sender with a non-empty name is given,
        // whatever the type of chatContact.
        boolean isGroupChat = fromContact != null && !TextUtils.isEmpty(fromContact.getDisplayName());

        // In case of contact chat
        if (!isGroupChat) {
            textViewHeader.setVisibility(View.GONE);
        }
        // In case of group chat
        else {
            textViewHeader.setVisibility(View.VISIBLE);
            Spannable wordtoSpan = new SpannableString(chatContact.getDisplayName());
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, chatContact.getDisplayName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textViewHeader.setText(wordtoSpan);
        }


        String displayName;

        if (isGroupChat) {
            displayName = fromContact.getDisplayName();
        } else {
            displayName = chatContact.getDisplayName();
        }

        // Names over 40 characters are cut to 40 plus "...". A 50-character name becomes 43
        // characters, and the bold span below covers all 43.
        if (displayName.length() > 40)
            displayName = String.format("%s...", displayName.substring(0, 40));


        // A null message is printed as the text "null" by String.format.
        String latestMessageText = String.format("%s: \"%s\"", displayName, latestMessage);

        int dynamicStartIndex = displayName.length();
        Spannable wordToSpans = new SpannableString(latestMessageText);
        wordToSpans.setSpan(new StyleSpan(Typeface.BOLD), 0, dynamicStartIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textViewSubHeader.setText(wordToSpans);

        imageViewActionType.setImageResource(R.drawable.notification_chat);
        setContactRoleColorLayout(chatContact.getColor());
    }


    /**
     * This method set text for multiple unread messages
     *
     * @param contact        The sender contact
     * @param unreadMessages Unread messages count
     */
    public void setLayout(Contact contact, int unreadMessages) {

        // The count is passed to the resource format as a string, not as a number.
        if (contact == null)
            return;

        textViewHeader.setVisibility(View.GONE);

        String unreadMsgString = String.format(itemView.getContext().getString(R.string.header_unread_messages), Integer.toString(unreadMessages));
        String headerText = String.format("%s: %s ", contact.getDisplayName(), unreadMsgString);


        // Bold covers only the contact name, which sits before the ": " separator.
        int dynamicStartIndex = contact.getDisplayName().length();
        Spannable wordToSpans = new SpannableString(headerText);
        wordToSpans.setSpan(new StyleSpan(Typeface.BOLD), 0, dynamicStartIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textViewSubHeader.setText(wordToSpans);

        imageViewActionType.setImageResource(R.drawable.notification_chat);

        setContactRoleColorLayout(contact.getColor());
    }

    /**
     * This method set text for multiple unread messages from multiple chats
     *
     * @param chatsWithMessages   Chats with messages count
     * @param unreadMessagesCount Unread message count
     */
    public void setLayout(int chatsWithMessages, int unreadMessagesCount) {
        // No contact is involved here, so the role color is not changed. The resource format takes
        // the unread count first and the chat count second.
        textViewHeader.setVisibility(View.GONE);
        String subText = String.format(itemView.getContext().getString(R.string.notification_new_messages_from_chats), unreadMessagesCount, chatsWithMessages);

        textViewSubHeader.setText(subText);
        imageViewActionType.setImageResource(R.drawable.notification_chat);

    }


    public interface OnChatNotificationClickListener {
        void onChatNotificationClick(ChatInAppNotificationModel notificationModel);
    }
}
