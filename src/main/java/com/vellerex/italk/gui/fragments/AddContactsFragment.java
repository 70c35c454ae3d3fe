/*
 * Screen for picking users to add: afterViews embeds a checkable ContactsListFragment that leaves
 * out the ids in ignoreContacts and includes the own user. Check events from that list keep
 * selectedContacts up to date, and the add button is enabled only while it is non-empty. The
 * search panel forwards begin, end and query text to the embedded list. Pressing add hands the
 * selection to the registered AddContactsFragmentListener, if there is one, and then goes back, as
 * the back image also does.
 */
package com.vellerex.italk.gui.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.ContactsFragmentType;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.vellerex.italk.gui.views.widgets.SearchViewPanel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EFragment(R.layout.fragment_add_contacts_selector)
public class AddContactsFragment extends GlanceContentFragment implements SearchViewPanel.SearchViewPanelListener, ContactActionsListener {

    public static final String TAG = "com.vellerex.italk.gui.fragments.AddContactsFragment";

    @ViewById(R.id.imageViewBack)
    ImageView imageViewBack;

    @ViewById(R.id.buttonAdd)
    Button buttonAdd;

    @ViewById(R.id.searchViewPanel)
    SearchViewPanel searchViewPanel;

    @FragmentArg
    String[] ignoreContacts;

    /**
     * Created in initContactsFragment and stays null when no child fragment manager is available;
     * beginSearch and endSearch check for that.
     */
    private ContactsListFragment contactsListFragment;

    /**
     * Set by beginSearch and cleared by endSearch.
     */
    private boolean search = false;

    /**
     * Ids of checked contacts, each held at most once and never empty; add passes this list itself
     * to the listener.
     */
    private ArrayList<String> selectedContacts = new ArrayList<>();

    public interface AddContactsFragmentListener{
        void addContacts(List<String> contactsToAdd);
    }

    /**
     * Optional receiver of the selection, set through setAddContactsFragmentInterface.
     */
    private AddContactsFragmentListener addContactsFragmentInterface;


    @AfterViews
    public void afterViews(){
        initContactsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageViewBack != null) {
            // Listeners are attached on each resume and removed in onPause, so clicks and search
            // input are ignored while the fragment is paused.
            imageViewBack.setOnClickListener(v -> close());
        }
        if (buttonAdd != null) {
            buttonAdd.setOnClickListener(v -> add());
        }
        if (searchViewPanel != null){
            searchViewPanel.setSearchViewPanelListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageViewBack != null) {
            imageViewBack.setOnClickListener(null);
        }
        if (buttonAdd != null) {
            buttonAdd.setOnClickListener(null);
        }
        if (searchViewPanel != null){
            searchViewPanel.setSearchViewPanelListener(null);
        }
    }

    private void close(){
        getActivity().onBackPressed();
    }

    private void add(){
        // The listener receives selectedContacts itself, not a copy; afterwards the fragment is
        // closed through the activity's back handling.
        if (addContactsFragmentInterface != null) {
            addContactsFragmentInterface.addContacts(selectedContacts);
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void initContactsFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        ContactsFragmentType contactsFragmentType = ContactsFragmentType.Users;
        // A checkable user list that includes the own user and skips ignoreContacts; this fragment
        // is set as its action listener, so checks reach onContactChecked.
        contactsListFragment = ContactsListFragment_.builder()
                .contactsType(contactsFragmentType)
                .viewMode(ContactsListFragment.ViewMode.checkable)
                .ignoreContacts(ignoreContacts)
                .showMyUser(true)
                .build();
        contactsListFragment.setContactActionsListener(this);
        // commitNow applies the replace at once, so contactsListFragment is in place when
        // afterViews returns; the tag lets the child manager find it.
        fragmentManager.beginTransaction()
                .replace(R.id.fragmentPlaceHolder, contactsListFragment, "ContactsListFragment_").commitNow();
    }

    public void setAddContactsFragmentInterface(AddContactsFragmentListener addContactsFragmentListener) {
        addContactsFragmentInterface = addContactsFragmentListener;
    }

    //SearchPanelInterface

    @Override
    public void onSearchBack() {

    }

    @Override
    public void onSearch(String strSearch) {
        contactsListFragment.filterList(strSearch);
    }

    @Override
    public void beginSearch() {

        if (contactsListFragment != null) {
            contactsListFragment.beginSearch();
        }
        search = true;
    }

    @Override
    public void endSearch() {
        if (contactsListFragment != null) {
            contactsListFragment.endSearch();
        }
        search = false;
    }

    // Contact Interface
    @Override
    public void onContactClick(UiContactModel uiContactModel) {

    }

    @Override
    public void onContactLongClick(UiContactModel uiContactModel, View view) {

    }

    @Override
    public void onContactPttClick(UiContactModel uiContactModel) {

    }

    @Override
    public void onContactLocationClick(UiContactModel uiContactModel) {

    }

    @Override
    public void onContactRemoved(UiContactModel uiContactModel) {

    }

    @Override
    public boolean canRemoveMyUser() {
        // Answers no when the list asks whether the own user may be removed from it.
        return false;
    }

    @Override
    public void onRemoveMyUser() {

    }

    @Override
    public void onContactChecked(UiContactModel uiContactModel, boolean checked) {
        // A null model or an empty id is ignored and leaves the button state unchanged.
        if (uiContactModel == null) {
            return;
        }
        String contactId = uiContactModel.getId();
        if (TextUtils.isEmpty(contactId)) {
            return;
        }
        // The contains checks keep each id once: checking A twice gives [A], then unchecking A
        // gives [] and disables the button.
        if (checked) {
            if (!selectedContacts.contains(contactId)) {
                selectedContacts.add(contactId);
            }
        } else {
            if (selectedContacts.contains(contactId) ) {
                selectedContacts.remove(contactId);
            }
        }
        if (buttonAdd != null) {
            buttonAdd.setEnabled(selectedContacts.size() > 0 );
        }
    }

}
