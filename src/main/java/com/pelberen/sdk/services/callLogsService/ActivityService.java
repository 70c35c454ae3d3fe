/*
 * Keeps an in-memory, newest-first copy of the recent-activity rows stored by CallLogsDbHelper,
 * split into six lists by RecentType plus a list of pinned contact ids. Event-bus handlers for
 * chat, transmission, PTT, presence and contact changes build CallLog rows, write them through
 * addOrUpdateItems, reload every list with getCallLogs and post a sticky CallLogsChangedEvent. The
 * reload step attaches live state from activeTransmissionsMap and resolved contacts to each row.
 * afterInject must run first, since it registers the handlers and opens the database that every
 * read and write uses. A one-time copy of chat conversations into the log table is gated by two
 * flags shared between the database-upgrade callback and the conversation event.
 */
package com.pelberen.sdk.services.callLogsService;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.CallLog;
import com.pelberen.sdk.models.CallLogAction;
import com.pelberen.sdk.models.CallLogState;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.RecentType;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.chat.ChatConversation;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.services.callLogsService.events.CallLogsChangedEvent;
import com.pelberen.sdk.services.chatService.ChatService;
import com.pelberen.sdk.services.chatService.events.ChatConversationsChangeEvent;
import com.pelberen.sdk.services.chatService.events.IncomingChatMessagesEvent;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.contactsService.events.ContactPresenceChangedEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsAddedEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsChangedEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsDetailsUpdateEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsRemovedEvent;
import com.pelberen.sdk.services.sip.events.CallPttStateChangedEvent;
import com.pelberen.sdk.services.sip.events.RegistrationStateChangedEvent;
import com.pelberen.sdk.services.voipService.events.ContactTransmissionChangeEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityService implements CallLogsDbHelper.CallLogsDbHelperListener {

    private static final String LOG_TAG = ActivityService.class.getCanonicalName();
    CallLogsDbHelper callLogsDbHelper;
    ContactsService contactsService;
    ChatService chatService;
    Context context;

    /**
     * One list per RecentType, each replaced wholesale by getCallLogs. Handlers and lookups read
     * these lists rather than querying the database.
     */
    private ArrayList<CallLog> allCallLogs = new ArrayList<>();
    private ArrayList<CallLog> pttCallLogs = new ArrayList<>();
    private ArrayList<CallLog> ptvCallLogs = new ArrayList<>();
    private ArrayList<CallLog> chatCallLogs = new ArrayList<>();
    private ArrayList<CallLog> emergencyCallLogs = new ArrayList<>();
    private ArrayList<CallLog> homeCallLogs = new ArrayList<>();
    /**
     * Contact ids that are pinned. This list is kept in step with the database by setPinnedCallLog
     * and reloaded by getCallLogs.
     */
    private ArrayList<String> pinnedCallLog = new ArrayList<>();
    private SQLiteDatabase db;
    /**
     * Guards writeChatConversationDataToCallLogs and chatConversationsChangeEventHandle, which the
     * upgrade callback and the conversation event both read and set.
     */
    private final Object syncObject = new Object();

    /**
     * Keyed by contact or group id. An entry exists only while an incoming or outgoing
     * transmission for that id is not None.
     */
    Hashtable<String, ActiveTransmission> activeTransmissionsMap = new Hashtable<>();
    /**
     * Set once the database upgrade reaches version 5 or later. Until then, conversation events do
     * not copy chat data into the log table.
     */
    boolean writeChatConversationDataToCallLogs = false;
    /**
     * Becomes true the first time a ChatConversationsChangeEvent is handled while the write flag
     * is set, so that copy runs only once from the event side.
     */
    boolean chatConversationsChangeEventHandle;


    protected void afterInject() {
        SdkEventBusProvider.registerAll(this);
        callLogsDbHelper.setCallLogsDbHelperListener(this);
        this.db = this.callLogsDbHelper.getWritableDatabase();
    }

    /**
     * Replaces all six lists and the pinned list with fresh database reads. It then overlays
     * transmission and contact data, which are not taken from the query, and sorts each list
     * newest first. Objects that callers hold from an earlier read are not updated.
     */
    private void getCallLogs() {
        this.allCallLogs = this.callLogsDbHelper.getCallLogs(this.db, RecentType.All);
        this.pttCallLogs = this.callLogsDbHelper.getCallLogs(this.db, RecentType.Ptt);
        this.ptvCallLogs = this.callLogsDbHelper.getCallLogs(this.db, RecentType.Ptv);
        this.chatCallLogs = this.callLogsDbHelper.getCallLogs(this.db, RecentType.Chat);
        this.emergencyCallLogs = this.callLogsDbHelper.getCallLogs(this.db, RecentType.Emergency);
        this.homeCallLogs = this.callLogsDbHelper.getCallLogs(this.db, RecentType.HomeCallLogs);
        this.pinnedCallLog = this.callLogsDbHelper.getPinnedContactsLis(this.db);

        addActiveTransmissions(this.allCallLogs);
        addActiveTransmissions(this.pttCallLogs);
        addActiveTransmissions(this.ptvCallLogs);
        addActiveTransmissions(this.chatCallLogs);
        addActiveTransmissions(this.emergencyCallLogs);
        addActiveTransmissions(this.homeCallLogs);
        updateContacts(this.allCallLogs);
        updateContacts(this.pttCallLogs);
        updateContacts(this.ptvCallLogs);
        updateContacts(this.chatCallLogs);
        updateContacts(this.emergencyCallLogs);
        updateContacts(this.homeCallLogs);

        Collections.sort(this.allCallLogs, new CallLogsStartTimeComparatorHelper());
        Collections.sort(this.pttCallLogs, new CallLogsStartTimeComparatorHelper());
        Collections.sort(this.ptvCallLogs, new CallLogsStartTimeComparatorHelper());
        Collections.sort(this.chatCallLogs, new CallLogsStartTimeComparatorHelper());
        Collections.sort(this.emergencyCallLogs, new CallLogsStartTimeComparatorHelper());
        Collections.sort(this.homeCallLogs, new CallLogsStartTimeComparatorHelper());
    }

    /**
     * A row with an address and no map entry gets null here, which clears any transmission shown
     * before. A row with an empty address keeps whatever it already had.
     */
    private void addActiveTransmissions(ArrayList<CallLog> list) {
        for (CallLog item : list) {
            if (!TextUtils.isEmpty(item.getAddress())) {
                item.setActiveTransmission(this.activeTransmissionsMap.get(item.getAddress()));
            }
        }
    }

    /**
     * The event is posted sticky, so a subscriber that registers later still receives the most
     * recent change notice.
     */
    private void fireCallLogsChangeEvent() {
        SdkEventBusProvider.get().postSticky(new CallLogsChangedEvent());
    }

    /**
     * Sets the contact on every row, even to null when the address is unknown. The speaker name
     * and color are only overwritten when the speaker resolves, so a stale name survives an
     * unknown speaker.
     */
    private void updateContacts(ArrayList<CallLog> list) {
        for (CallLog callLog : list) {
            callLog.setContact(this.contactsService.getContact(callLog.getAddress()));
            Contact activeSpeaker = this.contactsService.getContact(callLog.getLastActiveSpeakerId());
            if (activeSpeaker != null) {
                callLog.setLastActiveSpeakerDisplayName(activeSpeaker.getDisplayName());
                callLog.setLastActiveSpeakerRoleColor(activeSpeaker.getColor());
            }
        }
    }

    /**
     * Builds one Message row per conversation from its latest message, writes them as a single
     * batch, then reloads and notifies. A conversation with no last message is skipped, so an
     * empty result still triggers a reload and an event.
     */
    private void writeChatConversationDataToCallLogsDB(List<ChatConversation> chatConversations) {
        if (chatConversations == null) {
            return;
        }
        ArrayList<CallLog> callLogs = new ArrayList<>();
        for (ChatConversation chatConversation : chatConversations) {
            ChatMessage lastMessage = this.chatService.getLastChatMessage(chatConversation.getId());
            if (lastMessage == null) {
                continue;
            }
            CallLog callLog = new CallLog();
            callLog.setCallLogAction(CallLogAction.Message);
            callLog.setAddress(chatConversation.getParticipantId());
            callLog.setDate(lastMessage.getDate());
            callLog.setLastActiveSpeakerId(lastMessage.getFromId());
            callLog.setChatMessage(lastMessage.getMessage());
            callLog.setHasAttachment((lastMessage.getChatAttachment() != null));

            // A failed send overrides direction: a failed outgoing message is stored as
            // Chat_Error, not Outgoing.
            if (lastMessage.getState() == ChatConversationMessageState.Failed) {
                callLog.setCallLogState(CallLogState.Chat_Error);
            } else {
                callLog.setCallLogState(lastMessage.isOutGoing() ? CallLogState.Outgoing : CallLogState.Incoming);
            }
            callLog.setContact(this.contactsService.getContact(callLog.getAddress()));
            // The speaker display name and color come from the conversation participant here, not
            // from the sender id stored just above.
            if (callLog.getContact() != null) {
                callLog.setLastActiveSpeakerDisplayName(callLog.getContact().getDisplayName());
                callLog.setContactDisplayName(callLog.getContact().getDisplayName());
                callLog.setLastActiveSpeakerRoleColor(callLog.getContact().getColor());
            }
            callLogs.add(callLog);
        }
        this.callLogsDbHelper.addOrUpdateItems(this.db, callLogs);
        getCallLogs();
        fireCallLogsChangeEvent();
    }

    /**
     * Merges one transmission event into the per-contact entry. An incoming event updates the
     * incoming type and speaker details, while an outgoing event updates only the outgoing type.
     * The entry is dropped once both directions read None.
     */
    private void updateActiveTransmissionsMap(ContactTransmissionChangeEvent event) {
        ActiveTransmission activeTransmission = this.activeTransmissionsMap.get(event.getContactId());
        if (activeTransmission == null) {
            activeTransmission = new ActiveTransmission();
            this.activeTransmissionsMap.put(event.getContactId(), activeTransmission);
        }
        if (event.isIncoming()) {
            activeTransmission.setIncomingTransmissionType(event.getTransmissionType());
            activeTransmission.setActiveContactId(event.getActiveContactId());
            activeTransmission.setActiveContactDisplayName(event.getActiveContactDisplayName());
            activeTransmission.setIsCurrentTransmissionMuted(event.isCurrentSessionMuted());
        } else {
            activeTransmission.setOutgoingTransmissionType(event.getTransmissionType());
        }
        if (activeTransmission.getOutgoingTransmissionType() == TransmissionType.None &&
                activeTransmission.getIncomingTransmissionType() == TransmissionType.None) {
            this.activeTransmissionsMap.remove(event.getContactId());
        }
        // Busy, stop-interrupted and idle end the transmission. Example: an outgoing Idle event
        // while incoming audio is active keeps the entry and resets only the outgoing side to
        // None. The same event with no active incoming removes the entry.
        if (TransmissionType.isBusy(event.getTransmissionType()) ||
                TransmissionType.isStopInterrupted(event.getTransmissionType()) ||
                TransmissionType.isIdle(event.getTransmissionType())) {

            if (!event.isIncoming()) {
                if (TransmissionType.isActive(activeTransmission.getIncomingTransmissionType())) {
                    activeTransmission.setOutgoingTransmissionType(TransmissionType.None);
                } else {
                    this.activeTransmissionsMap.remove(event.getContactId());
                }
            } else {
                this.activeTransmissionsMap.remove(event.getContactId());
            }
        }
    }

    /**
     * Records one transmission event as a PTT or PTV row stamped with the current time and zero
     * duration. It does not reload the lists; onEvent for ContactTransmissionChangeEvent does that
     * afterwards.
     */
    private void updateCallLogDb(ContactTransmissionChangeEvent event) {
        CallLog callLog = new CallLog();
        callLog.setAddress(event.getContactId());

        Contact contact = this.contactsService.getContact(callLog.getAddress());
        callLog.setDuration(Long.valueOf(0));
        // This direction-only state is a default that the busy and idle checks below overwrite.
        callLog.setCallLogState(event.isIncoming() ? CallLogState.Incoming : CallLogState.Outgoing);
        callLog.setContact(contact);
        if (contact != null) {
            callLog.setContactDisplayName(contact.getDisplayName());
        }
        callLog.setCallLogAction(CallLogAction.PTT);
        if (TransmissionType.isVideo(event.getTransmissionType())) {
            callLog.setCallLogAction(CallLogAction.PTV);
        }

        // Busy types map to Busy_Incoming or Busy_Outgoing. Idle only has its own state for
        // outgoing events; an incoming idle is logged as plain Incoming.
        if (event.isIncoming()) {
            if (event.getTransmissionType() == TransmissionType.BusyVideo
                    || event.getTransmissionType() == TransmissionType.BusyAudio) {
                callLog.setCallLogState(CallLogState.Busy_Incoming);
            } else {
                callLog.setCallLogState(CallLogState.Incoming);
            }
        } else {
            if (event.getTransmissionType() == TransmissionType.BusyVideo
                    || event.getTransmissionType() == TransmissionType.BusyAudio) {
                callLog.setCallLogState(CallLogState.Busy_Outgoing);
            } else if (TransmissionType.isIdle(event.getTransmissionType())) {
                callLog.setCallLogState(CallLogState.Idle_Outgoing);
            } else {
                callLog.setCallLogState(CallLogState.Outgoing);
            }
        }


        callLog.setLastActiveSpeakerId(event.getActiveContactId());
        Contact activeSpeaker = this.contactsService.getContact(callLog.getLastActiveSpeakerId());
        if (activeSpeaker != null) {
            callLog.setLastActiveSpeakerDisplayName(activeSpeaker.getDisplayName());
            callLog.setLastActiveSpeakerRoleColor(activeSpeaker.getColor());
        } else {
            callLog.setLastActiveSpeakerDisplayName(event.getActiveContactDisplayName());
            callLog.setLastActiveSpeakerRoleColor(null);
        }

        callLog.setDate(new Date());
        // Nothing is stored while the database is not open. The same object is written twice, the
        // second time relabelled HomeCallLogs. A Busy_Incoming event is recorded only under its
        // PTT or PTV action and never in the home list.
        if (this.db != null) {
            this.callLogsDbHelper.addOrUpdateItems(this.db, Collections.singletonList(callLog));
            if (callLog.getCallLogState() != CallLogState.Busy_Incoming) {
                callLog.setCallLogAction(CallLogAction.HomeCallLogs);
                this.callLogsDbHelper.addOrUpdateItems(this.db, Collections.singletonList(callLog));
            }
        }
    }

    /**
     * Linear scan that returns the first row whose address matches. It returns null for an empty
     * id or when nothing matches.
     */
    private CallLog getCallLogByContact(String contactId, ArrayList<CallLog> list) {
        if (TextUtils.isEmpty(contactId)) {
            return null;
        }
        for (CallLog callLog : list) {
            if (TextUtils.equals(contactId, callLog.getAddress())) {
                return callLog;
            }
        }
        return null;
    }

    /**
     * Returns the live internal list, not a copy, so changes made by the caller alter this
     * service's pinned state.
     */
    public ArrayList<String> getPinnedCallLogs() {
        return this.pinnedCallLog;
    }

    /**
     * Returns false, and changes nothing, when the id is empty or the helper is missing. Otherwise
     * it flags the matching in-memory rows, updates the database and the pinned-id list, and
     * returns true. No change event is posted.
     */
    public boolean setPinnedCallLog(String contactId, boolean isPinned) {
        if (TextUtils.isEmpty(contactId) || this.callLogsDbHelper == null) {
            return false;
        }
        updateCallLogLists(contactId, isPinned);
        if (isPinned) {
            this.callLogsDbHelper.addPinnedContact(this.db, contactId);
        } else {
            this.callLogsDbHelper.removePinnedContact(this.db, contactId);
        }
        // Avoids a duplicate id when an already pinned contact is pinned again. Unpinning an id
        // that is not in the list leaves the list as it is.
        if (isPinned && !this.pinnedCallLog.contains(contactId)) {
            this.pinnedCallLog.add(contactId);
        } else if (!isPinned) {
            this.pinnedCallLog.remove(contactId);
        }
        return true;
    }

    /**
     * emergencyCallLogs is not among the lists touched here, so its rows keep their pinned flag
     * until the next reload.
     */
    private void updateCallLogLists(String address, boolean isPinned) {
        updateCallLogList(address, this.allCallLogs, isPinned);
        updateCallLogList(address, this.chatCallLogs, isPinned);
        updateCallLogList(address, this.pttCallLogs, isPinned);
        updateCallLogList(address, this.ptvCallLogs, isPinned);
        updateCallLogList(address, this.homeCallLogs, isPinned);
    }

    /**
     * Only the first row with the address in each list is flagged, then the scan stops.
     */
    private void updateCallLogList(String address, ArrayList<CallLog> list, boolean isPinned) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        for (CallLog callLog : list) {
            if (TextUtils.equals(callLog.getAddress(), address)) {
                callLog.setPinned(isPinned);
                break;
            }
        }
    }

    /**
     * Converts one chat message into a Message row and writes it. It does not reload or notify, so
     * every caller follows it with getCallLogs and fireCallLogsChangeEvent. A null message, or one
     * without a conversation, is ignored.
     */
    private void addChatMessage(ChatMessage chatMessage) {
        if (chatMessage == null || chatMessage.getChatConversation() == null) {
            return;
        }
        CallLog lastMessage = new CallLog();
        lastMessage.setCallLogState(chatMessage.isOutGoing() ? CallLogState.Outgoing : CallLogState.Incoming);
        if (chatMessage.getState() == ChatConversationMessageState.Failed) {
            lastMessage.setCallLogState(CallLogState.Chat_Error);
        }
        lastMessage.setCallLogAction(CallLogAction.Message);
        lastMessage.setChatMessage(chatMessage.getMessage());
        lastMessage.setDate(chatMessage.getDate());
        lastMessage.setLastActiveSpeakerId(chatMessage.getFromId());
        lastMessage.setAddress(chatMessage.getChatConversation().getParticipantId());
        lastMessage.setHasAttachment((chatMessage.getChatAttachment() != null));
        // The stored address has every "_vid" removed, while the contact lookup below still uses
        // the unmodified participant id.
        if (lastMessage.getAddress() != null) {
            lastMessage.setAddress(lastMessage.getAddress().replace("_vid", ""));
        }

        Contact contact = this.contactsService.getContact(chatMessage.getChatConversation().getParticipantId());
        lastMessage.setContact(contact);
        if (contact != null) {
            lastMessage.setContactDisplayName(contact.getDisplayName());
        }

        Contact activeSpeaker = this.contactsService.getContact(lastMessage.getLastActiveSpeakerId());
        if (activeSpeaker != null) {
            lastMessage.setLastActiveSpeakerDisplayName(activeSpeaker.getDisplayName());
            lastMessage.setLastActiveSpeakerRoleColor(activeSpeaker.getColor());
        }

        this.callLogsDbHelper.addOrUpdateItems(this.db, Collections.singletonList(lastMessage));
    }


    /**
     * Without a context, only a warning is logged; with a context but no open database, the lists
     * stay as they are. In every case a change event is posted, so listeners always get an initial
     * notice.
     */
    public void initialize() {
        if (this.context == null) {
            Log.w(LOG_TAG, "Call logs not started");
        } else {
            if (this.db != null) {
                getCallLogs();
            }
        }
        fireCallLogsChangeEvent();
    }

    /**
     * Returns a shallow copy: callers can reorder or trim it safely, but the CallLog objects
     * inside are the ones this service updates.
     */
    public ArrayList<CallLog> getCallLogsList(RecentType type) {
        switch (type) {
            case All:
                return new ArrayList<>(this.allCallLogs);
            case Ptt:
                return new ArrayList<>(this.pttCallLogs);
            case Ptv:
                return new ArrayList<>(this.ptvCallLogs);
            case Chat:
                return new ArrayList<>(this.chatCallLogs);
            case Emergency:
                return new ArrayList<>(this.emergencyCallLogs);
            case HomeCallLogs:
                return new ArrayList<>(this.homeCallLogs);

            default:
                return new ArrayList<>();
        }
    }

    /**
     * Empties the log table and the six lists. The pinned-id list and activeTransmissionsMap are
     * left unchanged, and no change event is posted.
     */
    public void resetAllCallLog() {
        this.callLogsDbHelper.removeAllItems(this.db);
        this.allCallLogs.clear();
        this.pttCallLogs.clear();
        this.ptvCallLogs.clear();
        this.chatCallLogs.clear();
        this.emergencyCallLogs.clear();
        this.homeCallLogs.clear();
    }

    /**
     * Returns the shared ActiveTransmission object, or null when the id is empty or nothing is
     * currently transmitting for it.
     */
    public ActiveTransmission getActiveTransmissions(String contactId) {
        if (TextUtils.isEmpty(contactId)) {
            return null;
        }
        return this.activeTransmissionsMap.get(contactId);
    }

    /**
     * Looks only in the cached list for the given type, so a row written but not yet reloaded is
     * not found.
     */
    public CallLog getContactCallLog(String contactId, RecentType callLogType) {
        if (TextUtils.isEmpty(contactId)) {
            return null;
        }
        switch (callLogType) {
            case All:
                return getCallLogByContact(contactId, this.allCallLogs);

            case Ptt:
                return getCallLogByContact(contactId, this.pttCallLogs);

            case Ptv:
                return getCallLogByContact(contactId, this.ptvCallLogs);

            case Chat:
                return getCallLogByContact(contactId, this.chatCallLogs);

            case Emergency:
                return getCallLogByContact(contactId, this.emergencyCallLogs);
            case HomeCallLogs:
                return getCallLogByContact(contactId, this.homeCallLogs);

            default:
                return null;
        }
    }

    /**
     * A null message means the contact has no chat left, so its Message row is deleted instead of
     * written.
     */
    public void updateContactLastChatMessage(String contactId, ChatMessage chatMessage) {
        if (chatMessage != null) {
            addChatMessage(chatMessage);
        } else {
            this.callLogsDbHelper.removeItem(this.db, contactId, CallLogAction.Message);
        }
        getCallLogs();
        fireCallLogsChangeEvent();
    }

    /**
     * Deletes the rows for one contact and action in the database, then rebuilds every list from
     * what remains.
     */
    public void deleteContactCallLogByAction(String contactId, CallLogAction callLogAction) {
        this.callLogsDbHelper.removeItem(this.db, contactId, callLogAction);
        getCallLogs();
        fireCallLogsChangeEvent();
    }

    /**
     * Adds a single message the same way incoming messages are added, then reloads and notifies.
     */
    public void addChatMessageToRecentActivity(ChatMessage chatMessage) {
        addChatMessage(chatMessage);
        getCallLogs();
        fireCallLogsChangeEvent();
    }



    ///////////////////////////////////
    ///Events
    //////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IncomingChatMessagesEvent event) {
        // Delivered on the main thread. Muted messages are recorded the same way as ordinary ones,
        // and all rows are written before a single reload and event.
        if (event.getChatMessages() == null) {
            return;
        }
        for (ChatMessage chatMessage : event.getChatMessages()) {
            addChatMessage(chatMessage);
        }

        for (ChatMessage chatMessage : event.getMuteChatMessages()) {
            addChatMessage(chatMessage);
        }
        getCallLogs();
        fireCallLogsChangeEvent();
    }

    @Subscribe(priority = 10)
    public void onEvent(ContactTransmissionChangeEvent event) {
        // A higher priority number makes this handler run before lower-priority subscribers of the
        // same event on the posting thread. An event without a contact id is ignored entirely.
        if (TextUtils.isEmpty(event.getContactId())) {
            return;
        }
        updateActiveTransmissionsMap(event);
        // An event of type None only updates the map. It still triggers a reload so that the
        // cleared transmission state reaches the rows.
        if (event.getTransmissionType() != TransmissionType.None) {
            updateCallLogDb(event);
        }
        getCallLogs();
        fireCallLogsChangeEvent();
    }

    /**
     * Sticky, so the latest contact list is applied as soon as this service registers. Rows are
     * re-resolved in place without reading the database again.
     */
    @Subscribe(sticky = true)
    public void onEvent(ContactsChangedEvent event) {
        updateContacts(this.allCallLogs);
        updateContacts(this.pttCallLogs);
        updateContacts(this.ptvCallLogs);
        updateContacts(this.chatCallLogs);
        updateContacts(this.emergencyCallLogs);
        updateContacts(this.homeCallLogs);
        fireCallLogsChangeEvent();
    }

    @Subscribe
    public void onEvent(ContactsDetailsUpdateEvent event) {
        updateContacts(this.allCallLogs);
        updateContacts(this.pttCallLogs);
        updateContacts(this.ptvCallLogs);
        updateContacts(this.chatCallLogs);
        updateContacts(this.emergencyCallLogs);
        updateContacts(this.homeCallLogs);
        fireCallLogsChangeEvent();
    }

    @Subscribe(sticky = true)
    public void onEvent(ContactsRemovedEvent event) {
        // Removed ids lose their map entries, but rows keep their already attached
        // ActiveTransmission until the next addActiveTransmissions or getCallLogs pass.
        for (Contact contact : event.RemovedUsers) {
            this.activeTransmissionsMap.remove(contact.getId());
        }
        for (Contact group : event.RemovedGroups) {
            this.activeTransmissionsMap.remove(group.getId());
        }
        updateContacts(this.allCallLogs);
        updateContacts(this.pttCallLogs);
        updateContacts(this.ptvCallLogs);
        updateContacts(this.chatCallLogs);
        updateContacts(this.emergencyCallLogs);
        updateContacts(this.homeCallLogs);
        fireCallLogsChangeEvent();
    }

    @Subscribe(sticky = true)
    public void onEvent(ContactsAddedEvent event) {
        updateContacts(this.allCallLogs);
        updateContacts(this.pttCallLogs);
        updateContacts(this.ptvCallLogs);
        updateContacts(this.chatCallLogs);
        updateContacts(this.emergencyCallLogs);
        updateContacts(this.homeCallLogs);
        fireCallLogsChangeEvent();
    }

    @Subscribe(sticky = true)
    public void onEvent(ChatConversationsChangeEvent event) {
        synchronized (this.syncObject) {
            if (!this.chatConversationsChangeEventHandle && this.writeChatConversationDataToCallLogs) {
                this.chatConversationsChangeEventHandle = true;
                writeChatConversationDataToCallLogsDB(event.getChatConversationsList());
            }
        }
    }

    @Subscribe
    public void onEvent(RegistrationStateChangedEvent event) {
        // Any state other than Registered wipes all transmissions. Re-attaching from the now empty
        // map sets every addressed row's transmission to null.
        if (event.RegisterState != RegisterState.Registered) {

            this.activeTransmissionsMap.clear();
            addActiveTransmissions(this.allCallLogs);
            addActiveTransmissions(this.pttCallLogs);
            addActiveTransmissions(this.ptvCallLogs);
            addActiveTransmissions(this.chatCallLogs);
            addActiveTransmissions(this.emergencyCallLogs);
            addActiveTransmissions(this.homeCallLogs);
            fireCallLogsChangeEvent();

        }
    }

    @Subscribe
    public void onEvent(ContactPresenceChangedEvent event) {
        ArrayList<CallLog> callLogs = new ArrayList<>();
        boolean changed = false;
        for (UserPresenceUpdateModel presenceUpdate : event.presenceMap.values()) {
            if (!presenceUpdate.Presence.isEmergency() || presenceUpdate.PreviousPresence.isEmergency() == presenceUpdate.Presence.isEmergency()) {
                continue;
            }
            changed = true;
            // Each qualifying user gets an Incoming Emergency row stamped with the current time,
            // with the user from the event as its contact.
            CallLog callLog = new CallLog();
            callLog.setCallLogState(CallLogState.Incoming);
            callLog.setCallLogAction(CallLogAction.Emergency);
            callLog.setDate(new Date());
            callLog.setAddress(presenceUpdate.User.getId());
            callLog.setContact(presenceUpdate.User);
            callLog.setContactDisplayName(presenceUpdate.User.getDisplayName());
            Contact activeSpeaker = this.contactsService.getContact(callLog.getLastActiveSpeakerId());
            if (activeSpeaker != null) {
                callLog.setLastActiveSpeakerDisplayName(activeSpeaker.getDisplayName());
            }
            callLogs.add(callLog);
        }
        // The batch is written even when it is empty. The reload and event happen only when at
        // least one row was built.
        this.callLogsDbHelper.addOrUpdateItems(this.db, callLogs);
        if (changed) {
            getCallLogs();
            fireCallLogsChangeEvent();
        }
    }

    @Subscribe(priority = 9)
    public void onEvent(CallPttStateChangedEvent event) {
        if (event.State != PttState.Pending && event.State != PttState.Error) {
            return;
        }
        CallLog callLog = new CallLog();
        callLog.setAddress(event.contactId);

        Contact contact = this.contactsService.getContact(callLog.getAddress());
        callLog.setDuration(Long.valueOf(0));
        callLog.setCallLogState(CallLogState.Outgoing);
        callLog.setContact(contact);
        if (contact != null) {
            callLog.setContactDisplayName(contact.getDisplayName());
        }

        // Video media is logged as PTV and everything else as PTT. The same row is then written
        // again relabelled HomeCallLogs, unlike updateCallLogDb, which has a Busy_Incoming
        // exception.
        if (event.mediaType == MediaType.Video) {
            callLog.setCallLogAction(CallLogAction.PTV);
        } else {
            callLog.setCallLogAction(CallLogAction.PTT);
        }

        callLog.setCallLogState(CallLogState.Outgoing);
        callLog.setLastActiveSpeakerId(null);
        callLog.setLastActiveSpeakerDisplayName(null);
        callLog.setLastActiveSpeakerRoleColor(null);
        callLog.setDate(new Date());
        if (this.db != null) {
            this.callLogsDbHelper.addOrUpdateItems(this.db, Collections.singletonList(callLog));
            callLog.setCallLogAction(CallLogAction.HomeCallLogs);
            this.callLogsDbHelper.addOrUpdateItems(this.db, Collections.singletonList(callLog));
            getCallLogs();
            fireCallLogsChangeEvent();
        }
    }


    @Override
    public void onCallLogsDbUpgrade(int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        if (newVersion >= 5) {
            synchronized (this.syncObject) {
                this.writeChatConversationDataToCallLogs = true;
                if (this.chatConversationsChangeEventHandle) {
                    writeChatConversationDataToCallLogsDB(this.chatService.getChatConversations());
                }
            }
        }
    }


    /**
     * Orders rows by date, newest first. Example: rows dated 11:00 and 10:00 give compare(11:00,
     * 10:00) = -1, so 11:00 comes first.
     */
    public class CallLogsStartTimeComparatorHelper implements Comparator<CallLog> {
        @Override
        public int compare(CallLog x, CallLog y) {
            // A null row or null date sorts after rows that have a date.
            if (x == null || x.getDate() == null) {
                return (y == null || y.getDate() == null) ? 0 : 1;
            }
            if (y == null || y.getDate() == null) {
                return -1;
            }
            // The arguments are swapped deliberately; comparing y to x reverses the natural
            // ascending order of Date.
            return y.getDate().compareTo(x.getDate());
        }
    }


}
