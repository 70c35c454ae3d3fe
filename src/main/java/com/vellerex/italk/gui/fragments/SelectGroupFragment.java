/*
 * Lets the user pick one contact or group for a single setting chosen by selectedContactType,
 * either the default reply contact or the focus mode contact. afterViews reads the current choice
 * from SettingsManager, titles the search panel and places a checkable ContactsListFragment in the
 * holder. Search panel events are passed on to that list only while the fragment is resumed. A
 * check stores the choice and closes the screen, or, for a muted contact, shows an alert and
 * undoes the check; an uncheck clears the setting. The SelectGroupFragment_ subclass fills the
 * fields before afterViews runs.
 */
package com.vellerex.italk.gui.fragments;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.models.ContactsFragmentType;
import com.vellerex.italk.gui.models.SelectedContactType;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.vellerex.italk.gui.views.widgets.SearchViewPanel;

public class SelectGroupFragment extends GlanceContentFragment implements SearchViewPanel.SearchViewPanelListener, ContactActionsListener {
    /**
     * The managers are assigned in onCreate by the subclass, the search panel once the view
     * exists.
     */
    SettingsManager settingsManager;
    AddressBookManager addressBookManager;

    /**
     * Comes from the fragment arguments and decides which setting is read, shown and written; when
     * it is null, afterViews sets no header and no checked item.
     */
    SelectedContactType selectedContactType;
    private ContactsListFragment contactsFragment;
    SearchViewPanel searchViewPanel;

    /**
     * Runs on every view creation, after searchViewPanel is bound. Example: focusMode reads
     * getFocusModeContactId and shows AllContactsOnlineFirst; only defaultGroup limits the list to
     * Groups.
     */
    public void afterViews() {
        String checkedItemId = null;

        if (selectedContactType != null) {
            switch (selectedContactType) {
                case defaultGroup:
                    checkedItemId = settingsManager.getDefaultReplyContactId();
                    searchViewPanel.setHeader(getString(R.string.default_group));
                    break;
                case focusMode:
                    checkedItemId = settingsManager.getFocusModeContactId();
                    searchViewPanel.setHeader(getString(R.string.focus_mode));
                    break;
            }
        }

        this.contactsFragment = ContactsListFragment_.builder()
                .contactsType(selectedContactType == SelectedContactType.defaultGroup ? ContactsFragmentType.Groups : ContactsFragmentType.AllContactsOnlineFirst)
                .viewMode(ContactsListFragment.ViewMode.checkable)
                .checkedItemId(checkedItemId)
                .build();
        // Registering this fragment routes the list's onContactChecked events back here.
        this.contactsFragment.setContactActionsListener(this);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace drops whatever fragment the holder had, so a rebuilt view never stacks two
        // lists.
        transaction.replace(R.id.contactListFragmentHolder, contactsFragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set while resumed and cleared in onPause, so a paused fragment gets no
        // search events; the null check covers an unbound panel.
        if (searchViewPanel != null) {
            searchViewPanel.setSearchViewPanelListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchViewPanel != null) {
            searchViewPanel.setSearchViewPanelListener(null);
        }
    }

    @Override
    public void onSearch(String value) {
        this.contactsFragment.filterList(value);
    }

    /**
     * Leaving search needs no action on this screen.
     */
    @Override
    public void onSearchBack() {
    }

    @Override
    public void beginSearch() {
        this.contactsFragment.beginSearch();
    }

    @Override
    public void endSearch() {
        this.contactsFragment.endSearch();
    }

    /**
     * Removes the check on the list only, without changing any setting.
     */
    public void unCheckContact(String contactId) {
        this.contactsFragment.unCheckContact(contactId);
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out and it always unchecks the contact;
     * nothing was stored for it.
     */
    private void showMutedGroupSelectedAlert(final String contactId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.RemoveContactDialogStyle).create();
        alertDialog.setCancelable(false);

        switch (selectedContactType) {
            case defaultGroup:
                alertDialog.setMessage(getString(R.string.muted_group_checked_alert));
                break;
            case focusMode:
                alertDialog.setMessage(getString(R.string.muted_group_checked_focus_mode_alert));
                break;
        }

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialog, which) -> {
            unCheckContact(contactId);
            dialog.dismiss();
        });

        alertDialog.show();
    }

    @Override
    public void onContactChecked(UiContactModel contact, boolean isSelected) {
        if (contact == null) return;

        String contactId = contact.getId();

        // A muted contact can't be chosen: checking it raises the alert instead of saving, while
        // unchecking it falls through to the clearing branch.
        if (addressBookManager.getContact(contactId).isMute() && isSelected) {
            showMutedGroupSelectedAlert(contactId);
        } else if (isSelected) {
            switch (selectedContactType) {
                case defaultGroup:
                    this.settingsManager.setDefaultReplyContactId(contactId);
                    break;
                case focusMode:
                    this.settingsManager.setFocusModeContactId(contactId);
                    break;
            }
            // The screen closes right after saving, so each visit records one choice.
            onBackPressed(true);
        } else {
            // Unchecking sets the matching setting to an empty string.
            switch (selectedContactType) {
                case defaultGroup:
                    this.settingsManager.setDefaultReplyContactId("");
                    break;
                case focusMode:
                    this.settingsManager.setFocusModeContactId("");
                    break;
            }
        }
    }

    @Override
    public boolean canRemoveMyUser() {
        // Removing the own user is never offered on this screen.
        return false;
    }

    /**
     * The remaining click callbacks do nothing here; only check changes matter.
     */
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

}
