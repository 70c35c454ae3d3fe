/*
 * Lets the user check several contacts and then either send them a location or forward a list of
 * chat messages to them. Arguments give the coordinates, address, title and button texts and an
 * optional message list; afterViews embeds a checkable ContactsListFragment as a child and fills
 * the header. onContactChecked keeps sharedContacts in step with the list and refreshes the header
 * and selection bar through enableShare. The share button opens a chat with each chosen contact
 * and sends to it: forwarding when the title is R.string.forward_to and a message list was given,
 * the location otherwise.
 */
package com.vellerex.italk.gui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ChatManager;
import com.vellerex.italk.gui.models.ContactsFragmentType;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.vellerex.italk.gui.views.widgets.SearchViewPanel;
import com.pelberen.sdk.models.chat.ChatAttachment;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversation;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.contacts.Contact;

import java.util.ArrayList;

public class ShareLocationFragment extends GlanceContentFragment implements SearchViewPanel.SearchViewPanelListener, ContactActionsListener {
    public static final String TAG = TalkFragment.class.getSimpleName();

    /**
     * Filled from the arguments by the subclass; titleResId also chooses between forwarding and
     * location sharing.
     */
    double latitude;
    double longitude;
    String geoLocationStreetAddress;
    int titleResId;
    int buttonResId;
    String attachedMessageId;
    /**
     * Messages to forward; when null, a location is sent even under the forward title.
     */
    ArrayList<ChatMessage> messageList;

    ChatManager chatManager;
    AddressBookManager addressBookManager;

    Button buttonShare;
    TextView textViewHeader;
    ImageView imageViewBack;
    RelativeLayout relativeLayoutButtons;
    TextView textViewContactsAmount;
    TextView textViewContactsName;
    SearchViewPanel searchViewPanel;

    private ContactsListFragment contactsListFragment;
    /**
     * Ids of the checked contacts, in check order and without duplicates; it outlives view
     * recreation because it belongs to the fragment.
     */
    ArrayList<String> sharedContacts = new ArrayList<>();

    /**
     * enableShare runs last so the header and selection bar match sharedContacts, overriding the
     * plain title set just before.
     */
    public void afterViews() {
        initContactsGroupFragment();
        textViewHeader.setText(titleResId);
        // Removing the transformation method shows the label as written, without a transform such
        // as all caps.
        buttonShare.setTransformationMethod(null);
        buttonShare.setText(buttonResId);
        enableShare();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (buttonShare != null) {
            // Click listeners are attached only while resumed and removed in onPause.
            buttonShare.setOnClickListener(view -> sharedContacts());
        }
        if (imageViewBack != null) {
            imageViewBack.setOnClickListener(view -> cancelShare());
        }
        if (searchViewPanel != null) {
            searchViewPanel.setSearchViewPanelListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (buttonShare != null) {
            buttonShare.setOnClickListener(null);
        }
        if (imageViewBack != null) {
            imageViewBack.setOnClickListener(null);
        }
        if (searchViewPanel != null) {
            searchViewPanel.setSearchViewPanelListener(null);
        }
    }

    private void initContactsGroupFragment() {
        //Create Contact list fragment
        this.contactsListFragment = ContactsListFragment_.builder()
                .viewMode(ContactsListFragment.ViewMode.checkable)
                .contactsType(ContactsFragmentType.AllContactsOnlineFirst)
                .build();
        this.contactsListFragment.setContactActionsListener(this);

        // The child manager ties the list to this fragment; commitNow places it at once rather
        // than on a later pass.
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.contactsFragmentPlaceHolder, this.contactsListFragment).commitNow();
    }

