/*
 * Shows the details of one contact chosen by its id: the display name in a header, and a list of
 * labelled rows for the contact's non-empty fields. afterViews looks the contact up in the address
 * book manager and fills both parts. Event-bus handlers later rebuild them on a details update,
 * swap in a newer contact object when the contact list changes, and close the screen when the
 * contact is removed or no longer listed. The back arrow's click listener is attached only between
 * onResume and onPause.
 */
package com.vellerex.italk.gui.fragments;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIContactsChangedEvent;
import com.vellerex.italk.gui.events.UIContactsDetailsUpdateEvent;
import com.vellerex.italk.gui.events.UIContactsRemovedEvent;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.models.ContactInfoUi;
import com.vellerex.italk.gui.views.adapters.ContactInfoAdapter;
import com.vellerex.italk.gui.views.helpers.RemoveContactDialogHelper;
import com.pelberen.sdk.models.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_contact_info)
public class ContactInfoFragment extends BaseFragment {
    public static final String TAG = ContactInfoFragment.class.getSimpleName();
    /**
     * Key for the address book lookup, and the value each of the three event handlers compares
     * against.
     */
    @FragmentArg
    String contactId;
    @ViewById
    ImageView imageViewArrowBack;
    @ViewById
    TextView textViewContactDisplayName;
    @ViewById
    RecyclerView contactInfoRecycler;
    @Bean
    AddressBookManager addressBookManager;
    @Bean
    RemoveContactDialogHelper removeContactDialogHelper;
    /**
     * Null until afterViews runs, and stays null if the lookup returns null; initHeader and
     * initContactInfoData then draw nothing.
     */
    Contact contact = null;

    @AfterViews
    protected void afterViews() {
        // The lookup is done synchronously before the two @UiThread calls, so both see the contact
        // even though they may run after this method returns.
        contact = addressBookManager.getContact(contactId);
        initHeader();
        initContactInfoData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view reference is cleared when the fragment's view is destroyed, so it can be null
        // here.
        if (imageViewArrowBack != null) {
            imageViewArrowBack.setOnClickListener(v -> close());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listener means a click while paused cannot close the screen.
        if (imageViewArrowBack != null) {
            imageViewArrowBack.setOnClickListener(null);
        }
    }

    @UiThread
    protected void close() {
        onBackPressed(true);
    }

    @UiThread
    protected void initContactInfoData() {
        if (contact == null) {
            return;
        }
        // Rows are added in a fixed order (department, role, short code, info, phone), skipping
        // null or empty fields. For example, a contact with only a department and a phone set
        // gives two rows in that order.
        List<ContactInfoUi> itemList = new ArrayList<>();
        if (!TextUtils.isEmpty(contact.getDepartment())) {
            itemList.add(new ContactInfoUi(R.string.department, contact.getDepartment()));
        }
        if (!TextUtils.isEmpty(contact.getRole())) {
            // Only the role row also carries the contact's colour.
            itemList.add(new ContactInfoUi(R.string.role, contact.getRole(), contact.getColor()));
        }
        if (!TextUtils.isEmpty(contact.getShortCode())) {
            itemList.add(new ContactInfoUi(R.string.short_code, contact.getShortCode()));
        }
        if (!TextUtils.isEmpty(contact.getInfo())) {
            itemList.add(new ContactInfoUi(R.string.info, contact.getInfo()));
        }
        if (!TextUtils.isEmpty(contact.getPhone())) {
            itemList.add(new ContactInfoUi(R.string.phone_number, contact.getPhone()));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(contactInfoRecycler.getContext(), layoutManager.getOrientation());
        // This method runs again on every details update, so the divider is added only while the
        // recycler has no decoration, instead of stacking one per refresh.
        if (contactInfoRecycler.getItemDecorationCount() == 0) {
            contactInfoRecycler.addItemDecoration(dividerItemDecoration);
        }
        contactInfoRecycler.setLayoutManager(layoutManager);
        // The cast holds because itemList was created as an ArrayList; the new adapter replaces
        // any earlier one.
        ContactInfoAdapter adapter = new ContactInfoAdapter((ArrayList<ContactInfoUi>) itemList);
        contactInfoRecycler.setAdapter(adapter);
    }

    @UiThread
    protected void showRemoveContactDialog(Contact contact) {
        // Without a display name there is nothing to put in the dialog, so no dialog is shown.
        if (contact == null || contact.getDisplayName() == null) {
            return;
        }
        // The callback passed here only closes this screen.
        removeContactDialogHelper.showRemoveContactDialog(getContext(), contact.getDisplayName(), (dialog, which) -> {
            close();
        });
    }

    @UiThread
    protected void initHeader() {
        if (contact != null && contact.getDisplayName() != null && textViewContactDisplayName != null) {
            textViewContactDisplayName.setText(contact.getDisplayName());
        }
    }

    @Subscribe
    public void onEvent(UIContactsDetailsUpdateEvent event) {
        // Both the header and the rows are rebuilt from the contact object already held; this
        // handler does not fetch the contact again.
        if (event.getUpdateContactIds().contains(contactId)) {
            initHeader();
            initContactInfoData();
        }
    }

    @Subscribe
    public void onEvent(UIContactsRemovedEvent event) {
        // Removed users are checked before removed groups, and the first match closes the screen
        // and ends the search.
        for (Contact remoteUser : event.getRemovedUsers()) {
            if (remoteUser.getId().equals(contactId)) {
                close();
                return;
            }
        }
        for (Contact remoteGroup : event.getRemovedGroups()) {
            if (remoteGroup.getId().equals(contactId)) {
                close();
                return;
            }
        }

    }

    @Subscribe
    public void onEvent(UIContactsChangedEvent event) {
        // Unlike the details update, a match here replaces the held contact but refreshes only the
        // header, so the rows keep their old values.
        for (Contact user : event.getUserList()) {
            if (TextUtils.equals(user.getId(), contactId)) {
                contact = user;
                initHeader();
                return;
            }
        }
        for (Contact group : event.getGroupList()) {
            if (TextUtils.equals(group.getId(), contactId)) {
                contact = group;
                initHeader();
                return;
            }
        }
        // Reached only when the contact is in neither list, which is treated the same as a
        // removal.
        close();
    }

}
