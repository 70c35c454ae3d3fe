/*
 * Connects the background iTalkService to the UI. It starts and binds the service, registers
 * itself as the service's callback client once the binder arrives, and turns each callback method
 * here into an event on the default greenrobot EventBus. Some callbacks, such as login state,
 * settings and connection, are posted sticky. The bus keeps the last such event of each class and
 * hands it to subscribers that register later. Others, such as chat messages, errors and PTT
 * presses, are posted plainly and reach only subscribers registered at that moment. The lifecycle
 * runs afterInject, then bindService, then onServiceConnected, which registers this object;
 * unbindService reverses it.
 */
package com.vellerex.italk.gui.serviceConnection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.vellerex.italk.gui.events.UIAccountLoadedEvent;
import com.vellerex.italk.gui.events.UIActivePttChangedEvent;
import com.vellerex.italk.gui.events.UIAudioSourceChangedEvent;
import com.vellerex.italk.gui.events.UIBluetoothStateChangedEvent;
import com.vellerex.italk.gui.events.UICallLogsChangeEvent;
import com.vellerex.italk.gui.events.UICamerasAddedEvent;
import com.vellerex.italk.gui.events.UICamerasChangeEvent;
import com.vellerex.italk.gui.events.UICamerasRemovedEvent;
import com.vellerex.italk.gui.events.UICellularCallStateChangedEvent;
import com.vellerex.italk.gui.events.UIChangeDeviceLocationModeEvent;
import com.vellerex.italk.gui.events.UIChatConversationsChangeEvent;
import com.vellerex.italk.gui.events.UIChatMessageStateChangeEvent;
import com.vellerex.italk.gui.events.UIChatMessagesLoadedFromServerEvent;
import com.vellerex.italk.gui.events.UIClientStopRunning;
import com.vellerex.italk.gui.events.UIConnectionChangedEvent;
import com.vellerex.italk.gui.events.UIConnectionDeactivatedFromServerEvent;
import com.vellerex.italk.gui.events.UIConnectivityChangedEvent;
import com.vellerex.italk.gui.events.UIContactPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIContactPttStateChangedEvent;
import com.vellerex.italk.gui.events.UIContactTransmissionChangeEvent;
import com.vellerex.italk.gui.events.UIContactsAddedEvent;
import com.vellerex.italk.gui.events.UIContactsChangedEvent;
import com.vellerex.italk.gui.events.UIContactsDetailsUpdateEvent;
import com.vellerex.italk.gui.events.UIContactsRemovedEvent;
import com.vellerex.italk.gui.events.UIDeviceLanguageChangeEvent;
import com.vellerex.italk.gui.events.UIDeviceVolumeStreamVoiceChange;
import com.vellerex.italk.gui.events.UIEmergencyEvent;
import com.vellerex.italk.gui.events.UIExternalPttEvent;
import com.vellerex.italk.gui.events.UIGroupExpirationEvent;
import com.vellerex.italk.gui.events.UIGroupMembersPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIHeadphonePlugEvent;
import com.vellerex.italk.gui.events.UIIncomingChatMessagesEvent;
import com.vellerex.italk.gui.events.UILocationChangedEvent;
import com.vellerex.italk.gui.events.UIMyUserPresenceChangeEvent;
import com.vellerex.italk.gui.events.UINewApplicationVersionEvent;
import com.vellerex.italk.gui.events.UIOnLoginStateChangeEvent;
import com.vellerex.italk.gui.events.UIOrganizationProfileLoadedEvent;
import com.vellerex.italk.gui.events.UIReceiptReceivedEvent;
import com.vellerex.italk.gui.events.UIServiceConnectionStateChangedEvent;
import com.vellerex.italk.gui.events.UIServiceErrorEvent;
import com.vellerex.italk.gui.events.UISettingsChangedEvent;
import com.vellerex.italk.gui.events.UIStreamStatEvent;
import com.vellerex.italk.gui.events.UIUserProfileImageChangedEvent;
import com.vellerex.italk.gui.events.UIUsersLocationsChangedEvent;
import com.vellerex.italk.gui.events.UIUsersPelbeRenPresencesChangedEvent;
import com.vellerex.italk.service.IServiceCallback;
import com.vellerex.italk.service.events.ApplicationMoveToBackground;
import com.vellerex.italk.service.events.ContactImageChangeEvent;
import com.vellerex.italk.service.iTalkService;
import com.vellerex.italk.service.iTalkService_;
import com.vellerex.italk.service.models.AppSettings;
import com.vellerex.italk.service.models.LoginReason;
import com.vellerex.italk.service.models.LoginState;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.OrganizationProfile;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.VersionStatus;
import com.pelberen.sdk.models.chat.ChatConversation;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.location.UserLocationUpdate;
import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;
import com.pelberen.sdk.models.sip.CallStateReason;
import com.pelberen.sdk.models.userProfile.Account;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.EventBus;
import org.pjsip.pjsua2.StreamStat;

