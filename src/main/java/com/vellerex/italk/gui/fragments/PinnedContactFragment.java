/*
 * Lets the user choose a contact to pin. It embeds a selectable contact list that ignores already
 * pinned contacts. Search panel events are forwarded to that embedded list. Clicking a contact
 * pins its id through the address book manager and then calls onBackPressed(false). Most
 * contact-action callbacks are left empty.
 */
package com.vellerex.italk.gui.fragments;

import android.text.TextUtils;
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

public class PinnedContactFragment extends GlanceContentFragment implements SearchViewPanel.SearchViewPanelListener, ContactActionsListener {

    public static final String TAG = "PinnedContactFragment";

    SearchViewPanel searchViewPanel;

    /**
     * Set from fragment arguments by the subclass before onCreate completes.
     */
    SelectedContactType selectedContactType;

    SettingsManager settingsManager;
    AddressBookManager addressBookManager;

    /**
     * Created in afterViews; the search and click handlers assume it already exists.
     */
    private ContactsListFragment contactsFragment;

    public void afterViews() {
        // The current pinned contacts are passed as the ignore list, so they are not offered
        // again.
        String[] contactIgnoreArray = addressBookManager.getPinnedContacts().toArray(new String[addressBookManager.getPinnedContacts().size()]);
        contactsFragment = ContactsListFragment_.builder()
                .contactsType(ContactsFragmentType.AllContactsOnlineFirst)
                .ignoreContacts(contactIgnoreArray)
                .viewMode(ContactsListFragment.ViewMode.selectable)
                .build();
        contactsFragment.setContactActionsListener(this);
        // Places the list fragment into the holder view, replacing any fragment already there.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.contactListFragmentHolder, contactsFragment);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The panel listener is active only while resumed and cleared in onPause.
        if (searchViewPanel != null)
            searchViewPanel.setSearchViewPanelListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (searchViewPanel != null)
            searchViewPanel.setSearchViewPanelListener(null);
    }

    private void pinnedContact(String contactId) {
        // A null or empty id is ignored, so nothing is pinned.
        if (TextUtils.isEmpty(contactId)) return;
        addressBookManager.pinnedContact(contactId);
    }

    @Override
    public void onSearch(String query) {
        contactsFragment.filterList(query);
    }

    @Override
    public void onSearchBack() {
    }

    @Override
    public void beginSearch() {
        contactsFragment.beginSearch();
    }

    @Override
    public void endSearch() {
        contactsFragment.endSearch();
    }

    @Override
    public void onContactClick(UiContactModel contact) {
        // The contact is pinned before onBackPressed(false) is called.
        pinnedContact(contact.getId());
        onBackPressed(false);
    }

    @Override
    public void onContactRemoved(UiContactModel contact) {
    }

    @Override
    public void onContactLongClick(UiContactModel contact, View view) {
    }

    @Override
    public void onContactPttClick(UiContactModel contact) {
    }

    @Override
    public boolean canRemoveMyUser() {
        // Reports that the user's own entry cannot be removed here.
        return false;
    }

    @Override
    public void onRemoveMyUser() {
    }

    @Override
    public void onContactLocationClick(UiContactModel contact) {
    }

    @Override
    public void onContactChecked(UiContactModel contact, boolean isChecked) {
    }
}