    private void enableShare() {
        // Example: with two contacts checked the header shows "2", the button bar is visible and
        // the count reads "2 selected:"; with none, the title returns and the bar is hidden.
        if (sharedContacts.size() > 0) {
            textViewHeader.setText(Integer.toString(sharedContacts.size()));
        } else {
            textViewHeader.setText(titleResId);
        }

        if (relativeLayoutButtons != null) {
            relativeLayoutButtons.setVisibility(sharedContacts.size() > 0 ? View.VISIBLE : View.GONE);
        }
        if (textViewContactsAmount != null) {
            textViewContactsAmount.setText(sharedContacts.size() + " selected:");
        }
        if (textViewContactsName != null) {
            // Ids with no contact in the address book are skipped, so fewer names than the count
            // can appear.
            String contactNames = "";
            for (String contactId : sharedContacts) {
                Contact contact = addressBookManager.getContact(contactId);
                if (contact != null) {
                    if (contactNames.isEmpty()) {
                        contactNames = contactNames.concat(contact.getDisplayName());
                    } else {
                        contactNames = contactNames.concat(", " + contact.getDisplayName());
                    }
                }
            }
            textViewContactsName.setText(contactNames);
        }
    }

    private void sharedContacts() {
        for (String contactId : sharedContacts) {
            // startChat gives the conversation id for the contact, and the conversation is then
            // looked up by that id.
            String conversationId = chatManager.startChat(contactId);
            ChatConversation conversation = chatManager.getConversationById(conversationId);

            if (titleResId == R.string.forward_to && messageList != null) {
                forwardMessage(conversation);
            } else {
                shareLocation(conversation);
            }
        }
        // After a location share the screen closes; forwarding leaves through setContentFragment
        // in forwardMessage instead.
        if (titleResId != R.string.forward_to || messageList == null) {
            getActivity().onBackPressed();
        }
    }

    private void shareLocation(ChatConversation conversation) {
        ChatAttachment chatAttachment = new ChatAttachment();
        chatAttachment.setChatAttachmentType(ChatAttachmentType.location);
        // Each contact gets one location message carrying the street address as text and the
        // coordinates; attachedMessageId is passed on unchanged.
        chatManager.sendMessage(geoLocationStreetAddress, chatAttachment, latitude, longitude, conversation, attachedMessageId);
    }

    private void forwardMessage(ChatConversation conversation) {
        // Every message is resent with its own text and attachment, in list order, to the one
        // conversation.
        for (ChatMessage message : messageList) {
            chatManager.sendMessage(message.getMessage(), message.getChatAttachment(), conversation, attachedMessageId);
        }
        // This runs once per chosen contact, and each run opens the talk screen for the first
        // chosen contact with its chat shown.
        setContentFragment(TalkFragment_.builder().contactId(sharedContacts.get(0)).startWithChat(true).build(), TalkFragment.TAG, false);
    }

    private void cancelShare() {
        // Cancelling goes back without sending anything.
        getActivity().onBackPressed();
    }

    @Override
    public void onSearch(String value) {
        this.contactsListFragment.filterList(value);
    }

    /**
     * Leaving search needs no action on this screen.
     */
    @Override
    public void onSearchBack() {
    }

    @Override
    public void beginSearch() {
        this.contactsListFragment.beginSearch();
    }

    @Override
    public void endSearch() {
        this.contactsListFragment.endSearch();
    }

    @Override
    public boolean canRemoveMyUser() {
        // Removing the own user is never offered here; the click callbacks below do nothing.
        return false;
    }

    @Override
    public void onContactClick(UiContactModel contact) {

    }

    @Override
    public void onContactLongClick(UiContactModel contact, View view) {

    }

    @Override
    public void onContactPttClick(UiContactModel contact) {

    }

    @Override
    public void onContactLocationClick(UiContactModel contact) {

    }

    @Override
    public void onContactRemoved(UiContactModel contact) {

    }

    @Override
    public void onRemoveMyUser() {

    }

    @Override
    public void onContactChecked(UiContactModel uiContactModel, boolean isChecked) {
        if (uiContactModel == null) {
            return;
        }

        // A check adds the id once and an uncheck removes it; a repeated event leaves the list as
        // it is, and the display is refreshed either way.
        if (isChecked && !sharedContacts.contains(uiContactModel.getId())) {
            sharedContacts.add(uiContactModel.getId());
        } else if (!isChecked && sharedContacts.contains(uiContactModel.getId())) {
            sharedContacts.remove(uiContactModel.getId());
        }
        enableShare();
    }
}
