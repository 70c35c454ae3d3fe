/*
 * Declares every notification the service side delivers to one listener: account, settings and
 * login changes, connectivity, audio and device state, contacts, groups, presence, location, chat,
 * calls and camera lists. Each method is abstract with no default body, so an implementer must
 * supply all of them, even for events it ignores. Several methods pass a before and an after
 * value, or added and removed collections together, so that a single call describes a whole
 * change.
 */
package com.vellerex.italk.service;

import android.graphics.Bitmap;
import android.location.Location;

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

import org.pjsip.pjsua2.StreamStat;

public interface IServiceCallback {

    void onAccountLoadedEvent(Account account);

    void onOrganizationProfileLoad(OrganizationProfile organizationProfile);

    /**
     * Passes both the previous and the current settings, so the listener can react only to the
     * fields that differ.
     */
    void onSettingsChangeEvent(AppSettings oldSettings, AppSettings newSettings);

    /**
     * Boxed Boolean, so unlike a primitive parameter the value may be null, and unboxing it
     * directly would then throw.
     */
    void onExternalPttEvent(Boolean isPressed);

    void onServiceError(String error);

    void onConnectivityChangedEvent(Connectivity connectivity);

    void onConnectionChangedEvent(Boolean isConnected);

    void onActivePttChangedEvent(Contact contact);

    void onHeadphonePlugEvent(boolean isPlugged);

    void onContactsDetailsUpdateEvent(HashSet<String> updatedContacts);

    /**
     * Users and groups added in one change arrive in a single call as two separate lists.
     */
    void onContactsAddedEvent(List<User> addedUsers, List<Group> addedGroups);

    void onContactsRemovedEvent(List<User> removedUsers, List<Group> removedGroups);

    void onCallStatistics(StreamStat streamStat);

    void onStreamStatistics(StreamStat streamStat);

    void onCallLogsChangeEvent();

    /**
     * Two flags accompany the version status: whether the check was started manually and whether
     * that version is already downloaded.
     */
    void onNewApplicationVersionEvent(VersionStatus versionStatus, boolean isManualCheckForUpdates, boolean isVersionDownloaded);

    void onLoginStateChangeEvent(LoginState loginState, LoginReason loginReason);

    void onGroupExpirationEvent(Group group, int expirationTimeLeft);

    void onGroupExpirationTimeEndEvent(Group group);

    void onChatConversationsChangeEvent(List<ChatConversation> conversations);

    void onChatMessagesLoadedFromServer(String contactId, ArrayList<ChatMessage> messages);

    /**
     * The message and its conversation are identified by string database ids rather than by
     * message objects.
     */
    void onChatMessageStateChangeEvent(String messageDbId, ChatConversationMessageState messageState, String conversationDbId);

    void onIncomingChatMessageEvent(ArrayList<ChatMessage> chatMessages);

    void onAudioSourceChanged(AudioSource audioSource);

    void onDeviceVolumeStreamVoiceChange(int voiceStreamVolume);

    void onDeviceLanguageChangeEvent();

    void onBluetoothPlugEvent(boolean isPlugged);

    void onReceiptReceivedEvent(String messageDbId);

    void onLocationChangedEvent(Location location);

    void onUserProfileImageChangedEvent(boolean isDefaultImage);

    void onChangeDeviceLocationModeEvent(boolean isGPSEnabled, boolean isNetworkEnabled);

    /**
     * Carries both the old and the new presence, so the listener can tell which transition
     * happened.
     */
    void onMyUserPresenceChangeEvent(Presence oldEvent, Presence newEvent);

    void onUsersLocationsChangedEvent(ArrayList<UserLocationUpdate> user);

    void onUsersPelbeRenPresencesChanged(ArrayList<UserPelbeRenPresenceUpdate> usersPresence);
    
    void onCellularCallStateChange(int cellularCallState);

    /**
     * Gives the contact's new PTT state together with the call-state reason for it, keyed by
     * contact id.
     */
    void onContactPttStateChanged(String contactId, PttState newPttState, CallStateReason newPttStateReason);

    void onCamerasAddedEvent(List<Camera> cameras);

    void onCamerasRemovedEvent(List<Camera> camera);

    void onCamerasChanged(List<Camera> changedCameras);

    void onGroupMembersPresenceChangeEvent(ArrayList<GroupMemberPresenceUpdate> groupMembersPresences);

    /**
     * The updates come in a Hashtable keyed by string, a type that rejects null keys and null
     * values.
     */
    void onContactPresenceChanged(Hashtable<String, UserPresenceUpdateModel> userPresences);

    void onContactsChanged(List<User> changedUsers, List<Group> changedGroups);

    void onEmergencyEvent();

    /**
     * Describes the start or end of one transmission between caller and callee on a channel;
     * isStarted tells start from end, and the other flags give the type, secrecy and whether this
     * side requested it.
     */
    void onContactTransmissionChange(String callerId, String calleeId, String channelId,
                                     boolean isStarted, TransmissionType transmissionType, boolean isSecret, boolean isRequester);

    void onContactImageChangeEvent(String contactDbId, Bitmap contactImage, boolean isDefaultImage);

    void OnConnectionDeactivatedFromServerEvent();

    /**
     * Boxed Boolean again, so null is possible alongside true and false.
     */
    void onApplicationMoveToBackground(Boolean inBackground);

    void onClientStopRunning();

}