@EBean
public class ServiceConnectionManager implements IServiceCallback {
    /**
     * Used to start, bind and unbind the service. It must be assigned before afterInject runs;
     * while it is null, bindService does nothing.
     */
    Context context;
    /**
     * Assigned only in onServiceConnected and cleared on disconnect or unbind. Null means no live
     * connection, so each use must check it.
     */
    private iTalkService boundService;
    /**
     * True from the moment a bind is requested until unbindService runs. Because connecting is
     * asynchronous, it can be true while boundService is still null.
     */
    private Boolean isBound = false;

    /**
     * Runs once the context is in place. Passing true both starts the service and binds to it.
     */
    @AfterInject
    protected void afterInject() {
        bindService(true);
    }

    /**
     * When the object is collected, this detaches and stops the service through unbindService.
     */
    @Override
    public void finalize() {
        unbindService();
    }

    /**
     * Returns null before the first connection and after any disconnect or unbind.
     */
    public iTalkService getBoundService() {
        return boundService;
    }

    /**
     * Posted plainly, so an error reaches only the subscribers registered at that instant.
     */
    @Override
    public void onServiceError(String errorCode) {
        EventBus.getDefault().post(new UIServiceErrorEvent(errorCode));
    }

    @Override
    public void onCamerasChanged(List<Camera> cameras) {
        EventBus.getDefault().postSticky(new UICamerasChangeEvent(cameras));
    }

    @Override
    public void onContactsChanged(List<User> contacts, List<Group> groups) {
        EventBus.getDefault().post(new UIContactsChangedEvent(contacts, groups));
    }

    /**
     * Sticky events replace one another per class. A subscriber that registers late sees only the
     * most recent presence table, not the earlier ones.
     */
    @Override
    public void onContactPresenceChanged(Hashtable<String, UserPresenceUpdateModel> presences) {
        EventBus.getDefault().postSticky(new UIContactPresenceChangedEvent(presences));
    }

    /**
     * Unlike contact presence, group-member presence updates are not retained for late
     * subscribers.
     */
    @Override
    public void onGroupMembersPresenceChangeEvent(ArrayList<GroupMemberPresenceUpdate> updates) {
        EventBus.getDefault().post(new UIGroupMembersPresenceChangedEvent(updates));
    }

    @Override
    public void onUsersPelbeRenPresencesChanged(ArrayList<UserPelbeRenPresenceUpdate> updates) {
        EventBus.getDefault().postSticky(new UIUsersPelbeRenPresencesChangedEvent(updates));
    }

    @Override
    public void onUsersLocationsChangedEvent(ArrayList<UserLocationUpdate> updates) {
        EventBus.getDefault().postSticky(new UIUsersLocationsChangedEvent(updates));
    }

