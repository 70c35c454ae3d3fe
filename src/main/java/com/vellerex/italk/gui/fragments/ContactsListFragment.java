/*
 * Shows address-book contacts in a sorted, searchable RecyclerView list: users, groups, the
 * members of one group, or a fixed list of ids. refreshData rebuilds the sourceData map (contact
 * id to UiContactModel) from AddressBookManager, choosing the source by groupMembersId, then
 * fixedContacts, then contactsType. The adapter is then fed either all of sourceData or the output
 * of the Filter, which copies and highlights the matching models. EventBus subscribers patch
 * sourceData when contacts, presence, transmissions or details change, then refresh the adapter so
 * that an active search query still applies. afterView must build the comparators and the filter
 * before onResume calls initAdapter, which passes them into the new ContactsAdapter.
 */
package com.vellerex.italk.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.vellerex.italk.R;
import com.vellerex.italk.common.StringUtils;
import com.vellerex.italk.gui.events.UIContactPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIContactTransmissionChangeEvent;
import com.vellerex.italk.gui.events.UIContactsAddedEvent;
import com.vellerex.italk.gui.events.UIContactsChangedEvent;
import com.vellerex.italk.gui.events.UIContactsDetailsUpdateEvent;
import com.vellerex.italk.gui.events.UIContactsRemovedEvent;
import com.vellerex.italk.gui.events.UIGroupMembersPresenceChangedEvent;
import com.vellerex.italk.gui.managers.ActivityManager;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.models.ContactsFragmentType;
import com.vellerex.italk.gui.models.ISearchable;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.adapters.ContactsAdapter;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.listeners.CheckModeListener;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.models.presence.PresenceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hands itself to ContactsAdapter both as the ContactActionsListener and as the
 * SortedListAdapter.Callback. Row clicks and edit completion therefore arrive here first, and most
 * are then forwarded to contactActionsListener.
 */
public class ContactsListFragment extends BaseFragment implements ISearchable, SortedListAdapter.Callback, View.OnLayoutChangeListener, ContactActionsListener {
    public static String TAG = "ContactsListFragment";

    @ViewById(R.id.fragment_contacts_list_list)
    RecyclerView recyclerView;

    @ViewById(R.id.fragment_contacts_list_tv_load_contacts)
    TextView textViewLoading;

    @ViewById(R.id.fragment_contacts_list_no_contacts_alert)
    TextView textViewNoContacts;

    @ViewById(R.id.fragment_contacts_list_search_no_result)
    TextView textViewNoResult;

    @StringRes(R.string.address_book_view_you)
    String youText;

    @Bean
    AddressBookManager addressBookManager;

    @Bean
    VoiceManager voiceManager;

    @Bean
    ActivityManager activityManager;

    @Bean
    SettingsManager settingsManager;

    @Bean
    ApplicationDataManager applicationDataManager;

    /**
     * Decides which contacts refreshData loads, which key COMPARATOR sorts on first, which text
     * the no-contacts alert shows, and how presence and transmission events are filtered.
     */
    @FragmentArg
    ContactsFragmentType contactsType;

    /**
     * Copied into excludeContactHashSet in afterView. Those ids are skipped by the main loop of
     * refreshData, by presence updates and by transmission events.
     */
    @FragmentArg
    String[] ignoreContacts;

    /**
     * When true, refreshData adds the own user marked as my user and labelled with youText. It is
     * set to false once the own user is removed from the list.
     */
    @FragmentArg
    boolean showMyUser;

    @FragmentArg
    boolean canRemoveMyUser;

    /**
     * Fallback checked state, used only when a contact has no earlier model in the snapshot that
     * refreshData keeps.
     */
    @FragmentArg
    String checkedItemId; //For Single Checked Item mode

    /**
     * Master copy of the list, keyed by contact id. The adapter only ever shows these values,
     * either whole or as filtered copies. loadGroupMembers also writes to it from a background
     * thread.
     */
    private ConcurrentHashMap<String, UiContactModel> sourceData = new ConcurrentHashMap<>();
    /**
     * Ids the user has checked. While check mode or the checkable view is on, refreshData marks
     * these contacts as checked. onResume can replace the set with the one held by
     * checkModeListener.
     */
    private HashSet<String> checkedContactHashSet = new HashSet<>();
    private CheckModeListener checkModeListener;
    ContactActionsListener contactActionsListener = null;
    private HashSet<String> excludeContactHashSet = new HashSet<>();
    /**
     * Filled by loadGroupMembers and read when a group-member presence event names a member.
     */
    private Hashtable<String, Contact> groupMembers = new Hashtable<>();
    /**
     * Highlight colour used for search matches and for the youText label. It is computed once,
     * when the fragment object is constructed.
     */
    private int spanColor = ThemeColorsHelper.getPrimaryColor(getContext());

    /**
     * Last query given to filterList; empty means no search. Several handlers push sourceData
     * straight to the adapter only when this is empty, because otherwise the filter owns the
     * adapter contents.
     */
    String filterQuery = "";
    /**
     * When true, the first long click turns check mode on and checks the pressed contact.
     */
    boolean enableCheckModeByLongClick = false;

    /**
     * checkable makes every model show a checkbox and keeps checks across rebuilds. remove makes
     * models show the remove control.
     */
    ViewMode viewMode = ViewMode.regular;

    public enum ViewMode {
        regular,
        unselected,
        checkable,
        remove,
        searchResults,
        selectable
    }

    /**
     * When non-null, refreshData loads only these ids instead of loading by contactsType, and
     * presence or transmission events for other ids are ignored.
     */
    String[] fixedContacts = null;

