/*
 * Runs the app's XMPP client on top of Smack: it connects and logs in, wires the Smack and custom
 * managers to this one listener object, and turns roster, presence, group chat, archive, PEP
 * location/presence and file callbacks into SDK models posted on the XMPP event bus. Work that
 * talks to the server goes through a single handler thread, and most inbound changes are collected
 * in lists or maps, each guarded by its own lock, then flushed by a debounced runnable 500 ms or 1
 * s later. initialize() must run before anything that posts to the handler. The usual flow is
 * initialize, the public connect, the private connect on the handler thread, authenticated, then
 * onRosterLoaded, which sets isReady and reapplies the stored notification wishes. Disconnects,
 * network changes and Smack's ReconnectionManager all feed back into reconnect() or disconnect().
 */
package com.pelberen.sdk.services.xmpp;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.http.HttpManager;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.LogoType;
import com.pelberen.sdk.models.OrganizationProfile;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.XmppMessage;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.P25Group;
import com.pelberen.sdk.models.contacts.PreArrangedGroup;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.location.UserLocationUpdate;
import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.models.presence.PresenceType;
import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;
import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.models.userProfile.UserExtendedData;
import com.pelberen.sdk.services.chatService.ChatAttachmentFileHelper;
import com.pelberen.sdk.services.chatService.ChatService;
import com.pelberen.sdk.services.chatService.events.XmppAttachedFileStatusChangeEvent;
import com.pelberen.sdk.services.chatService.events.XmppIncomingChatMessagesEvent;
import com.pelberen.sdk.services.chatService.events.XmppReceiptReceivedEvent;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.generalService.NetKeeper;
import com.pelberen.sdk.services.generalService.RestService;
import com.pelberen.sdk.services.generalService.PelbeRenPresenceService;
import com.pelberen.sdk.services.generalService.events.AccountLoadedEvent;
import com.pelberen.sdk.services.generalService.events.ChangeDeviceLocationModeEvent;
import com.pelberen.sdk.services.generalService.events.ConnectionChangeEvent;
import com.pelberen.sdk.services.generalService.events.LoginStateChangeEvent;
import com.pelberen.sdk.services.xmpp.events.UsersLocationsChangedEvent;
import com.pelberen.sdk.services.xmpp.events.PelbeRenPresencesChangedEvent;
import com.pelberen.sdk.services.xmpp.events.XmppAddContactsEvent;
import com.pelberen.sdk.services.xmpp.events.XmppConnectEvent;
import com.pelberen.sdk.services.xmpp.events.XmppConnectionDeactivatedFromServerEvent;
import com.pelberen.sdk.services.xmpp.events.XmppGroupMembersPresenceChangeEvent;
import com.pelberen.sdk.services.xmpp.events.XmppOnExtendedRosterLoadedEvent;
import com.pelberen.sdk.services.xmpp.events.XmppOnRosterLoadedEvent;
import com.pelberen.sdk.services.xmpp.events.XmppOrganizationProfileLoadEvent;
import com.pelberen.sdk.services.xmpp.events.XmppRemoveContactsEvent;
import com.pelberen.sdk.services.xmpp.events.XmppUpdateContactsDetailsEvent;
import com.pelberen.sdk.services.xmpp.events.XmppUpdateExtendedRosterChangeEvent;
import com.pelberen.sdk.services.xmpp.events.XmppUsersPresenceChangeEvent;
import com.pelberen.sdk.services.xmpp.extendedRoster.ExtendedRoster;
import com.pelberen.sdk.services.xmpp.extendedRoster.ExtendedRosterListener;
import com.pelberen.sdk.services.xmpp.extendedRoster.ExtendedRosterLoadedListener;
import com.pelberen.sdk.services.xmpp.extendedRoster.ExtendedRosterPacket;
import com.pelberen.sdk.services.xmpp.extendedRoster.ExtendedRosterPacketProvider;
import com.pelberen.sdk.services.xmpp.mucChat.ChatExtensionElement;
import com.pelberen.sdk.services.xmpp.mucChat.ChatExtensionProvider;
import com.pelberen.sdk.services.xmpp.mucPresence.MucPresence;
import com.pelberen.sdk.services.xmpp.mucPresence.MucPresenceManager;
import com.pelberen.sdk.services.xmpp.organizationProfile.OrganizationProfileElement;
import com.pelberen.sdk.services.xmpp.organizationProfile.OrganizationProfileManager;
import com.pelberen.sdk.services.xmpp.outOfBand.OutOfBandElement;
import com.pelberen.sdk.services.xmpp.outOfBand.OutOfBandProvider;
import com.pelberen.sdk.services.xmpp.pep.location.GeoLocationHelper;
import com.pelberen.sdk.services.xmpp.pep.location.GeoLocationManager;
import com.pelberen.sdk.services.xmpp.pep.location.LocationListener;
import com.pelberen.sdk.services.xmpp.pep.location.RequestLocationListener;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceHelper;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceLastData;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceListener;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceManager;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.XmppPelbeRenPresence;
import com.pelberen.sdk.services.xmpp.usersPresence.UsersPresence;
import com.pelberen.sdk.services.xmpp.usersPresence.UsersPresenceManager;
import com.pelberen.sdk.utils.SdkEventBusProvider;
import com.pelberen.sdk.utils.SipAddressUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.PresenceEventListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.caps.EntityCapsManager;
import org.jivesoftware.smackx.caps.cache.EntityCapsPersistentCache;
import org.jivesoftware.smackx.caps.cache.SimpleDirectoryPersistentCache;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.geoloc.packet.GeoLocation;
import org.jivesoftware.smackx.httpfileupload.HttpFileUploadManager;
import org.jivesoftware.smackx.mam.MamManager;
import org.jivesoftware.smackx.muc.AutoJoinFailedCallback;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PubSubException;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.FullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * One instance is registered as the listener for every callback it implements, so connection,
 * chat, roster, receipt, group message, file transfer, PEP and extended roster events all land in
 * the methods below and share the fields of this object.
 */