    @Override
    public void onChatConversationsChangeEvent(List<ChatConversation> chatConversations) {
        EventBus.getDefault().post(new UIChatConversationsChangeEvent(chatConversations));
    }

    @Override
    public void onChatMessageStateChangeEvent(String messageId, ChatConversationMessageState state, String conversationTo) {
        EventBus.getDefault().post(new UIChatMessageStateChangeEvent(messageId, state, conversationTo));
    }

    @Override
    public void onIncomingChatMessageEvent(ArrayList<ChatMessage> chatMessages) {
        EventBus.getDefault().post(new UIIncomingChatMessagesEvent(chatMessages));
    }

    @Override
    public void onChatMessagesLoadedFromServer(String conversationContactId, ArrayList<ChatMessage> chatMessages) {
        EventBus.getDefault().post(new UIChatMessagesLoadedFromServerEvent(conversationContactId, chatMessages));
    }

    @Override
    public void onReceiptReceivedEvent(String receipt) {
        EventBus.getDefault().post(new UIReceiptReceivedEvent(receipt));
    }

    /**
     * Carries no data; the retained event only signals that the call logs changed.
     */
    @Override
    public void onCallLogsChangeEvent() {
        EventBus.getDefault().postSticky(new UICallLogsChangeEvent());
    }

    @Override
    public void onClientStopRunning() {
        EventBus.getDefault().post(new UIClientStopRunning());
    }

    @Override
    public void onContactImageChangeEvent(String contactId, Bitmap image, boolean isDefaultImage) {
        EventBus.getDefault().post(new ContactImageChangeEvent(contactId, image, isDefaultImage));
    }

    @Override
    public void onChangeDeviceLocationModeEvent(boolean isGpsEnabled, boolean isNetworkEnabled) {
        EventBus.getDefault().postSticky(new UIChangeDeviceLocationModeEvent(isGpsEnabled, isNetworkEnabled));
    }

    @Override
    public void onDeviceLanguageChangeEvent() {
        EventBus.getDefault().postSticky(new UIDeviceLanguageChangeEvent());
    }

    @Override
    public void onApplicationMoveToBackground(Boolean isInBackground) {
        EventBus.getDefault().post(new ApplicationMoveToBackground(isInBackground));
    }

    @Override
    public void onExternalPttEvent(Boolean isPttPressed) {
        EventBus.getDefault().post(new UIExternalPttEvent(isPttPressed));
    }

    @Override
    public void onHeadphonePlugEvent(boolean isPlugged) {
        EventBus.getDefault().post(new UIHeadphonePlugEvent(isPlugged));
    }

    @Override
    public void onBluetoothPlugEvent(boolean isConnected) {
        EventBus.getDefault().post(new UIBluetoothStateChangedEvent(isConnected));
    }

    /**
     * The emergency event has no payload and stays retained, so any screen that subscribes later
     * still receives it.
     */
    @Override
    public void onEmergencyEvent() {
        EventBus.getDefault().postSticky(new UIEmergencyEvent());
    }

    @Override
    public void onSettingsChangeEvent(AppSettings oldSettings, AppSettings newSettings) {
        // Both the old and new settings travel in the event, so subscribers can compare them.
        EventBus.getDefault().postSticky(new UISettingsChangedEvent(oldSettings, newSettings));
    }

    @Override
    public void onLocationChangedEvent(Location newLocation) {
        EventBus.getDefault().postSticky(new UILocationChangedEvent(newLocation));
    }

    @Override
    public void onConnectionChangedEvent(Boolean hasConnection) {
        EventBus.getDefault().postSticky(new UIConnectionChangedEvent(hasConnection));
    }

    @Override
    public void onAudioSourceChanged(AudioSource source) {
        EventBus.getDefault().post(new UIAudioSourceChangedEvent(source));
    }

    @Override
    public void onLoginStateChangeEvent(LoginState state, LoginReason reason) {
        EventBus.getDefault().postSticky(new UIOnLoginStateChangeEvent(state, reason));
    }