    /**
     * When set, the list shows the members of this group, loaded in the background and sorted with
     * GROUP_MEMBERS_COMPARATOR.
     */
    String groupMembersId = null;

    /**
     * First visible row, saved in onSaveInstanceState and restored once by onEditFinished, which
     * then resets it to zero.
     */
    protected int scrollPosition;

    boolean isCheckMode = false;
    /**
     * True while loadGroupMembers runs. onResume then skips refreshAdapter, because
     * loadGroupMembers refreshes the adapter itself when it finishes.
     */
    private boolean duringLoadingGroupMembers;


    /**
     * Built in afterView. initAdapter passes one of these to the adapter, so they must exist
     * before the first initAdapter call.
     */
    private Comparator<UiContactModel> COMPARATOR = null;
    private Comparator<UiContactModel> GROUP_MEMBERS_COMPARATOR = null;

    private ContactsAdapter adapter;


    private Filter filter = null;


    /**
     * Runs once the views are bound, before onResume. It prepares the exclusion set, both
     * comparators and the search filter.
     */
    @Override
    protected void afterView() {


        if (ignoreContacts != null)
            excludeContactHashSet = new HashSet<>(Arrays.asList(ignoreContacts));

        // Sort key order: a first key chosen by contactsType, then the own user ahead of everyone
        // else, then display name ignoring case.
        COMPARATOR = new SortedListAdapter.ComparatorBuilder<UiContactModel>()

                .setOrderForModel(UiContactModel.class,
                        (o1, o2) ->
                        {
                            Presence presence1;
                            Presence presence2;

                            // A missing presence is replaced by a default Presence, so the
                            // emergency and connected keys below can compare without null checks.
                            if (o1.getPresence() != null)
                                presence1 = o1.getPresence();
                            else
                                presence1 = new Presence();

                            if (o2.getPresence() != null)
                                presence2 = o2.getPresence();
                            else
                                presence2 = new Presence();

                            int compareTo = 0;

                            // For Groups the favourite key is used only when at least one side is
                            // a favourite; for Users and Online it is always used. Example: o1 not
                            // a favourite and o2 a favourite gives Boolean.compare(true, false) =
                            // 1, so o2 sorts first. A Groups pair with no favourite leaves
                            // compareTo at 0 and falls through to the name.
                            if (((o1.isFavorite() || o2.isFavorite()) && contactsType == ContactsFragmentType.Groups)
                                    || contactsType == ContactsFragmentType.Users
                                    || contactsType == ContactsFragmentType.Online
                            ) //in Group fragment favorite is placed at the start of list
                            {
                                compareTo = Boolean.compare(o2.isFavorite(), o1.isFavorite());
                            } else if (contactsType == ContactsFragmentType.MapClusterContacts) {
                                // In MapClusterContacts, contacts in emergency come before the
                                // rest.
                                compareTo = Boolean.compare(presence2.isEmergency(), presence1.isEmergency());
                            } else if (contactsType == ContactsFragmentType.AllContactsOnlineFirst) {
                                // In AllContactsOnlineFirst, connected contacts come before
                                // disconnected ones.
                                compareTo = Boolean.compare(Presence.isConnected(presence2), Presence.isConnected(presence1));

                            }

                            if (compareTo != 0) {
                                return compareTo;
                            }

                            // If o2 is the own user the result is 1, so o2 goes first; if o1 is,
                            // the result is -1. Either way the own user leads.
                            if (o1.isMyUser() != o2.isMyUser()) {
                                return o2.isMyUser() ? 1 : -1;
                            }

                            // signum keeps the result in the range -1 to 1 whatever
                            // compareToIgnoreCase returns.
                            return Integer.signum(o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName()));
                        }

                )
                .build();


        // Group-member order: the own contact first, matched by id against getMyContact, then
        // emergency, then connected, then name ignoring case.
        GROUP_MEMBERS_COMPARATOR = new SortedListAdapter.ComparatorBuilder<UiContactModel>()

