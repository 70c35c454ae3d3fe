/*
 * Shows the recent call logs in a RecyclerView, ordered with pinned entries first and newer
 * entries before older ones. sourceData maps ids to UI models and is the single source the adapter
 * is filled from. A call-log change event rebuilds all of sourceData from activityManager and
 * replaces the adapter contents. Presence, detail and contact add or remove events rebuild only
 * the entries already in the map. A long press enters check mode, where the quick actions bar
 * mutes, pins or deletes the checked contacts; leaving check mode clears the selection and
 * rebuilds every entry unchecked.
 */
package com.vellerex.italk.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UICallLogsChangeEvent;
import com.vellerex.italk.gui.events.UIConnectivityChangedEvent;
import com.vellerex.italk.gui.events.UIContactPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIContactsAddedEvent;
import com.vellerex.italk.gui.events.UIContactsDetailsUpdateEvent;
import com.vellerex.italk.gui.events.UIContactsRemovedEvent;
import com.vellerex.italk.gui.events.UIMyUserPresenceChangeEvent;
import com.vellerex.italk.gui.managers.ActivityManager;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.ChatManager;
import com.vellerex.italk.gui.managers.DisplayAppManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.models.UICallLogModel;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.adapters.CallLogsAdapter;
import com.vellerex.italk.gui.views.helpers.DialogHelper;
import com.vellerex.italk.gui.views.helpers.MuteContactDialogHelper;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.vellerex.italk.gui.views.listeners.GlobalActionsListener;
import com.vellerex.italk.gui.views.widgets.ContactQuickActionsBar;
import com.vellerex.italk.gui.views.widgets.TopHeaderPanel;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;
import com.pelberen.sdk.models.CallLog;
import com.pelberen.sdk.models.RecentType;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As the adapter callback this receives onEditStarted and onEditFinished around adapter commits;
 * the other interfaces deliver header, quick actions bar and row clicks.
 */
