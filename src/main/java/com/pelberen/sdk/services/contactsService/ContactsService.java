/*
 * Keeps the contact list of users, groups and cameras, and the signed-in user, in step with roster
 * events from the XMPP layer and with calls to the REST service. The list lives both in memory and
 * in an SQLite database. Event-bus handlers receive roster loads, additions, removals, presence
 * changes and extended-data changes. They rebuild the typed lists and the id-keyed contactsTable
 * under syncObject, then post sticky change events. Database writes and expiry removals run on a
 * dedicated HandlerThread, so initialize must have run before any handler that posts to it. Ad hoc
 * groups get a per-second Timer that posts alerts 5 and 15 minutes before expiry, plus a delayed
 * task that removes each group when it expires.
 */
package com.pelberen.sdk.services.contactsService;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.pelberen.sdk.R;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.PermissionsManager;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.models.AddHockGroupCreationResponse;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.contacts.AddHockGroup;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.ContactType;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.GroupDetails;
import com.pelberen.sdk.models.contacts.RoleModel;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.models.userProfile.CameraProfile;
import com.pelberen.sdk.models.userProfile.UserExtendedData;
import com.pelberen.sdk.services.contactsService.events.ContactPresenceChangedEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsAddedEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsChangedEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsDetailsUpdateEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsRemovedEvent;
import com.pelberen.sdk.services.contactsService.events.GroupExpirationEvent;
import com.pelberen.sdk.services.contactsService.events.GroupExpirationTimeEndEvent;
import com.pelberen.sdk.services.contactsService.events.GroupMembersPresenceChangedEvent;
import com.pelberen.sdk.services.events.AccountSettingsChangedEvent;
import com.pelberen.sdk.services.events.SettingsChangedEvent;
import com.pelberen.sdk.services.generalService.RestService;
import com.pelberen.sdk.services.generalService.events.AccountLoadedEvent;
import com.pelberen.sdk.services.xmpp.XmppService;
import com.pelberen.sdk.services.xmpp.events.UsersLocationsChangedEvent;
import com.pelberen.sdk.services.xmpp.events.XmppAddContactsEvent;
import com.pelberen.sdk.services.xmpp.events.XmppGroupMembersPresenceChangeEvent;
import com.pelberen.sdk.services.xmpp.events.XmppOnExtendedRosterLoadedEvent;
import com.pelberen.sdk.services.xmpp.events.XmppOnRosterLoadedEvent;
import com.pelberen.sdk.services.xmpp.events.XmppRemoveContactsEvent;
import com.pelberen.sdk.services.xmpp.events.XmppUpdateContactsDetailsEvent;
import com.pelberen.sdk.services.xmpp.events.XmppUpdateExtendedRosterChangeEvent;
import com.pelberen.sdk.services.xmpp.events.XmppUsersPresenceChangeEvent;
import com.pelberen.sdk.utils.LocationHelper;
import com.pelberen.sdk.utils.SdkEventBusProvider;
import com.pelberen.sdk.utils.SipAddressUtils;
import com.pelberen.sdk.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsService {
  private static final String LOG_TAG = ContactsService.class.getCanonicalName();
  /**
   * Parses expiration times received from the server. afterInject sets it to UTC, so a parsed
   * string is read as UTC time.
   */
  private static SimpleDateFormat expiredGroupTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  /**
   * Guards initialize so the handler thread is started only once.
   */
  private boolean isInitialized = false;
  /**
   * Set once contacts have been loaded, either from the database or from a roster load.
   */
  private boolean isContactsInitialized = false;
  /**
   * Register domain from the latest settings. It is combined with a user id to build SIP URIs, and
   * is empty when settings are absent.
   */
  private String registerDomain = "";
  /**
   * The signed-in user is kept outside contactsTable, and getContact checks it first.
   */
  private User myContact = null;
  /**
   * Lock taken by the methods that rebuild the typed lists and contactsTable together.
   */
  private final Object syncObject = new Object();
  Context context;
  ContactsDbHelper contactsDbHelper;
  SettingsProvider settingsProvider;
  XmppService xmppService;
  RestService restService;
  PermissionsManager permissionsManager;
  /**
   * Typed lists that mirror the values of contactsTable. The getters hand out shallow clones of
   * them.
   */
  private ArrayList<Group> groups = new ArrayList<>();
  private ArrayList<User> users = new ArrayList<>();
  private ArrayList<Camera> cameras = new ArrayList<>();
  /**
   * Every known contact keyed by id. getContact and all mutators use it for lookups.
   */
  private ConcurrentHashMap<String, Contact> contactsTable = new ConcurrentHashMap<>();
  /**
   * Maps each conference-like contact type to its factory string from resources. initialize fills
   * it.
   */
  private Hashtable<ContactType, String> contactsFactoryTable = new Hashtable<>();
  /**
   * Worker thread for database writes, removals and REST lookups, which are posted through
   * handler.
   */
  private HandlerThread handlerThread = new HandlerThread("SdkContactsService-Thread");
  private Handler handler;
  /**
   * Maps a group id to the delayed Runnable that removes that ad hoc group at its expiration time.
   * It is kept so the Runnable can be cancelled or replaced.
   */
  private Hashtable<String, Runnable> expirationGroupTimeHashtable = new Hashtable<>();
  /**
   * Maps a role name to its aggregated RoleModel. updateRolesModelList rebuilds it wholesale.
   */
  private Hashtable<String, RoleModel> roleModels = new Hashtable<>();
  /**
   * Ids of favorite contacts and pinned contacts, kept in step with each contact's own flag.
   */
  private ArrayList<String> favoritesContacts = new ArrayList<>();
  private ArrayList<String> pinnedContacts = new ArrayList<>();
  /**
   * Upper bound that setPinned enforces when pinning.
   */
  private int maxPinnedContacts = 3;
  /**
   * Maps a group id to the per-second Timer that fires that group's pre-expiration alerts.
   */
  private Hashtable<String, Timer> expiredGroupHandlerHashTable = new Hashtable<>();
  private Handler expirationTimeHandler = new android.os.Handler(Looper.getMainLooper());
  /**
   * Minutes before expiry at which a GroupExpirationEvent is posted.
   */
  private int[] expirationTimeMinutesAlert = new int[]{5, 15};
  /**
   * False until the first roster update after creation or resetData. While false, group mute state
   * comes from serverMutedGroup instead of the previous local state.
   */
  private boolean syncedMuteGroupWithServerDate = false;
  /**
   * Ids of the groups muted on the server. They are fetched on the first roster load and cleared
   * once applied.
   */
  private HashSet<String> serverMutedGroup;
  private SQLiteDatabase db;

  /**
   * Must run after the helper fields are injected. It subscribes to the event bus, opens the
   * writable database used by every storage call, and switches the shared formatter to UTC.
   */
  protected void afterInject() {
    SdkEventBusProvider.registerAll(this);
    db = contactsDbHelper.getWritableDatabase();
    expiredGroupTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Starts the worker thread before asking for its looper, because getLooper returns null for a
   * thread that has not started. It then fills the factory table and loads stored contacts. Later
   * calls return at once.
   */
  public void initialize() {
    if (isInitialized) {
      return;
    }

    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    initContactsFactoryTable();
    isInitialized = true;
    initContacts();
  }

  /**
   * Returns null for a type that is not in the table.
   */
  public String getFactory(ContactType contactType) {
    return contactsFactoryTable.get(contactType);
  }

  /**
   * Checks the factory strings only, not the types.
   */
  public boolean isConferenceFactory(String factoryToCheck) {
    return contactsFactoryTable.containsValue(factoryToCheck);
  }

  /**
   * Linear search over the table's values. A string that matches no factory yields
   * ContactType.none.
   */
  public ContactType getContactTypeByFactory(String factory) {
    for (Map.Entry<ContactType, String> entry : contactsFactoryTable.entrySet()) {
      if (entry.getValue().equals(factory)) {
        return entry.getKey();
      }
    }
    return ContactType.none;
  }

  public User getMyContact() {
    return myContact;
  }

  /**
   * Returns a shallow copy. Callers can reorder or trim the list without touching the service, but
   * the User objects are the cached ones.
   */
  public List<User> getUsers() {
    return (List<User>) users.clone();
  }

  public List<Group> getGroups() {
    return (List<Group>) groups.clone();
  }

  /**
   * Delegates to the XMPP service. The members are not looked up in contactsTable.
   */
  public Hashtable<String, Contact> getGroupMembers(String groupId){
    return xmppService.getGroupMembers(groupId);
  }

  public List<Camera> getCameras() {
    return (List<Camera>) cameras.clone();
  }

  /**
   * A null or empty id returns null. The signed-in user matches case-insensitively, while other
   * ids must match a contactsTable key exactly.
   */
  public Contact getContact(String id) {
    if (TextUtils.isEmpty(id)) {
      return null;
    }

    if (myContact != null && myContact.getId().equalsIgnoreCase(id)) {
      return myContact;
    }

    return contactsTable.get(id);
  }

  /**
   * Builds a fresh list on each call, in Hashtable iteration order.
   */
  public ArrayList<RoleModel> getRoleModels() {
    return new ArrayList<>(roleModels.values());
  }

  /**
   * Clears memory only and does not touch the database. resetData also clears the database.
   */
  public void clearContacts() {
    contactsTable.clear();
    cameras.clear();
    users.clear();
    groups.clear();
    favoritesContacts.clear();
    pinnedContacts.clear();
  }

  public boolean contactIdIsExists(String contactId) {
    return contactsTable.containsKey(contactId);
  }

  public void clearMyUser() {
    myContact = null;
  }

  /**
   * Clears memory, the database and the signed-in user. It also re-arms the first-sync mute logic,
   * so the next roster load takes group mute state from the server again.
   */
  public void resetData() {
    clearContacts();
    clearContactsDb();
    clearMyUser();
    // clear server muted content
    syncedMuteGroupWithServerDate = false;
    serverMutedGroup = null;
  }

  /**
   * Groups must first be muted on the server. A REST failure returns false and leaves the local
   * flag unchanged. Users and cameras are muted locally only. On success the flag is set and the
   * contact is written to the database asynchronously.
   */
  public boolean setMute(String contactId, final boolean isMuted) {
    if (contactId == null) {
      Logger.warn(LOG_TAG, String.format("setMute(%s) was called with null contactId!", isMuted));
      return false;
    }
    if (contactsTable == null) {
      return false;
    }
    Logger.debug(LOG_TAG, String.format("setMute %s, for contact %s", isMuted, contactId));

    if (contactsTable.get(contactId) == null) {
      Logger.error(LOG_TAG, String.format("setMute failed to find contact %s", contactId));
      return false;
    }

    final Contact contact = contactsTable.get(contactId);
    if (contact == null) {
      return false;
    }

    if (contact instanceof Group) {
      if (!restService.setMute(contact, isMuted)) {
        Logger.error(LOG_TAG, String.format("setMute for contact %s failed, restService error", contactId));
        return false;
      }
    }

    contact.setMute(isMuted);
    updateContactOnStorage(contact);

    return true;
  }

  /**
   * Works like setMute but never calls the server, whatever the contact type.
   */
  public boolean setTempMute(String contactId, final boolean isMuted) {
    if (contactId == null) {
      Logger.warn(LOG_TAG, String.format("setTempMute(%s) was called with null contactId!", isMuted));
      return false;
    }
    if (contactsTable == null) {
      return false;
    }
    Logger.debug(LOG_TAG, String.format("setTempMute %s, for contact %s", isMuted, contactId));

    if (contactsTable.get(contactId) == null) {
      Logger.error(LOG_TAG, String.format("setTempMute failed to find contact %s", contactId));
      return false;
    }

    final Contact contact = contactsTable.get(contactId);
    if (contact == null) {
      return false;
    }

    contact.setTempMuted(isMuted);
    updateContactOnStorage(contact);

    return true;
  }

  /**
   * Keeps favoritesContacts in step. Favoring an id already listed adds no duplicate, and
   * unfavoring removes the id if it is present.
   */
  public boolean setFavorite(String contactId, final boolean isFavorite) {
    if (contactId == null) {
      Logger.warn(LOG_TAG, String.format("setFavorite(%s) was called with null contactId!", isFavorite));
      return false;
    }

    if (contactsTable == null) {
      return false;
    }

    if (contactsTable.get(contactId) == null) {
      return false;
    }

    Contact contact = contactsTable.get(contactId);
    if (contact == null) {
      return false;
    }
    contact.setFavorite(isFavorite);

    if (isFavorite && !favoritesContacts.contains(contactId)) {
      favoritesContacts.add(contactId);
    } else if (!isFavorite) {
      favoritesContacts.remove(contactId);
    }
    updateContactOnStorage(contact);

    return true;
  }


  /**
   * Pinning fails once maxPinnedContacts ids are listed, even if this id is among them. With 3
   * pinned, setPinned(id, true) returns false before the contact lookup. The limit never blocks
   * unpinning.
   */
  public boolean setPinned(String contactId, final boolean isPinned) {
    if (contactId == null || contactsTable == null) {
      return false;
    }


    if(isPinned && pinnedContacts.size() >= maxPinnedContacts){
      return false;
    }


    Contact contact = contactsTable.get(contactId);
    if (contact == null) {
      return false;
    }
    contact.setPinned(isPinned);

    if (isPinned && !pinnedContacts.contains(contactId)) {
      pinnedContacts.add(contactId);
    } else if (!isPinned) {
      pinnedContacts.remove(contactId);
    }
    updateContactOnStorage(contact);

    return true;

  }

  /**
   * Compares exact ids, case-sensitively, unlike getContact. A null or empty id on either side
   * gives false.
   */
  public boolean getIsMyContact(Contact contact) {
    return contact != null && contact.getId() != null && !contact.getId().isEmpty() && myContact != null && myContact.getId() != null
        && !myContact.getId().isEmpty() && contact.getId().equals(myContact.getId());
  }

  public boolean getIsContactsInitialized() {
    return isContactsInitialized;
  }

  /**
   * Returns the id of the first group whose display name equals the argument exactly, or null. If
   * names repeat, the first match wins.
   */
  public String getGroupIdByName(String displayName){
    for(Group group : groups){
      if(group.getDisplayName().equals(displayName)){
        return group.getId();
      }
    }

    return null;
  }

  public boolean resetPresence(String silentId) {
    return restService.resetPresence(silentId);
  }

  /**
   * Builds a new list on each call. Null or empty groups give an empty list.
   */
  public List<Group> getMessagingSupportedGroups() {
    List<Group> messagingSupportedGroups = new ArrayList<>();

    if (groups == null || groups.isEmpty()) {
      return messagingSupportedGroups;
    }

    for (Group group : groups) {
      if (group.isMessageSupport()) {
        messagingSupportedGroups.add(group);
      }
    }

    return messagingSupportedGroups;
  }

  /**
   * On a successful response, builds the AddHockGroup locally, taking its id and URI from the
   * response. A duration of -1 leaves no expiration date. Any other duration sets expiry to now
   * plus that many hours, so 24 gives a date one day ahead. The group goes into contactsTable
   * only, not into groups, and only if no entry exists; then its alert timer is started.
   * addServiceContacts later moves this cached instance into groups.
   */
  public synchronized AddHockGroupCreationResponse createAddHockGroup(String groupName, String description, int durationInHours,
                                                         List<String> contactsURI){

    AddHockGroupCreationResponse addHockResponse = restService.createAddHockGroup(groupName, description, durationInHours, contactsURI, "PTV", false);
    if(addHockResponse!= null && addHockResponse.getResult()){
      AddHockGroup adHockGroup = new AddHockGroup();
      adHockGroup.setId(addHockResponse.getGroupId());
      adHockGroup.setDisplayName(groupName);
      adHockGroup.setUri(SipAddressUtils.composeUri(addHockResponse.getGroupId(), registerDomain, true, false));
      if(durationInHours != -1){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, durationInHours);
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        adHockGroup.setExpirationDate(calendar.getTime());
      }
      if(!contactsTable.containsKey(addHockResponse.getGroupId())){
        contactsTable.put(addHockResponse.getGroupId(), adHockGroup);
      }
      initializeTimerToAlertAboutGroupExpiration(addHockResponse.getGroupId());
    }
    return addHockResponse;
  }

  public GroupDetails getGroupDetails(String groupId){
    return restService.getGroupDetails(groupId);
  }

  /**
   * Only groups held as AddHockGroup can be extended. Once the server accepts, the old alert timer
   * is cancelled and the new expiry is read back from getGroupDetails. A parsed time updates the
   * group and reschedules its removal. A null time clears the date. A parse failure keeps the old
   * date. The alert timer restarts last, so it uses the updated date. A null details response
   * returns false with no alert timer running.
   */
  public boolean extendGroupDuration(String groupId, int durationInHours){
    if(!(getContact(groupId) instanceof  AddHockGroup)){
      return false;
    }

    if(!restService.extendGroupDuration(groupId, durationInHours)){
      return false;
    }

    cancelTimerToAlertAboutGroupExpiration(groupId);

    AddHockGroup group = (AddHockGroup) getContact(groupId);
    GroupDetails groupDetails = getGroupDetails(groupId);
    if(groupDetails == null){
      return false;
    }

    if(groupDetails.getExpirationTime() != null) {
      Date expirationTime;
      try {
        expirationTime = expiredGroupTimeFormat.parse(groupDetails.getExpirationTime());
        group.setExpirationDate(expirationTime);

        // update handler with new expiration time
        initializeGroupExpirationTimer(groupId, expirationTime);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }else{
      group.setExpirationDate(null);
    }

    initializeTimerToAlertAboutGroupExpiration(groupId);
    return true;
  }

  /**
   * Acts on the server only and does not touch the local list or storage.
   */
  public boolean deleteGroup(String groupId){
    return restService.deleteGroup(groupId);
  }

  public int getOnlineGroupMembersNum(String groupId){
    return xmppService.getOnlineGroupMembersNum(groupId);
  }

  /**
   * Uses Group.equals and returns -1 when the group is absent.
   */
  public int getGroupPosition(Group group) {
    return groups.indexOf(group);
  }

  public int getGroupsSize() {
    return groups.size();
  }

  /**
   * A position at or past the end returns null.
   */
  public Group getGroup(int position) {
    if (position >= groups.size()) {
      return null;
    }
    return groups.get(position);
  }

  /**
   * Returns the live list, not a copy, so changes made by the caller affect the service.
   */
  public ArrayList<String> getFavoritesContacts() {
    return favoritesContacts;
  }

  /**
   * Returns the live list, not a copy, so changes made by the caller affect the service.
   */
  public ArrayList<String> getPinnedContacts() {
    return pinnedContacts;
  }

  public int getCamerasSize() {
    return cameras.size();
  }

  //================================ Add hoc logic =======================

  private void sendExpirationNotification(String groupId, int minutesUntilExpiration){
    // Posts only if the id still resolves to a Group. A group removed since the timer started
    // produces no alert.
    Contact contact =getContact(groupId);
    if(contact instanceof Group){
      // Fire alert about addhoc group expiration
      SdkEventBusProvider.get().post(new GroupExpirationEvent((Group) contact, minutesUntilExpiration));
    }
  }

  // cancel timer and remove it from hash table
  private void cancelTimerToAlertAboutGroupExpiration(String groupId){
    // An id with no stored timer does nothing.
    if(TextUtils.isEmpty(groupId) || expiredGroupHandlerHashTable == null || expirationTimeHandler == null){
      return;
    }

    Timer timer = expiredGroupHandlerHashTable.remove(groupId);
    if(timer != null){
      timer.cancel();
    }
  }

  /**
   * Starts alerts only for a cached AddHockGroup whose expiration date is set and still in the
   * future. Any earlier timer for the id is cancelled first, so calling this again replaces the
   * timer rather than adding another.
   */
  private void initializeTimerToAlertAboutGroupExpiration(String groupId){
    if(TextUtils.isEmpty(groupId)){
      return;
    }

    if(!(getContact(groupId) instanceof AddHockGroup)){
      return;
    }

    final AddHockGroup addHockGroup = (AddHockGroup) getContact(groupId);

    if(addHockGroup.getExpirationDate() == null){
      return;
    }

    cancelTimerToAlertAboutGroupExpiration(groupId);

    // no alerts for a group that has already expired
    if(addHockGroup.getExpirationDate().getTime() < new Date().getTime()){
      return;
    }

    Timer timer = new Timer(LOG_TAG+"-ExpiredAddhockGroupNotificationTimer");
    // Runs every second, starting now, and reads the group's current expiration date on each tick.
    // Remaining whole seconds come from integer division. An alert fires only when that count is
    // an exact multiple of 60 that equals a listed minute. With 900 s left, 900 % 60 == 0 and 900
    // / 60 == 15, so the 15-minute alert is posted. With 899 s left, nothing is posted.
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        long expirationTimeInSeconds = (addHockGroup.getExpirationDate().getTime() - new Date().getTime())/1000;
        if(expirationTimeInSeconds%60 ==0){
          for (int minutesAlert : expirationTimeMinutesAlert) {
            if(expirationTimeInSeconds/60 == minutesAlert){
              sendExpirationNotification(groupId, minutesAlert);
            }
          }
        }
      }
    };
    timer.scheduleAtFixedRate(task,0,1000);

    // A timer stored for this id after the cancel above is cancelled before being replaced, so at
    // most one timer per group stays in the table.
    Timer prevTimer = expiredGroupHandlerHashTable.get(groupId);

    if( prevTimer != null){
      prevTimer.cancel();
    }

    expiredGroupHandlerHashTable.put(groupId, timer);
  }

  // =====================================================================

  private void initContactsFactoryTable() {
    // The factory strings come from string resources, so context must already be set.
    contactsFactoryTable.put(ContactType.mmtelConf, context.getString(R.string.conf_factory));
    contactsFactoryTable.put(ContactType.onDemandGroup, context.getString(R.string.group_factory));
    contactsFactoryTable.put(ContactType.p25Group, context.getString(R.string.p25_group_factory));
    contactsFactoryTable.put(ContactType.preArranged, context.getString(R.string.pre_arranged_group_factory));
    contactsFactoryTable.put(ContactType.camera, context.getString(R.string.camera_factory));
  }

  /**
   * Posts clones, so subscribers get a snapshot that later list rebuilds do not alter.
   */
  private void fireContactsChangedEvent() {
    SdkEventBusProvider.get().postSticky(new ContactsChangedEvent((List<User>) users.clone(), (List<Group>) groups.clone(), (List<Camera>) cameras.clone()));
  }

  private void initContacts() {
    readContacts();
  }

  /**
   * Rebuilds memory from the database. It clears first, then sorts each stored contact into its
   * typed list, skipping any other Contact subtype, and restores favorite and pinned ids from the
   * stored flags. The sticky ContactsAddedEvent is posted outside the lock, only if something
   * loaded, and receives the service's own lists rather than clones.
   */
  private void readContacts() {
    synchronized (syncObject) {
      ArrayList<Contact> items = contactsDbHelper.getContacts(db);

      clearContacts();
      // Set even when the database holds no contacts.
      isContactsInitialized = true;

      for (Contact contact : items) {
        if (contact instanceof User) {
          users.add((User) contact);
        } else if (contact instanceof Group) {
          groups.add((Group) contact);
        } else if (contact instanceof Camera) {
          cameras.add((Camera) contact);
        } else {
          continue;
        }

        if (contact.isFavorite() && !favoritesContacts.contains(contact.getId())) {
          favoritesContacts.add(contact.getId());
        }

        if (contact.isPinned() && !pinnedContacts.contains(contact.getId())) {
          pinnedContacts.add(contact.getId());
        }

        contactsTable.put(contact.getId(), contact);
      }
    }

    if (contactsTable.size() > 0) {
      SdkEventBusProvider.get().postSticky(new ContactsAddedEvent(users, groups, cameras));
    }
  }
  // =================== Add Hoc Logic ========================

  /**
   * Return an add hoc group copied from the given group with the given expiration date
   */
  private AddHockGroup createAddHockGroup(Group group, Date date){
    // A null group gives null. Only the properties set below are carried over; favorite, pinned,
    // short code, color, info and phone are not. updateServiceContacts later restores favorite and
    // pinned from the previous instance with the same id.
    if(group == null){
      return null;
    }

    AddHockGroup addHockGroup = new AddHockGroup();
    addHockGroup.setExpirationDate(date);
    addHockGroup.setAutoCall(group.getAutoCall());
    addHockGroup.setUri(group.getUri());
    addHockGroup.setAudioSupport(group.isAudioSupport());
    addHockGroup.setMessageSupport(group.isMessageSupport());
    addHockGroup.setThumbnailUri(group.getThumbnailUri());
    addHockGroup.setType(group.getType());
    addHockGroup.setMute(group.isMute());
    addHockGroup.setVideoSupport(group.isVideoSupport());
    addHockGroup.setBigImageUri(group.getBigImageUri());
    addHockGroup.setDepartment(group.getDepartment());
    addHockGroup.setLocal(group.isLocal());
    addHockGroup.setMapSupport(group.isMapSupport());
    addHockGroup.setDisplayName(group.getDisplayName());
    addHockGroup.setId(group.getId());
    addHockGroup.setRole(group.getRole());

    return addHockGroup;


  }
  /**
   * Turns roster groups into the list to keep. Details come from one bulk getAddHockGroups call
   * when the flag is false, or one getGroupDetails call per group when it is true. Groups whose
   * service type is "adhoc" become AddHockGroup copies: expired ones are dropped, a future expiry
   * also schedules removal, and a missing or unparsable expiry keeps the group with no date. All
   * other groups pass through unchanged, including those without details or with a null bulk
   * result.
   */
  private ArrayList<Group> getValidGroupsAndInitializeExpirationTimer(ArrayList<Group> groups,
                                                                      boolean needToUpdateExpirationTimes){
    ArrayList<Group> validGroups = new ArrayList<>();
    if(groups == null){
      return validGroups;
    }
    Hashtable<String, GroupDetails> groupsDetailsTable = null;

    if(!needToUpdateExpirationTimes){
      // get add group details from the server
      groupsDetailsTable = restService.getAddHockGroups();
    }
    // get add hoc details per group
    for(Group group: groups) {
      GroupDetails groupDetails = null;
      if(needToUpdateExpirationTimes){
        groupDetails = getGroupDetails(group.getId());
      }else{
        if (groupsDetailsTable != null) {
          groupDetails = groupsDetailsTable.get(group.getId());
        }
      }

      if (groupDetails != null && TextUtils.equals(groupDetails.getServiceType(), "adhoc")) {
        if (groupDetails.getExpirationTime() != null) {
          Date expirationTime = null;
        try {
          expirationTime = expiredGroupTimeFormat.parse(groupDetails.getExpirationTime());

          // dont add the group if it has expired
          if(expirationTime.getTime() < new Date().getTime()){
            // Skipping here leaves the group out of the result, so a roster update treats it as
            // gone.
            continue;
          }
        } catch (ParseException e) {
          e.printStackTrace();
        }

        AddHockGroup addHockGroup = createAddHockGroup(group, expirationTime);

        if(expirationTime != null){
          initializeGroupExpirationTimer(group.getId(), expirationTime);
        }

        if (addHockGroup != null) {
          validGroups.add(addHockGroup);
        }
      } else {
        validGroups.add(createAddHockGroup(group, null));
      }
    } else {
        validGroups.add(group);
      }
    }

    return validGroups;
  }

  /**
   * Queues a task on the worker handler that removes the group and then posts
   * GroupExpirationTimeEndEvent, replacing any task already queued for the id. A date at or before
   * now schedules nothing. An expiry 90000 ms ahead is posted with a delay of 90000. handler must
   * exist, so initialize must have run.
   */
  private void initializeGroupExpirationTimer(String groupId, Date expirationDate) {
    if(TextUtils.isEmpty(groupId)){
      return;
    }

    if(expirationDate.getTime() <= new Date().getTime()){
      return;
    }

    // remove old runnable for the same group as we set new expiration time
    if (expirationGroupTimeHashtable.get(groupId) != null) {
      handler.removeCallbacks(expirationGroupTimeHashtable.get(groupId));
    }

    long delay = expirationDate.getTime() - (new Date().getTime());
    Runnable runnable = () -> {
      ArrayList<String> expiredGroupIdList = new ArrayList<>();
      // removeServiceContacts only queues its work behind this runnable on the same thread. The
      // event below is therefore posted while the group is still in contactsTable.
      Contact contact = getContact(groupId);
      expiredGroupIdList.add(groupId);
      removeServiceContacts(expiredGroupIdList);

      if(contact instanceof Group) {
        SdkEventBusProvider.get().post(new GroupExpirationTimeEndEvent((Group) contact));
      }
    };

    expirationGroupTimeHashtable.put(groupId, runnable);

    handler.postDelayed(runnable,delay);
  }

  // ==========================================================
  private void clearContactsDb() {
    // Deletes every stored contact row.
    contactsDbHelper.removeAllItems(db);
  }

  /**
   * Fetches each camera's profile one at a time on the worker thread. Only cameras that returned a
   * profile get a parsed location and appear in the single ContactsDetailsUpdateEvent. The Camera
   * objects are updated in place and are not written to the database here.
   */
  protected void requestCamerasExtendedData(final List<Camera> cameras) {
    handler.post(() -> {
      HashSet<String> contactsId = new HashSet<>();
      for (Camera camera : cameras) {
        CameraProfile camExtData = restService.requestCameraExtendedData(camera);

        if (camExtData != null) {
          camera.setLocation(LocationHelper.getLocationFromString(camExtData.getLocation()));
          contactsId.add(camera.getId());
        }
      }
      if (contactsId.size() > 0) {
        SdkEventBusProvider.get().post(new ContactsDetailsUpdateEvent(contactsId));
      }
    });
  }

  /**
   * Merges new contacts on the worker thread without replacing existing ones. It then posts one
   * sticky ContactsAddedEvent listing only the contacts actually added, and writes them to the
   * database.
   */
  private void addServiceContacts(final ArrayList<User> newUsers, final ArrayList<Group> newGroups, final ArrayList<Camera> newCameras) {
    handler.post(() -> {
      List<User> newUsersToAdd = new ArrayList<>();
      List<Group> newGroupsToAdd = new ArrayList<>();
      List<Camera> newCamerasToAdd = new ArrayList<>();

      synchronized (syncObject) {
        if (newUsers != null) {
          for (User user : newUsers) {
            // ConcurrentHashMap.contains checks the values, not the keys, so a user is skipped
            // only if an equal object is already cached.
            if (contactsTable.contains(user)) { // That contact already exists
              continue;
            }
            contactsTable.put(user.getId(), user);
            users.add(user);
            newUsersToAdd.add(user);
          }
        }

        if (newGroups != null) {
          for (Group group : newGroups) {
            // A group built by createAddHockGroup sits in contactsTable but not in groups. When it
            // arrives here, the cached AddHockGroup with its expiry is added to groups instead of
            // the incoming object.
            if (contactsTable.get(group.getId()) instanceof AddHockGroup && !groups.contains(group)) {
              AddHockGroup updatedGroup = (AddHockGroup) contactsTable.get(group.getId());
              contactsTable.put(group.getId(), updatedGroup);
              groups.add(updatedGroup);
              newGroupsToAdd.add(updatedGroup);
            } else if (contactsTable.contains(group)) { // That contact already exists
              continue;
            } else {
              // The alert timer started below runs only if this group is an AddHockGroup with a
              // future expiry.
              contactsTable.put(group.getId(), group);
              groups.add(group);

              // add to periodic timer to alert about groups expiration
              // like 5 or 15 minutes until group expiration
              initializeTimerToAlertAboutGroupExpiration(group.getId());

              newGroupsToAdd.add(group);
            }


          }
        }

        if (newCameras != null) {
          for (Camera camera : newCameras) {
            if (contactsTable.contains(camera)) {
              continue;
            }
            contactsTable.put(camera.getId(), camera);
            cameras.add(camera);
            newCamerasToAdd.add(camera);
          }
        }
      }

      if (newUsersToAdd.size() > 0 || newGroupsToAdd.size() > 0 || newCamerasToAdd.size() > 0) {
        SdkEventBusProvider.get().postSticky(new ContactsAddedEvent(newUsersToAdd, newGroupsToAdd, newCamerasToAdd));
      }

      // Storage is written on this worker thread after the event is posted, outside the lock.
      ArrayList<Contact> allAdded = new ArrayList<>();

      allAdded.addAll(newCamerasToAdd);
      allAdded.addAll(newUsersToAdd);
      allAdded.addAll(newGroupsToAdd);

      updateContactsStorage(allAdded);
    });
  }

  /**
   * Replaces the lists with the roster's lists and rekeys contactsTable, carrying local state from
   * each old instance to the new one with the same id. It runs on the caller's thread under
   * syncObject; only the storage writes are queued. After the loops, each old list holds only the
   * contacts missing from the new roster. Those ids are deleted from storage, and the lists go
   * into ContactsChangedEvent as the removed sets.
   */
  private void updateServiceContacts(ArrayList<User> newUsers, ArrayList<Group> newGroups, ArrayList<Camera> newCameras) {
    ArrayList<User> oldUsers = (ArrayList<User>) users.clone();
    ArrayList<Group> oldGroups = (ArrayList<Group>) groups.clone();
    ArrayList<Camera> oldCameras = (ArrayList<Camera>) cameras.clone();
    List<String> missingContactsToRemove = new ArrayList<>();

    synchronized (syncObject) {

      // Snapshot of the previous mapping. It is needed because the loops below remove and
      // overwrite entries before user state is copied across.
      final Hashtable<String, Contact> contactsTableBackup = new Hashtable<>(contactsTable);
      // The caller's lists become the service's own lists from here on.
      users = newUsers;
      groups = newGroups;
      cameras = newCameras;

      for (User oldUser : oldUsers) {
        contactsTable.remove(oldUser.getId());
      }

      for (final User newUser : newUsers) {
        contactsTable.put(newUser.getId(), newUser);
        // Location and PelbeRenPresence are always carried over. Presence is carried over only
        // when the old one is not disconnected; otherwise the new user keeps its own presence.
        if (contactsTableBackup.containsKey(newUser.getId()) && contactsTableBackup.get(newUser.getId()) instanceof User) {
          User oldUser = (User) contactsTableBackup.get(newUser.getId());
          newUser.setLocation(oldUser.getLocation());

          if (!oldUser.getPresence().isDisconnected()) {
            newUser.setPresence(oldUser.getPresence());
          }

          newUser.setPelbeRenPresence(oldUser.getPelbeRenPresence());
        }
      }

      for (Group oldGroup : oldGroups) {
        // cancel timers and remove hoc groups that has been removed
        cancelTimerToAlertAboutGroupExpiration(oldGroup.getId());
        contactsTable.remove(oldGroup.getId());
      }

      // Until the first sync completes, and only when serverMutedGroup was fetched, mute comes
      // from the server. A group id in that set is muted and every other group is unmuted,
      // overriding the roster value.
      for (Group newGroup : newGroups) {
        contactsTable.put(newGroup.getId(), newGroup);

        // update mute status from server at first time after login
        if (!syncedMuteGroupWithServerDate && serverMutedGroup != null) {
          newGroup.setMute(serverMutedGroup.contains(newGroup.getId()));
        }

        // initialize timer to alert user about group expiration
        // like 5 or 15 mins until expiration
        initializeTimerToAlertAboutGroupExpiration(newGroup.getId());
      }

      for (Camera oldCamera : oldCameras) {
        contactsTable.remove(oldCamera.getId());
      }

      for (Camera newCamera : newCameras) {
        contactsTable.put(newCamera.getId(), newCamera);
      }

      // Copies images, mute, favorite and pinned from each old user to whatever entry now has that
      // id, then drops the user from oldUsers. Ids no longer present stay in oldUsers and are
      // queued for deletion.
      Iterator<User> oldUsersIterator = oldUsers.iterator();
      while (oldUsersIterator.hasNext()) {
        User oldUser = oldUsersIterator.next();
        // A new group or camera could reuse the id. In that case the flags are still copied but
        // the presence copy is skipped.
        final Contact contact = contactsTable.get(oldUser.getId());
        if (contact != null) {
          contact.setBigImageUri(oldUser.getBigImageUri());
          contact.setThumbnailUri(oldUser.getThumbnailUri());
          contact.setMute(oldUser.isMute());
          contact.setFavorite(oldUser.isFavorite());
          contact.setPinned(oldUser.isPinned());

          if (contact instanceof User && !oldUser.getPresence().isDisconnected()) {
            ((User)contact).setPresence(oldUser.getPresence());
          }

          oldUsersIterator.remove();
        } else {
          missingContactsToRemove.add(oldUser.getId());
        }
      }

      // Group mute is restored from the old instance only after the first sync. On first load the
      // server-derived value set above stands.
      Iterator<Group> oldGroupsIterator = oldGroups.iterator();
      while (oldGroupsIterator.hasNext()) {
        Group oldGroup = oldGroupsIterator.next();
        Contact contact = contactsTable.get(oldGroup.getId());
        if (contact != null) {
          contact.setBigImageUri(oldGroup.getBigImageUri());
          contact.setThumbnailUri(oldGroup.getThumbnailUri());

          // update groups' mute state only after first login
          if (syncedMuteGroupWithServerDate) {
            contact.setMute(oldGroup.isMute());
          }

          contact.setFavorite(oldGroup.isFavorite());
          contact.setPinned(oldGroup.isPinned());
          oldGroupsIterator.remove();
        } else {
          missingContactsToRemove.add(oldGroup.getId());
        }
      }

      // Cameras carry no local state over. This loop only separates kept ids from removed ones.
      Iterator<Camera> oldCamerasIterator = oldCameras.iterator();

      while (oldCamerasIterator.hasNext()) {
        Camera oldCamera = oldCamerasIterator.next();
        Contact contact = contactsTable.get(oldCamera.getId());
        if (contact != null) {
          oldCamerasIterator.remove();
        } else {
          missingContactsToRemove.add(oldCamera.getId());
        }
      }
    }

    // Set outside the lock. From now on, group mute comes from the previous local instance.
    syncedMuteGroupWithServerDate = true;
    serverMutedGroup = null;

    // The old lists passed here now contain only the contacts that disappeared.
    SdkEventBusProvider.get().postSticky(new ContactsChangedEvent((List<User>) users.clone(), (List<Group>) groups.clone(), (List<Camera>) cameras.clone(), oldUsers, oldGroups, oldCameras));

    // Writes every contact, not just the changed ones, then deletes the removed ids.
    // contactsTable.values() is a live view, so it reflects the table when the task runs, not when
    // it was queued.
    handler.post(() -> {
      updateContactsStorage(contactsTable.values());

      if (missingContactsToRemove.size() > 0) {
        removeContactsFromStorage(missingContactsToRemove);
      }
    });
  }

  /**
   * Queued on the worker thread. Ids not in contactsTable are skipped in memory but still passed
   * to the database deletion. For groups, both the alert timer and the queued expiry-removal
   * runnable are cancelled. Every removed id is dropped from the pinned and favorite lists.
   */
  private void removeServiceContacts(final ArrayList<String> removeContactsId) {
    handler.post(() -> {
      List<User> removedUsers = new ArrayList<>();
      List<Group> removedGroups = new ArrayList<>();
      List<Camera> removedCameras = new ArrayList<>();

      synchronized (syncObject) {
        for (String userId : removeContactsId) {
          if (!contactsTable.containsKey(userId)) {
            continue;
          }

          Contact contact = contactsTable.get(userId);

          if (contact instanceof Group) {
            //remove ad hoc group time from hashtable
            cancelTimerToAlertAboutGroupExpiration(contact.getId());
            removedGroups.add((Group) contact);
            groups.remove(contact);
            if (handler != null && expirationGroupTimeHashtable.containsKey(contact.getId())) {
              handler.removeCallbacks(expirationGroupTimeHashtable.get(contact.getId()));
            }

          } else if (contact instanceof User) {
            removedUsers.add((User) contact);
            users.remove(contact);
          } else if (contact instanceof Camera) {
            removedCameras.add((Camera) contact);
            cameras.remove(contact);
          }

          if (pinnedContacts.contains(contact.getId())) {
            pinnedContacts.remove(contact.getId());
          }

          if (favoritesContacts.contains(contact.getId())) {
            favoritesContacts.remove(contact.getId());
          }
          contactsTable.remove(userId);
        }
      }

      // Role models are rebuilt only when something was actually removed, since RoleModel flags
      // depend on the user list.
      if (removedGroups.size() > 0 || removedUsers.size() > 0 || removedCameras.size() > 0) {
        updateRolesModelList();
        SdkEventBusProvider.get().postSticky(new ContactsRemovedEvent(removedUsers, removedGroups, removedCameras));
      }

      removeContactsFromStorage(removeContactsId);
    });
  }

  /**
   * Queued on the worker thread. Contacts that are local or have no id are never written. Holding
   * syncObject keeps the write from interleaving with a list rebuild.
   */
  private void updateContactOnStorage(final Contact contact) {
    handler.post(() -> {
      synchronized (syncObject) {
        if (contact == null || contact.getId() == null || contact.isLocal()) {
          return;
        }

        contactsDbHelper.addOrUpdateItems(db, Collections.singletonList(contact));
      }
    });
  }

  /**
   * Runs on the caller's thread, making one addOrUpdateItems call per contact and skipping null,
   * id-less and local contacts. Within this class it is called both on and off the worker thread.
   */
  private void updateContactsStorage(Collection<Contact> updateCollection) {
    for (Contact c : updateCollection) {
      if (c == null || c.getId() == null || c.isLocal()) {
        continue;
      }

      contactsDbHelper.addOrUpdateItems(db, Collections.singletonList(c));
    }
  }


  /**
   * A null list is ignored. Otherwise the ids go to removeItems as given.
   */
  private void removeContactsFromStorage(List<String> removeList) {
    if (removeList == null) {
      return;
    }

    contactsDbHelper.removeItems(db, removeList);
  }

  /**
   * Runs on the worker thread. For cached contacts whose values differ, it applies role,
   * department, short code, color, info and phone. Empty values become "", except color, which is
   * stored as given. Unknown user ids are skipped. Changed entries are written in one updateItems
   * call, and their ids are reported in a single ContactsDetailsUpdateEvent.
   */
  private void updateUsersExtendedData (final ArrayList<UserExtendedData> userExtendedDatas) {

    handler.post(() -> {
      HashSet<String> updatedExtendedDatasIds = new HashSet<>();
      ArrayList<UserExtendedData> list = new ArrayList<>();

      for (UserExtendedData userExtendedData : userExtendedDatas) {
        // A null entry ends the whole task. Changes already made in memory remain, but none of
        // them is stored or reported.
        if (userExtendedData == null) {
          return;
        }

        final String extendedUserId = userExtendedData.getUserId();
        Contact contact = contactsTable.get(extendedUserId);
        if (contact == null) {
          continue;
        }

        final String newUserRole = userExtendedData.getUserRole();
        final String newUserDep = userExtendedData.getDepartment();
        final String userShortCode = userExtendedData.getShortCode();
        final String userColorCode = userExtendedData.getColor();
        final String userInfo = userExtendedData.getInfo();
        final String userPhone = userExtendedData.getPhone();
        // Nothing changes unless at least one of the six fields differs according to
        // StringUtils.compareEmptyStrings.
        if (!(StringUtils.compareEmptyStrings(newUserRole, contact.getRole()) &&
            StringUtils.compareEmptyStrings(newUserDep, contact.getDepartment()) &&
            StringUtils.compareEmptyStrings(userShortCode, contact.getShortCode()) &&
            StringUtils.compareEmptyStrings(userColorCode, contact.getColor()) &&
            StringUtils.compareEmptyStrings(userInfo, contact.getInfo()) &&
            StringUtils.compareEmptyStrings(userPhone, contact.getPhone()))) {

          contact.setRole(TextUtils.isEmpty(newUserRole) ? "" : newUserRole);
          contact.setDepartment(TextUtils.isEmpty(newUserDep) ? "" : newUserDep);
          contact.setShortCode(TextUtils.isEmpty(userShortCode) ? "" : userShortCode);
          contact.setColor(userColorCode);
          contact.setInfo(TextUtils.isEmpty(userInfo) ? "" : userInfo);
          contact.setPhone(TextUtils.isEmpty(userPhone) ? "" : userPhone);

          updatedExtendedDatasIds.add(contact.getId());
          list.add(userExtendedData);
        }
      }
      contactsDbHelper.updateItems(db, list);

      if (updatedExtendedDatasIds.size() > 0) {
        SdkEventBusProvider.get().post(new ContactsDetailsUpdateEvent(updatedExtendedDatasIds));
      }
    });

  }

  /**
   * Groups users by non-empty role, and the first user of a role supplies the color plus its
   * online and location values to the RoleModel constructor. Later users can only raise flags.
   * Example: A is online without a location and B is online with one. The constructor gets true
   * and false from A, then B sets both haveOnlineUsers and haveMapOnlineUsers to true. The new
   * table replaces roleModels in one assignment.
   */
  private synchronized void updateRolesModelList() {
    Hashtable<String, RoleModel> newRolesList = new Hashtable<>();

    if (users != null) {
      for (User user : users) {
        if (!TextUtils.isEmpty(user.getRole())) {
          boolean onlineValue = user.getPresence() != null && user.getPresence().isConnected();
          boolean locationValue = user.getLocation() != null;
          if (newRolesList.get(user.getRole()) == null) {
            newRolesList.put(user.getRole(), new RoleModel(user.getRole(), user.getColor(), onlineValue, locationValue));
          } else {
            if (onlineValue) {
              newRolesList.get(user.getRole()).setHaveOnlineUsers(true);

              if (locationValue) {
                newRolesList.get(user.getRole()).setHaveMapOnlineUsers(true);
              }
            }
          }
        }
      }
    }
    roleModels = newRolesList;
  }

  // ================ On Bus Events ====================
  @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
  public void onEvent(SettingsChangedEvent event) {
    // Sticky and asynchronous, so it also receives settings posted before registration. With no
    // signed-in user yet, a placeholder with an empty id is created. Otherwise the URI is rebuilt
    // with the new domain. Null settings clear the domain but keep myContact.
    if(event.getNewSettingsModel() != null) {
      registerDomain = event.getNewSettingsModel().getRegisterDomain();
      if(myContact == null) {
        myContact = new User();
        myContact.setId("");
      }else{
        myContact.setUri(SipAddressUtils.composeUri(myContact.getId(), registerDomain, true, false));
      }
    }else{
      registerDomain = "";
    }
  }

  /**
   * Sets the signed-in user's id to the account user name, creating the user if needed. The URI is
   * rebuilt only if a register domain is already known, so whether this event or
   * SettingsChangedEvent arrives first decides where the URI gets set.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
  public void onEvent(AccountSettingsChangedEvent event) {

    if (event.getNewAccountSettings() == null) {
      return;
    }

    if(myContact == null){
      myContact = new User();
    }
    myContact.setId(event.getNewAccountSettings().getUserName());
    if(!TextUtils.isEmpty(registerDomain)) {
      myContact.setUri(SipAddressUtils.composeUri(myContact.getId(), registerDomain, true, false));
    }

  }


  /**
   * Replaces myContact with a new User built from the loaded account, discarding any URI built by
   * the settings handlers. The id is the account user id after stripUri, while the URI keeps the
   * full value.
   */
  @Subscribe
  public void onEvent(AccountLoadedEvent event) {
    if (event.getAccount() == null) {
      return;
    }

    User me = new User();

    me.setId(SipAddressUtils.stripUri(event.getAccount().getUserId(), true, true));
    me.setUri(event.getAccount().getUserId());
    me.setDisplayName(event.getAccount().getDisplayName());
    me.setRole(event.getAccount().getRole());
    me.setColor(event.getAccount().getColor());
    me.setDepartment(event.getAccount().getDepartmentName());
    me.setShortCode(event.getAccount().getShortCode());
    me.setImage(event.getAccount().getUserPicture());
    me.setInfo(event.getAccount().getInfo());
    me.setPhone(event.getAccount().getPhoneNumber());
    this.myContact = me;
  }

  /**
   * Handles a full roster load, taking ad hoc details from one bulk call. Server mute state is
   * fetched only before the first sync. It must be set before updateServiceContacts, which applies
   * and then clears it. Afterwards roles are rebuilt and pins to contacts no longer in the table
   * are dropped.
   */
  @Subscribe(priority = 10)
  public void onEvent(final XmppOnRosterLoadedEvent event) {
    synchronized (syncObject) {
      isContactsInitialized = true;
      ArrayList<Group> groups = getValidGroupsAndInitializeExpirationTimer(event.Groups, false);

      String[] listOfGroups;
      if (!syncedMuteGroupWithServerDate && (listOfGroups = restService.getMutedGroups()) != null) {
        serverMutedGroup = new HashSet<>(Arrays.asList(listOfGroups));
      }
      updateServiceContacts(event.Users, groups, event.Cameras);
      requestCamerasExtendedData(new ArrayList<>(event.Cameras));
      updateRolesModelList();

      updatePinnedContacts();
    }
  }

  /**
   * Drops pinned ids whose contact no longer exists. Favorites are not pruned here.
   */
  private void updatePinnedContacts() {
    Iterator<String> iterator = pinnedContacts.iterator();
    while (iterator.hasNext()) {
      String contactId = iterator.next();
      if (!contactsTable.containsKey(contactId)) {
        iterator.remove();
      }
    }
  }

  /**
   * Runs on a background thread. It looks up details for each group with one REST call each before
   * queuing the merge and the camera profile requests.
   */
  @Subscribe(priority = 10, threadMode = ThreadMode.BACKGROUND)
  public void onEvent(final XmppAddContactsEvent event) {
    synchronized (syncObject) {
      ArrayList<Group> groups = getValidGroupsAndInitializeExpirationTimer(event.Groups, true);

      addServiceContacts(event.Users, groups, event.Cameras);
      requestCamerasExtendedData(new ArrayList<>(event.Cameras));
      updateRolesModelList();
    }
  }

  /**
   * removeServiceContacts also rebuilds role models itself, on the worker thread, after it removes
   * anything.
   */
  @Subscribe(priority = 10)
  public void onEvent(final XmppRemoveContactsEvent event) {
    synchronized (syncObject) {
      removeServiceContacts(event.RemoveContactsId);
      updateRolesModelList();
    }
  }

  /**
   * Presence is compared by reference. A user who is no longer connected also loses
   * PelbeRenPresence and location. The event is posted even when nothing changed, and each entry
   * holds both the new and the previous presence.
   */
  @Subscribe(priority = 10)
  public void onEvent(final XmppUsersPresenceChangeEvent xmppUsersPresenceChangeEvent) {
    // A null map posts nothing. An empty map still posts an empty event.
    if (xmppUsersPresenceChangeEvent.presenceMap == null) {
      return;
    }

    Hashtable<String, UserPresenceUpdateModel> result = new Hashtable<>();

    synchronized (syncObject) {
      for (String userId : xmppUsersPresenceChangeEvent.presenceMap.keySet()) {
        Contact contact = contactsTable.get(userId);

        if (contact == null || !(contact instanceof User)) {
          continue;
        }

        User user = (User) contact;

        Presence newPresence = xmppUsersPresenceChangeEvent.presenceMap.get(userId);

        if (newPresence != user.getPresence()) {
          Presence presence = user.getPresence();
          user.setPresence(newPresence);

          if (!user.getPresence().isConnected()) {
            user.setPelbeRenPresence(new PelbeRenPresence());
            user.setLocation(null);
          }

          result.put(userId, new UserPresenceUpdateModel(user, user.getPresence(), presence));
        }
      }
    }

    // Roles are rebuilt after the event because RoleModel online flags depend on presence.
    SdkEventBusProvider.get().post(new ContactPresenceChangedEvent(result));
    updateRolesModelList();
  }

  /**
   * Fire an event with group members who are not in the contact list.
   */
  @Subscribe(priority = 10)
  public void onEvent(final XmppGroupMembersPresenceChangeEvent event) {
    ArrayList<GroupMemberPresenceUpdate> list = new ArrayList<>();

    // Null updates are skipped. The event is posted even when the filtered list is empty.
    for (GroupMemberPresenceUpdate groupMemberPresenceUpdate : event.groupMemberPresenceUpdates) {
      if (groupMemberPresenceUpdate != null
          && !this.contactsTable.containsKey(groupMemberPresenceUpdate.getMemberId())) {
        // Add group members who are not in the contact list
        list.add(groupMemberPresenceUpdate);
      }
    }

    SdkEventBusProvider.get().post(new GroupMembersPresenceChangedEvent(list));
  }

  /**
   * Copies only display name, video support and PTT locking from each incoming contact onto the
   * cached instance with the same id. Unknown ids are skipped. Storage is written on the posting
   * thread.
   */
  @Subscribe
  public void onEvent(final XmppUpdateContactsDetailsEvent xmppUpdateContactsDetailsEvent) {
    if (xmppUpdateContactsDetailsEvent.updateContacts == null) {
      return;
    }

    List<Contact> updatedContacts = new ArrayList<>();

    HashSet<String> updateContacts = new HashSet<>();

    for (final Contact contact : xmppUpdateContactsDetailsEvent.updateContacts) {
      if (contact == null) {
        continue;
      }

      Contact cachedContact = contactsTable.get(contact.getId());

      if (cachedContact == null) {
        continue;
      }

      cachedContact.setDisplayName(contact.getDisplayName());
      cachedContact.setVideoSupport(contact.isVideoSupport());
      cachedContact.setEnabledPttLocking(contact.isEnabledPttLocking());

      updatedContacts.add(cachedContact);
      updateContacts.add(contact.getId());

    }

    if (updateContacts.size() > 0) {
      SdkEventBusProvider.get().post(new ContactsDetailsUpdateEvent(updateContacts));
    }

    updateContactsStorage(updatedContacts);
  }

  @Subscribe
  public void onEvent(XmppOnExtendedRosterLoadedEvent xmppOnExtendedRosterLoadedEvent) {
    // The map's values are the extended data for each user. Null data does nothing.
    if (xmppOnExtendedRosterLoadedEvent.getExtendedRosterData() != null) {
      updateUsersExtendedData(new ArrayList<>(xmppOnExtendedRosterLoadedEvent.getExtendedRosterData().values()));
      updateRolesModelList();
    }
  }

  @Subscribe
  public void onEvent(XmppUpdateExtendedRosterChangeEvent xmppUpdateExtendedRosterChangeEvent) {
    // Role models are rebuilt here on the event thread, separately from the queued extended-data
    // update.
    updateUsersExtendedData(xmppUpdateExtendedRosterChangeEvent.extendedRosterDataList);
    updateRolesModelList();
  }

  @Subscribe
  public void onEvent(UsersLocationsChangedEvent usersLocationsChangedEvent) {
    updateRolesModelList();
  }
}