                .setOrderForModel(UiContactModel.class, new Comparator<UiContactModel>() {
                    @Override
                    public int compare(UiContactModel o1, UiContactModel o2) {
                        // A null model compares equal to anything.
                        if (o1 == null || o2 == null) {
                            return 0;
                        }

                        Presence presence1;
                        Presence presence2;

                        if (o1.getPresence() != null)
                            presence1 = o1.getPresence();
                        else
                            presence1 = new Presence();

                        if (o2.getPresence() != null)
                            presence2 = o2.getPresence();
                        else
                            presence2 = new Presence();

                        boolean o1ismy = o1.getId().equals(addressBookManager.getMyContact().getId());
                        boolean o2ismy = o2.getId().equals(addressBookManager.getMyContact().getId());

                        // Applies only when exactly one side is the own contact. With o1 as the
                        // own contact, Boolean.compare(false, true) = -1, so o1 sorts first.
                        if ((o1ismy || o2ismy) && (o1ismy != o2ismy)) {
                            return Boolean.compare(o2ismy, o1ismy);

                        }

                        int compareResult = 0;

                        compareResult = Boolean.compare(presence2.isEmergency(), presence1.isEmergency());
                        if (compareResult != 0) {
                            return compareResult;
                        }
                        if (compareResult != 0) {
                            return compareResult;
                        }
                        compareResult = Boolean.compare(Presence.isConnected(presence2), Presence.isConnected(presence1));
                        if (compareResult != 0) {
                            return compareResult;
                        }


                        return Integer.signum(o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName()));
                    }
                })
                .build();


        // Filter handed to ContactsAdapter. Android runs performFiltering off the main thread and
        // publishResults on it.
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Works on copies made by filterByText, so highlighting never changes the models
                // stored in sourceData.
                List<UiContactModel> result = filterByText(sourceData.values(), constraint.toString());

                FilterResults filterResults = new FilterResults();
                filterResults.count = result.size();
                filterResults.values = result;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Updates the no-result label before the rows are swapped.
                displayNoResults(results.count);

                // filterByText returns an ArrayList, so matches from this filter pass the
                // instanceof check. Zero matches replace the rows with an empty list, so old rows
                // do not linger.
                if (results.count > 0) {
                    if (results.values instanceof ArrayList)
                        adapter.edit().replaceAll((ArrayList<UiContactModel>) results.values).commit();
                } else {
                    adapter.edit().replaceAll(new ArrayList<UiContactModel>()).commit();
                }
            }
        };

    }

    /**
     * Re-syncs check state, sets up the RecyclerView, rebuilds sourceData, creates a fresh adapter
     * (which applies filterQuery) and then pushes the data.
     */
    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        // The listener's check mode and checked ids replace the local ones before refreshData uses
        // them to mark models.
        if (checkModeListener != null) {
            isCheckMode = checkModeListener.isCheckMode();
            checkedContactHashSet = checkModeListener.getCheckedItems();
        }

        setRecyclerView();

        refreshData();

        initAdapter(false);

        // While group members are loading, loadGroupMembers calls refreshAdapter itself once it is
        // done.
        if (!duringLoadingGroupMembers)
            refreshAdapter();

    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        // Paired with addOnLayoutChangeListener in setRecyclerView, which onResume calls each
        // time. Removing it here stops the listener from being registered twice.
        recyclerView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Detaching the callback stops onEditFinished from running for edits made while the fragment
     * is stopped. onResume builds a new adapter anyway.
     */
    @Override
    public void onStop() {
        //Don't update the adapter
        if (adapter != null) adapter.removeCallback(this);

        super.onStop();
    }

    /**
     * The host activity becomes the action listener if it implements ContactActionsListener.
     * setContactActionsListener can replace it later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContactActionsListener) {
            contactActionsListener = (ContactActionsListener) context;
        }
    }


    /**
     * Records the first visible row so that onEditFinished can scroll back to it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

    }

    /**
     * Switches the list to a fixed set of ids and rebuilds it. With no active query the adapter
     * must already exist; with a query active the adapter is left as it is.
     */
    public void updateSourceContacts(String[] contactIds) {
        this.fixedContacts = contactIds;

        refreshData();

        //maybe user filtered if so adapter is already refresh
        if (TextUtils.isEmpty(filterQuery))
            adapter.edit().replaceAll(sourceData.values()).commit();
    }

    /**
     * Returns every loaded id, including those hidden by the current search, as a new list.
     */
    public ArrayList<String> getContacts() {
        return new ArrayList<>(sourceData.keySet());
    }

    /**
     * initAdapter(true) rebuilds sourceData so the models carry the new checkbox and remove flags,
     * then creates a new adapter. refreshAdapter then pushes the rebuilt data into it.
     */
    public void changeViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        initAdapter(true);
        refreshAdapter();
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setCheckModeListener(CheckModeListener checkModeListener) {
        this.checkModeListener = checkModeListener;
    }

    public void setContactActionsListener(ContactActionsListener contactActionsListener) {
        this.contactActionsListener = contactActionsListener;
    }

    /**
     * Returns the ids of the rows currently shown, in sorted order and after filtering. The
     * adapter must already exist.
     */
    public ArrayList<String> getCurContactsIds() {
        ArrayList<String> curContactIds = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            curContactIds.add(adapter.getItem(i).getId());
        }
        return curContactIds;
    }

    /**
     * Does nothing if the id is not loaded or the RecyclerView has no adapter. Otherwise it clears
     * the model's flag and redraws every row; checkedContactHashSet is not changed.
     */
    public void unCheckContact(String contactId) {
        UiContactModel uiContactModel = sourceData.get(contactId);

        if (uiContactModel == null) {
            return;
        }

        if (recyclerView.getAdapter() != null) {
            uiContactModel.setChecked(false);
            recyclerView.getAdapter().notifyDataSetChanged();
        }


    }

    protected void initOnlineUsersCount() {

        for (UiContactModel contact : sourceData.values()) {
            if (contact.getPresence() == null)
                continue;

            if (contact.getPresence().isConnected()) {
            }

        }
    }


    /**
     * Shows "no result" plus the query only when a search is active, nothing matched, and the
     * no-contacts alert is hidden.
     */
    private void displayNoResults(int itemCount) {
        if (textViewNoResult == null) {
            return;
        }

        if (itemCount != 0 || filterQuery == null || filterQuery.isEmpty() || textViewNoContacts.getVisibility() == View.VISIBLE) {
            textViewNoResult.setVisibility(View.GONE);
            return;
        }

        String temp = "";
        // Trailing whitespace is removed, so "Ann  " becomes "Ann". A query of only spaces leaves
        // the suffix empty.
        if (filterQuery.trim().length() != 0)
            temp = filterQuery.replaceAll("\\s+$", "");


        textViewNoResult.setText(getResources().getString(R.string.address_book_no_result) + " " + temp);
        textViewNoResult.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses a CameraCallFragment already registered under the tag cameraCallFragment; otherwise
     * it builds one for the selected camera and shows it.
     */
    private void onCameraSelected(Camera selectedContact) {
        CameraCallFragment cameraCallFragment = null;
        if (getActivity() != null)
            cameraCallFragment = (CameraCallFragment) (getActivity()).getSupportFragmentManager().
                    findFragmentByTag("cameraCallFragment");
        if (cameraCallFragment == null) {

            cameraCallFragment = CameraCallFragment_.builder().displayName(selectedContact.getDisplayName()).contactId(selectedContact.getId()).build();
        }


        setContentFragment(cameraCallFragment, CameraCallFragment.TAG, false);
    }


    /**
     * Returns null only for a null contact. Transmission fields are null when the contact has no
     * active transmission. The checkbox shows in check mode or the checkable view, and the remove
     * control shows in remove mode.
     */
    @Nullable
    private UiContactModel getUiContactModel(Contact contact, boolean isChecked) {
        if (contact == null) {
            return null;
        }

        ActiveTransmission activeTransmissions = activityManager.getActiveTransmissions(contact.getId());

        if (activeTransmissions == null) {
            return new UiContactModel(contact, null, null, null, null, isChecked, isCheckMode|| viewMode==ViewMode.checkable, viewMode == ViewMode.remove);
        }
        // The other party's name comes from the address book when that contact is known, otherwise
        // from the transmission itself. The colour comes only from the address book.
        Contact activeContact = addressBookManager.getContact(activeTransmissions.getActiveContactId());
        String activeContactName = activeContact != null ? activeContact.getDisplayName() : activeTransmissions.getActiveContactDisplayName();
        String activeContactColor = activeContact != null ? activeContact.getColor() : null;


        return new UiContactModel(contact, activeTransmissions.getIncomingTransmissionType(), activeTransmissions.getOutgoingTransmissionType(), activeContactName, activeContactColor, isChecked, isCheckMode|| viewMode==ViewMode.checkable, viewMode == ViewMode.remove);
    }


    /**
     * Synchronized with the event handlers that also lock this fragment, so a rebuild and a patch
     * do not interleave. Source order: group members, then fixed ids, then contactsType.
     */
    private synchronized void refreshData() {

        // Snapshot kept so earlier check states survive the rebuild. In check mode outside the
        // checkable view the snapshot is empty, so checks come only from checkedContactHashSet and
        // checkedItemId.
        ConcurrentHashMap<String, UiContactModel> oldSourceData = viewMode != ViewMode.checkable && isCheckMode ? new ConcurrentHashMap<>() : new ConcurrentHashMap<>(sourceData);

        sourceData.clear();

        List<Contact> contacts = new ArrayList<>();

        // Group members load on a background thread and fill sourceData themselves, so contacts
        // stays empty for the loop below.
        if (groupMembersId != null) {
            loadGroupMembers();
        } else if (fixedContacts != null) {
            for (String contactIds : fixedContacts) {
                Contact contact = addressBookManager.getContact(contactIds);
                if (contact != null) {
                    contacts.add(contact);
                }
            }
        } else if (contactsType == ContactsFragmentType.Groups) {
            for (Group groups : addressBookManager.getGroupsList()) {
                contacts.add(groups);
            }
        } else if (contactsType == ContactsFragmentType.Online) {
            // Online keeps only users whose presence reports connected.
            for (User user : addressBookManager.getUsersList()) {
                if (user.getPresence().isConnected())
                    contacts.add(user);
            }
        } else if (contactsType == ContactsFragmentType.MapContacts) {
            // MapContacts keeps connected users that have a location and are not in standby. Their
            // models go straight into sourceData, bypassing the exclusion set and the check logic.
            for (User user : addressBookManager.getUsersList()) {
                if (user.getLocation() != null && Presence.isConnected(user.getPresence()) && !user.getPresence().isStandby()) {
                    UiContactModel uiContactModel = getUiContactModel(user, false);
                    if (uiContactModel != null && Presence.isConnected(uiContactModel.getPresence())) {
                        sourceData.put(uiContactModel.getId(), uiContactModel);
                    }
                }
            }

        } else if (contactsType == ContactsFragmentType.Users) {
            for (User user : addressBookManager.getUsersList()) {
                contacts.add(user);
            }
        } else if (contactsType == ContactsFragmentType.MessagingContacts) {
            for (User user : addressBookManager.getUsersList()) {
                contacts.add(user);
            }

            for (Group group : addressBookManager.getMessagingSupportedGroups()) {
                contacts.add(group);
            }
        } else if (contactsType == ContactsFragmentType.AllContactsOnlineFirst) {
            // Users and groups go straight into sourceData, bypassing the exclusion set. Users are
            // never checked here; groups are checked only in the checkable view.
            for (User user : addressBookManager.getUsersList()) {
                UiContactModel uiContactModel = getUiContactModel(user, false);
                if (uiContactModel != null) {
                    sourceData.put(uiContactModel.getId(), uiContactModel);
                }
            }

            for (Group group : addressBookManager.getGroupsList()) {
                // Example: in the checkable view, a group with an earlier model keeps that model's
                // flag, and a new group is checked only if its id equals checkedItemId. In any
                // other view it is unchecked.
                UiContactModel uiContactModel = getUiContactModel(group, viewMode == ViewMode.checkable ? oldSourceData.containsKey(group.getId()) ? oldSourceData.get(group.getId()).isChecked() : group.getId().equals(checkedItemId) : false);
                if (uiContactModel != null) {
                    sourceData.put(uiContactModel.getId(), uiContactModel);
                }
            }

        }


        for (Contact contact : contacts) {
            if (excludeContactHashSet.contains(contact.getId()))
                continue;
            // Outside check mode and the checkable view this is always false. Inside them an id in
            // checkedContactHashSet is checked; otherwise the earlier model's flag is used, or for
            // a new contact whether its id equals checkedItemId.
            boolean isChecked = (viewMode == ViewMode.checkable || isCheckMode) ? checkedContactHashSet.contains(contact.getId())
                    || (oldSourceData.containsKey(contact.getId()) ? oldSourceData.get(contact.getId()).isChecked() : contact.getId().equals(checkedItemId)) : false;

            UiContactModel uiContactModel = getUiContactModel(contact, isChecked);
            if (uiContactModel != null) {
                sourceData.put(uiContactModel.getId(), uiContactModel);
            }
        }



        // Added after the loop, so it overwrites any entry for the same id. The own user is always
        // unchecked.
        if (showMyUser) {
            String myUser = applicationDataManager.getMyUserId();
            if (!excludeContactHashSet.contains(myUser)) {
                Contact contact = addressBookManager.getContact(myUser);
                if (contact != null) {
                    UiContactModel uiContactModel = getUiContactModel(contact, false);
                    uiContactModel.setMyUser(true);
                    if (getContext() != null)
                        uiContactModel.setSpannable(StringUtils.createSpannableText(youText, spanColor));
                    sourceData.put(uiContactModel.getId(), uiContactModel);

                }
            }
        }


        // With 2500 or more models, item animations are switched off for the whole RecyclerView.
        if (sourceData.size() >= 2500) recyclerView.setItemAnimator(null);


    }

    /**
     * Turning off change animations stops an updated row from cross-fading. A new
     * LinearLayoutManager is attached on every resume.
     */
    private void setRecyclerView() {
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnLayoutChangeListener(this);
    }


    @Background
    protected void loadGroupMembers() {
        duringLoadingGroupMembers = true;
        // The loading label appears only when nothing is on screen yet.
        if (sourceData.size() == 0)
            showLoadingTextView(true);
        groupMembers = addressBookManager.getGroupMembers(groupMembersId);
        // If the lookup returns null, the flag and the label are reset and sourceData is left as
        // refreshData cleared it.
        if (groupMembers == null) {
            groupMembers = new Hashtable<>();
            duringLoadingGroupMembers = false;
            showLoadingTextView(false);
            return;
        }
        // Cleared again just before the refill, so only this group's members remain.
        sourceData.clear();

        for (Contact contact : groupMembers.values()) {
            if (contact == null) continue;
            // Replaces the own contact's display name with youText on the Contact object itself.
            if (!TextUtils.isEmpty(contact.getId()) &&
                    contact.getId().equals(addressBookManager.getMyContact().getId()))
                contact.setDisplayName(youText);

            UiContactModel uiContactModel = getUiContactModel(contact, false);
            sourceData.put(uiContactModel.getId(), uiContactModel);
        }
        duringLoadingGroupMembers = false;
        showLoadingTextView(false);
        // refreshAdapter is @UiThread, so this posts the adapter update to the main thread.
        refreshAdapter();

    }

    @UiThread
    protected void showLoadingTextView(boolean show) {
        if (textViewLoading != null)
            textViewLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @UiThread
    protected void hideLoadingTextView() {
        textViewLoading.setVisibility(View.GONE);
    }

    /**
     * Replaces every adapter row with the whole of sourceData and ignores any active query.
     */
    @UiThread
    protected void refreshAdapter() {
        if (adapter == null) return;
        adapter.edit().replaceAll(sourceData.values()).commit();
    }

    /**
     * Shows sourceData again, at once; while a search is active, the search filters it instead.
     */
    private void refreshAdapterKeepingFilter() {
        if (TextUtils.isEmpty(filterQuery))
            adapter.edit().replaceAll(sourceData.values()).commit();
        else
            adapter.getFilter().filter(filterQuery);
    }

    /**
     * Other list types keep whatever text the alert already has.
     */
    private void displayNoContactsAlert(boolean display) {
        if (textViewNoContacts == null) {
            return;
        }
        if (!display) {
            textViewNoContacts.setVisibility(View.GONE);
            return;
        }

        if (contactsType == ContactsFragmentType.Groups) textViewNoContacts.setText(R.string.address_book_no_groups);
        else if (contactsType == ContactsFragmentType.Online)
            textViewNoContacts.setText(R.string.address_book_no_online_users);
        else if (contactsType == ContactsFragmentType.Users)
            textViewNoContacts.setText(R.string.address_book_no_users);
        else if (contactsType == ContactsFragmentType.AllContactsOnlineFirst)
            textViewNoContacts.setText(R.string.address_book_no_contacts);

        textViewNoContacts.setVisibility(View.VISIBLE);
    }

    /**
     * Returns copies of the source models. With an empty constraint every item is kept. Otherwise
     * an item is kept if its name matches, or if one metadata field matches, checking department,
     * then role, then info, then short code.
     */
    private List<UiContactModel> filterByText(Collection<UiContactModel> source, String constraint) {

        List<UiContactModel> result = new ArrayList<>();
        for (UiContactModel item : source) {
            boolean isMatch = true;

            UiContactModel uiContactModel = new UiContactModel(item, false, isCheckMode|| viewMode==ViewMode.checkable, viewMode == ViewMode.remove);

            // With favourite cleared, search results sort without the favourites-first key.
            uiContactModel.setFavorite(false);

            if (!TextUtils.isEmpty(constraint)) {

                // A name match highlights the name. A miss marks the item as not matching, but a
                // metadata match below can still include it.
                if (isMatch(item.getDisplayName(), constraint)) {
                    uiContactModel.setSpannable(StringUtils.createSpannableText
                            (item.getDisplayName(), constraint, this.spanColor));
                }else{
                    isMatch=false;
                }

                // Only the first matching field is flagged and highlighted. Example: with "ops" in
                // both department and role, only department is marked.
                if (isMatch(item.getMetadataDepartment(), constraint)) {
                    uiContactModel.setMatchDepartment(true);
                    uiContactModel.setSpannableSearchResult(StringUtils.createSpannableText
                            (item.getMetadataDepartment(), constraint, this.spanColor));
                    isMatch = true;
                } else if (isMatch(item.getMetadataRole(), constraint)) {
                    uiContactModel.setMatchRole(true);
                    uiContactModel.setSpannableSearchResult(StringUtils.createSpannableText
                            (item.getMetadataRole(), constraint, this.spanColor));
                    isMatch = true;
                } else if (isMatch(item.getMetadataInfo(), constraint)) {
                    uiContactModel.setMatchInfo(true);
                    uiContactModel.setSpannableSearchResult(StringUtils.createSpannableText
                            (item.getMetadataInfo(), constraint, this.spanColor));
                    isMatch = true;
                } else if (isMatch(item.getMetadataShortCode(), constraint)) {
                    uiContactModel.setMatchShortCode(true);
                    uiContactModel.setSpannableSearchResult(StringUtils.createSpannableText
                            (item.getMetadataShortCode(), constraint, this.spanColor));
                    isMatch = true;
                }
            }

            if (isMatch) {
                result.add(uiContactModel);
            }

            // The own user's copy is marked again and relabelled with youText, replacing any name
            // highlight.
            if (showMyUser) {
                String myUser = applicationDataManager.getMyUserId();
                if (!TextUtils.isEmpty(myUser)) {
                    if (TextUtils.equals(myUser, uiContactModel.getId())) {
                        uiContactModel.setMyUser(true);
                        if (getContext() != null)
                            uiContactModel.setSpannable(StringUtils.createSpannableText(youText, spanColor));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Finds the constraint anywhere in item, ignoring case. Example: "a.b" matches "A.B Team" but
     * not "axb". item must be non-null, since Pattern.matcher reads it.
     */
    private boolean isMatch(String item, String constraint) {
        // the search text is matched literally, not as a regular expression
        Pattern MY_PATTERN = Pattern.compile(Pattern.quote(constraint), Pattern.CASE_INSENSITIVE);
        Matcher m = MY_PATTERN.matcher(item);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * With isRefresh, sourceData is rebuilt first. Without an activity no adapter is made and the
     * previous one stays.
     */
    protected void initAdapter(boolean isRefresh) {
        if (isRefresh) {
            refreshData();
        }
        if(getActivity()==null){
            Logger.warn(TAG, "initAdapter() cannot init getActivity() is null");
            return;
        }
        // Group-member lists use GROUP_MEMBERS_COMPARATOR and all others use COMPARATOR. The last
        // argument tells the adapter whether this is the MapContacts list.
        this.adapter = new ContactsAdapter(getContext(), TextUtils.isEmpty(groupMembersId) ? COMPARATOR : GROUP_MEMBERS_COMPARATOR, this, filter, contactsType == ContactsFragmentType.MapContacts);
        this.adapter.addCallback(this);

        // The new adapter starts filtered by the current query; an empty query keeps every model.
        this.adapter.getFilter().filter(filterQuery);


        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Calls made before the adapter exists are dropped, and the query is not stored.
     */
    @Override
    public void filterList(String query) {
        if (this.adapter == null) {
            return;
        }
        this.filterQuery = query;
        this.adapter.getFilter().filter(query);
    }

    @Override
    public void beginSearch() {

    }

    @Override
    public void endSearch() {
        if (textViewNoContacts != null)
            textViewNoResult.setVisibility(View.GONE);
    }


    /**
     * Ignored in group-member lists. Removing the own user reports onRemoveMyUser instead of
     * onContactRemoved.
     */
    @Override
    public void onContactRemoved(UiContactModel contactModel) {
        if (groupMembersId != null)
            return;
        sourceData.remove(contactModel.getId());
        refreshAdapter();
        if (contactActionsListener != null) {
            if(TextUtils.equals(applicationDataManager.getMyUserId(),contactModel.getId())){
                // Clearing showMyUser stops later calls to refreshData from adding the own user
                // back.
                showMyUser=false;
                contactActionsListener.onRemoveMyUser();
            }
            else
               contactActionsListener.onContactRemoved(contactModel);
        }

    }

    @Override
    public void onContactClick(UiContactModel contact) {
        if (contact == null)
            return;


        if (contactActionsListener != null)
            contactActionsListener.onContactClick(contact);

    }

    /**
     * Ignored while check mode is on. Otherwise it may start check mode with this contact checked,
     * and in either case forwards the long click.
     */
    @Override
    public void onContactLongClick(UiContactModel contact, View view) {
        if (isCheckMode) return;
        if (enableCheckModeByLongClick) {
            isCheckMode = true;
            contact.setChecked(true);
            checkedContactHashSet.add(contact.getId());
        }
        if (contactActionsListener != null)
            contactActionsListener.onContactLongClick(contact, view);
    }

    @Override
    public void onContactLocationClick(UiContactModel contact) {
        if (contactActionsListener != null)
            contactActionsListener.onContactLocationClick(contact);
    }

    @Override
    public void onContactPttClick(UiContactModel contact) {
        if (contactActionsListener != null)
            contactActionsListener.onContactPttClick(contact);
    }

    @Override
    public void onEditStarted() {

    }

    /**
     * Runs on the main thread 100 ms after an adapter edit. The alert depends on sourceData being
     * empty, not on the filtered rows. A saved scroll position is applied once.
     */
    @UiThread(delay = 100) //wait a bit for the adapter to update
    @Override
    public void onEditFinished() {
        displayNoContactsAlert(sourceData.isEmpty());
        if (recyclerView == null) return;

        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        if (scrollPosition > 0) {
            layoutManager.scrollToPosition(scrollPosition);
            scrollPosition = 0;
        }
    }

    @Override
    public void onRemoveMyUser() {

    }

    /**
     * Always reports false.
     */
    @Override
    public boolean canRemoveMyUser() {
        return false;
    }

    /**
     * Full rebuild on the main thread. With a query active the adapter is not updated here.
     */
    @Subscribe(priority = 8, threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsChangedEvent event) {
        refreshData();
        //maybe user filtered if so adapter is already refresh
        if (TextUtils.isEmpty(filterQuery) && adapter != null)
            adapter.edit().replaceAll(sourceData.values()).commit();
    }

    /**
     * Runs on the posting thread. EventBus allows cancelEventDelivery only in POSTING subscribers,
     * and cancelling keeps lower-priority subscribers from receiving the event.
     */
    @Subscribe(priority = 8, threadMode = ThreadMode.POSTING)
    public void onEvent(UIContactsRemovedEvent event) {
        if (!TextUtils.isEmpty(groupMembersId)) return;
        // Skipped when the event removes nothing of the kind this list shows.
        if (event.getRemovedGroups().size() == 0 && contactsType == ContactsFragmentType.Groups) return; //no groups
        if (event.getRemovedUsers().size() == 0 && (contactsType == ContactsFragmentType.Users || contactsType == ContactsFragmentType.Online))
            return; // no users
        for (Group group : event.getRemovedGroups()) {
            if (!TextUtils.isEmpty(groupMembersId) && TextUtils.equals(groupMembersId, group.getId())) { //is belongs to group
                groupMembersId = null;
                return;
            }
        }

        refreshData();
        //maybe user filtered if so adapter is already refresh
        if (TextUtils.isEmpty(filterQuery) && adapter != null)
            adapter.edit().replaceAll(sourceData.values()).commit();
        EventBus.getDefault().cancelEventDelivery(event);

    }

    /**
     * Fixed and group-member lists ignore additions. The rest rebuild unless the event adds
     * nothing of the kind they show.
     */
    @Subscribe(priority = 8, threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsAddedEvent event) {
        if (fixedContacts != null || !TextUtils.isEmpty(groupMembersId)) return;
        if (event.getNewGroups().size() == 0 && contactsType == ContactsFragmentType.Groups) return;//no groups
        if (event.getNewUsers().size() == 0 && (contactsType == ContactsFragmentType.Users || contactsType == ContactsFragmentType.Online))
            return;// no users
        refreshData();
        //maybe user filtered if so adapter is already refresh
        if (TextUtils.isEmpty(filterQuery) && adapter != null)
            adapter.edit().replaceAll(sourceData.values()).commit();
    }

    /**
     * Group lists ignore presence changes. Each update whose Presence object differs from
     * PreviousPresence (a reference comparison) either replaces the user's model or removes it.
     * The adapter is refreshed once, after every update has been applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactPresenceChangedEvent event) {
        if (contactsType == ContactsFragmentType.Groups)
            return;


        synchronized (this) {

            for (UserPresenceUpdateModel presenceUpdate : event.getPresenceMap().values()) {

                // With no fixed ids or group every user passes; otherwise the user must already be
                // in the list.
                boolean isInFixedContacts = fixedContacts == null || sourceData.containsKey(presenceUpdate.User.getId());
                boolean isInGroupMember = TextUtils.isEmpty(groupMembersId) || sourceData.containsKey(presenceUpdate.User.getId());

                if (presenceUpdate.Presence != presenceUpdate.PreviousPresence && isInFixedContacts && isInGroupMember) {
                    if (excludeContactHashSet.contains(presenceUpdate.User.getId()))
                        continue;
                    UiContactModel oldUIContactModel = sourceData.get(presenceUpdate.User.getId());
                    boolean isChecked = oldUIContactModel != null ? oldUIContactModel.isChecked() : false;
                    UiContactModel uiContactModel = getUiContactModel(presenceUpdate.User, isChecked);
                    // True means keep. Users, AllContactsOnlineFirst, MessagingContacts and
                    // non-map fixed lists always keep. Other lists keep only connected users, and
                    // OnlineWithoutStandby also drops users in standby. Example: a user who
                    // disconnects in an Online list is removed.
                    boolean presenceConnected = (contactsType == ContactsFragmentType.Users || contactsType == ContactsFragmentType.AllContactsOnlineFirst || contactsType == ContactsFragmentType.MessagingContacts || (fixedContacts != null && contactsType != ContactsFragmentType.MapContacts && contactsType != ContactsFragmentType.MapClusterContacts) || (presenceUpdate.Presence.isConnected() && (!presenceUpdate.Presence.isStandby() || contactsType != ContactsFragmentType.OnlineWithoutStandby)));

                    boolean shouldUpdate = presenceConnected;

                    // A group member already in the list is always updated.
                    if (groupMembersId != null && sourceData.containsKey(presenceUpdate.User.getId())) {
                        shouldUpdate = true;
                    }

                    if (shouldUpdate) {
                        sourceData.put(uiContactModel.getId(), uiContactModel);
                        // The name is highlighted only when there is no query or the lowercased
                        // name contains the lowercased query.
                        if (TextUtils.isEmpty(filterQuery) || uiContactModel.getDisplayName().toLowerCase().contains(filterQuery.toLowerCase())) {
                            uiContactModel.setSpannable(StringUtils.createSpannableText(uiContactModel.getDisplayName(), filterQuery, spanColor));
                        }
                    } else {
                        sourceData.remove(uiContactModel.getId());
                    }
                }

            }
            if (adapter != null) {
                refreshAdapterKeepingFilter();
            }
        }
    }


    /**
     * Replaces the contact's model so it shows the current transmission, keeping its checked flag.
     * A series of guards drops contacts that this list would not show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactTransmissionChangeEvent event) {
        Contact contact = addressBookManager.getContact(event.getContactId());
        if (contact == null)
            return;

        if (fixedContacts != null && !sourceData.containsKey(event.getContactId())) {
            return;
        }

        if (!TextUtils.isEmpty(groupMembersId) && !sourceData.containsKey(event.getContactId()))
            return;

        if (groupMembersId != null && !sourceData.containsKey(event.getContactId()))
            return;

        if (excludeContactHashSet.contains(event.getContactId()))
            return;

        if (contactsType == ContactsFragmentType.Groups && contact instanceof User)
            return;

        if ((contactsType == ContactsFragmentType.Online || contactsType == ContactsFragmentType.Users) && contact instanceof Group)
            return;

        // Online lists ignore users that are not connected.
        if (contactsType == ContactsFragmentType.Online && contact instanceof User && !((User) contact).getPresence().isConnected())
            return;

        synchronized (this) {

            UiContactModel oldUIContactModel = sourceData.get(event.getContactId());
            boolean isChecked = oldUIContactModel != null ? oldUIContactModel.isChecked() : false;
            UiContactModel uiContactModel = getUiContactModel(contact, isChecked);
            sourceData.put(uiContactModel.getId(), uiContactModel);

            if (adapter == null) {
                return;
            }

            // The row is added only when there is no query or the name matches, so hidden contacts
            // stay hidden.
            if (TextUtils.isEmpty(filterQuery) || uiContactModel.getDisplayName().toLowerCase().contains(filterQuery.toLowerCase())) {
                uiContactModel.setSpannable(StringUtils.createSpannableText(uiContactModel.getDisplayName(), filterQuery, spanColor));
                adapter.edit().add(uiContactModel).commit();
            }

        }
    }

    /**
     * For each listed id, rebuilds the model from the address book, takes the old row out of the
     * adapter and adds the new one, then filters again by the current query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsDetailsUpdateEvent event) {
        synchronized (this) {
            if (sourceData == null)
                return;

            boolean isChanged = false;
            for (String id : event.getUpdateContactIds()) {
                if (TextUtils.isEmpty(id))
                    continue;

                if (!sourceData.containsKey(id))
                    continue;

                Contact contact = addressBookManager.getContact(id);

                // The rebuilt model is unchecked; the earlier checked flag is not carried over.
                UiContactModel uiContactModel = getUiContactModel(contact, false);

                if (adapter != null) {
                    adapter.edit().remove(sourceData.get(id)).commit();
                }

                if (uiContactModel != null) {
                    sourceData.put(id, uiContactModel);
                    isChanged = true;
                    if (adapter != null) {
                        adapter.edit().add(uiContactModel).commit();
                    }
                }
            }

            if (isChanged && adapter != null) {
                adapter.getFilter().filter(filterQuery);
            }

        }
    }


    /**
     * Uses EventBus's default posting thread. It handles only group-member lists, and only members
     * of this group that the address book does not know, other than the own user.
     */
    @Subscribe
    public void onEvent(UIGroupMembersPresenceChangedEvent event) {

        if (TextUtils.isEmpty(groupMembersId)) {
            return;
        }
        boolean needUpdate = false;

        for (GroupMemberPresenceUpdate memberUpdate : event.groupMemberPresenceUpdates) {
            if (memberUpdate == null) continue;

            if (!TextUtils.equals(memberUpdate.getGroupId(), groupMembersId)) continue;
            Contact knownContact = addressBookManager.getContact(memberUpdate.getMemberId());
            // Known contacts are skipped here; UIContactPresenceChangedEvent updates them.
            if (knownContact != null) continue;

            if (TextUtils.equals(memberUpdate.getMemberId(), applicationDataManager.getMyUserId()))
                continue;
            Log.d(TAG, String.format("UIGroupMembersPresenceChangedEvent: %s  in group: %s presence: %s", memberUpdate.getMemberId(), memberUpdate.getGroupId(), memberUpdate.getPresence() != null ? memberUpdate.getPresence().getPresenceMode() : null));

            Contact member = groupMembers.get(memberUpdate.getMemberId());
            if (member == null) continue;
            UiContactModel contact = getUiContactModel(member, false);
            boolean isAvailable = memberUpdate.getPresence() != null && memberUpdate.getPresence().isConnected();
            // Connected maps to Connected and available. A missing or disconnected presence maps
            // to Disconnected and unavailable.
            contact.setPresence(new Presence(isAvailable ? PresenceType.Connected : PresenceType.Disconnected, isAvailable ? PresenceMode.available : PresenceMode.unavailable));

            sourceData.put(contact.getId(), contact);
            needUpdate = true;
        }
        if (needUpdate && adapter != null)
            refreshAdapterKeepingFilter();


    }


    /**
     * Rebuilds so checkboxes appear or disappear, but only once an adapter exists. Leaving check
     * mode clears the checked ids after that rebuild.
     */
    public void setIsQuickActionMode(boolean visible) {
        this.isCheckMode = visible;

        if (adapter != null) {
            refreshData();
            refreshAdapter();
        }

        if (!this.isCheckMode) {
            checkedContactHashSet.clear();
        }
    }

    /**
     * Reads the model's own checked flag rather than the isChecked argument, keeps
     * checkedContactHashSet in step with it, and forwards the flag.
     */
    @Override
    public void onContactChecked(UiContactModel contactModel, boolean isChecked) {
        if (contactModel.isChecked()) {
            checkedContactHashSet.add(contactModel.getId());
        } else {
            checkedContactHashSet.remove(contactModel.getId());
        }

        if (contactActionsListener != null)
            contactActionsListener.onContactChecked(contactModel, contactModel.isChecked());
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

}
