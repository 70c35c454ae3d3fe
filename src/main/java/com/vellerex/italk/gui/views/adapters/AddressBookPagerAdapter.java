/*
 * Builds the four address-book pages once, in the constructor: online contacts, groups, users and
 * cameras. Where the host's child fragment manager has already restored a page, that instance is
 * reused instead of the new one. The three contact-list pages are given the check-mode and
 * contact-action listeners. `createFragment` hands out these prebuilt instances by position, and
 * `filter` passes a query to one page.
 */
package com.vellerex.italk.gui.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.vellerex.italk.gui.fragments.CamerasFragment_;
import com.vellerex.italk.gui.fragments.ContactsListFragment;
import com.vellerex.italk.gui.fragments.ContactsListFragment_;
import com.vellerex.italk.gui.models.ContactsFragmentType;
import com.vellerex.italk.gui.models.ISearchable;
import com.vellerex.italk.gui.views.listeners.CheckModeListener;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;

import java.util.ArrayList;

public class AddressBookPagerAdapter extends FragmentStateAdapter {

    private ArrayList<Fragment> fragmentsList = new ArrayList<>();

    public AddressBookPagerAdapter(Fragment fragment, CheckModeListener checkModeListener, ContactActionsListener contactActionsListener) {
        super(fragment);

        // A new fragment is built even when a restored one is found and used instead. The
        // listeners are set on whichever instance is returned, so restored pages get the current
        // listeners too. The cast assumes that the fragment stored under that tag is a
        // `ContactsListFragment`.
        ContactsListFragment onlineContactsFragment = (ContactsListFragment) findRestored(fragment, 0, ContactsListFragment_.builder()
                .contactsType(ContactsFragmentType.Online)
                .enableCheckModeByLongClick(true)
                .build());
        onlineContactsFragment.setContactActionsListener(contactActionsListener);
        onlineContactsFragment.setCheckModeListener(checkModeListener);
        fragmentsList.add(onlineContactsFragment);

        ContactsListFragment groupsFragment = (ContactsListFragment) findRestored(fragment, 1, ContactsListFragment_.builder()
                .contactsType(ContactsFragmentType.Groups)
                .enableCheckModeByLongClick(true)
                .build());
        groupsFragment.setContactActionsListener(contactActionsListener);
        groupsFragment.setCheckModeListener(checkModeListener);
        fragmentsList.add(groupsFragment);

        ContactsListFragment usersFragment = (ContactsListFragment) findRestored(fragment, 2, ContactsListFragment_.builder()
                .contactsType(ContactsFragmentType.Users)
                .enableCheckModeByLongClick(true)
                .build());
        usersFragment.setContactActionsListener(contactActionsListener);
        usersFragment.setCheckModeListener(checkModeListener);
        fragmentsList.add(usersFragment);

        // The cameras page is position 3 and gets no listeners.
        fragmentsList.add(findRestored(fragment, 3, CamerasFragment_.builder().build()));
    }

    /**
     * Returns the page that the state adapter already restored for this position, if any,
     * otherwise the newly built one. The state adapter tags its pages "f" + item id.
     */
    private static Fragment findRestored(Fragment host, int position, Fragment built) {
        Fragment existing = host.getChildFragmentManager().findFragmentByTag("f" + position);
        return existing != null ? existing : built;
    }

    @Override
    public Fragment createFragment(int position) {
        // `getItemCount` equals the list size, so positions 0 to 3 get their prebuilt page; the
        // null branch applies only outside that range.
        if (position < fragmentsList.size())
            return fragmentsList.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        return fragmentsList.size();
    }

    public ArrayList<Fragment> getFragmentsList() {
        return fragmentsList;
    }

    /**
     * The position must be from 0 to 3, or `get` throws; a page that is not `ISearchable` ignores
     * the query.
     */
    public void filter(String query, int position) {
        Fragment fragment = fragmentsList.get(position);
        if (fragment instanceof ISearchable) {
            ((ISearchable)fragment).filterList(query);
        }
    }
}