public class XmppService implements ConnectionListener,
        IncomingChatMessageListener, RosterListener, ReceiptReceivedListener,
        MessageListener, FileTransferListener, RosterLoadedListener, AutoJoinFailedCallback,
        PresenceListener, PelbeRenPresenceListener, LocationListener, PresenceEventListener, ExtendedRosterLoadedListener,
        ExtendedRosterListener, RequestLocationListener {

    private static final String LOG_TAG = XmppService.class.getCanonicalName();

    /**
     * Service discovery feature that is advertised while user presence notifications are switched
     * off; stopUsersPresence adds it and setEnableUsersPresence(true) removes it, so whether it is
     * in the feature list is the on/off state.
     */
    private static final String STOP_PRESENCE_FEATURE = "pelberen:no-presence";

    /**
     * Milliseconds to wait before reconnect() is retried after connect() throws; because
     * reconnect() calls connect() again, a failing server is retried at this interval for as long
     * as connecting keeps failing.
     */
    private static final int CONNECTION_CLOSED_HANDLE_DELAY = 5000;

    /**
     * XMPP domain for user JIDs; user ids are turned into addresses as id@ServiceName throughout
     * the class.
     */
    private final String ServiceName = "chat.example";
    /**
     * Domain of the group chat service; group ids become room addresses as id@GroupChatServer.
     */
    private final String GroupChatServer = "conference.chat.example";
    private static final String NICK_NAME_PREFIX = "nick:";
    /**
     * Group member ids that start with this prefix are built as plain Contact objects in
     * getGroupMembers rather than as User objects with presence.
     */
    private static final String RADIO_PREFIX = "rad";
    /**
     * Category and type of the disco identity set on the ServiceDiscoveryManager in connect().
     */
    private static final String IDENTITY_CATEGORY = "client";
    private static final String IDENTITY_TYPE = "phone";

    /**
     * Set by the public connect(); the EventBus handlers ignore login and network events until it
     * is true, and a second connect() call sees it and disconnects the old session first.
     */
    private boolean initialized;

    //external resources
    Context context;

    /**
     * Bound to handlerThread's looper in initialize(); every handler.post in this class is run in
     * order on that one thread, which is what serializes connecting, publishing and the batch
     * flushes. It is null until initialize() runs.
     */
    private Handler handler;
    private XMPPTCPConnection xmppConnection;
    /**
     * Own presence as last sent by setPresence or last seen from another resource of the same
     * account; returned by getLastPresence only while authenticated, and reset to a default
     * Presence by reset().
     */
    private Presence myPresence = new Presence();
    /**
     * PelbeRen presence that was requested but not yet published; set on every publish request and
     * cleared once the publish runnable runs online, so authenticated() and the roster callbacks
     * can replay it after a reconnect.
     */
    private PelbeRenPresence pendingXmppPelbeRenPresenceMessage = null;
    /**
     * Last PelbeRen presence handed to the publish step; it is passed to
     * PelbeRenPresenceHelper.convert as the previous value and reused by getPresenceWithLocation
     * as the base object.
     */
    private PelbeRenPresence lastPelbeRenPresenceMessage = null;
    private EntityCapsManager entityCapsManager;
    /**
     * Created once on the first setCapsCache call with storage permission and reused on later
     * connections.
     */
    private EntityCapsPersistentCache capsCache = null;
    private ServiceDiscoveryManager discoManager;

    private MultiUserChatManager mucManager;
    private MucPresenceManager mucPresenceManager = null;
    private UsersPresenceManager usersPresenceManager = null;
    private OrganizationProfileManager organizationProfileManager = null;

    private Roster roster;
    private ExtendedRoster extendedRoster;
    private ChatManager chatManager;
    private PubSubManager pubSubManager;
    private HttpFileUploadManager httpFileUploadManager;
    private PelbeRenPresenceManager pelbeRenPresenceManager;
    private GeoLocationManager geoLocationManager;
    private DeliveryReceiptManager deliveryReceiptManager;

    /**
     * Guards newUsers, newGroups, newCameras, updateContacts and removeContactsId, which the
     * roster callbacks fill and updateRosterRunnable drains.
     */
    private final Object updateContactsSyncObject = new Object();
    /**
     * Guards the two extended roster maps below.
     */
    private final Object updateExtendedRosterSyncObject = new Object();
    /**
     * Ids of roster entries deleted since the last flush; an id that is added again before the
     * flush is moved to updateContacts instead.
     */
    private ArrayList<String> removeContactsId = new ArrayList<String>();
    private ArrayList<User> newUsers = new ArrayList<User>();
    private ArrayList<Group> newGroups = new ArrayList<Group>();
    private ArrayList<Camera> newCameras = new ArrayList<Camera>();
    private ArrayList<Contact> updateContacts = new ArrayList<Contact>();
    /**
     * Extended roster data for contacts that contactsService already knows, keyed by user id so a
     * later change for the same id replaces the earlier one before the flush.
     */
    private Hashtable<String, UserExtendedData> updateExtendedRosterData = new Hashtable<>();
    /**
     * Extended roster data that arrived before its contact was known;
     * pendingUpdateExtendedRosterRunnable moves an entry to updateExtendedRosterData once the
     * contact appears.
     */
    private Hashtable<String, UserExtendedData> pendingUpdateExtendedRosterData = new Hashtable<>();
    /**
     * Wished on/off states for location and user presence notifications; while not ready they are
     * only stored, and they are reapplied after authentication and roster load.
     */
    private boolean isLocationNotificationsActive = false;
    private boolean isPresenceNotificationsActive = false;
    /**
     * True between authenticated() and any disconnect, close, reconnect or lost network;
     * publishing, MUC joins and notification switching all check it.
     */
    private boolean isAuthenticated = false;
    /**
     * True only after onRosterLoaded has run for the current connection; cleared when the
     * connection closes.
     */
    private boolean isReady = false;
    /**
     * Set when the network drops or when Smack's reconnection fails while the socket is still up;
     * the next network-up event consumes it and calls reconnect().
     */
    private boolean isNeedToReconnect = false;
    /**
     * Set when the connection closes on error so that the next roster load also fetches missed
     * messages from the archive; cleared at the end of onRosterLoaded.
     */
    private boolean reloadMamMessages = false;
    /**
     * True once Smack's ReconnectionManager reports it is about to reconnect; while true the
     * network-up handler leaves reconnecting to Smack instead of calling reconnect() itself.
     */
    private boolean reconnectionManagerDetected = false;
    /**
     * Count of failed Smack reconnection attempts since the last authentication; the fifteenth
     * failure posts a disconnected event.
     */
    private int reconnectionEntries = 0;
    private ReconnectionManager reconnectionManager;

    /**
     * Parsed messages waiting to be posted as one XmppIncomingChatMessagesEvent, guarded by
     * incomingMessagesSyncObject.
     */
    private ArrayList<XmppMessage> incomingMessages = new ArrayList<XmppMessage>();
    private final Object incomingMessagesSyncObject = new Object();
    /**
     * Time in ms of the last incomingMessagesRunnable run; getNewMessagesFromMAM flushes at once
     * when it is more than 5 s old.
     */
    private long lastMessagesUpdateTime = 0;

    /**
     * Pending PelbeRen presence updates keyed by user id, so several updates for one user within a
     * flush window collapse to the latest.
     */
    private Hashtable<String, UserPelbeRenPresenceUpdate> pelbeRenPresenceUpdates =
            new Hashtable<String, UserPelbeRenPresenceUpdate>();

    /**
     * Time in ms of the last PelbeRen presence flush, used to hold flushes to at most one per
     * second.
     */
    private long lastPelbeRenPresenceUpdateTime = 0;
    private final Object pelbeRenPresenceUpdatesSyncObject = new Object();

    /**
     * Stanza ids of presences this client sent; presenceAvailable drops the echo of each one once
     * and removes the id.
     */
    private HashSet<String> myPresenceStanzaIdHashSet = new HashSet<>();

    /**
     * Pending location updates keyed by user id, flushed by locationUpdateRunnable at most once
     * per second.
     */
    private Hashtable<String, UserLocationUpdate> locationUpdates =
            new Hashtable<String, UserLocationUpdate>();

    private long lastLocationUpdateTime = 0;
    private final Object LocationUpdatesSyncObject = new Object();

    /**
     * Pending group member presence changes, kept in arrival order and flushed as one event.
     */
    private ArrayList<GroupMemberPresenceUpdate> groupMembersPresenceUpdates = new ArrayList<GroupMemberPresenceUpdate>();
    private final Object groupMembersUpdatesSyncObject = new Object();


    private HandlerThread handlerThread = new HandlerThread("XmppService-Thread");
    /**
     * Created once in handleReconnectionEntries and removed and re-added on each authentication,
     * so a ReconnectionManager never holds it twice.
     */
    private ReconnectionListener reconnectionListener = null;

    /**
     * Credentials and identity from the public connect(), kept so connect() and reconnect() can
     * log in again; displayName is also sent with each group message.
     */
    private String userId, password, displayName, organizationId;
    private OrganizationProfileElement organizationProfileElement;
    /**
     * Collaborators with package access that this class reads but never assigns; settingsProvider,
     * netKeeper and contactsService must be set before connect() and the callbacks run.
     */
    RestService restService;
    ChatService chatService;
    HttpManager httpManager;
    ChatAttachmentFileHelper chatAttachmentAdapter;
    SettingsProvider settingsProvider;
    NetKeeper netKeeper;
    ContactsService contactsService;
    PelbeRenPresenceService pelbeRenPresenceService;

    public XmppService() {
    }

    /**
     * Stores the credentials and posts the private connect() to the handler thread so that the
     * network work does not run on the caller's thread; a previous session is torn down
     * synchronously first. Requires initialize() to have created the handler.
     */
    public void connect(String userId, String password, String displayName, String organizationId) {
        if (this.initialized)
            this.disconnect(true);

        this.initialized = true;
        this.userId = userId;
        this.password = password;
        this.displayName = displayName;
        this.organizationId = organizationId;
        handler.post(this::connect);
    }


    /**
     * Publishes an empty PelbeRen presence, then closes the connection gracefully on an AsyncTask
     * thread; with waitForTask true the caller blocks until that close finishes. The auth flags
     * and the connection field are cleared even when there was no connection.
     */
    public void disconnect(boolean waitForTask) {
        if (xmppConnection != null) {
            try {
                // The empty presence is published now rather than after the usual delay, while
                // the connection is still there.
                publishPelbeRenPresence(null);
                // Removing the queued copy first keeps the same runnable from running a second
                // time after the 500 ms delay, when the connection field is already null.
                handler.removeCallbacks(publishPresenceRunnable);
                publishPresenceRunnable.run();
            } catch (Exception e) {
                Logger.error(LOG_TAG, "disconnect(): pelbeRenPresenceManager.publishEmptyGeolocation threw an Error:", e);
            }

            DisconnectAsyncTask disconnectAsyncTask = new DisconnectAsyncTask();
            try {
                // The close runs on the AsyncTask executor rather than on the caller's thread;
                // task.get() turns the call into a blocking one only when waitForTask is set.
                AsyncTask<XMPPTCPConnection, Object, Object> task = disconnectAsyncTask.execute(xmppConnection);
                if (waitForTask) {
                    task.get();
                }
            } catch (ExecutionException | InterruptedException e) {
                Logger.error(LOG_TAG, "disconnect(): disconnectAsyncTask threw an Error:", e);
            }
        }

        reconnectionManagerDetected = false;
        isAuthenticated = false;

        // Dropping the reference lets the next connect() build a fresh XMPPTCPConnection instead
        // of returning early on a connected one.
        xmppConnection = null;
    }

    /**
     * Must be called once before any other method that posts to the handler; a HandlerThread can
     * only be started once. It also subscribes to the GENERAL bus for login, network,
     * location-mode and account events.
     */
    public void initialize() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        SdkEventBusProvider.register(this, EventBusType.GENERAL);

        // Enable smack stream management globally
        XMPPTCPConnection.setUseStreamManagementDefault(true);

        // Enable smack stream management resumption globally
        XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
    }

    /**
     * Runs on the handler thread: stops delivering items of the contact's PEP node to the listener
     * and then unsubscribes the own bare JID. Any failure is logged at debug level and otherwise
     * ignored.
     */
    public void unregisterNode(String contactId, ItemEventListener listener) {
        handler.post(() -> {
            if (pubSubManager == null || contactId == null || xmppConnection == null || !xmppConnection.isConnected())
                return;

            try {
                LeafNode leaf = pubSubManager.getNode(contactId);
                leaf.removeItemEventListener(listener);

                // Without a logged-in user there is no JID to unsubscribe, so only the listener is
                // removed.
                if (xmppConnection.getUser() == null)
                    return;

                String nodeJid = xmppConnection.getUser().asBareJid().toString();
                leaf.unsubscribe(nodeJid);

            } catch (Exception e) {
                Logger.debug(LOG_TAG, "unregisterNode " + contactId + " failed.", e);
            }
        });
    }


    /**
     * Runs on the handler thread: when the own bare JID already has a subscription to the node,
     * the listener is re-attached and fed the node's current items; otherwise the listener is
     * attached and a new subscription is made.
     */
    public void registerNode(String contactId, ItemEventListener listener) {
        handler.post(() -> {
            if (pubSubManager == null || contactId == null || xmppConnection == null || !xmppConnection.isConnected())
                return;

            try {
                LeafNode leaf = pubSubManager.getNode(contactId);
                String nodeJid = xmppConnection.getUser().asBareJid().toString();

                List<Subscription> subscriptions = leaf.getSubscriptions();
                for (Subscription subscription : subscriptions) {
                    if (subscription.getJid().equals(nodeJid)) {
                        // Removing before adding keeps the listener attached only once when
                        // registerNode is called again for the same node.
                        leaf.removeItemEventListener(listener);
                        leaf.addItemEventListener(listener);

                        // Last item publish of node may has already occurred prior to registration.
                        //  For public node. In the case we need notify listener from old items as well.
                        listener.handlePublishedItems(new ItemPublishEvent<>(contactId, leaf.getItems()));
                        return;
                    }
                }

                // The listener is attached before subscribe so that an item sent right after the
                // subscription is not missed.
                leaf.addItemEventListener(listener);
                leaf.subscribe(nodeJid);
            } catch (SmackException.NoResponseException
                    | XMPPException.XMPPErrorException
                    | SmackException.NotConnectedException
                    | PubSubException.NotAPubSubNodeException
                    | InterruptedException e) {
                Logger.warn(LOG_TAG, "registerNode(): Error:", e);
            }
        });
    }


    /**
     * Blocks the calling thread: uploads the file with HTTP File Upload, then sends a private or
     * group message whose out-of-band element carries the upload URL and the file name. Returns
     * the sent stanza id, or null when no chat manager, no upload service, a missing file, ten
     * failed uploads or a send error. Progress is posted as XmppAttachedFileStatusChangeEvent for
     * localMessageId and localId.
     */
    public String sendFile(boolean isGroup, String userOrGroupId, String sourcePath, String text, Location location, String localMessageId, String localId, String threadId) {
        if (chatManager == null)
            return null;

        // httpFileUploadManager is assigned in connect() next to chatManager, so a non-null
        // chatManager means it is set.
        if (!httpFileUploadManager.isUploadServiceDiscovered()) {
            Logger.warn(LOG_TAG, "sendfile() - cannot send file upload service was not discovered");
            return null;
        }

        final File source = new File(sourcePath);
        if (!source.isFile()) {
            Logger.warn(LOG_TAG, "sendfile() - cannot send file, file path is not a file: " + sourcePath);
            return null;
        }

        try {

            // One-element array because the progress lambda can only capture effectively final
            // locals; it holds the last state posted so each state change is reported once.
            final ChatConversationMessageState[] reported_upload_state = {ChatConversationMessageState.Created};

            URL httpFileUrl = null;
            int uploadAttempt = 0;
            // Up to ten attempts; only IOException leads to a retry, while any other exception
            // leaves the loop through the outer catch. After the tenth failed attempt
            // uploadAttempt is 10 and httpFileUrl is still null.
            while (httpFileUrl == null && uploadAttempt < 10) {
                try {
                    httpFileUrl = httpFileUploadManager.uploadFile(source, (long uploadedBytes, long totalBytes) -> {

                        ChatConversationMessageState upload_state = reported_upload_state[0];
                        // Example with totalBytes 100: 0 keeps Created, 40 moves Created to
                        // InProgress, 100 gives Completed; once InProgress, further partial
                        // amounts leave the state as it is.
                        if (uploadedBytes > 0 && uploadedBytes < totalBytes && upload_state == ChatConversationMessageState.Created) {
                            upload_state = ChatConversationMessageState.InProgress;
                        } else if (uploadedBytes == totalBytes) {
                            upload_state = ChatConversationMessageState.Completed;
                        }

                        // Only a change is posted, so a single upload yields at most the
                        // InProgress and Completed events.
                        if (reported_upload_state[0] != upload_state) {
                            Logger.debug(LOG_TAG, String.format("onUploadProgress() - reporting upload state chanted for message %s conversation %s state %s", localMessageId, localId, upload_state.toString()));
                            reported_upload_state[0] = upload_state;
                            SdkEventBusProvider
                                    .get(EventBusType.XMPP).post(new XmppAttachedFileStatusChangeEvent(localMessageId, localId, upload_state));
                        }
                    });
                } catch (IOException e) {
                    Logger.error(LOG_TAG, "sendFile() - Exception occur. retry uploading...");
                    httpFileUrl = null;
                }
                uploadAttempt++;
            }

            if (httpFileUrl == null) {
                // died with retries limit
                Logger.info(LOG_TAG, "sendFile() - upload retries limit was reached, aborting.");
                return null;
            }

            Logger.debug(LOG_TAG, "sendFile() - file was uploaded to " + httpFileUrl.toString());
            GeoLocation geoLocation = GeoLocationHelper.convert(location);

            OutOfBandElement.Builder oobBuilder = new OutOfBandElement.Builder();
            oobBuilder.setUrl(httpFileUrl.toString());
            oobBuilder.setDesc(source.getName());

            // An empty or null caption is sent as a single space.
            if (TextUtils.isEmpty(text))
                text = " ";

            if (!isGroup) {
                return sendPrivateMessage(userOrGroupId, text, threadId, oobBuilder.build(), geoLocation);
            } else {
                return sendMUC(userOrGroupId, text, threadId, oobBuilder.build(), geoLocation);
            }

        } catch (InterruptedException | XMPPException.XMPPErrorException | SmackException | IllegalStateException e) {
            Logger.error(LOG_TAG, "sendFile(): Error:", e);
        }

        return null;
    }

    /**
     * Sends a location as a message whose out-of-band element has an empty URL and the location
     * type's display name as description; the receiving side maps that to the location attachment
     * type and sets no download URL. Returns null when there is no location.
     */
    public String sendLocation(boolean isGroup, String userOrGroupId, String message, String threadId, Location location) {

        if (location == null)
            return null;

        GeoLocation geoLocation = GeoLocationHelper.convert(location);

        OutOfBandElement.Builder oobBuilder = new OutOfBandElement.Builder();
        oobBuilder.setDesc(ChatAttachmentType.location.getDisplayName());
        oobBuilder.setUrl("");

        if (!isGroup) {
            return sendPrivateMessage(userOrGroupId, message, threadId, oobBuilder.build(), geoLocation);
        } else {
            return sendMUC(userOrGroupId, message, threadId, oobBuilder.build(), geoLocation);
        }
    }

    /**
     * Adds a geolocation extension only when a location is given; returns the stanza id or null.
     */
    public String sendMessage(String userId, String message, String threadId, Location location) {
        if (location != null) {
            GeoLocation geoLocation = GeoLocationHelper.convert(location);
            return sendPrivateMessage(userId, message, threadId, geoLocation);
        } else {
            return sendPrivateMessage(userId, message, threadId);
        }
    }

    /**
     * Group counterpart of sendMessage; note that threadId is the last parameter here but the
     * third in sendMUC.
     */
    public String sendGroupMessage(String groupId, String message, Location location, String threadId) {
        if (location != null) {
            GeoLocation geoLocation = GeoLocationHelper.convert(location);
            return sendMUC(groupId, message, threadId, geoLocation);
        } else {
            return sendMUC(groupId, message, threadId);
        }
    }

    /**
     * Blocks on a server query for the room's member presences and builds a map from member id to
     * contact: known contacts are reused and unknown members get a transient Contact or User named
     * after their nick. Returns null when the manager, the group id, the user id or the connection
     * is missing, or when the server returns nothing.
     */
    public Hashtable<String, Contact> getGroupMembers(String groupId) {

        if (mucPresenceManager == null || TextUtils.isEmpty(groupId)) {
            return null;
        }

        Hashtable<String, Contact> members = new Hashtable<>();

        String mucAddress = String.format("%s@%s", groupId, GroupChatServer);
        if (TextUtils.isEmpty(mucAddress) || TextUtils.isEmpty(userId) || xmppConnection == null || !xmppConnection.isConnected()) {
            return null;
        }

        try {
            MucPresence mucPresence = mucPresenceManager.loadMucPresence(mucAddress);

            if (mucPresence == null || mucPresence.getMucPresences() == null)
                return null;

            for (MucPresence.Item mucItem : mucPresence.getMucPresences()) {

                if (mucItem == null || TextUtils.isEmpty(mucItem.getName())) {
                    continue;
                }

                String memberId = mucItem.getName();
                // Member names may be full addresses; only the part before '@' is used, so
                // "u42@host" becomes "u42".
                if (memberId.contains("@"))
                    memberId = memberId.substring(0, memberId.indexOf("@"));

                if (contactsService.getContact(memberId) != null) {
                    members.put(memberId, contactsService.getContact(memberId));
                } else {
                    Contact contact;

                    if (memberId.startsWith(RADIO_PREFIX)) {
                        contact = new Contact();
                    } else {
                        contact = new User();

                        // The status is passed empty, so a member built here is never given
                        // emergency mode; it gets the mode from the show value only.
                        Presence presence = getPresenceFromStatus(mucItem.getShow(), "");
                        ((User) contact).setPresence(presence);
                    }

                    contact.setUri(memberId);
                    contact.setId(memberId);
                    // Falls back to the member id when the room reports no nickname.
                    String displayName = !TextUtils.isEmpty(mucItem.getNick()) ? mucItem.getNick() : memberId;
                    contact.setDisplayName(displayName);

                    members.put(memberId, contact);
                }
            }

        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
            // On a failed query the map built so far is returned, possibly empty, rather than
            // null.
            e.printStackTrace();
        }
        return members;
    }

    /**
     * Returns the upload service's limit, or -1 when no upload service has been discovered.
     */
    public Long getMaxFileSizeToUpload() {
        if (httpFileUploadManager != null && httpFileUploadManager.getDefaultUploadService() != null)
            return httpFileUploadManager.getDefaultUploadService().getMaxFileSize();
        else
            return -1L;
    }

    /**
     * While not connected and authenticated a fresh default Presence is returned, not the stored
     * one.
     */
    public Presence getLastPresence() {
        if (xmppConnection == null || !isAuthenticated) {
            return new Presence();
        }
        return myPresence;
    }

    public boolean isRegistered() {
        return (xmppConnection != null && isAuthenticated);
    }

    public boolean setPresenceMode(PresenceMode presenceMode){
        return setPresenceMode(presenceMode, false);
    }

    /**
     * unavailable maps to the Disconnected type and every other mode to Connected; with
     * saveIfOffline the presence is stored even when it cannot be sent.
     */
    public boolean setPresenceMode(PresenceMode presenceMode, boolean saveIfOffline) {

        PresenceType presenceType;
        if (presenceMode == PresenceMode.unavailable) {
            presenceType = PresenceType.Disconnected;
        } else {
            presenceType = PresenceType.Connected;
        }

        Presence newPresence = new Presence(presenceType, presenceMode);
        return setPresence(newPresence, saveIfOffline);
    }

    /**
     * Converts an SDK presence into a Smack presence stanza and sends it; on success the stanza id
     * is recorded for echo filtering, myPresence is replaced and XmppMyUserPresenceChangeEvent is
     * posted asynchronously. Returns false for null input or when offline, true when sent, and on
     * an exception whether the stanza had already gone out.
     */
    public boolean setPresence(Presence presence,
                               boolean saveIfOffline) {
        if (presence == null) {
            return false;
        }

        boolean res = true;
        boolean sent = false;
        String statusMessage = null;

        org.jivesoftware.smack.packet.Presence.Type type = org.jivesoftware.smack.packet.Presence.Type.unavailable;
        org.jivesoftware.smack.packet.Presence.Mode mode = null;

        if (presence.isConnected())
            type = org.jivesoftware.smack.packet.Presence.Type.available;
        else
            type = org.jivesoftware.smack.packet.Presence.Type.unavailable;

        // Emergency has no Smack mode of its own, so it goes out as available with the status text
        // "Emergency", which getPresence turns back into emergency. Modes without a case, such as
        // unavailable, leave the mode null.
        switch (presence.getPresenceMode()) {
            case available: {
                mode = org.jivesoftware.smack.packet.Presence.Mode.available;
                break;
            }
            case emergency:
                mode = org.jivesoftware.smack.packet.Presence.Mode.available;
                statusMessage = "Emergency";
                break;
            case dnd: {
                mode = org.jivesoftware.smack.packet.Presence.Mode.dnd;
                break;
            }
            case away: {
                mode = org.jivesoftware.smack.packet.Presence.Mode.away;
                break;
            }
            case standby: {
                mode = org.jivesoftware.smack.packet.Presence.Mode.xa;
                break;
            }
        }

        org.jivesoftware.smack.packet.Presence presenceToSend = new org.jivesoftware.smack.packet.Presence(type);
        presenceToSend.setMode(mode);
        presenceToSend.setStatus(statusMessage);

        try {
            // Offline: the presence is kept only if asked, so it can be sent later by the roster
            // callbacks, which resend myPresence's mode.
            if (xmppConnection == null || xmppConnection.getUser() == null || !xmppConnection.isConnected()) {
                if (saveIfOffline) {
                    myPresence = presence;
                }
                return false;
            }

            Logger.info(LOG_TAG, "sending <presence>");
            xmppConnection.sendStanza(presenceToSend);

            // The server echoes own presence back to this account; storing the id lets
            // presenceAvailable recognise and drop that echo.
            String stanzaId = presenceToSend.getStanzaId();
            if (stanzaId != null) {
                synchronized (myPresenceStanzaIdHashSet) {
                    myPresenceStanzaIdHashSet.add(stanzaId);
                }
            }
            sent = true;

            Presence prev = myPresence;
            myPresence = presence;
            // The last flag is false here for a locally set presence; presenceAvailable posts true
            // when the change came from another resource.
            SdkEventBusProvider.get(EventBusType.XMPP)
                    .postAsync(new XmppMyUserPresenceChangeEvent(myPresence, prev, false));
        } catch (Exception e) {
            Logger.error(LOG_TAG, "setPresence(): Error:", e);
            // Reached only when an exception was thrown; if the stanza was already sent the call
            // still counts as a success.
            res = sent;
        }

        return res;
    }

    /**
     * Runs on the handler thread: asks each available resource of the user for its PelbeRen
     * presence through PEP and reports the first answer through onPelbeRenPresenceUpdated. When no
     * resource answers, nothing is reported.
     */
    public void requestPelbeRenPresence(String user) {

        handler.post(() -> {
            BareJid pelbeRenJid = null;
            try {
                pelbeRenJid = JidCreate.bareFrom(String.format("%s@%s", user, settingsProvider.getSettingsModel().getRegisterDomain()));

                Collection<org.jivesoftware.smack.packet.Presence> userAllPresences = roster.getAvailablePresences(pelbeRenJid);
                for (org.jivesoftware.smack.packet.Presence userPresence : userAllPresences) {
                    Jid from = userPresence.getFrom();
                    if (from == null) {
                        continue;
                    }
                    XmppPelbeRenPresence pelbeRenPresence = pelbeRenPresenceManager.requestPelbeRenPresence(from);
                    if (pelbeRenPresence != null) {
                        onPelbeRenPresenceUpdated(pelbeRenJid, pelbeRenPresence);
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "requestPelbeRenPresence(): Error:", e);
            }
        });
    }

    /**
     * Like requestPelbeRenPresence but for location: the first resource that answers is reported,
     * and when none does, onLocationUpdated is called with a null location, which clears the
     * user's stored location.
     */
    public void requestLocation(String user) {

        handler.post(() -> {
            BareJid pelbeRenJid = null;
            try {
                pelbeRenJid = JidCreate.bareFrom(String.format("%s@%s", user, settingsProvider.getSettingsModel().getRegisterDomain()));

                Collection<org.jivesoftware.smack.packet.Presence> userAllPresences = roster.getAvailablePresences(pelbeRenJid);
                for (org.jivesoftware.smack.packet.Presence userPresence : userAllPresences) {
                    Jid from = userPresence.getFrom();
                    if (from == null) {
                        continue;
                    }
                    GeoLocation location = geoLocationManager.requestLocation(from);
                    if (location != null) {
                        onLocationUpdated(pelbeRenJid, location);
                        return;
                    }
                }

            } catch (Exception e) {
                Logger.error(LOG_TAG, "requestLocation(): Error:", e);
            }

            // If building the JID failed, pelbeRenJid is still null here and onLocationUpdated
            // returns without doing anything.
            onLocationUpdated(pelbeRenJid, null);
        });
    }

    /**
     * Publishes the current PelbeRen presence with its location set to null;
     * getPresenceWithLocation changes lastPelbeRenPresenceMessage itself when it exists.
     */
    public void clearLocation() {
        try {
            publishPelbeRenPresence(getPresenceWithLocation(null));

        } catch (Exception e) {
            Logger.error(LOG_TAG, "clearLocation(): Error:", e);
        }
    }

    /**
     * Only the most recent publish request is kept; each publishPelbeRenPresence call replaces it
     * and cancels the queued one.
     */
    private Runnable publishPresenceRunnable;

    /**
     * Debounces publishing by 500 ms: calls at t=0 and t=300 ms leave one publish at t=800 ms
     * carrying the second presence. When the network keeper holds the network, the runnable
     * returns without touching the pending field, so the presence is still replayed after the next
     * authentication; when not authenticated it is kept pending the same way.
     */
    public void publishPelbeRenPresence(PelbeRenPresence presence) {

        handler.removeCallbacks(publishPresenceRunnable);
        publishPresenceRunnable = () -> {
            if (!netKeeper.getIsCanUseNetwork()) {
                Logger.info(LOG_TAG, "publishPelbeRenPresence(): cannot publish during net keeper hold");
                return;
            }

            if (xmppConnection != null && isAuthenticated) {
                Logger.info(LOG_TAG, "publishPelbeRenPresence(): publishing pelbeRenPresence");
                pendingXmppPelbeRenPresenceMessage = null;
                try {
                    if (pelbeRenPresenceManager != null) {
                        String messageToLog = "publishPelbeRenPresence(): publishing PelbeRenPresence";
                        if (presence != null && presence.getLocation() != null) {
                            messageToLog += " with location";
                        }
                        Logger.info(LOG_TAG, messageToLog);
                        // The previous presence is passed along with the new one so the helper can
                        // build the PEP payload from both.
                        XmppPelbeRenPresence message = PelbeRenPresenceHelper.convert(lastPelbeRenPresenceMessage, presence);
                        pelbeRenPresenceManager.publishPelbeRenPresence(message);
                    } else {
                        Logger.warn(LOG_TAG, "publishPelbeRenPresence(): cannot publish location, pelbeRenPresenceManager is null");
                    }
                } catch (Exception e) {
                    Logger.error(LOG_TAG, "publishPelbeRenPresence(): Error:", e);
                }
                // Stored as last even when publishing threw, so later calls and
                // getPresenceWithLocation build on the presence that was asked for.
                lastPelbeRenPresenceMessage = presence;
            } else {
                Logger.info(LOG_TAG, "publishPelbeRenPresence(): not authenticated, pending pelbeRenPresence until connection is online again");
                pendingXmppPelbeRenPresenceMessage = presence;
            }
        };
        pendingXmppPelbeRenPresenceMessage = presence; // waits until the runnable sends it

        handler.postDelayed(publishPresenceRunnable, 500);
    }

    /**
     * Resets the failure count and the detected flag for a newly authenticated connection and
     * attaches the single reconnection listener to the current ReconnectionManager.
     */
    private void handleReconnectionEntries() {
        reconnectionManagerDetected = false;
        reconnectionEntries = 0;

        if (reconnectionListener == null) {
            reconnectionListener = new ReconnectionListener() {
                @Override
                public void reconnectingIn(int seconds) {
                    // Smack has scheduled its own reconnect; this stops the network-up handler
                    // from starting a second one.
                    reconnectionManagerDetected = true;
                    Logger.info(LOG_TAG, "reconnectingIn(): smack is handling reconnection");
                }

                @Override
                public void reconnectionFailed(Exception e) {
                    reconnectionEntries++;
                    Logger.info(LOG_TAG, "reconnectionFailed(): attempts count " + reconnectionEntries);

                    // The socket is up but Smack could not authenticate or resume the stream, so
                    // the whole connection is rebuilt on the handler thread.
                    if (xmppConnection != null && xmppConnection.isConnected()) {
                        Logger.info(LOG_TAG, "reconnectionFailed(): reconnection failed to authenticate/resume, full reconnection is needed");
                        isNeedToReconnect = true;
                        reconnectionManagerDetected = false;
                        handler.post(() -> reconnect());
                    } else {
                        // The check is for exactly 15, so the disconnected event is posted once
                        // per run of failures, and from then on Smack retries every 5 s instead of
                        // every 1 s.
                        if (reconnectionEntries == 15) {
                            // raise xmpp disconnected event
                            SdkEventBusProvider.get(EventBusType.XMPP).postAsync(new XmppConnectEvent(false));
                            reconnectionManager.setFixedDelay(5);
                        }
                    }
                }
            };
        }

        reconnectionManager.removeReconnectionListener(reconnectionListener);
        reconnectionManager.addReconnectionListener(reconnectionListener);
    }

    /**
     * Switches PEP location and presence notifications; before the roster is ready and the session
     * authenticated only the wish is stored. Turning them on from off first pulls the last known
     * PelbeRen data so listeners start with current values. Synchronized on this, the same lock as
     * connect() and reconnect(); exceptions are swallowed.
     */
    public synchronized void setEnableUsersLocations(Boolean value) {
        try {
            Logger.debug(LOG_TAG, String.format("setEnableUsersLocations() - value %s isReady %s isAuthenticated %s", value, isReady, isAuthenticated));

            if (!isReady || !isAuthenticated) {
                isLocationNotificationsActive = value;
                return;
            }

            if (value) {
                if (pelbeRenPresenceManager != null) {

                    // The last data is loaded only on an off-to-on change, not when notifications
                    // are already active.
                    if (!isLocationNotificationsActive) {
                        try {
                            PelbeRenPresenceLastData lastData = pelbeRenPresenceManager.getPelbeRenPresenceLastData();
                            if (lastData != null) {
                                onPelbeRenPresenceUpdated(lastData.getPelbeRenPresenceData());
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "Failed to get last pelbeRenPresenceData");
                        }
                    }

                    pelbeRenPresenceManager.startNotifications();
                }
            } else {
                if (pelbeRenPresenceManager != null) {
                    pelbeRenPresenceManager.stopNotifications();
                }
            }

            isLocationNotificationsActive = value;
        } catch (Exception e) {

        }
    }

    /**
     * Turns user presence notifications on or off through the STOP_PRESENCE_FEATURE disco feature.
     * Turning off is delayed by 30 s and turning on cancels a pending turn-off, so off then on
     * within 30 s never adds the feature; when the feature had been added, removing it also
     * triggers a full presence refresh.
     */
    public void setEnableUsersPresence(Boolean value) {
        try {
            Logger.debug(LOG_TAG, String.format("setEnableUsersPresence() - value %s isReady %s isAuthenticated %s", value, isReady, isAuthenticated));

            if (!isReady || !isAuthenticated) {
                isPresenceNotificationsActive = value;
                return;
            }

            if (discoManager == null) {
                Logger.error(LOG_TAG, "setEnableUsersPresence() - discoManager is null");
                return;
            }

            if (value) {
                handler.removeCallbacks(stopUsersPresenceRunnable);

                // Only when the feature was advertised is there anything to undo, so the refresh
                // runs only then.
                if (discoManager != null && discoManager.includesFeature(STOP_PRESENCE_FEATURE)) {
                    Logger.info(LOG_TAG, "resume users presence");
                    discoManager.removeFeature(STOP_PRESENCE_FEATURE);
                    handler.post(() -> refreshUsersPresence());
                }
            } else {
                handler.postDelayed(stopUsersPresenceRunnable, TimeUnit.SECONDS.toMillis(30));
            }

            isPresenceNotificationsActive = value;
        } catch (Exception e) {

        }
    }

    /**
     * Blocks on the message archive and returns up to numberOfMessages messages exchanged with the
     * user or group before the date from; whether userId is a group is decided by the contact type
     * known to contactsService. Returns null without a date or connection.
     */
    public List<XmppMessage> getOldMessagesFromMam(String userId, Date from, int numberOfMessages) {
        if (from == null || xmppConnection == null)
            return null;

        boolean isGroup = contactsService.getContact(userId) instanceof Group;

        // from is passed as the end date, so the query asks for the last page of messages before
        // that time.
        Jid jid = isGroup ? getJidFromGroupId(userId) : getJidFromUserId(userId);
        List<XmppMessage> messages = getXmppMessagesFromMam(jid, null, from, numberOfMessages, isGroup);

        return messages;
    }

    @Override
    public void autoJoinFailed(MultiUserChat multiUserChat, Exception e) {
        Logger.debug(LOG_TAG, "autoJoinFailed", e);
    }

    @Override
    public void connected(XMPPConnection connection) {
        Logger.info(LOG_TAG, "Connected");
    }

    /**
     * Runs on every successful login or stream resumption: it marks the session authenticated,
     * posts XmppConnectEvent(true), turns on Smack's automatic reconnection with a 1 s delay and
     * attaches the PEP presence and location managers. The caps cache and the organization profile
     * are set up inline, so this callback waits for the profile query and any logo download.
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {

        Logger.info(LOG_TAG, "Authenticated");
        isAuthenticated = true;

        SdkEventBusProvider.get(EventBusType.XMPP).post(new XmppConnectEvent(true));

        ReconnectionManager.setEnabledPerDefault(true);
        reconnectionManager = ReconnectionManager.getInstanceFor(xmppConnection);
        reconnectionManager.enableAutomaticReconnection();

        // reconnect after a fixed delay of 1 second
        reconnectionManager.setFixedDelay(1);
        // Must come after getInstanceFor above, because it registers the listener on the
        // reconnectionManager just stored.
        handleReconnectionEntries();

        pelbeRenPresenceManager = PelbeRenPresenceManager.getInstanceFor(xmppConnection);
        pelbeRenPresenceManager.addPelbeRenPresenceListener(this);

        geoLocationManager = GeoLocationManager.getInstanceFor(xmppConnection);
        geoLocationManager.addLocationListener(this);
        geoLocationManager.setRequestLocationListener(this);

        setCapsCache();
        pullOrganizationProfile();

        if (resumed) {
            try {
                //force reload after resume
                roster.reload();
                extendedRoster.reload();
            } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
                Logger.error(LOG_TAG, "authenticated(): roster.reload Error:", e);
            }
        } else {
            // After a fresh login the presence that was waiting is published first, otherwise the
            // last one, and with neither an empty location is published.
            if (pendingXmppPelbeRenPresenceMessage != null) {
                publishPelbeRenPresence(pendingXmppPelbeRenPresenceMessage);
            }
            else if (lastPelbeRenPresenceMessage != null) {
                publishPelbeRenPresence(lastPelbeRenPresenceMessage);
            }
            else {
                clearLocation();
            }

            // Location switching is delayed 1.5 s while presence switching runs at once; both read
            // the stored wish.
            setEnableUsersLocationsDelayed(isLocationNotificationsActive);
            setEnableUsersPresence(isPresenceNotificationsActive);
        }
    }

    /**
     * Handles an orderly close: clears the auth and ready flags, stops PEP notifications and
     * resets every known user to a default presence and empty PelbeRen presence, then posts those
     * presences asynchronously.
     */
    @Override
    public void connectionClosed() {
        Logger.warn(LOG_TAG, "Connection Closed");
        isAuthenticated = false;
        isReady = false;

        if (pelbeRenPresenceManager != null) {
            pelbeRenPresenceManager.stopNotifications();
        }

        Hashtable<String, Presence> presences = new Hashtable<>();
        List<User> users = contactsService.getUsers();
        for (User user : users) {
            Presence defaultPresence = new Presence();
            presences.put(user.getId(), defaultPresence);
            user.setPelbeRenPresence(new PelbeRenPresence());
        }

        SdkEventBusProvider
                .get(EventBusType.XMPP).postAsync(new XmppUsersPresenceChangeEvent(presences));
    }

    /**
     * Like connectionClosed, but also marks the archive for reloading on the next roster load. A
     * stream error whose text is "deactivated" instead stops Smack's reconnection, posts
     * XmppConnectionDeactivatedFromServerEvent and returns without resetting user presences.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        Logger.warn(LOG_TAG, "Connection Closed on Error");
        isAuthenticated = false;
        isReady = false;
        reloadMamMessages = true;

        if (e instanceof XMPPException.StreamErrorException) {
            XMPPException.StreamErrorException serverDeactivatedException = (XMPPException.StreamErrorException) e;
            if (serverDeactivatedException.getStreamError() != null &&
                    TextUtils.equals(serverDeactivatedException.getStreamError().getDescriptiveText(), "deactivated")) {
                reconnectionManagerDetected = false;
                reconnectionManager.disableAutomaticReconnection();
                reconnectionManager.abortPossiblyRunningReconnection();

                SdkEventBusProvider.get(EventBusType.XMPP).post(new XmppConnectionDeactivatedFromServerEvent());
                return;
            }
        } else if (e instanceof IllegalStateException) {

        }

        if (pelbeRenPresenceManager != null) {
            pelbeRenPresenceManager.stopNotifications();
        }

        Hashtable<String, Presence> presences = new Hashtable<>();
        List<User> users = contactsService.getUsers();
        for (User user: users) {
            Presence defaultPresence = new Presence();
            presences.put(user.getId(), defaultPresence);
            user.setPelbeRenPresence(new PelbeRenPresence());
        }

        // Posted synchronously here, while connectionClosed uses postAsync.
        SdkEventBusProvider
                .get(EventBusType.XMPP).post(new XmppUsersPresenceChangeEvent(presences));
    }

    /**
     * Handles one-to-one messages; senders that match a messaging-supported group are dropped
     * because group messages arrive through processMessage. The message is converted inline,
     * including location and out-of-band attachment, and queued for the 500 ms flush.
     */
    @Override
    public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
        // The delay stamp is used when present, so offline messages keep their send time;
        // otherwise the time of receipt.
        Date date = getMessageDate(message);
        Logger.debug(LOG_TAG, String.format("Incoming Message from %s, Message: %s date %s", from, message.getBody(), date.toString()));

        if (isGroupMessage(message.getFrom()))
            return;

        synchronized (incomingMessagesSyncObject) {
            XmppMessage xmppMessage = new XmppMessage();
            xmppMessage.setFrom(from.getLocalpart().toString());
            xmppMessage.setDate(getMessageDate(message));
            xmppMessage.setMessageId(message.getStanzaId());
            xmppMessage.setChatConversationMessageState(ChatConversationMessageState.Completed);
            xmppMessage.setGroupId(null);
            xmppMessage.setMessage(message.getBody());
            xmppMessage.setThreadId(message.getThread());

            GeoLocation location = (GeoLocation) message.getExtension("http://jabber.org/protocol/geoloc");

            Location convertLocation = GeoLocationHelper.convert(location);
            xmppMessage.setLocation(convertLocation);

            OutOfBandElement fileInfo = (OutOfBandElement) message.getExtension("jabber:x:oob");

            if (fileInfo != null && fileInfo.getDescription() != null) {
                String displayName = fileInfo.getDescription();
                // Example: "photo.jpg" gives ext "jpg" and fileName "photo"; "notes" has no dot,
                // so lastIndexOf is -1, ext is the whole name and fileName stays empty.
                String ext = displayName.substring(displayName.lastIndexOf(".") + 1);
                String fileName = "";
                if (displayName.lastIndexOf(".") >= 0) {
                    fileName = displayName.substring(0, displayName.lastIndexOf("."));
                }

                ChatAttachmentType type = ChatAttachmentType.fromString(ext);
                if (type != null) {
                    xmppMessage.setChatAttachmentType(type);

                    // Location attachments carry no file to fetch, so only other types get a file
                    // name and download URL.
                    if (type != ChatAttachmentType.location && !TextUtils.isEmpty(fileInfo.getUrl())) {
                        xmppMessage.setFileName(fileName);
                        xmppMessage.setDownloadUrl(fileInfo.getUrl());
                    }
                } else {
                    Logger.debug(LOG_TAG, String.format("newIncomingMessage() - Ignore file %s, file type %s is not supported", fileName, ext));
                }
            }

            incomingMessages.add(xmppMessage);

            // Each new message restarts the 500 ms timer, so a steady stream is posted as one
            // batch once a 500 ms gap occurs.
            handler.removeCallbacks(incomingMessagesRunnable);
            handler.postDelayed(incomingMessagesRunnable, 500);
        }
    }


    /**
     * After 500 ms, fetches archived messages for each user; the list is copied first so later
     * changes by the caller do not affect the loop.
     */
    private void loadUsersMamMessages(List<User> users) {

        handler.postDelayed(() -> {
            Logger.debug(LOG_TAG, "reloadUsersMamMessageDelayed()");
            ArrayList<User> usersCopy = new ArrayList<>(users);
            for (User user : usersCopy) {
                try {
                    EntityBareJid jid = JidCreate.entityBareFrom(user.getId() + "@" + ServiceName);
                    getNewMessagesFromMAM(user.getId(), jid, false);
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Runs once the roster has loaded for the connection: builds User, Group and Camera models
     * from the entries and posts XmppOnRosterLoadedEvent, joins the group chats and resends own
     * presence. It then replays the pending or last PelbeRen presence, marks the service ready and
     * schedules the stored notification wishes.
     */
    @Override
    public void onRosterLoaded(Roster roster) {
        Logger.info(LOG_TAG, "onRosterLoaded");

        roster.addRosterListener(this);

        ArrayList<User> users = new ArrayList<User>();
        ArrayList<Group> groups = new ArrayList<Group>();
        ArrayList<Camera> cameras = new ArrayList<Camera>();

        Hashtable<String, Presence> presences = new Hashtable<String, Presence>();

        for (RosterEntry entry : roster.getEntries()) {
            if (entry == null) {
                continue;
            }

            Contact contact = getContactFromRosterEntry(entry);

            if (contact == null)
                continue;

            if (contact instanceof User) {
                User user = (User) contact;
                users.add(user);
                presences.put(contact.getId(), user.getPresence());

                // After an error close and with the session authenticated again, each user's
                // missed messages are fetched right away.
                if (reloadMamMessages && isAuthenticated) {
                    getNewMessagesFromMAM(contact.getId(), entry.getJid(), false);
                }

            } else if (contact instanceof Group) {
                groups.add((Group) contact);
            } else if (contact instanceof Camera) {
                cameras.add((Camera) contact);
            }
        }

        SdkEventBusProvider
                .get(EventBusType.XMPP).post(new XmppOnRosterLoadedEvent(users, groups, cameras));

        joinMUCs(groups);

        // The connection is built with setSendPresence(false), so own presence is first sent here,
        // using the mode kept in myPresence.
        setPresenceMode(myPresence.getPresenceMode());
        if (pendingXmppPelbeRenPresenceMessage != null) {
            publishPelbeRenPresence(pendingXmppPelbeRenPresenceMessage);
        }
        else if (lastPelbeRenPresenceMessage != null) {
            publishPelbeRenPresence(lastPelbeRenPresenceMessage);
        }

        // When the roster loaded before authentication, the archive fetch is postponed by 500 ms
        // through loadUsersMamMessages.
        if (reloadMamMessages && !isAuthenticated)
            loadUsersMamMessages(users);

        // Set only after the load event and joins are queued; setEnableUsersLocations and
        // setEnableUsersPresence act only once this is true.
        isReady = true;
        reloadMamMessages = false;

        setEnableUsersLocationsDelayed(isLocationNotificationsActive);
        setEnableUsersPresenceDelayed(isPresenceNotificationsActive);
    }

    /**
     * Own presence and PelbeRen presence are still sent, but isReady stays false, so the
     * notification wishes stay stored rather than applied.
     */
    @Override
    public void onRosterLoadingFailed(Exception exception) {
        Logger.error(LOG_TAG, "Failed to load roster");
        setPresenceMode(myPresence.getPresenceMode());

        if (pendingXmppPelbeRenPresenceMessage != null) {
            publishPelbeRenPresence(pendingXmppPelbeRenPresenceMessage);
        }
        else if (lastPelbeRenPresenceMessage != null) {
            publishPelbeRenPresence(lastPelbeRenPresenceMessage);
        }
    }

    /**
     * Turns added roster entries into contacts and queues them for the 500 ms flush, posting their
     * presences at once. An id that was deleted and re-added within the same window is taken off
     * the removal list and also queued as an update. Own presence is resent afterwards, outside
     * the lock.
     */
    @Override
    public void entriesAdded(Collection<Jid> addresses) {
        Logger.info(LOG_TAG, "New entries added");

        synchronized (updateContactsSyncObject) {

            // Cancelling first and posting again at the end restarts the flush timer, so a burst
            // of roster pushes becomes one set of events.
            handler.removeCallbacks(updateRosterRunnable);
            Hashtable<String, Presence> presences = new Hashtable<String, Presence>();

            for (Jid address : addresses) {
                Logger.debug(LOG_TAG, String.format("Entry: %s", address));
                EntityBareJid jid = address.asEntityBareJidIfPossible();
                if (jid == null)
                    continue;

                RosterEntry entry = roster.getEntry(jid);
                if (entry == null)
                    continue;

                Contact contact = getContactFromRosterEntry(entry);
                if (contact == null) {
                    continue;
                }

                // Iterates over a copy because the matching id is removed from removeContactsId
                // inside the loop.
                List<String> removeContactsIdCopy = new ArrayList<>(removeContactsId);
                for (String contactId : removeContactsIdCopy) {
                    if (contactId.equals(contact.getId())) {
                        removeContactsId.remove(contactId);
                        updateContacts.add(contact);
                        break;
                    }
                }

                if (contact instanceof User) {
                    User user = (User) contact;
                    newUsers.add(user);
                    presences.put(contact.getId(), user.getPresence());
                } else if (contact instanceof Group) {
                    newGroups.add((Group) contact);
                } else if (contact instanceof Camera) {
                    newCameras.add((Camera) contact);
                }
            }

            SdkEventBusProvider
                    .get(EventBusType.XMPP).post(new XmppUsersPresenceChangeEvent(presences));

            handler.postDelayed(updateRosterRunnable, 500);
        }

        setPresenceMode(myPresence.getPresenceMode());
    }

    /**
     * Every changed entry that still maps to a contact is queued as a detail update, and users'
     * presences are posted at once.
     */
    @Override
    public void entriesUpdated(Collection<Jid> addresses) {

        Logger.info(LOG_TAG, "Entries Updated");

        synchronized (updateContactsSyncObject) {
            handler.removeCallbacks(updateRosterRunnable);
            Hashtable<String, Presence> presences = new Hashtable<String, Presence>();

            for (Jid address : addresses) {
                if (address == null)
                    continue;

                Logger.debug(LOG_TAG, String.format("Entry: %s", address));

                EntityBareJid jid = address.asEntityBareJidIfPossible();
                if (jid == null)
                    continue;

                RosterEntry entry = roster.getEntry(jid);
                if (entry == null)
                    continue;

                Contact contact = getContactFromRosterEntry(entry);
                if (contact == null) {
                    continue;
                }

                if (contact instanceof User) {
                    presences.put(contact.getId(), ((User) contact).getPresence());
                }

                updateContacts.add(contact);
            }

            SdkEventBusProvider
                    .get(EventBusType.XMPP).post(new XmppUsersPresenceChangeEvent(presences));

            handler.postDelayed(updateRosterRunnable, 500);
        }
    }

    /**
     * Only the local part of each deleted address is queued; the flush leaves the matching group
     * chats and posts the ids.
     */
    @Override
    public void entriesDeleted(Collection<Jid> addresses) {
        Logger.info(LOG_TAG, "Entries Deleted");

        synchronized (updateContactsSyncObject) {

            handler.removeCallbacks(updateRosterRunnable);

            for (Jid address : addresses) {
                Localpart id = address.getLocalpartOrNull();
                if (id != null) {
                    removeContactsId.add(id.toString());
                }
            }
            handler.postDelayed(updateRosterRunnable, 500);
        }
    }

    /**
     * Converts one contact presence into an SDK presence and posts it as a one-entry
     * XmppUsersPresenceChangeEvent. It also updates users still waiting in newUsers so the pending
     * add event carries the current presence.
     */
    @Override
    public void presenceChanged(org.jivesoftware.smack.packet.Presence presence) {
        Logger.debug(LOG_TAG, String.format("Presence Changed: %s", presence));

        Jid from = presence.getFrom();
        Localpart localpart = from.getLocalpartOrNull();
        if (localpart == null)
            return;

        String contactId = localpart.toString();
        if (TextUtils.isEmpty(contactId))
            return;

        // An unavailable from one resource is ignored while the roster still reports the contact
        // available through another resource.
        if (presence.getType() == org.jivesoftware.smack.packet.Presence.Type.unavailable) {
            if (roster != null
                    && roster.getPresence(presence.getFrom().asBareJid()).isAvailable())
                return;
        }

        Presence existingPresence = getPresence(presence);

        synchronized (updateContactsSyncObject) {

            for (User user : newUsers) {
                if (user.getId().equals(contactId)) {
                    user.setPresence(existingPresence);

                    // A user going offline loses its PelbeRen presence so stale location and
                    // status are not shown.
                    if (!existingPresence.isConnected()) {
                        user.setPelbeRenPresence(new PelbeRenPresence());
                    }
                }
            }
        }

        Hashtable<String, Presence> presences = new Hashtable<String, Presence>();
        presences.put(contactId, existingPresence);

        SdkEventBusProvider
                .get(EventBusType.XMPP).post(new XmppUsersPresenceChangeEvent(presences));
    }

    /**
     * Marks the sent message whose stanza id equals receiptId as Delivered; when the sender has no
     * local part the id posted is the text "null".
     */
    @Override
    public void onReceiptReceived(Jid fromJid, Jid toJid, String receiptId, Stanza receipt) {
        Logger.debug(LOG_TAG, String.format("Receipt Received: From: %s, To: %s, ReceiptID: %s, Receipt: %s",
                fromJid, toJid, receiptId, receipt));

        SdkEventBusProvider
                .get(EventBusType.XMPP).post(new XmppReceiptReceivedEvent(receiptId, String.valueOf(fromJid.getLocalpartOrNull()), ChatConversationMessageState.Delivered));
    }

    /**
     * Handles group chat messages: own echoes are detected by the resource, which is the nickname
     * joinMUC sets to the own id, and bodyless messages are dropped; the rest are converted by
     * getMessage and queued for the 500 ms flush.
     */
    @Override
    public void processMessage(Message message) {
        Logger.debug(LOG_TAG, String.format("Incoming Group Message: %s", message));

        if (contactsService.getMyContact() != null
                && contactsService.getMyContact().getId().equals(message.getFrom().getResourceOrEmpty().toString())) {
            // ignore own messages
            return;
        }

        if (message.getBody() == null)
            return;

        synchronized (incomingMessagesSyncObject) {
            XmppMessage xmppMessage = getMessage(message);

            if (xmppMessage != null) {
                incomingMessages.add(xmppMessage);
                handler.removeCallbacks(incomingMessagesRunnable);
                handler.postDelayed(incomingMessagesRunnable, 500);
            }
        }
    }

    /**
     * Reads an out-of-band element into the message: the text after the last dot of the
     * description picks the attachment type, and for non-location types with a URL the name before
     * the dot and the URL are stored. Descriptions without a dot are ignored here, unlike the
     * inline parsing in newIncomingMessage.
     */
    private void getAttachedFile(OutOfBandElement fileInfo, XmppMessage xmppMessage) {
        if (fileInfo == null || xmppMessage == null)
            return;

        String displayName = fileInfo.getDescription();
        if (TextUtils.isEmpty(displayName) || !displayName.contains("."))
            return;

        String ext = displayName.substring(displayName.lastIndexOf(".") + 1);
        String fileName = displayName.substring(0, displayName.lastIndexOf("."));

        ChatAttachmentType type = ChatAttachmentType.fromString(ext);
        if (type != null) {
            xmppMessage.setChatAttachmentType(type);
            if (type != ChatAttachmentType.location && !TextUtils.isEmpty(fileInfo.getUrl())) {
                xmppMessage.setFileName(fileName);
                xmppMessage.setDownloadUrl(fileInfo.getUrl());
            }

        } else {
            Log.d(LOG_TAG, String.format("newIncomingMessage() - Ignore file %s, file type %s is not supported", fileName, ext));
        }
    }

    /**
     * A room participant's presence: the room id is the local part of the sender address and the
     * member id is its resource, the nickname. Updates are queued and flushed together after 500
     * ms.
     */
    @Override
    public void processPresence(org.jivesoftware.smack.packet.Presence presence) {
        String groupChatId = String.valueOf(presence.getFrom().getLocalpartOrNull());
        String userId = getFrom(presence.getFrom());

        synchronized (groupMembersUpdatesSyncObject) {

            GroupMemberPresenceUpdate groupMemberPresenceUpdate = new GroupMemberPresenceUpdate(groupChatId, userId, getPresence(presence));
            groupMembersPresenceUpdates.add(groupMemberPresenceUpdate);
        }
        handler.removeCallbacks(groupMembersPresenceUpdateRunnable);
        handler.postDelayed(groupMembersPresenceUpdateRunnable, 500);
    }

    /**
     * Tracks own presence changes made from other resources of the same account. Echoes of stanzas
     * this client sent are dropped once by id, addresses of other accounts are ignored, and
     * myPresence changes only when mode or connected state differ. Exceptions are swallowed.
     */
    @Override
    public void presenceAvailable(FullJid fullJid, org.jivesoftware.smack.packet.Presence presence) {
        try {
            if (xmppConnection == null || xmppConnection.getUser() == null || fullJid == null)
                return;

            synchronized (myPresenceStanzaIdHashSet) {
                if (myPresenceStanzaIdHashSet.contains(presence.getStanzaId())) {
                    // The id is removed when its echo is seen, so the set holds only ids whose
                    // echo has not yet arrived.
                    myPresenceStanzaIdHashSet.remove(presence.getStanzaId());
                    return;
                }
            }

            EntityBareJid my = xmppConnection.getUser().asEntityBareJidIfPossible();
            EntityBareJid from = fullJid.asEntityBareJidIfPossible();

            if (my == null || from == null)
                return;

            if (!TextUtils.equals(my.asEntityBareJidString(), from.asEntityBareJidString())) {
                return;
            }

            Presence newPresence = getPresence(presence);
            if (myPresence.getPresenceMode() != newPresence.getPresenceMode()
                    || myPresence.isConnected() != newPresence.isConnected()) {
                Presence prev = myPresence;
                myPresence = newPresence;
                SdkEventBusProvider
                        .get(EventBusType.XMPP).post(new XmppMyUserPresenceChangeEvent(myPresence, prev, true));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Empty implementations of the remaining PresenceEventListener callbacks; they are required by
     * the interface.
     */
    @Override
    public void presenceUnavailable(FullJid fullJid, org.jivesoftware.smack.packet.Presence presence) {
    }

    @Override
    public void presenceError(Jid jid, org.jivesoftware.smack.packet.Presence presence) {

    }

    @Override
    public void presenceSubscribed(BareJid bareJid, org.jivesoftware.smack.packet.Presence presence) {

    }

    @Override
    public void presenceUnsubscribed(BareJid bareJid, org.jivesoftware.smack.packet.Presence presence) {

    }

    /**
     * Builds UserExtendedData for every extended roster item whose address has a non-empty local
     * part and posts them as one map keyed by user id; also starts listening for later extended
     * roster changes.
     */
    @Override
    public void onExtendedRosterLoaded(ExtendedRoster roster) {

        Logger.info(LOG_TAG, "onExtendedRosterLoaded");

        if (roster != null)
            roster.addExtendedRosterListener(this);

        if (roster != null && roster.getEntries() != null) {
            Hashtable<String, UserExtendedData> userExtendedDataList = new Hashtable<>();

            Collection<ExtendedRosterPacket.Item> items = roster.getEntries();
            for (ExtendedRosterPacket.Item item : items) {
                if (item == null || item.getJid() == null || TextUtils.isEmpty(item.getJid())) {
                    continue;
                }
                Localpart localpart = item.getJid().getLocalpartOrNull();
                if (localpart == null) {
                    continue;
                }
                String userId = localpart.toString();
                if (TextUtils.isEmpty(userId)) {
                    continue;
                }

                UserExtendedData userExtendedData = new UserExtendedData();
                userExtendedData.setUserRole(item.getRole());
                userExtendedData.setDepartment(item.getDepartment());
                userExtendedData.setColor(item.getColor());
                userExtendedData.setPermission(item.getPermission());
                userExtendedData.setInfo(item.getInfo());
                userExtendedData.setShortCode(item.getShortCode());
                userExtendedData.setUserId(userId);
                userExtendedData.setPriority(item.getPriority());
                userExtendedData.setPhone(item.getPhone());

                userExtendedDataList.put(userId, userExtendedData);
            }

            SdkEventBusProvider
                    .get(EventBusType.XMPP).postAsync(new XmppOnExtendedRosterLoadedEvent(userExtendedDataList));
        }
    }

    /**
     * Loading failures of the extended roster are ignored.
     */
    @Override
    public void onExtendedRosterLoadingFailed(Exception exception) {

    }

    /**
     * Additions and updates are handled the same way, by extendedRosterEntriesUpdatedOrAdded.
     */
    @Override
    public void extendedRosterEntriesAdded(Collection<Jid> addresses) {
        Logger.info(LOG_TAG, "Extended Entries added");

        extendedRosterEntriesUpdatedOrAdded(addresses);
    }

    @Override
    public void extendedRosterEntriesUpdated(Collection<Jid> addresses) {
        Logger.info(LOG_TAG, "Extended Entries Updated");

        extendedRosterEntriesUpdatedOrAdded(addresses);
    }

    /**
     * Accepts only incoming files whose name has an extension that maps to a ChatAttachmentType,
     * rejecting the rest. It saves the file to the internal storage path for that type, polls
     * every 500 ms until the transfer ends, blocking the thread that delivered the request, and
     * then queues a message with the sender, the request description as text and the attachment
     * type.
     */
    @Override
    public void fileTransferRequest(FileTransferRequest request) {

        try {
            String fileName = request.getFileName();
            if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
                request.reject();
                return;
            }

            String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            ChatAttachmentType type = ChatAttachmentType.fromString(ext);
            if (type == null) {
                Log.d(LOG_TAG, String.format("Reject file %s Don't support %s file type", fileName, ext));
                request.reject();
                return;
            }

            IncomingFileTransfer transfer = request.accept();
            String from = null;
            Jid jid = transfer.getPeer();
            if (jid != null && jid.getLocalpartOrNull() != null)
                from = jid.getLocalpartOrNull().toString();

            String path = chatAttachmentAdapter.getInternalStoragePath(type, null);
            if (TextUtils.isEmpty(path))
                return;

            File file = new File(path);
            transfer.receiveFile(file);

            // The status is only logged; the loop continues until the transfer reports done.
            while (!transfer.isDone()) {
                if (transfer.getStatus().equals(FileTransfer.Status.error)) {
                    Log.d(LOG_TAG, String.format("Failed to get file %s", fileName));
                } else {
                    Log.d(LOG_TAG, String.format("Try to get file %s status %s progress %s", fileName, transfer.getStatus(), transfer.getProgress()));
                }
                Thread.sleep(500);
            }

            synchronized (incomingMessagesSyncObject) {
                XmppMessage xmppMessage = new XmppMessage();
                xmppMessage.setFrom(from);
                xmppMessage.setDate(new Date());
                xmppMessage.setMessageId(null);
                xmppMessage.setChatConversationMessageState(ChatConversationMessageState.Completed);
                xmppMessage.setGroupId(null);
                xmppMessage.setMessage(request.getDescription());
                xmppMessage.setChatAttachmentType(type);

                incomingMessages.add(xmppMessage);

                handler.removeCallbacks(incomingMessagesRunnable);
                handler.postDelayed(incomingMessagesRunnable, 500);
            }

        } catch (SmackException | InterruptedException | IOException e) {
            Logger.error(LOG_TAG, "fileTransferRequest(): Error:", e);
        }
    }

    /**
     * Wraps a single PEP update in a one-entry map so it goes through the same batching as the
     * bulk path.
     */
    @Override
    public void onPelbeRenPresenceUpdated(BareJid userJid, XmppPelbeRenPresence pelbeRenPresence) {
        if (userJid == null || userJid.getLocalpartOrNull() == null || pelbeRenPresence == null) {
            return;
        }

        String userId = userJid.getLocalpartOrNull().toString();

        Map<String, XmppPelbeRenPresence> pelbeRenPresenceMap = new Hashtable<>();
        pelbeRenPresenceMap.put(userId, pelbeRenPresence);

        onPelbeRenPresenceUpdated(pelbeRenPresenceMap);
    }

    /**
     * Asked by the location manager for the location to publish; it converts the service's last
     * location, which that service provides only when location sharing is enabled.
     */
    @Override
    public GeoLocation getLocationToPublish() {
        Location locationToPublish = pelbeRenPresenceService.getLastLocationIfEnable();
        return GeoLocationHelper.convert(locationToPublish);
    }

    /**
     * Stores a contact's new location, or clears it when the geolocation is null or lacks latitude
     * or longitude, and queues a UserLocationUpdate with the old and new value. Flushes are
     * limited to one per second: an update at t=0 is posted at once, updates at t=400 and t=900 ms
     * are posted together at t=1900 ms.
     */
    @Override
    public void onLocationUpdated(BareJid userJid, GeoLocation geoLocation) {
        if (userJid == null || userJid.getLocalpartOrNull() == null) {
            return;
        }

        String userId = userJid.getLocalpartOrNull().toString();
        Contact contact = contactsService.getContact(userId);

        if (!(contact instanceof User)) {
            return;
        }

        ExtendLocation newLocation = null;
        if (geoLocation != null && geoLocation.getLat() != null && geoLocation.getLon() != null) {
            newLocation = new ExtendLocation();
            newLocation.setLatitude(geoLocation.getLat());
            newLocation.setLongitude(geoLocation.getLon());
            newLocation.setText(geoLocation.getText());
        }

        // Updating the user and queuing happen under the lock, while the direct run below takes
        // the lock itself inside the runnable.
        synchronized (LocationUpdatesSyncObject) {

            User user = (User) contact;
            ExtendLocation oldLocationExtend = user.getLocation();
            user.setLocation(newLocation);

            UserLocationUpdate userLocationUpdate = new UserLocationUpdate(
                    (User) contact, newLocation, oldLocationExtend);

            locationUpdates.put(user.getId(), userLocationUpdate);

            handler.removeCallbacks(locationUpdateRunnable);
        }

        if (new Date().getTime() - lastLocationUpdateTime > 1000) {
            locationUpdateRunnable.run();
        } else {
            handler.postDelayed(locationUpdateRunnable, 1000);
        }
    }

    /**
     * SDK events
     */

    @Subscribe
    public void onEvent(LoginStateChangeEvent event) {
        // Called on the posting thread: Success connects synchronously on that thread, Failed and
        // Expired disconnect and wait for the close; other states do nothing.
        if (!initialized)
            return;

        switch (event.loginState) {
            case Success:
                connect();
                break;
            case Failed:
            case Expired:
                disconnect(true);
                break;
        }
    }

    /**
     * Runs on an EventBus background thread. Losing the network marks the session unauthenticated
     * and in need of a reconnect; when the network returns, reconnect() runs here unless Smack's
     * ReconnectionManager has already taken over.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ConnectionChangeEvent event) {
        Logger.info(LOG_TAG, "ConnectionChangeEvent: " + event.getConnectionData().toString());

        if (!initialized) {
            Logger.debug(LOG_TAG, "ConnectionChangeEvent: not initialized ignoring");
            return;
        }

        if (event.getConnectionData().isConnected()) {
            if (isNeedToReconnect) {
                isNeedToReconnect = false;
                if (!reconnectionManagerDetected) {
                    Logger.debug(LOG_TAG, String.format("ConnectionChangeEvent: isNeedToReconnect %s, xmppConnection.isConnected %s", reconnectionManagerDetected, xmppConnection != null ? xmppConnection.isConnected() : "null"));
                    Logger.info(LOG_TAG, "ConnectionChangeEvent: need to reconnect, calling reconnect");
                    reconnect();
                }
            }
        } else {
            isNeedToReconnect = true;
            isAuthenticated = false;
        }
    }

    /**
     * With both GPS and network location off, an empty location is published so others stop seeing
     * a stale position.
     */
    @Subscribe
    public void onEvent(ChangeDeviceLocationModeEvent event) {
        if (!event.isGpsEnabled() && !event.isNetworkEnabled()) {
            publishPelbeRenPresence(getPresenceWithLocation(null));
        }
    }

    /**
     * Priority 10 runs this before default-priority subscribers: an emergency mode is dropped back
     * to available when the loaded account has SOS disabled.
     */
    @Subscribe(priority = 10)
    public void onEvent(AccountLoadedEvent event) {
        if (myPresence.getPresenceMode() == PresenceMode.emergency
                && event.getAccount() != null && !event.getAccount().getAccountSettings().isSOS()) {
            setPresenceMode(PresenceMode.available);
        }
    }

    /**
     * Builds a new connection from the messaging URL's host and port, connects, creates and wires
     * all managers and listeners, then logs in. Synchronized on this, the same lock as reconnect()
     * and setEnableUsersLocations. Any exception schedules reconnect() after
     * CONNECTION_CLOSED_HANDLE_DELAY.
     */
    private void connect() {
        synchronized (this) {
            try {
                // A live connection is kept; callers that need a fresh one must shut the old one
                // down first, as reconnect() does.
                if (xmppConnection != null && xmppConnection.isConnected()) {
                    Logger.info(LOG_TAG, "connect(): aborting, xmppConnection is already connected");
                    return;
                }

                isAuthenticated = false;
                Logger.debug(LOG_TAG, String.format("connect() userId %s", userId));
                URL url = new URL(settingsProvider.getSettingsModel().getMessagingUrl());
                InetAddress hostname = InetAddress.getByName(url.getHost());
                // Global Smack setting: every synchronous request made below waits up to 10 s for
                // a reply.
                SmackConfiguration.setDefaultReplyTimeout(10000);

                ConnectionConfiguration.SecurityMode mode = ConnectionConfiguration.SecurityMode.required;
                // TLS is required except on API levels below 21, where it is turned off.
                if (Build.VERSION.SDK_INT < 21) {
                    mode = ConnectionConfiguration.SecurityMode.disabled;
                }

                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration
                        .builder()
                        .setXmppDomain(ServiceName)
                        .setUsernameAndPassword(userId, password)
                        .setHostAddress(hostname)
                        .setPort(url.getPort())
                        .setKeystoreType(null)
                        .setSecurityMode(mode)
                        .setSendPresence(false)
                        .setConnectTimeout(10000)
                        .allowEmptyOrNullUsernames()
                        .build();

                xmppConnection = new XMPPTCPConnection(config);
                xmppConnection.addConnectionListener(this);

                // Managers are created only after the connect call, and login comes last, so the
                // roster-loaded and authenticated callbacks find every listener already attached.
                xmppConnection.connect();

                entityCapsManager = EntityCapsManager.getInstanceFor(xmppConnection);
                entityCapsManager.enableEntityCaps();

                discoManager = ServiceDiscoveryManager.getInstanceFor(xmppConnection);
                discoManager.setIdentity(new DiscoverInfo.Identity(IDENTITY_CATEGORY, IDENTITY_TYPE));

                pubSubManager = PubSubManager.getInstance(xmppConnection);
                mucManager = MultiUserChatManager.getInstanceFor(xmppConnection);
                // Rooms joined on the previous connection are re-entered by Smack after a
                // reconnect, with failures reported to autoJoinFailed.
                mucManager.setAutoJoinOnReconnect(true);
                mucManager.setAutoJoinFailedCallback(this);

                chatManager = ChatManager.getInstanceFor(xmppConnection);
                chatManager.addIncomingListener(this);

                deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(xmppConnection);
                deliveryReceiptManager.addReceiptReceivedListener(this);
                // Every outgoing message asks for a receipt and every received one is answered,
                // which feeds onReceiptReceived.
                deliveryReceiptManager.autoAddDeliveryReceiptRequests();
                deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);

                roster = Roster.getInstanceFor(xmppConnection);

                // Subscription requests are accepted without asking.
                roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
                roster.addRosterLoadedListener(this);
                roster.addPresenceEventListener(this);
                // Presences from addresses outside the roster are not stored.
                roster.setNonRosterPresenceMapMaxSize(0);

                extendedRoster = ExtendedRoster.getInstanceFor(xmppConnection);
                extendedRoster.addExtendedRosterLoadedListener(this);
                // Provider registrations are global and keyed by element and namespace, so the
                // custom roster IQ and the out-of-band and chat extensions are parsed on this and
                // every later connection.
                ProviderManager.addIQProvider("pelberen-x-roster", "pelberen:roster:x", new ExtendedRosterPacketProvider());

                httpFileUploadManager = HttpFileUploadManager.getInstanceFor(xmppConnection);
                ProviderManager.addExtensionProvider("x", "jabber:x:oob", new OutOfBandProvider());
                ProviderManager.addExtensionProvider("x", "jabber:x:wbe", new ChatExtensionProvider());

                mucPresenceManager = MucPresenceManager.getInstanceFor(xmppConnection);
                usersPresenceManager = UsersPresenceManager.getInstanceFor(xmppConnection);
                organizationProfileManager = OrganizationProfileManager.getInstanceFor(xmppConnection);

                // Without a user id the connection is left connected but not logged in, so
                // authenticated() never runs.
                if (!TextUtils.isEmpty(userId)) {
                    xmppConnection.login();
                }

            } catch (Exception e) {
                Logger.error(LOG_TAG, "connect(): Error:", e);

                handler.postDelayed(this::reconnect, CONNECTION_CLOSED_HANDLE_DELAY);

            }
        }
    }

    /**
     * Maps a roster entry to a contact model, or null when it has no group, no local part, no name
     * or an unknown type. The first roster group name is split on commas: the first part is the
     * type and a second part "locking" turns on PTT locking. Examples: "PTT" gives an audio-only
     * PreArrangedGroup, "camera,locking" a Camera with locking, "fax" gives null.
     */
    private Contact getContactFromRosterEntry(RosterEntry entry) {

        if (entry == null)
            return null;

        List<RosterGroup> rosterGroups = entry.getGroups();
        if (rosterGroups.size() == 0)
            return null;

        if (entry.getJid() == null)
            return null;

        Localpart local = entry.getJid().getLocalpartOrNull();
        if (local == null)
            return null;

        String id = local.toString();
        if (TextUtils.isEmpty(id))
            return null;


        String userName = entry.getName();
        if (TextUtils.isEmpty(userName))
            return null;

        // group name

        String groupName = rosterGroups.get(0).getName();
        if (TextUtils.isEmpty(groupName))
            return null;

        String[] group = groupName.split(",");
        if (group.length == 0)
            return null;

        String mainGroup = group[0];
        if (mainGroup == null)
            return null;

        Contact contact;

        // type
        if (TextUtils.equals(mainGroup, "PTV")) {
            // Pre-arranged groups get a SIP URI built from the id and the register domain; the
            // other types use the bare id as URI.
            contact = new PreArrangedGroup();
            contact.setUri(SipAddressUtils.composeUri(id, settingsProvider.getSettingsModel().getRegisterDomain(), true, false));
            contact.setAudioSupport(true);
            contact.setVideoSupport(true);
            contact.setMessageSupport(true);
        } else if (TextUtils.equals(mainGroup, "PTT")) {
            contact = new PreArrangedGroup();
            contact.setUri(SipAddressUtils.composeUri(id, settingsProvider.getSettingsModel().getRegisterDomain(), true, false));
            contact.setAudioSupport(true);
            contact.setVideoSupport(false);
            contact.setMessageSupport(true);
        } else if (TextUtils.equals(mainGroup, "camera")) {
            contact = new Camera();
            contact.setUri(id);
        } else if (TextUtils.equals(mainGroup, "p25")) {
            contact = new P25Group();
            contact.setUri(id);
        } else if (TextUtils.equals(mainGroup, "user")) {
            contact = new User();
            contact.setUri(id);

            // The presence is read only when a roster exists; otherwise the User keeps its default
            // presence.
            if (roster != null) {
                org.jivesoftware.smack.packet.Presence p = roster.getPresence(entry.getJid());
                Presence presence = getPresence(p);
                ((User) contact).setPresence(presence);
            }

            contact.setVideoSupport(true);
            contact.setMessageSupport(true);
            contact.setMapSupport(true);
            contact.setEnabledPttLocking(true);

        } else {
            // Unknown type
            return null;
        }

        if (group.length > 1 && TextUtils.equals(group[1], "locking")) {
            contact.setEnabledPttLocking(true);
        }

        contact.setId(id);
        contact.setDisplayName(userName);

        return contact;
    }

    /**
     * Converts a Smack presence to the SDK model: missing or unavailable gives a default Presence,
     * away, dnd and xa map to away, dnd and standby, chat to available, and available with status
     * "emergency" in any letter case to emergency.
     */
    private Presence getPresence(org.jivesoftware.smack.packet.Presence presence) {
        if (presence == null || !presence.isAvailable()) {
            return new Presence();
        }

        PresenceType type = PresenceType.Connected;
        PresenceMode mode = PresenceMode.available;

        String message = presence.getStatus();
        switch (presence.getMode()) {
            case away:
                mode = PresenceMode.away;
                break;
            case dnd:
                mode = PresenceMode.dnd;
                break;
            case xa:
                mode = PresenceMode.standby;
                break;
            case chat: // Free to chat
                mode = PresenceMode.available;
                break;
            case available:
                mode = PresenceMode.available;

                if (!TextUtils.isEmpty(message) && message.toLowerCase().equals("emergency")) {
                    mode = PresenceMode.emergency;
                }
                break;
        }

        return new Presence(type, mode);
    }

    /**
     * Tears the current connection down without an orderly close, detaches this object from the
     * reconnection manager and both rosters, and then connects again on the calling thread. Errors
     * during teardown are ignored so the new connect always runs.
     */
    private synchronized void reconnect() {
        try {
            Logger.debug(LOG_TAG, "reconnecting");

            if (reconnectionManager != null) {
                reconnectionManager.abortPossiblyRunningReconnection();
                reconnectionManager.removeReconnectionListener(reconnectionListener);
            }

            if (xmppConnection != null) {
                xmppConnection.removeConnectionListener(this);
                // instantShutdown closes the socket without the stream close that disconnect()
                // sends.
                xmppConnection.instantShutdown();
                xmppConnection = null;
            }
            if (roster != null) {
                roster.removeRosterListener(this);
                roster.removeRosterLoadedListener(this);
                roster.removePresenceEventListener(this);
                roster = null;
            }
            if (extendedRoster != null) {
                extendedRoster.removeExtendedRosterListener(this);
                extendedRoster.removeExtendedRosterLoadedListener(this);
                extendedRoster = null;
            }

        } catch (Exception e) {
        }

        isAuthenticated = false;
        reconnectionManagerDetected = false;

        connect();
    }

    /**
     * Sends a one-to-one message to id@ServiceName with the given thread and any non-null
     * extensions, and returns its stanza id, which onReceiptReceived later reports back as
     * receiptId; null on any failure.
     */
    private String sendPrivateMessage(String userId, String text, String threadId, ExtensionElement... extensions) {
        if (chatManager == null)
            return null;

        try {

            EntityBareJid jid = JidCreate.entityBareFrom(String.format("%s@%s", userId, ServiceName));
            Chat newChat = chatManager.chatWith(jid);

            Message message = new Message();
            message.setThread(threadId);
            message.setBody(text);
            for (ExtensionElement extension : extensions) {
                if (extension != null)
                    message.addExtension(extension);
            }
            newChat.send(message);

            return message.getStanzaId();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "sendMessage(): Error:", e);
        }

        return null;
    }

    /**
     * Sends to the room id@GroupChatServer and always adds a ChatExtensionElement with the own
     * display name, which getMessage reads back on the receiving side as the sender name. Returns
     * the stanza id or null on failure.
     */
    private String sendMUC(String mucId, String text, String threadId, ExtensionElement... extensions) {
        if (mucManager == null)
            return null;

        try {

            EntityBareJid userJid = JidCreate.entityBareFrom(String.format("%s@%s", mucId, GroupChatServer));
            MultiUserChat chat = mucManager.getMultiUserChat(userJid);

            Message message = chat.createMessage();
            message.setBody(text);
            message.setThread(threadId);

            for (ExtensionElement extension : extensions) {
                if (extension != null)
                    message.addExtension(extension);
            }

            ChatExtensionElement chatExtensionElement = new ChatExtensionElement(displayName);
            message.addExtension(chatExtensionElement);

            chat.sendMessage(message);
            return message.getStanzaId();

        } catch (Exception e) {
            Logger.error(LOG_TAG, "sendMUC(): Error:", e);
        }

        return null;
    }

    /**
     * Uses a directory on external storage as the persistent entity caps cache; without write
     * permission the cache is not set. The cache is a static Smack setting, so it applies to every
     * connection.
     */
    private void setCapsCache() {
        if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (capsCache == null) {
            File storage = new File(Environment.getExternalStorageDirectory() + "/iTalkApp");
            File capsCacheDir = new File(storage + "/cache/xmpp");
            capsCacheDir.mkdirs();
            capsCache = new SimpleDirectoryPersistentCache(capsCacheDir);
        }

        EntityCapsManager.setPersistentCache(capsCache);
    }

    /**
     * Queries the organization profile for organizationId and posts it with a local logo path. An
     * empty sha1 or the text "null" removes every stored logo and leaves the path null; otherwise
     * the logo file is named by its sha1, so a new logo gets a new file and an existing one is not
     * downloaded again. A failed download gives an empty path.
     */
    private void pullOrganizationProfile() {
        if (TextUtils.isEmpty(organizationId)) return;

        OrganizationProfileElement organizationProfileElement = organizationProfileManager.getOrganizationProfiles(organizationId);
        if (organizationProfileElement == null) return;

        this.organizationProfileElement = organizationProfileElement;

        String localFilePath = null;

        if (TextUtils.isEmpty(organizationProfileElement.getSha1())
                || TextUtils.equals(organizationProfileElement.getSha1(), "null")) {
            removeLogoAppPath();
        } else {
            localFilePath = getLogoAppPath(organizationProfileElement.getLogoType(), organizationProfileElement.getSha1());
            if (!new File(localFilePath).exists()) {
                File logoFile = downloadFile(organizationProfileElement.getLogoUrl(), localFilePath);
                if (logoFile != null)
                    localFilePath = logoFile.getPath();
                else
                    localFilePath = "";
            }
        }

        String color = organizationProfileElement.getColor();
        // A color value that contains "null" is treated as no color.
        if (!TextUtils.isEmpty(color) && color.contains("null")) {
            color = "";
        }

        OrganizationProfile organizationProfile = new OrganizationProfile(
                color,
                localFilePath,
                LogoType.fromString(organizationProfileElement.getLogoType()),
                organizationProfileElement.getLogoHeight(),
                organizationProfileElement.getLogoWidth());

        SdkEventBusProvider.get(EventBusType.XMPP).post(new XmppOrganizationProfileLoadEvent(organizationProfile));
    }

    /**
     * Example: sha1 "ab12" and type "png" give logo_ab12.png inside the app-private LOGO
     * directory; a null sha1 gives logo_.png.
     */
    private String getLogoAppPath(String logoType, String sha1) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("LOGO", Context.MODE_PRIVATE);
        String fileName = String.format("logo_%s.%s", sha1 != null ? sha1 : "", logoType);
        File path = new File(directory, fileName);
        return path.getPath();
    }

    /**
     * Deletes every file in the LOGO directory and then the directory; getDir creates it again
     * when getLogoAppPath next runs. Errors are ignored.
     */
    private void removeLogoAppPath() {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("LOGO", Context.MODE_PRIVATE);
        if (directory != null) {
            try {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                directory.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the whole body into memory through httpManager, writes it to localFilePath,
     * replacing any existing content, and returns the file; on a failed fetch or write it returns
     * null and deletes a partly written file.
     */
    private File downloadFile(String url, String localFilePath) {
        byte[] response = httpManager.get(url);

        if(response == null) {
            Logger.error(LOG_TAG, "downloadFile() - failed to open file for download: " + url);
            return null;
        }

        File target = new File(localFilePath);

        OutputStream out = null;
        try {
            target.createNewFile();
            out = new FileOutputStream(target);
            out.write(response);
        } catch(IOException error) {
            Logger.error(LOG_TAG, "downloadFile() error:", error);
            target.delete();
            target = null;
        }

        if(out != null) {
            try {
                out.close();
            } catch(IOException error) {
                Logger.warn(LOG_TAG, "Closing output stream", error);
            }
        }
        return target;
    }


    /**
     * Returns lastPelbeRenPresenceMessage itself with the new location set when it exists, so the
     * stored last presence changes before it is published; otherwise a new presence.
     */
    private PelbeRenPresence getPresenceWithLocation(ExtendLocation location) {

        PelbeRenPresence presence = lastPelbeRenPresenceMessage == null ? new PelbeRenPresence() : lastPelbeRenPresenceMessage;
        presence.setLocation(location);

        return presence;
    }

    /**
     * Builds UserExtendedData for each changed extended roster item and sorts it by whether the
     * contact is already known; known ones are flushed after 500 ms and the rest wait in the
     * pending map until updateRosterRunnable has added their contacts. A second change for the
     * same id replaces the first.
     */
    private void extendedRosterEntriesUpdatedOrAdded(Collection<Jid> addresses) {

        synchronized (updateExtendedRosterSyncObject) {

            handler.removeCallbacks(updateExtendedRosterRunnable);

            for (Jid address : addresses) {

                if (address == null)
                    continue;

                Logger.debug(LOG_TAG, String.format("Entry: %s", address));

                EntityBareJid jid = address.asEntityBareJidIfPossible();
                if (jid == null)
                    continue;

                ExtendedRosterPacket.Item item = extendedRoster.getEntry(jid);
                if (item == null)
                    continue;

                String contactId = item.getJid().getLocalpartOrNull().toString();

                UserExtendedData userExtendedData = new UserExtendedData();
                userExtendedData.setUserId(contactId);
                userExtendedData.setColor(item.getColor());
                userExtendedData.setDepartment(item.getDepartment());
                userExtendedData.setInfo(item.getInfo());
                userExtendedData.setPermission(item.getPermission());
                userExtendedData.setPhone(item.getPhone());
                userExtendedData.setPriority(item.getPriority());
                userExtendedData.setUserRole(item.getRole());
                userExtendedData.setShortCode(item.getShortCode());

                if (contactsService.getContact(contactId) == null) {
                    pendingUpdateExtendedRosterData.put(contactId, userExtendedData);
                } else {
                    updateExtendedRosterData.put(contactId, userExtendedData);
                }
            }

            handler.postDelayed(updateExtendedRosterRunnable, 500);
        }
    }

    /**
     * Queues presence updates for room occupants who are not known contacts, using each occupant's
     * resource as member id, and flushes them after 500 ms.
     */
    private void getMucOccupantsPresence(String groupId) {

        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        MultiUserChat multiUserChat = null;
        try {
            EntityBareJid userJid = JidCreate.entityBareFrom(String.format("%s@%s", groupId, GroupChatServer));
            multiUserChat = mucManager.getMultiUserChat(userJid);

            if (multiUserChat == null) {
                return;
            }
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        List<EntityFullJid> occupants = multiUserChat.getOccupants();
        for (EntityFullJid userJid : occupants) {
            String userId = getFrom(userJid);

            if (contactsService.getContact(userId) != null) {
                continue;
            }

            org.jivesoftware.smack.packet.Presence jivePresence = multiUserChat.getOccupantPresence(userJid);

            synchronized (pelbeRenPresenceUpdatesSyncObject) {
                GroupMemberPresenceUpdate groupMemberPresenceUpdate = new GroupMemberPresenceUpdate(groupId, userId, getPresence(jivePresence));
                groupMembersPresenceUpdates.add(groupMemberPresenceUpdate);
            }
        }

        handler.removeCallbacks(groupMembersPresenceUpdateRunnable);
        handler.postDelayed(groupMembersPresenceUpdateRunnable, 500);
    }

    /**
     * Maps a server-reported show value and status to an SDK presence: away, dnd and available are
     * connected, available with status "emergency" becomes emergency, and null or any other value
     * stays Disconnected and unavailable.
     */
    private Presence getPresenceFromStatus(Show show, String status) {
        // PresenceType.Disconnected, PresenceMode.Unavailable
        PresenceType type = PresenceType.Disconnected;
        PresenceMode mode = PresenceMode.unavailable;

        if (show != null) {
            switch (show) {
                case away:
                    type = PresenceType.Connected;
                    mode = PresenceMode.away;
                    break;
                case dnd:
                    type = PresenceType.Connected;
                    mode = PresenceMode.dnd;
                    break;
                case available:
                    type = PresenceType.Connected;
                    mode = PresenceMode.available;

                    if (!TextUtils.isEmpty(status) && status.toLowerCase().equals("emergency")) {
                        mode = PresenceMode.emergency;
                    }
                    break;
            }
        }

        return new Presence(type, mode);
    }

    /**
     * Loads every user's presence from the server and posts only the changes. A roster user who
     * was connected and is now missing or offline is posted as Disconnected; a user whose mode is
     * unchanged is dropped from the map. Example: A was available and is not listed, B was away
     * and is away, C went from away to dnd; the event holds A as Disconnected and C as dnd.
     */
    private void refreshUsersPresence() {
        if (usersPresenceManager == null) {
            return;
        }

        Hashtable<String, Presence> presences = new Hashtable<>();

        try {

            UsersPresence usersPresence = usersPresenceManager.loadUsersPresence();
            if (usersPresence == null || usersPresence.getPresences() == null) {
                return;
            }

            Hashtable<String, Presence> presenceList = new Hashtable<>();
            for (UsersPresence.Item userPresence : usersPresence.getPresences()) {
                if (userPresence == null || TextUtils.isEmpty(userPresence.getName())) {
                    continue;
                }
                Localpart name = null;
                try {
                    name = JidCreate.bareFrom(userPresence.getName()).getLocalpartOrThrow();
                } catch (XmppStringprepException e) {
                    continue;
                }
                Presence existingPresence = getPresenceFromStatus(userPresence.getShow(), userPresence.getStatus());
                // Keys use the unescaped local part so they match contact ids.
                presenceList.put(name.asUnescapedString(), existingPresence);
            }

            // Each roster entry is turned into a fresh contact whose presence comes from the
            // roster, and that presence is treated as the old value.
            for (RosterEntry entry : roster.getEntries()) {
                Contact contact = getContactFromRosterEntry(entry);
                if (!(contact instanceof User)) {
                    continue;
                }

                Presence oldPresence = ((User) contact).getPresence();
                Presence existingPresence = presenceList.get(contact.getId());

                if (Presence.isConnected(oldPresence) && !Presence.isConnected(existingPresence)) {
                    existingPresence = new Presence(PresenceType.Disconnected, PresenceMode.unavailable);
                    presenceList.put(contact.getId(), existingPresence);

                } else if (oldPresence != null && existingPresence != null && oldPresence.getPresenceMode() == existingPresence.getPresenceMode()) {
                    presenceList.remove(contact.getId());
                }
            }

            if (presenceList.size() > 0) {
                SdkEventBusProvider
                        .get(EventBusType.XMPP).post(new XmppUsersPresenceChangeEvent(presenceList));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the stop feature to service discovery if it is not there yet; run 30 s after presence
     * notifications are switched off.
     */
    private void stopUsersPresence() {
        Logger.info(LOG_TAG, "stop users presence");
        if (discoManager != null) {
            if (!discoManager.includesFeature(STOP_PRESENCE_FEATURE)) {
                discoManager.addFeature(STOP_PRESENCE_FEATURE);
            }
        }
    }

    /**
     * Changes the status and mode shown in every group chat the client has joined; rooms not
     * joined are skipped and errors are logged per group.
     */
    public void updateMUCGroupsWithNewPresence(String presenceStatus, org.jivesoftware.smack.packet.Presence.Mode mode) {
        List<Group> myGroups = contactsService.getGroups();
        for (Group group : myGroups) {
            try {
                EntityBareJid userJid = JidCreate.entityBareFrom(String.format("%s@%s", group.getId(), GroupChatServer));
                MultiUserChat multiUserChat = mucManager.getMultiUserChat(userJid);
                if (multiUserChat.isJoined()) {
                    multiUserChat.changeAvailabilityStatus(presenceStatus, mode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts each entry to the new and old PelbeRen forms, stores the new one on the user and
     * queues an update keyed by user id; ids that are not known users are skipped. Flushes are
     * limited to one per second, like location updates, and a direct run happens on the calling
     * thread.
     */
    private void onPelbeRenPresenceUpdated(Map<String, XmppPelbeRenPresence> pelbeRenPresenceMap) {
        if (pelbeRenPresenceMap == null) {
            return;
        }

        synchronized (pelbeRenPresenceUpdatesSyncObject) {
            for (String userId : pelbeRenPresenceMap.keySet()) {

                Contact contact = contactsService.getContact(userId);
                if (!(contact instanceof User)) {
                    continue;
                }

                User user = (User)contact;
                PelbeRenPresence presence = null;
                PelbeRenPresence notNormalizedPresence = null;
                XmppPelbeRenPresence pelbeRenPresenceData = pelbeRenPresenceMap.get(userId);
                if (pelbeRenPresenceData != null) {
                    presence = PelbeRenPresenceHelper.convertNewPelbeRenPresence(pelbeRenPresenceData);
                    notNormalizedPresence = PelbeRenPresenceHelper.convertOldPelbeRenPresence(pelbeRenPresenceData);
                }

                user.setPelbeRenPresence(presence);

                UserPelbeRenPresenceUpdate userPelbeRenPresenceUpdate = new UserPelbeRenPresenceUpdate(
                        (User) contact, presence, notNormalizedPresence);

                if (pelbeRenPresenceUpdates != null && !TextUtils.isEmpty(user.getId())) {
                    pelbeRenPresenceUpdates.put(user.getId(), userPelbeRenPresenceUpdate);
                }
            }

            handler.removeCallbacks(pelbeRenPresenceUpdateRunnable);

            if (new Date().getTime() - lastPelbeRenPresenceUpdateTime > 1000) {
                pelbeRenPresenceUpdateRunnable.run();
            } else {
                handler.postDelayed(pelbeRenPresenceUpdateRunnable, 1000);
            }
        }
    }

    /**
     * Stamps the time even when nothing is pending, so an empty run still delays the next flush by
     * a second. The map is copied into the event before it is cleared.
     */
    private Runnable pelbeRenPresenceUpdateRunnable = () -> {

        synchronized (pelbeRenPresenceUpdatesSyncObject) {
            lastPelbeRenPresenceUpdateTime = new Date().getTime();

            if (pelbeRenPresenceUpdates.size() == 0) {
                return;
            }

            SdkEventBusProvider
                    .get(EventBusType.XMPP)
                    .post(new PelbeRenPresencesChangedEvent(new ArrayList<>(pelbeRenPresenceUpdates.values())));
            pelbeRenPresenceUpdates.clear();
        }
    };

    /**
     * Posts every queued member presence change in arrival order and empties the list.
     */
    private Runnable groupMembersPresenceUpdateRunnable = () -> {

        synchronized (groupMembersUpdatesSyncObject) {
            if (groupMembersPresenceUpdates.size() == 0) {
                return;
            }

            SdkEventBusProvider
                    .get(EventBusType.XMPP)
                    .post(new XmppGroupMembersPresenceChangeEvent(new ArrayList<>(groupMembersPresenceUpdates)));
            groupMembersPresenceUpdates.clear();
        }
    };

    /**
     * Same scheme as the PelbeRen flush: time stamped on every run, values copied into the event,
     * map cleared.
     */
    private Runnable locationUpdateRunnable = () -> {

        synchronized (LocationUpdatesSyncObject) {
            lastLocationUpdateTime = new Date().getTime();

            if (locationUpdates.size() == 0) {
                return;
            }

            SdkEventBusProvider
                    .get(EventBusType.XMPP)
                    .post(new UsersLocationsChangedEvent(new ArrayList<>(locationUpdates.values())));
            locationUpdates.clear();
        }
    };

    /**
     * Posts the queued messages as one event and empties the list; the time stamp lets
     * getNewMessagesFromMAM decide between flushing at once and waiting.
     */
    private Runnable incomingMessagesRunnable = () -> {

        synchronized (incomingMessagesSyncObject) {
            lastMessagesUpdateTime = new Date().getTime();

            if (incomingMessages.size() == 0) {
                return;
            }

            SdkEventBusProvider
                    .get(EventBusType.XMPP).post(new XmppIncomingChatMessagesEvent(new ArrayList<>(incomingMessages)));
            incomingMessages.clear();
        }
    };

    /**
     * Publishes the batched roster changes (removed, added and updated contacts).
     */
    private Runnable updateRosterRunnable = () -> {

        // Order matters: removals first, then additions, then detail updates, and last the pending
        // extended roster data, which can only be matched once the new contacts have been
        // announced.
        synchronized (updateContactsSyncObject) {

            if (removeContactsId.size() > 0) {
                // Rooms are left before the removal event is posted, while contactsService can
                // still resolve each id to its Group.
                leaveMuc(removeContactsId);

                SdkEventBusProvider
                        .get(EventBusType.XMPP).post(new XmppRemoveContactsEvent(new ArrayList<>(removeContactsId)));
                removeContactsId.clear();
            }

            if (newUsers.size() > 0 || newGroups.size() > 0 || newCameras.size() > 0) {
                SdkEventBusProvider
                        .get(EventBusType.XMPP).post(new XmppAddContactsEvent(new ArrayList<>(newUsers), new ArrayList<>(newGroups), new ArrayList<>(newCameras)));

                if (newGroups.size() > 0) {
                    // Newly added groups are joined from a copy, because the list is cleared right
                    // after and joinMUCs reads it later on the handler thread.
                    joinMUCs(new ArrayList<>(newGroups));
                }

                newUsers.clear();
                newGroups.clear();
                newCameras.clear();
            }

            if (updateContacts.size() > 0) {

                SdkEventBusProvider
                        .get(EventBusType.XMPP).post(new XmppUpdateContactsDetailsEvent(new ArrayList<>(updateContacts)));

                updateContacts.clear();
            }

            // Schedules the pending extended roster check 500 ms after the add event, so that data
            // which arrived before its contact can be matched.
            handlePendingExtendedRoster();
        }
    };

    /**
     * Posts the known contacts' extended data as one event and empties the map.
     */
    private Runnable updateExtendedRosterRunnable = () -> {
        synchronized (updateExtendedRosterSyncObject) {
            SdkEventBusProvider.get(EventBusType.XMPP)
                    .post(new XmppUpdateExtendedRosterChangeEvent(new ArrayList<>(updateExtendedRosterData.values())));
            updateExtendedRosterData.clear();
        }
    };

    /**
     * Moves every pending entry whose contact is now known into the flush map, then schedules that
     * flush; entries whose contact is still unknown stay pending for the next roster flush.
     */
    private Runnable pendingUpdateExtendedRosterRunnable = () -> {
        synchronized (updateExtendedRosterSyncObject) {
            List<String> contactsIds = new ArrayList<>();
            for (Map.Entry<String, UserExtendedData> dataEntry : pendingUpdateExtendedRosterData.entrySet()) {
                String contactId = dataEntry.getKey();
                UserExtendedData userExtendedData = dataEntry.getValue();

                if (contactsService.getContact(contactId) != null) {
                    updateExtendedRosterData.put(contactId, userExtendedData);
                    contactsIds.add(contactId);
                }
            }

            for (String contactId : contactsIds) {
                pendingUpdateExtendedRosterData.remove(contactId);
            }

            handler.postDelayed(updateExtendedRosterRunnable, 500);
        }
    };

    /**
     * Each call queues another check; the runnable itself decides what is ready.
     */
    private void handlePendingExtendedRoster() {
        handler.postDelayed(pendingUpdateExtendedRosterRunnable, 500);
    }

    private Runnable stopUsersPresenceRunnable = () -> {
        stopUsersPresence();
    };

    /**
     * Runs the graceful disconnect off the caller's thread; with no connection passed it does
     * nothing.
     */
    private class DisconnectAsyncTask extends AsyncTask<XMPPTCPConnection, Object, Object> {

        @Override
        protected Object doInBackground(XMPPTCPConnection... params) {
            if (params.length == 0)
                return null;

            XMPPTCPConnection connection = params[0];
            if (connection != null)
                connection.disconnect();
            return null;
        }
    }

    /*
     * MUC
     */

    public int getOnlineGroupMembersNum(String groupId) {

        // Returns the occupant count from Smack's local room state, without a server query; 0 when
        // the room address cannot be built.
        int onlineMembersNum = 0;
        try {
            EntityBareJid mucAddress = JidCreate.entityBareFrom(String.format("%s@%s", groupId, GroupChatServer));

            MultiUserChat mucChat = mucManager.getMultiUserChat(mucAddress);
            onlineMembersNum = mucChat.getOccupantsCount();

        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return onlineMembersNum;
    }

    /**
     * On the handler thread, joins each message-capable group in order and stops as soon as the
     * session is no longer authenticated; nothing happens without a user id.
     */
    protected void joinMUCs(List<Group> groups) {
        handler.post(() -> {
            if (groups == null)
                return;

            if (TextUtils.isEmpty(userId)) {
                Logger.error(LOG_TAG, "joinMUCs(): failed, userId is empty");
                return;
            }

            for (Group group : groups) {
                if (!isAuthenticated)
                    break;

                if (group != null && group.isMessageSupport()) {
                    joinMUC(group.getId());
                }
            }
        });
    }

    /**
     * Runs joinMUC for each room Smack reports as joined; for those joinMUC only makes sure the
     * nickname is the own id.
     */
    protected void rejoinMUCs() {
        handler.post(() -> {
            if (mucManager == null)
                return;

            if (TextUtils.isEmpty(userId)) {
                Logger.error(LOG_TAG, "joinMUCs(): failed, userId is empty");
                return;
            }

            Collection<EntityBareJid> rooms = mucManager.getJoinedRooms();
            for (EntityBareJid room : rooms) {
                String groupId = room.getLocalpart().toString();
                joinMUC(groupId);
            }
        });
    }

    /**
     * The value is only logged; after 1.5 s the current wish is applied.
     */
    protected void setEnableUsersLocationsDelayed(boolean value) {
        handler.postDelayed(()->{
            Logger.debug(LOG_TAG, "setEnableUsersLocationsDelayed() - value " + value);
            setEnableUsersLocations(isLocationNotificationsActive); // the wish when it runs, not when posted

        }, 1500);
    }

    protected void setEnableUsersPresenceDelayed(boolean value) {
        handler.postDelayed(()->{
            Logger.debug(LOG_TAG, "setEnableUsersPresenceDelayed() - value " + value);
            setEnableUsersPresence(isPresenceNotificationsActive); // the wish when it runs, not when posted
        }, 1500);
    }

    /**
     * On the handler thread, asks chatService for the conversation's last message date or creates
     * the conversation (the returned date is not used), then fetches every archived message since
     * a fixed start date and merges them into the incoming batch. The batch is flushed at once
     * when the last flush is more than 5 s old, otherwise after 500 ms.
     */
    protected void getNewMessagesFromMAM(String conversationId, Jid jid, boolean isGroup) {

        handler.post(() -> {
            chatService.getLastMessageDateOrCreateConversation(conversationId);
            List<XmppMessage> xmppMessages = getXmppMessagesFromMam(jid, new Date(2020 - 1900, 1, 1), null, -1, isGroup);

            if (xmppMessages == null)
                return;

            synchronized (incomingMessagesSyncObject) {
                incomingMessages.addAll(xmppMessages);

                handler.removeCallbacks(incomingMessagesRunnable);

                if (new Date().getTime() - lastMessagesUpdateTime > 5000) {
                    incomingMessagesRunnable.run();
                } else {
                    handler.postDelayed(incomingMessagesRunnable, 500);
                }
            }
        });
    }

    /**
     * Joins a room with the own id as nickname, requesting no room history, and attaches this
     * object as message and participant listener. Requires a connected, authenticated session, a
     * user id and a known own contact. Returns true only when a new join succeeded; an already
     * joined room only gets its nickname corrected and returns false.
     */
    private boolean joinMUC(String mucId) {
        if (xmppConnection == null || !xmppConnection.isConnected() || !isAuthenticated)
            return false;

        boolean joinToRoomSuccessfully = false;
        try {
            Logger.debug(LOG_TAG, "joining MUC " + mucId);

            if (TextUtils.isEmpty(userId)) {
                Logger.error(LOG_TAG, "joinMUC(): failed, userId is empty");
                return joinToRoomSuccessfully;
            }

            EntityBareJid userJid = JidCreate.entityBareFrom(String.format("%s@%s", mucId, GroupChatServer));
            Resourcepart resourcepart = Resourcepart.from(userId);
            MultiUserChat chat = mucManager.getMultiUserChat(userJid);

            if (contactsService.getContact(userId) == null) {
                return false;
            }

            if (chat.isJoined()
                    || TextUtils.isEmpty(userId)) {
                if (chat.getNickname() == null || !chat.getNickname().equals(resourcepart)) {
                    chat.changeNickname(resourcepart);
                    Logger.debug(LOG_TAG, "already joined to MUC " + mucId);
                }
                return joinToRoomSuccessfully;
            }

            MucEnterConfiguration configuration = chat.getEnterConfigurationBuilder(resourcepart)
                    .requestNoHistory()
                    .build();

            // The archive fetch is posted to the handler, so it runs after this join finishes;
            // history comes from the archive because the join asks for none.
            getNewMessagesFromMAM(mucId, userJid, true);
            chat.join(configuration);
            chat.addMessageListener(this);
            chat.addParticipantListener(this);
            joinToRoomSuccessfully = true;
            Logger.debug(LOG_TAG, "joined MUC " + mucId + " successfully");

        } catch (Exception e) {
            Logger.error(LOG_TAG, "joinMUC(): " + mucId + " Error:", e);
        }

        return joinToRoomSuccessfully;
    }

    /**
     * Returns null for a null date; otherwise the calendar's time is returned for the archive
     * query limits.
     */
    private Date getDateAsUTC(Date date) {
        if(date == null) {
            return null;
        }
        Calendar l_cal = Calendar.getInstance();
        l_cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        l_cal.setTime(date);
        return l_cal.getTime();
    }

    /**
     * Builds and runs the first archive query: one-to-one queries are limited to the given
     * address, a start date limits to messages since then, an end date limits to messages before
     * it and asks for the last page, and a positive count sets the page size. Returns null without
     * a connection or on an error.
     */
    private MamManager.MamQuery getMamQuery(Jid jid, Date startDate, Date endDate, int numberOfMessages, boolean isGroup) {
        if (xmppConnection == null)
            return null;

        // A room keeps its own archive; a user's messages are in the own archive, with that user.
        MamManager mamManager = MamManager.getInstanceFor(xmppConnection, isGroup ? jid : null);

        MamManager.MamQueryArgs.Builder queryArgsBuilder = MamManager.MamQueryArgs.builder();

        if (!isGroup) {
            queryArgsBuilder.limitResultsToJid(jid);
        }

        if (startDate != null) {
            queryArgsBuilder.limitResultsSince(getDateAsUTC(startDate));
        }
        if (endDate != null) {
            queryArgsBuilder.limitResultsBefore(getDateAsUTC(endDate));
            queryArgsBuilder.queryLastPage();
        }

        if (numberOfMessages > 0) {
            queryArgsBuilder.setResultPageSize(numberOfMessages);
        }

        try {
            return mamManager.queryArchive(queryArgsBuilder.build());
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | SmackException.NotLoggedInException | InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs the query and then pages forward until an empty page or an error, keeping what was
     * collected. Each converted message is inserted at index 0, so pages [a, b] then [c] give [c,
     * b, a]. Returns null when the first query fails.
     */
    private List<XmppMessage> getXmppMessagesFromMam(Jid jid, Date startDate, Date endDate, int numberOfMessages, boolean isGroup) {

        MamManager.MamQuery mamQuery = getMamQuery(jid, startDate, endDate, numberOfMessages, isGroup);
        if (mamQuery == null || mamQuery.getPage() == null)
            return null;

        List<XmppMessage> messages = new ArrayList<>();

        List<Forwarded> forwardedList = mamQuery.getPage().getForwarded();
        while (forwardedList.size() > 0) {
            for (Forwarded forwarded : forwardedList) {
                XmppMessage xmppMessage = getMessage(forwarded);
                if (xmppMessage != null) {
                     messages.add(0, xmppMessage);
                }
            }

            try {
                // Asks for the next page with as many items as the page just read.
                mamQuery.pageNext(forwardedList.size());
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | SmackException.NotLoggedInException | InterruptedException e) {
                e.printStackTrace();
                break;
            }

            forwardedList = mamQuery.getPage().getForwarded();
        }

        return messages;
    }

    /**
     * Returns null when the id is not a valid local part.
     */
    private Jid getJidFromUserId(String userId) {
        Jid to = null;
        try {
            to = JidCreate.entityBareFrom(String.format("%s@%s", userId, ServiceName));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        return to;
    }

    private Jid getJidFromGroupId(String groupId) {

        if (TextUtils.isEmpty(groupId))
            return null;

        Jid to = null;
        try {
            to = JidCreate.entityBareFrom(String.format("%s@%s", groupId, GroupChatServer));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        return to;
    }

    /**
     * Returns the resource of the address, which in a room is the sender's nickname:
     * "room7@host/u42" gives "u42"; an address without a resource gives an empty string.
     */
    private String getFrom(Jid jid) {
        if (jid != null) {
            Resourcepart resourcepart = jid.getResourceOrEmpty();
            if (resourcepart != null) {
                return resourcepart.toString();
            }
        }
        return null;
    }

    /**
     * Returns the local part: "room7@host/u42" gives "room7". For a one-to-one sender this is the
     * sender's user id.
     */
    private String getGroupId(Jid jid) {
        if (jid != null) {
            Localpart localpart = jid.getLocalpartOrNull();
            if (localpart != null) {
                return localpart.toString();
            }
        }
        return null;
    }

    /**
     * Converts a live message: when the sender's local part is a known Group it is a group message
     * from the resource, with the sender name from the chat extension; otherwise the local part is
     * the sender. A message counts as outgoing when that sender is the own id. The body is
     * trimmed, and attachments are read only when enabled in the settings.
     */
    private XmppMessage getMessage(Message stanza) {

        SettingsModel settings = settingsProvider.getSettingsModel();
        if (settings == null)
            return null;

        String from = getFrom(stanza.getFrom());
        String groupId = getGroupId(stanza.getFrom());

        Contact groupContact = contactsService.getContact(groupId);
        boolean isGroupContact = groupContact instanceof Group;

        XmppMessage xmppMessage = new XmppMessage();

        if (isGroupContact) {
            xmppMessage.setFrom(from);
            xmppMessage.setGroupId(groupId);
            if (TextUtils.equals(from, userId)) {
                xmppMessage.setOutgoing(true);
            }

            ExtensionElement extensionElement = stanza.getExtension("jabber:x:wbe");
            String fromDisplayName = extensionElement instanceof ChatExtensionElement
                    ? ((ChatExtensionElement) extensionElement).getDisplayName() : null;
            xmppMessage.setFromDisplayName(fromDisplayName);

        } else {
            xmppMessage.setFrom(groupId);
            xmppMessage.setGroupId(null);
            if (TextUtils.equals(groupId, userId)) {
                xmppMessage.setOutgoing(true);
            }
        }

        xmppMessage.setDate(getMessageDate(stanza));
        xmppMessage.setMessageId(stanza.getStanzaId());
        xmppMessage.setChatConversationMessageState(ChatConversationMessageState.Completed);
        String message = stanza.getBody();
        xmppMessage.setMessage(message != null ? message.trim() : message);

        GeoLocation geoLocation = (GeoLocation) stanza.getExtension("http://jabber.org/protocol/geoloc");
        if (geoLocation != null) {
            Location location = GeoLocationHelper.convert(geoLocation);
            xmppMessage.setLocation(location);
        }

        if (settingsProvider.getSettingsModel().getEnableAttachments()) {
            OutOfBandElement fileInfo = (OutOfBandElement) stanza.getExtension("jabber:x:oob");
            getAttachedFile(fileInfo, xmppMessage);
        }

        return xmppMessage;
    }

    /**
     * Archive version of getMessage: the date comes only from the forwarded delay stamp, the body
     * is read from the body element, and the thread id is taken from the forwarded message. For an
     * outgoing one-to-one message the sender is left unset.
     */
    private XmppMessage getMessage(Forwarded forwarded) {

        SettingsModel settings = settingsProvider.getSettingsModel();
        if (settings == null || forwarded == null || forwarded.getForwardedStanza() == null)
            return null;

        String from = getFrom(forwarded.getForwardedStanza().getFrom());
        String groupId = getGroupId(forwarded.getForwardedStanza().getFrom());

        Contact groupContact = contactsService.getContact(groupId);
        boolean isGroupContact = groupContact instanceof Group;

        XmppMessage xmppMessage = new XmppMessage();

        if (isGroupContact) {
            xmppMessage.setFrom(from);
            xmppMessage.setGroupId(groupId);
            if (TextUtils.equals(from, userId)) {
                xmppMessage.setOutgoing(true);
            }
        } else {
            xmppMessage.setGroupId(null);
            if (TextUtils.equals(groupId, userId)) {
                xmppMessage.setOutgoing(true);
            } else {
                xmppMessage.setFrom(groupId);
            }
        }

        if (forwarded.getDelayInformation() != null) {
            xmppMessage.setDate(forwarded.getDelayInformation().getStamp());
        }

        xmppMessage.setMessageId(forwarded.getForwardedStanza().getStanzaId());
        xmppMessage.setChatConversationMessageState(ChatConversationMessageState.Completed);
        Message.Body bodyElement = (Message.Body) forwarded.getForwardedStanza().getExtension(Message.Body.ELEMENT, Message.Body.NAMESPACE);
        String message = bodyElement != null ? bodyElement.getMessage() : null;
        xmppMessage.setMessage(message != null ? message.trim() : message);

        GeoLocation geoLocation = (GeoLocation) forwarded.getForwardedStanza().getExtension("http://jabber.org/protocol/geoloc");
        if (geoLocation != null) {
            xmppMessage.setLocation(GeoLocationHelper.convert(geoLocation));
        }

        if (settingsProvider.getSettingsModel().getEnableAttachments()) {
            OutOfBandElement fileInfo = (OutOfBandElement) forwarded.getForwardedStanza().getExtension("jabber:x:oob");
            getAttachedFile(fileInfo, xmppMessage);
        }

        xmppMessage.setThreadId(((Message) forwarded.getForwardedStanza()).getThread());

        return xmppMessage;
    }

    /**
     * Leaves only rooms whose contact is a message-capable Group; other removed ids are skipped.
     */
    private void leaveMuc(ArrayList<String> removeContactsIdCopy) {
        for (String contactId : removeContactsIdCopy) {
            Contact contact = contactsService.getContact(contactId);
            if (contact instanceof Group && contact.isMessageSupport()) {
                leaveMUC(contactId);
            }
        }
    }

    /**
     * Returns true only when the room was joined and the leave was sent; a bad id or lost
     * connection is logged and gives false.
     */
    private boolean leaveMUC(String mucId) {

        boolean leaveMUCSuccessfully = false;
        try {

            EntityBareJid userJid = JidCreate.entityBareFrom(String.format("%s@%s", mucId, GroupChatServer));
            MultiUserChat chat = mucManager.getMultiUserChat(userJid);

            if (chat.isJoined()) {
                chat.leave();
                leaveMUCSuccessfully = true;
            }

        } catch (XmppStringprepException | InterruptedException | SmackException.NotConnectedException e) {
            Logger.error(LOG_TAG, "leaveMUC(): " + mucId + " Error:", e);
        }

        return leaveMUCSuccessfully;
    }

    /**
     * True when the sender's local part equals the id of a messaging-supported group.
     */
    private boolean isGroupMessage(Jid from) {
        if (from != null && from.getLocalpartOrNull() != null) {
            String fromId = from.getLocalpartOrNull().toString();

            List<Group> groups = contactsService.getMessagingSupportedGroups();
            for (Group group : groups) {
                if (group.getId().equals(fromId))
                    return true;
            }
        }
        return false;
    }

    /**
     * Sends unavailable while the connection still exists, closes it and waits for the close, then
     * resets own presence so the next session starts from the default.
     */
    public void reset() {
        setPresenceMode(PresenceMode.unavailable);

        disconnect(true);
        myPresence = new Presence();
    }

    /**
     * Downloads an attachment into the storage path for its type and name and returns the saved
     * path; returns null for missing arguments or a failed download, and returns an empty path as
     * it is when no storage path is available.
     */
    public String downloadAttachment(String downloadUrl, ChatAttachmentType fileType, String fileName) {
        if (TextUtils.isEmpty(downloadUrl)
                || fileType == null
                || TextUtils.isEmpty(fileName))
            return null;

        String path = chatAttachmentAdapter.getInternalStoragePath(fileType, fileName);
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        File file = downloadFile(downloadUrl, path);
        if (file == null)
            return null;
        else
            return file.getPath();
    }

    /**
     * The delay stamp is used when the message carries one; otherwise the current time.
     */
    private Date getMessageDate(Message message) {

        Date date = new Date();

        DelayInformation delay = (DelayInformation) message.getExtension(DelayInformation.ELEMENT, DelayInformation.NAMESPACE);
        if (delay != null) {
            date = delay.getStamp();
        }
        return date;
    }
}