    @Override
    public void onUserProfileImageChangedEvent(boolean isDefaultImage) {
        EventBus.getDefault().postSticky(new UIUserProfileImageChangedEvent(isDefaultImage));
    }

    /**
     * Both statistics callbacks post the same event class. A subscriber cannot tell them apart,
     * and the retained copy is whichever arrived last.
     */
    @Override
    public void onStreamStatistics(StreamStat streamStat) {
        EventBus.getDefault().postSticky(new UIStreamStatEvent(streamStat));
    }

    @Override
    public void onCallStatistics(StreamStat streamStat) {
        EventBus.getDefault().postSticky(new UIStreamStatEvent(streamStat));
    }

    @Override
    public void onContactsDetailsUpdateEvent(HashSet<String> contactIds) {
        EventBus.getDefault().post(new UIContactsDetailsUpdateEvent(contactIds));
    }

    @Override
    public void onAccountLoadedEvent(Account account) {
        EventBus.getDefault().post(new UIAccountLoadedEvent(account));
    }

    @Override
    public void onActivePttChangedEvent(Contact contact) {
        EventBus.getDefault().postSticky(new UIActivePttChangedEvent(contact));
    }

    @Override
    public void onNewApplicationVersionEvent(VersionStatus versionStatus, boolean shouldForceUpdate, boolean isShowUpdateReminder) {
        EventBus.getDefault().postSticky(new UINewApplicationVersionEvent(versionStatus, shouldForceUpdate, isShowUpdateReminder));
    }

    @Override
    public void onContactTransmissionChange(String contactId, String contactName, String callId, boolean isStartingTransmission, TransmissionType type, boolean isOutgoing, boolean isGroupCall) {
        EventBus.getDefault().post(new UIContactTransmissionChangeEvent(contactId, contactName, callId, isStartingTransmission, type, isOutgoing, isGroupCall));
    }

    @Override
    public void onGroupExpirationEvent(Group group, int expirationInMinutes) {
        EventBus.getDefault().post(new UIGroupExpirationEvent(group, expirationInMinutes));
    }

    /**
     * The end of a group's time reuses the expiration event with 0 minutes. For example, a warning
     * of 5 minutes posts (group, 5), and the end posts (group, 0); subscribers tell the end apart
     * by the zero.
     */
    @Override
    public void onGroupExpirationTimeEndEvent(Group group) {
        EventBus.getDefault().post(new UIGroupExpirationEvent(group, 0));
    }

    @Override
    public void onConnectivityChangedEvent(Connectivity connectivity) {
        EventBus.getDefault().post(new UIConnectivityChangedEvent(connectivity));
    }

    @Override
    public void onMyUserPresenceChangeEvent(Presence oldPresence, Presence newPresence) {
        EventBus.getDefault().post(new UIMyUserPresenceChangeEvent(oldPresence, newPresence));
    }

    @Override
    public void onContactPttStateChanged(String contactId, PttState state, CallStateReason reason) {
        EventBus.getDefault().post(new UIContactPttStateChangedEvent(contactId, state, reason));
    }

    @Override
    public void OnConnectionDeactivatedFromServerEvent() {
        EventBus.getDefault().post(new UIConnectionDeactivatedFromServerEvent());
    }

    @Override
    public void onOrganizationProfileLoad(OrganizationProfile organizationProfile) {
        EventBus.getDefault().post(new UIOrganizationProfileLoadedEvent(organizationProfile));
    }

    @Override
    public void onDeviceVolumeStreamVoiceChange(int streamVolume) {
        EventBus.getDefault().post(new UIDeviceVolumeStreamVoiceChange(streamVolume));
    }

    /**
     * The event's flag is true unless the phone state is off-hook. IDLE and RINGING give true;
     * OFFHOOK, an active cellular call, gives false.
     */
    @Override
    public void onCellularCallStateChange(int phoneStateValue) {
        EventBus.getDefault().post(new UICellularCallStateChangedEvent(phoneStateValue != TelephonyManager.CALL_STATE_OFFHOOK));
    }