public class CallLogListFragment extends GlanceContentFragment implements SortedListAdapter.Callback,
        TopHeaderPanel.TopHeaderPanelListener, ContactQuickActionsBar.QuickActionsBarListener, ContactActionsListener {

    /**
     * Implemented by the host activity and picked up in onAttach; it receives the id of a tapped
     * contact, outside check mode only.
     */
    public interface CallLogListFragmentInteractionListener {
        void onContactClick(String contactId);
    }

    //interface for containing activity
    private CallLogListFragmentInteractionListener callLogListFragmentInteractionListener;

    /**
     * Set in onAttach when the context implements it and cleared in onDetach; openSearch checks it
     * for null before use.
     */
    private GlobalActionsListener globalActionsListener;

    //other managers
    AddressBookManager addressBookManager;
    /**
     * Supplies call logs and does pin, unpin and delete; refreshData returns early when this is
     * null, but the event handlers and quick actions call it directly.
     */
    ActivityManager activityManager;
    VoiceManager voiceManager;
    ApplicationDataManager applicationDataManager;
    DisplayAppManager displayAppManager;
    SettingsManager settingsManager;
    ChatManager chatManager;

    //dialog helpers
    MuteContactDialogHelper muteContactDialogHelper;

    //view members
    TopHeaderPanel topHeaderPanel;
    /**
     * Gets a new LinearLayoutManager and adapter on every onResume; onEditFinished casts its
     * layout manager to LinearLayoutManager.
     */
    RecyclerView recyclerView;
    /**
     * Shown with the no-items text by displayNoResults when the adapter is empty and hidden
     * otherwise.
     */
    TextView textViewNoResult;
    /**
     * Visible only while in check mode; setIsQuickActionMode switches its visibility.
     */
    ContactQuickActionsBar contactQuickActionsBar;

    //members
    private ConcurrentHashMap<String, UiContactModel> sourceData = new ConcurrentHashMap<>();
    private CallLogsAdapter callLogsAdapter;
    /**
     * Passed into every new UICallLogModel and into the adapter when it is built, so rows know
     * whether to show check state.
     */
    private boolean isCheckMode = false;
    /**
     * Ids of the checked entries; refreshData reads it to restore check state, it is cleared on
     * leaving check mode and pruned on contact removal.
     */
    private HashSet<String> checkedContactHashSet = new HashSet<>();
    /**
     * Set in onSaveInstanceState and used once by onEditFinished, which then resets it to 0.
     */
    protected int scrollPosition;

    public void afterViews() {
    }

    /**
     * Pinned entries sort before unpinned ones, and within each group the later date comes first.
     * Example: pinned A, dated earlier, against unpinned B: Boolean.compare(false, true) gives -1,
     * so A precedes B.
     */
    private final Comparator<UiContactModel> COMPARATOR = new SortedListAdapter.ComparatorBuilder<UiContactModel>()
            .setOrderForModel(UICallLogModel.class, (lhs, rhs) -> {
                // A null model or a null date compares as equal, so such entries get no defined
                // place relative to others.
                if (lhs == null || rhs == null || rhs.getDate() == null || lhs.getDate() == null) {
                    return 0;
                }
                //compare between pin items & unpinned
                if (lhs.isPinned() || rhs.isPinned()) {
                    // This branch decides only when exactly one side is pinned; if both are pinned
                    // the date comparison below decides.
                    if (lhs.isPinned() != rhs.isPinned()) {
                        return Boolean.compare(rhs.isPinned(), lhs.isPinned());
                    }
                }
                //compare between unpinned items & between pinned items
                return Integer.signum(rhs.getDate().compareTo(lhs.getDate()));
            }).build();

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on every resume from freshly rebuilt sourceData, so data changed
        // while paused shows up here.
        initAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Registers this fragment for onEditStarted and onEditFinished; onStop removes the
        // registration.
        callLogsAdapter.addCallback(this);
        recyclerView.setAdapter(callLogsAdapter);
        if (topHeaderPanel != null) {
            topHeaderPanel.setSearchAndSettingsPanelListener(this);
        }
        if (contactQuickActionsBar != null) {
            contactQuickActionsBar.setContactQuickActionsBarListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are detached while paused so header and bar clicks do not reach the fragment;
        // onResume sets them again.
        if (topHeaderPanel != null) {
            topHeaderPanel.setSearchAndSettingsPanelListener(null);
        }
        if (contactQuickActionsBar != null) {
            contactQuickActionsBar.setContactQuickActionsBarListener(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (callLogsAdapter != null) {
            callLogsAdapter.removeCallback(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The first visible position is kept in the field only and nothing is written to outState,
        // so it lasts only as long as this instance.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            scrollPosition = llm.findFirstVisibleItemPosition();
        }
    }

    //Life-cycle event
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host may implement either interface, both or neither; each field is set only on a
        // match.
        if (context instanceof CallLogListFragmentInteractionListener) {
            callLogListFragmentInteractionListener = (CallLogListFragmentInteractionListener) context;
        }
        if (context instanceof GlobalActionsListener) {
            globalActionsListener = (GlobalActionsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only globalActionsListener is cleared here; callLogListFragmentInteractionListener keeps
        // its reference.
        globalActionsListener = null;
    }

    //UI event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIMyUserPresenceChangeEvent uiMyUserPresenceChangeEvent) {
    }

    @Subscribe(priority = 8, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIConnectivityChangedEvent connectivityChangedEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactPresenceChangedEvent uiContactPresenceChangedEvent) {
        // Rebuilds only entries already in sourceData for users whose presence differs from the
        // previous value, keeping each entry's checked flag.
        if (uiContactPresenceChangedEvent.getPresenceMap() != null) {
            ArrayList<UiContactModel> changedItems = new ArrayList<>();
            for (UserPresenceUpdateModel userPresenceUpdateModel : uiContactPresenceChangedEvent.getPresenceMap().values()) {
                if (userPresenceUpdateModel.Presence != userPresenceUpdateModel.PreviousPresence) {
                    if (sourceData.containsKey(userPresenceUpdateModel.User.getId())) {
                        CallLog callLog = activityManager.getContactCallLog(userPresenceUpdateModel.User.getId(), RecentType.All);
                        if (callLog == null) {
                            continue;
                        }
                        UICallLogModel uiContactModel = getUiCallLogModel(callLog, sourceData.get(userPresenceUpdateModel.User.getId()).isChecked());
                        if (uiContactModel == null) {
                            continue;
                        }
                        sourceData.put(uiContactModel.getId(), uiContactModel);
                        changedItems.add(uiContactModel);
                    }
                } else {
                    continue;
                }
            }
            // All rebuilt entries go to the adapter in one commit, and only when at least one
            // changed.
            if (changedItems.size() > 0 && callLogsAdapter != null) {
                callLogsAdapter.edit().add(changedItems).commit();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsDetailsUpdateEvent uiContactsDetailsUpdateEvent) {
        // Each non-empty id that has an entry is rebuilt from its current call log with its
        // checked flag kept; ids without an entry, log or valid model are skipped.
        for (String contactId : uiContactsDetailsUpdateEvent.getUpdateContactIds()) {
            if (TextUtils.isEmpty(contactId)) {
                continue;
            }
            UiContactModel model = sourceData.get(contactId);
            if (model != null) {
                CallLog callLog = activityManager.getContactCallLog(contactId, RecentType.All);
                if (callLog == null) {
                    continue;
                }
                UICallLogModel uiCallLogModel = getUiCallLogModel(callLog, model.isChecked());
                if (uiCallLogModel == null) {
                    continue;
                }
                sourceData.put(uiCallLogModel.getId(), uiCallLogModel);

                if (callLogsAdapter != null) {
                    callLogsAdapter.edit().remove(sourceData.get(contactId)).commit();
                }
                sourceData.put(contactId, uiCallLogModel);
                if (callLogsAdapter != null) {
                    callLogsAdapter.edit().add(uiCallLogModel).commit();
                }
            }
        }
    }

    /**
     * Runs on the main thread and is sticky, so the latest change is delivered again on
     * registration. It clears and refills sourceData on the same thread as the other handlers
     * that read it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UICallLogsChangeEvent uiCallLogsChangeEvent) {
        // refreshData must run first, because replaceAdapterData pushes whatever sourceData holds
        // at that moment.
        refreshData();
        replaceAdapterData();
    }

    /**
     * With no thread mode given, EventBus delivers this on the posting thread, unlike the MAIN
     * handlers above.
     */
    @Subscribe
    public void onEvent(UIContactsRemovedEvent event) {
        ArrayList<Contact> removedItems = new ArrayList<>();
        removedItems.addAll(event.getRemovedGroups());
        removedItems.addAll(event.getRemovedUsers());
        // Dropping removed ids from the selection keeps later mute, pin or delete actions from
        // reaching them.
        for (User u : event.getRemovedUsers()) {
            checkedContactHashSet.remove(u.getId());
        }
        for (Group g : event.getRemovedGroups()) {
            checkedContactHashSet.remove(g.getId());
        }
        // refreshContacts only rebuilds entries that are still in sourceData; it takes nothing out
        // of the map or the adapter.
        refreshContacts(removedItems);
    }

    @Subscribe
    public void onEvent(UIContactsAddedEvent event) {
        ArrayList<Contact> newItemList = new ArrayList<>();
        newItemList.addAll(event.getNewGroups());
        newItemList.addAll(event.getNewUsers());
        refreshContacts(newItemList);
    }

    /**
     * A contact without a call log gives a null model from getUiCallLogModel and is skipped.
     * Unlike the presence handler, this commits even when no entry changed.
     */
    protected void refreshContacts(ArrayList<Contact> contacts) {
        ArrayList<UiContactModel> changedItems = new ArrayList<>();
        for (Contact contact : contacts) {
            if (sourceData.containsKey(contact.getId())) {
                CallLog callLog = activityManager.getContactCallLog(contact.getId(), RecentType.All);
                UICallLogModel uiContactModel = getUiCallLogModel(callLog, sourceData.get(contact.getId()).isChecked());
                if (uiContactModel == null) {
                    continue;
                }
                sourceData.put(uiContactModel.getId(), uiContactModel);
                changedItems.add(uiContactModel);
            }
        }
        if (callLogsAdapter != null) {
            callLogsAdapter.edit().add(changedItems).commit();
        }
    }

    /**
     * Returns quietly when the label view is absent. An item count of 0 shows the no-items text;
     * any other count hides the label.
     */
    private void displayNoResults(int itemCount) {
        if (textViewNoResult == null) {
            return;
        }
        if (itemCount == 0) {
            textViewNoResult.setText(R.string.recent_no_items);
            textViewNoResult.setVisibility(View.VISIBLE);
        } else {
            textViewNoResult.setVisibility(View.GONE);
        }
    }

    //data and UI methods
    private void refreshData() {
        // When activityManager is null the old contents are kept, because the early return comes
        // before the clear.
        if (activityManager == null) {
            return;
        }
        // The clear and refill make sourceData match the current call-log list exactly, dropping
        // entries whose logs are gone.
        sourceData.clear();
        for (CallLog callLog : activityManager.getCallLogsList(RecentType.All)) {
            if (callLog.getContact() == null) {
                continue;
            }
            UICallLogModel uiCallLogModel;
            // Check state is restored from the selection only in check mode; outside it every
            // rebuilt entry is unchecked.
            if (isCheckMode && callLog.getContact() != null) {
                uiCallLogModel = getUiCallLogModel(callLog, checkedContactHashSet.contains(callLog.getContact().getId()));
            } else {
                uiCallLogModel = getUiCallLogModel(callLog, false);
            }
            if (uiCallLogModel != null) {
                sourceData.put(uiCallLogModel.getId(), uiCallLogModel);
            }
        }
    }

    /**
     * Returns null when the log, its date or its address is missing, or when it has neither a
     * contact nor a display name; callers skip such entries.
     */
    private UICallLogModel getUiCallLogModel(CallLog callLog, boolean isChecked) {
        if (callLog == null) {
            return null;
        }
        if (callLog.getDate() == null) {
            return null;
        }
        if (callLog.getAddress() == null) {
            return null;
        }
        if (callLog.getContact() == null && TextUtils.isEmpty(callLog.getContactDisplayName())) {
            return null;
        }
        // Unread count comes from the chat manager only for logs with a contact; logs without a
        // contact get 0.
        int unreadMessage = callLog.getContact() != null ?
                chatManager.getChatUnreadMessages(callLog.getContact().getId()) : 0;
        String transmittingContactName = null;
        String colorHex = null;
        if (callLog.getActiveTransmission() != null) {
            // The transmitting name prefers the address-book contact's display name and falls back
            // to the transmission's own display name. The color is taken only from an address-book
            // contact, so it stays null in the fallback case.
            Contact contact = addressBookManager.getContact(
                    callLog.getActiveTransmission().getActiveContactId());
            if (contact != null) {
                transmittingContactName = contact.getDisplayName();
            } else {
                transmittingContactName = callLog.getActiveTransmission().getActiveContactDisplayName();
            }
            colorHex = contact != null ? contact.getColor() : null;
        }
        return new UICallLogModel(callLog, callLog.getAddress(), transmittingContactName, colorHex, unreadMessage,
                addressBookManager.getIsContactsInitialized(), isChecked, isCheckMode);
    }

    private void replaceAdapterData() {
        // Replaces the whole adapter list with the map's values in one commit, which ends in
        // onEditFinished.
        if (callLogsAdapter != null) {
            callLogsAdapter.edit().replaceAll(sourceData.values()).commit();
        }
    }

    /**
     * Init adapter
     */
    private void initAdapter() {
        // sourceData is filled before the adapter exists, so the first replace already has the
        // current logs.
        refreshData();
        callLogsAdapter = new CallLogsAdapter(getActivity(), COMPARATOR,this, isCheckMode);
        replaceAdapterData();
    }

    private void muteSelectedContacts(boolean isMute) {
        // Only non-empty ids are looked up; ids unknown to the address book reach muteContact as
        // null and are ignored there.
        for (String contactId : checkedContactHashSet) {
            if (!TextUtils.isEmpty(contactId)) {
                Contact contact = addressBookManager.getContact(contactId);
                muteContact(contact, isMute);
            }
        }
    }

    private void muteContact(Contact contact, boolean isMute) {
        if (contact == null) {
            return;
        }
        // On failure a dialog reports it and the voice manager is left unchanged. On success,
        // muting deselects the contact and unmuting selects it, and then its active transmissions
        // are muted or unmuted to match.
        boolean isMuteSucceeded = addressBookManager.setMute(contact.getId(), isMute);
        if (!isMuteSucceeded) {
            muteContactDialogHelper.showFailedToMuteDialog(getContext(), contact.getId(), isMute);
        } else {
            if (isMute) {
                voiceManager.onUserDeselectContact(contact.getId());
            } else {
                voiceManager.onUserSelectContact(contact.getId());
            }
            voiceManager.muteActiveTransmissions(contact.getId(), isMute);
        }

        // When a successfully muted contact was the default reply or focus-mode contact, that
        // setting is reset to an empty string.
        if (isMuteSucceeded && isMute) {
            boolean replyContactMuted = contact.getId().equals(settingsManager.getDefaultReplyContactId());
            boolean focusModeContactMuted = contact.getId().equals(settingsManager.getFocusModeContactId());
            if (replyContactMuted) {
                settingsManager.setDefaultReplyContactId("");
            }
            if (focusModeContactMuted) {
                settingsManager.setFocusModeContactId("");
            }
        }
    }

    private void showCallLogsDeletionAlert(Context ctx, int checkedContacts, HashSet<String> contactsToUpdate) {
        // With no context no dialog is shown, and check mode and the selection stay as they are.
        if (ctx == null) {
            return;
        }

        DialogHelper.showCallLogsDeletionAlert(ctx, checkedContacts, (dialog, which) -> {
            //User select to return to quickBaractions.
            onQuickActionsBarBackPressed();
            contactQuickActionsBar.onBackPressed();
            onQuickActionsBarBackPressed();
            dialog.cancel();
        }, (dialog, which) -> {
            // Deletion must run before leaving check mode: contactsToUpdate is the same set as
            // checkedContactHashSet, and onQuickActionsBarBackPressed clears it.
            deleteCallLogs(contactsToUpdate);
            onQuickActionsBarBackPressed();
            contactQuickActionsBar.onBackPressed();
            onQuickActionsBarBackPressed();
            dialog.cancel();
        });
    }

    private void deleteCallLogs(HashSet<String> contactsToUpdate) {
        // Each log is deleted by its own action; ids without a call log are skipped.
        for (String contactId : contactsToUpdate) {
            CallLog callLog = activityManager.getContactCallLog(contactId, RecentType.All);
            if (callLog != null) {
                activityManager.deleteContactCallLogByAction(contactId, callLog.getCallLogAction());
            }
        }
    }

    //QuickActions methods
    private void setIsQuickActionMode(boolean showQuickActions) {
        isCheckMode = showQuickActions;
        if (callLogsAdapter != null) {
            // The rebuild happens only once an adapter exists. On entry, the id added by
            // onContactLongClick is already in the selection, so that entry comes back checked.
            refreshData();
            replaceAdapterData();
        }
        // The selection is cleared only on exit; the rebuild above already ran with isCheckMode
        // false, so every entry is unchecked.
        if (!isCheckMode) {
            checkedContactHashSet.clear();
        }
        //set visibility
        if (contactQuickActionsBar != null) {
            contactQuickActionsBar.setVisibility(isCheckMode ? View.VISIBLE : View.GONE);
        }
    }

    //GUI callbacks
    @Override
    public void openSearch() {
        // Does nothing when the host does not implement GlobalActionsListener.
        if (globalActionsListener != null) {
            globalActionsListener.openGlobalSearch();
        }
    }

    @Override
    public void onQuickActionsBarBackPressed() {
        // Leaving check mode clears the selection, rebuilds every entry unchecked and hides the
        // quick actions bar.
        setIsQuickActionMode(false);
    }

    @Override
    public void onQuickActionsBarMutePressed(boolean isMute) {
        // After every checked contact is processed, the bar's own back handling is invoked.
        muteSelectedContacts(isMute);
        contactQuickActionsBar.onBackPressed();
    }

    @Override
    public void onQuickActionsBarPinPressed(boolean isPin) {
        // Pins or unpins each checked id through activityManager; the new order shows up when the
        // call logs are next reloaded.
        for (String contactId : checkedContactHashSet) {
            if(isPin){
                activityManager.pinnedCollLog(contactId);
            }else{
                activityManager.unpinnedCallLog(contactId);
            }
        }
        contactQuickActionsBar.onBackPressed();
    }

    @Override
    public void onQuickActionsBarDeletePressed() {
        // The live selection set is passed on, so the deletion sees any change made to it before
        // the dialog is confirmed.
        showCallLogsDeletionAlert(getContext(), checkedContactHashSet.size(), checkedContactHashSet);
    }


    @Override
    public void onContactLocationClick(UiContactModel uiContactModel) {
    }

    @Override
    public void onContactPttClick(UiContactModel uiContactModel) {

    }

    @Override
    public void onContactRemoved(UiContactModel uiContactModel) {
    }

    @Override
    public void onContactClick(UiContactModel uiContactModel) {
        // Taps are ignored in check mode, and ids not found in the address book are not forwarded
        // to the host.
        if (uiContactModel == null) {
            return;
        }
        if (isCheckMode) {
            return;
        }
        Contact contact = addressBookManager.getContact(uiContactModel.getId());
        if (contact == null) {
            return;
        }
        if (callLogListFragmentInteractionListener != null) {
            callLogListFragmentInteractionListener.onContactClick(contact.getId());
        }
    }

    @Override
    public void onContactLongClick(UiContactModel uiContactModel, View v) {
        // A long press only starts check mode; once in it, selection changes go through
        // onContactChecked.
        if (isCheckMode) {
            return;
        }
        // The tapped model and the stored entry are both marked checked, so the row and a later
        // rebuild agree.
        uiContactModel.setChecked(true);
        checkedContactHashSet.add(uiContactModel.getId());
        if (sourceData.containsKey(uiContactModel.getId())) {
            sourceData.get(uiContactModel.getId()).setChecked(true);
        }
        // The bar is told the checked, mute and pin state of the first selected entry before it is
        // shown.
        contactQuickActionsBar.onContactChecked(uiContactModel.isChecked(), uiContactModel.isMute(), uiContactModel.isPinned());
        setIsQuickActionMode(true);
    }

    @Override
    public void onContactChecked(UiContactModel uiContactModel, boolean isChecked) {
        // The selection follows the model's own checked flag rather than the isChecked parameter.
        if (uiContactModel.isChecked()) {
            checkedContactHashSet.add(uiContactModel.getId());
        } else {
            checkedContactHashSet.remove(uiContactModel.getId());
        }
        if (contactQuickActionsBar != null) {
            contactQuickActionsBar.onContactChecked(uiContactModel.isChecked(), uiContactModel.isMute(), uiContactModel.isPinned());
        }
    }

    @Override
    public void onEditStarted() {
        //nothing to do
    }

    @Override
    public void onEditFinished() {
        // Runs after each adapter commit, so the empty label always matches the current item
        // count.
        if (callLogsAdapter != null) {
            displayNoResults(callLogsAdapter.getItemCount());
        }
        if (recyclerView != null) {
            //reset or scroll to top.
            LinearLayoutManager active = (LinearLayoutManager) recyclerView.getLayoutManager();
            // A saved position is restored once and then reset. Example: with scrollPosition 5 the
            // list scrolls to 5 and the field becomes 0; on a later commit, if the first visible
            // item is 0, the list is scrolled back to the top.
            if (scrollPosition > 0) {
                if (active != null) {
                    recyclerView.scrollToPosition(scrollPosition);
                }
                scrollPosition = 0;
            } else if (active != null && active.findFirstVisibleItemPosition() < 1) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public boolean canRemoveMyUser() {
        return false;
    }

    @Override
    public void onRemoveMyUser() {

    }
}
