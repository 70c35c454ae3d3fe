/*
 * Shows the members of one group. afterViews puts a ContactsListFragment limited to contactId into
 * a child container and sets the header, and search panel callbacks are passed on to that list.
 * Tapping a member opens a talk screen if the member is already a contact. Otherwise, when
 * unlinked search is enabled, assignContact asks the address book to add the member, then waits
 * for a UIContactsAddedEvent with that id or a 10000 ms timeout. assignContactId,
 * failedAssignContactHandler and failedAssignContactRunnable are the state shared by the click,
 * the event and the timeout.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIContactsAddedEvent;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.models.ContactsFragmentType;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.vellerex.italk.gui.views.widgets.SearchViewPanel;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.User;

import org.greenrobot.eventbus.Subscribe;

class GroupMembersFragment extends BaseFragment implements ContactActionsListener, SearchViewPanel.SearchViewPanelListener {
    static String KEY_CONTACT_ID = "contactId";
    public static String TAG = "GroupMembersFragment";
    String contactId;
    AddressBookManager addressBookManager;

    ApplicationDataManager applicationDataManager;
    SearchViewPanel searchViewPanel;
    RelativeLayout relativeLayoutTransparentScreen;
    ProgressBar progressBar;
    RelativeLayout relativeLayoutFailedToLoad;
    private ContactsListFragment contactsFragment;
    private boolean isSearching;
    /**
     * Id awaiting assignment. It is non-null only between a navigating assignContact and either
     * the matching event or the failure runnable.
     */
    private String assignContactId = null;
    /**
     * Created with no explicit Looper, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    Handler failedAssignContactHandler = new Handler();

    String query;

    /**
     * Failure path for both a refused assignment and a timeout. It clears the pending id so a late
     * event no longer navigates, shows the failure banner, hides the spinner, then schedules the
     * banner to hide.
     */
    Runnable failedAssignContactRunnable = () -> {
        assignContactId = null;
        showFailedToLoad(true);
        showLoading(false);
        hideFailedToLoadWithDelay();
    };

    public void afterViews() {
        if (relativeLayoutTransparentScreen != null) {
            relativeLayoutTransparentScreen.setVisibility(View.GONE);
        }
        // A new list fragment is built on every call. commitNow replaces whatever sits in
        // contactListFragmentHolder synchronously, so contactsFragment is attached before search
        // callbacks reach it.
        contactsFragment = ContactsListFragment_.builder().contactsType(ContactsFragmentType.AllContactsOnlineFirst).groupMembersId(contactId).build();
        contactsFragment.setContactActionsListener(this);

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().replace(R.id.contactListFragmentHolder, contactsFragment).commitNow();
        }
        if (searchViewPanel != null) {
            Contact contact = addressBookManager.getContact(contactId);
            // Falls back to the raw id when the group is not in the address book or has an empty
            // display name.
            String displayName = contact != null && !TextUtils.isEmpty(contact.getDisplayName()) ? contact.getDisplayName() : contactId;
            searchViewPanel.setHeader(String.format(getString(R.string.group_members_list), displayName));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached only while resumed and removed in onPause, so search events
        // never arrive in the background. A non-empty saved query is pushed back into the panel on
        // resume.
        if (searchViewPanel != null) {
            searchViewPanel.setSearchViewPanelListener(this);
            if (!TextUtils.isEmpty(query)) {
                searchViewPanel.setText(query);
            }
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
    public void onDestroyView() {
        // Cancels a pending timeout before teardown so the failure runnable cannot run against a
        // destroyed view.
        failedAssignContactHandler.removeCallbacks(failedAssignContactRunnable);
        super.onDestroyView();
    }

    private void navigationToTalkFragment(String contactId) {
        if (TextUtils.isEmpty(contactId)) {
            return;
        }
        setContentFragment(TalkFragment_.builder().contactId(contactId).build(), TalkFragment.TAG, false);
    }

    /**
     * There are four outcomes. A contact that already exists returns at once. A refused assignment
     * posts the failure runnable immediately. An accepted one without navigation only hides the
     * spinner. With navigation, the id is stored and the failure runnable is armed for 10000 ms,
     * to be cancelled by onEvent.
     */
    protected void assignContact(String contactId, boolean shouldNavigate) {
        if (addressBookManager.getContact(contactId) != null) {
            return;
        }

        if (!addressBookManager.assignContact(contactId)) {
            failedAssignContactHandler.post(failedAssignContactRunnable);
            return;
        }
        if (!shouldNavigate) {
            showLoading(false);
            return;
        }
        assignContactId = contactId;
        failedAssignContactHandler.postDelayed(failedAssignContactRunnable, 10000);
    }

    protected void showFailedToLoad(boolean show) {
        if (relativeLayoutFailedToLoad != null) {
            relativeLayoutFailedToLoad.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void hideFailedToLoadWithDelay() {
        showFailedToLoad(false);
    }

    protected void showLoading(boolean show) {
        if (relativeLayoutTransparentScreen != null) {
            if (show) {
                relativeLayoutTransparentScreen.setVisibility(View.VISIBLE);
                relativeLayoutTransparentScreen.setAlpha(0.8f);
            } else {
                relativeLayoutTransparentScreen.setVisibility(View.GONE);
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBar.setIndeterminate(show);
        }
    }

    @Override
    public void onContactClick(UiContactModel contact) {
        // Ignores empty ids and the user's own id.
        if (TextUtils.isEmpty(contact.getId()) || TextUtils.equals(applicationDataManager.getMyUserId(), contact.getId())) {
            return;
        }
        Contact assignedUser = addressBookManager.getContact(contact.getId());
        // An unknown member with unlinked search disabled falls through both branches, so the tap
        // does nothing.
        if (assignedUser == null && applicationDataManager.isEnabledSearchUnlinkedUsers()) {
            assignContact(contact.getId(), true);
            showLoading(true);
        }
        if (assignedUser != null) {
            navigationToTalkFragment(contact.getId());
        }

    }

    @Subscribe
    public void onEvent(UIContactsAddedEvent event) {
        // Events are ignored when nothing is pending or while a search is in progress. In the
        // search case the timeout is still armed and will fire unless a later event matches.
        if (TextUtils.isEmpty(assignContactId) || event.getNewUsers() == null || isSearching) {
            return;
        }
        // The first user matching the pending id clears it, cancels the timeout, hides the spinner
        // and opens the talk screen; other users in the event are not examined.
        for (User user : event.getNewUsers()) {
            if (TextUtils.equals(user.getId(), assignContactId)) {
                assignContactId = null;
                failedAssignContactHandler.removeCallbacks(failedAssignContactRunnable);
                showLoading(false);
                navigationToTalkFragment(user.getId());
                return;
            }
        }
    }

    @Override
    public void onContactChecked(UiContactModel contact, boolean isChecked) {
    }

    @Override
    public void onContactLongClick(UiContactModel contact, View view) {
    }

    @Override
    public void onContactPttClick(UiContactModel contact) {
    }

    @Override
    public void onContactRemoved(UiContactModel model) {
    }

    @Override
    public void onContactLocationClick(UiContactModel contact) {
    }

    @Override
    public void onSearch(String searchTerm) {
        this.query = searchTerm;
        contactsFragment.filterList(searchTerm);
    }

    @Override
    public void beginSearch() {
        isSearching = true;
        contactsFragment.beginSearch();
    }

    @Override
    public void endSearch() {
        isSearching = false;
        contactsFragment.endSearch();
        // Clearing the query stops onResume from restoring text after the search panel is closed.
        this.query = "";
    }

    @Override
    public void onSearchBack() {
        onBackPressed();
    }


    @Override
    public boolean canRemoveMyUser() {
        return false;
    }

    @Override
    public void onRemoveMyUser() {

    }

}