    /**
     * Removed and added lists for contacts and cameras are four separate sticky classes. A late
     * subscriber gets only the latest batch of each, not a running total.
     */
    @Override
    public void onContactsRemovedEvent(List<User> contacts, List<Group> groups) {
        EventBus.getDefault().postSticky(new UIContactsRemovedEvent(contacts, groups));
    }

    @Override
    public void onCamerasRemovedEvent(List<Camera> cameras) {
        EventBus.getDefault().postSticky(new UICamerasRemovedEvent(cameras));
    }

    @Override
    public void onContactsAddedEvent(List<User> contacts, List<Group> groups) {
        EventBus.getDefault().postSticky(new UIContactsAddedEvent(contacts, groups));
    }

    @Override
    public void onCamerasAddedEvent(List<Camera> cameras) {
        EventBus.getDefault().postSticky(new UICamerasAddedEvent(cameras));
    }

    /**
     * Android delivers these callbacks on the main thread after bindService succeeds, or when the
     * service process is lost.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the in-process LocalBinder is handled. Any other binder leaves boundService
            // null and posts no connected event.
            if (service instanceof iTalkService.LocalBinder) {
                // Bound to the local service: cast the IBinder and get the iTalkService instance
                iTalkService.LocalBinder binder = (iTalkService.LocalBinder) service;
                boundService = binder.getService();
                // Registration needs boundService to be assigned first; from this point the
                // service's callbacks reach the methods above.
                boundService.registerClient(ServiceConnectionManager.this);
                EventBus.getDefault().postSticky(new UIServiceConnectionStateChangedEvent(true));
            }
        }

        // Android calls this when the service's process stops unexpectedly, not after an explicit
        // unbind. So unbindService posts its own disconnected event.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            boundService = null;
            EventBus.getDefault().postSticky(new UIServiceConnectionStateChangedEvent(false));
        }
    };

    /**
     * With isCreatingNotification true, the service is started before binding, so it keeps running
     * on its own rather than only while bound.
     */
    public void bindService(boolean isCreatingNotification) {
        if (context == null) return;
        if (isCreatingNotification) {
            Intent service = iTalkService_.intent(context).get();
            // On Android O and later, a service started from the background must go through
            // startForegroundService, and the service must then promote itself to the foreground
            // soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
        // BIND_AUTO_CREATE creates the service if it is not running. This lets a call with false
        // still bring it up, for as long as the binding lasts.
        Intent bindingIntent = iTalkService_.intent(context).get();
        context.bindService(bindingIntent, mConnection, Context.BIND_AUTO_CREATE);
        // Set as soon as the bind is requested, before onServiceConnected has delivered a binder.
        isBound = true;
    }

    /**
     * Re-registers this manager with an already connected service. It does nothing if no
     * connection exists yet.
     */
    public void registerClient() {
        if (boundService != null) {
            boundService.registerClient(this);
        }
    }

    /**
     * Returns early if no bind was requested. Otherwise it releases the connection even when
     * onServiceConnected has not yet run.
     */
    public void unbindService() {
        if (!isBound)
            return;
        // Detach from the service, stop it and release the binding
        if (boundService != null) {
            // The client is unregistered before the service is stopped and the reference is
            // cleared, so the service is asked to stop only after this manager is no longer
            // registered with it.
            boundService.unregisterClient(this);
            boundService.stopSelf();
            boundService = null;
            // Posted here because Android does not call onServiceDisconnected for an explicit
            // unbind, and retained subscribers would otherwise still see the connected state.
            EventBus.getDefault().postSticky(new UIServiceConnectionStateChangedEvent(false));
        }
        // Runs even when boundService is null, which also cancels a bind that is still pending.
        context.unbindService(mConnection);
        isBound = false;
    }
}
