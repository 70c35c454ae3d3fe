/*
 * Acts as the single entry point of the SDK. initialize wires together settings, the event bus,
 * the services and the broadcast receivers, and logout and stop tear them down again in a set
 * order. Services and receivers report through event-bus subscriber methods. Most of these reports
 * go straight to the one ISdkEventsListener, but connectivity, audio routing, presence and
 * emergency-key events are first turned into decisions here. Audio choices go through
 * SoundManager, and connectivity reports are delayed on a main-looper Handler so the listener sees
 * settled states. The service fields are read but never assigned here, so they must be filled
 * before initialize runs.
 */
package com.pelberen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.PermissionsManager;
import com.pelberen.sdk.common.PlacesManager;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.common.SoundManager;
import com.pelberen.sdk.common.StatisticsReporter;
import com.pelberen.sdk.http.HttpManager;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.LoginState;
import com.pelberen.sdk.models.OrganizationProfile;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.contacts.ServerUser;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.receivers.AirplaneModeBroadcastReceiver;
import com.pelberen.sdk.receivers.BatteryLevelChangeBroadcastReceiver;
import com.pelberen.sdk.receivers.ConnectivityReceiver;
import com.pelberen.sdk.receivers.ExternalButtonsReceiver;
import com.pelberen.sdk.receivers.HeadphoneReceiver_;
import com.pelberen.sdk.receivers.PhoneStateReceiver;
import com.pelberen.sdk.receivers.events.BatteryLevelChangedEvent;
import com.pelberen.sdk.receivers.events.CellularCallStateChangedEvent;
import com.pelberen.sdk.receivers.events.ExternalChannelChangedEvent;
import com.pelberen.sdk.receivers.events.ExternalPttEvent;
import com.pelberen.sdk.receivers.events.ExternalSoundControlEvent;
import com.pelberen.sdk.receivers.events.HeadsetConnectivityChange;
import com.pelberen.sdk.services.Location.LocationService;
import com.pelberen.sdk.services.Location.MapsService;
import com.pelberen.sdk.services.bluetooth.BluetoothManager;
import com.pelberen.sdk.services.callLogsService.ActivityService;
import com.pelberen.sdk.services.callLogsService.events.CallLogsChangedEvent;
import com.pelberen.sdk.services.chatService.ChatService;
import com.pelberen.sdk.services.chatService.events.ChatConversationsChangeEvent;
import com.pelberen.sdk.services.chatService.events.ChatMessageStateChangeEvent;
import com.pelberen.sdk.services.chatService.events.ChatMessagesLoadedFromServerEvent;
import com.pelberen.sdk.services.chatService.events.IncomingChatMessagesEvent;
import com.pelberen.sdk.services.chatService.events.ReceiptReceivedEvent;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.contactsService.events.ContactPresenceChangedEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsAddedEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsChangedEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsDetailsUpdateEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsRemovedEvent;
import com.pelberen.sdk.services.contactsService.events.EmergencyKeyPressedEvent;
import com.pelberen.sdk.services.contactsService.events.GroupExpirationEvent;
import com.pelberen.sdk.services.contactsService.events.GroupExpirationTimeEndEvent;
import com.pelberen.sdk.services.contactsService.events.GroupMembersPresenceChangedEvent;
import com.pelberen.sdk.services.contactsService.events.OpenMapEvent;
import com.pelberen.sdk.services.events.AudioSourceChangeEvent;
import com.pelberen.sdk.services.events.BluetoothConnectivityChange;
import com.pelberen.sdk.services.events.SettingsChangedEvent;
import com.pelberen.sdk.services.generalService.AndroidConnectivityManager;
import com.pelberen.sdk.services.generalService.ApplicationVersionsService;
import com.pelberen.sdk.services.generalService.GeneralService;
import com.pelberen.sdk.services.generalService.LoginService;
import com.pelberen.sdk.services.generalService.RestService;
import com.pelberen.sdk.services.generalService.PelbeRenPresenceService;
import com.pelberen.sdk.services.generalService.events.AccountLoadedEvent;
import com.pelberen.sdk.services.generalService.events.ChangeDeviceLocationModeEvent;
import com.pelberen.sdk.services.generalService.events.ConnectionChangeEvent;
import com.pelberen.sdk.services.generalService.events.LocationChangedEvent;
import com.pelberen.sdk.services.generalService.events.NewApplicationVersionEvent;
import com.pelberen.sdk.services.sip.SipService;
import com.pelberen.sdk.services.sip.events.CallPttStateChangedEvent;
import com.pelberen.sdk.services.sip.events.CallRtcpEvent;
import com.pelberen.sdk.services.sip.events.RegistrationStateChangedEvent;
import com.pelberen.sdk.services.voipService.VoipService;
import com.pelberen.sdk.services.voipService.events.ActivePttChangedEvent;
import com.pelberen.sdk.services.voipService.events.ContactTransmissionChangeEvent;
import com.pelberen.sdk.services.voipService.events.EmergencyCallStateChangeEvent;
import com.pelberen.sdk.services.voipService.events.InCommunicationEvent;
import com.pelberen.sdk.services.xmpp.XmppMyUserPresenceChangeEvent;
import com.pelberen.sdk.services.xmpp.XmppService;
import com.pelberen.sdk.services.xmpp.events.UsersLocationsChangedEvent;
import com.pelberen.sdk.services.xmpp.events.PelbeRenPresencesChangedEvent;
import com.pelberen.sdk.services.xmpp.events.XmppConnectEvent;
import com.pelberen.sdk.services.xmpp.events.XmppConnectionDeactivatedFromServerEvent;
import com.pelberen.sdk.services.xmpp.events.XmppOrganizationProfileLoadEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds one listener, one set of services and one list of receivers per instance. initialize, stop
 * and the subscriber methods all share this state, so the instance should live for as long as the
 * SDK is in use.
 */
public class PelbeRenSdk {
    private static final String LOG_TAG = PelbeRenSdk.class.getName();
    /**
     * Window in milliseconds, since it is compared against differences of
     * System.currentTimeMillis. Two emergency-key presses at most this far apart count as a double
     * press. It is also the delay before a lone press is reported.
     */
    private static final long EMERGENCY_DOUBLE_PRESS_INTERVAL = 700;

    // eventListeners region begin
    public interface ISdkEventsListener {
        void onContactsAdded(ContactsAddedEvent event);

        void onContactsChanged(ContactsChangedEvent event);

        void onContactsRemoved(ContactsRemovedEvent event);

        void onGroupExpirationTimeEvent(GroupExpirationTimeEndEvent event);

        void onContactsDetailsUpdate(ContactsDetailsUpdateEvent event);

        void onContactTransmissionChanged(ContactTransmissionChangeEvent event);

        void onContactPttStateChanged(CallPttStateChangedEvent event);

        void onStreamStatistics(CallRtcpEvent event);

        void onCallLogsChanged(CallLogsChangedEvent event);

        void onContactPresenceChanged(ContactPresenceChangedEvent event);

        void onGroupMembersPresenceChange(GroupMembersPresenceChangedEvent event);

        void onUsersPelbeRenPresencesChanged(PelbeRenPresencesChangedEvent event);

        void onUsersLocationsChanged(UsersLocationsChangedEvent event);

        void onAccountLoaded(AccountLoadedEvent event);

        void onLocationChanged(LocationChangedEvent event);

        /**
         * Called from the delayed runnable on the main looper. The value is computed again at that
         * moment, so it can differ from the one that scheduled the call.
         */
        void onConnectivityChanged(Connectivity connectivity);

        void onActivePttChanged(ActivePttChangedEvent event);

        void onChatConversationsChanged(ChatConversationsChangeEvent event);

        void onIncomingChatMessages(IncomingChatMessagesEvent event);

        void onReceiptReceived(ReceiptReceivedEvent event);

        void onChatMessageStateChanged(ChatMessageStateChangeEvent event);

        void onChatMessagesLoadedFromServer(ChatMessagesLoadedFromServerEvent event);

        void onNewApplicationVersion(NewApplicationVersionEvent event);

        void onDeviceLocationModeChanged(ChangeDeviceLocationModeEvent event);

        /**
         * Gets true at once for the one matched device model or for a double press. Gets false 700
         * ms after a press that no second press followed.
         */
        void onEmergencyEvent(boolean isMapOnly);

        void onOpenMapEvent(OpenMapEvent event);

        void onBatteryLevelChanged(BatteryLevelChangedEvent event);

        void onExternalChannelChangedEvent(ExternalChannelChangedEvent event);

        void onExternalPttEvent(ExternalPttEvent event);

        void onBluetoothConnectivityChanged(BluetoothConnectivityChange connectivityChange);

        void onHeadsetConnectivityChanged(HeadsetConnectivityChange connectivityChange);

        void onCellularCallStateChanged(CellularCallStateChangedEvent event);

        /**
         * Gets the source read back from SoundManager when the change event arrives, not a value
         * carried by the event.
         */
        void onAudioSourceChanged(AudioSource audioSource);

        void onMyUserPresenceChange(XmppMyUserPresenceChangeEvent event);

        void onEmergencyCallStateChange(EmergencyCallStateChangeEvent event);

        /**
         * Called only after logout(false) has already cleared the SDK data, and only if the login
         * state was Success.
         */
        void OnConnectionDeactivatedFromServerEvent(XmppConnectionDeactivatedFromServerEvent event);

        void onOrganizationProfileLoad(OrganizationProfile organizationProfile);

        void onGroupExpirationEvent(GroupExpirationEvent event);
    }

    /**
     * The code in this class never assigns these collaborators, yet initialize and the handlers
     * call them. They must all be non-null before initialize, or the first call throws a
     * NullPointerException.
     */
    ContactsService contactsService;
    XmppService xmppService;
    VoipService voipService;
    GeneralService generalService;
    LocationService locationService;
    MapsService mapsService;
    ActivityService activityService;
    BluetoothManager bluetoothManager;
    RestService restService;
    ApplicationVersionsService applicationVersionsService;
    ChatService chatService;
    TelephonyManager telephonyManager;
    PelbeRenPresenceService pelbeRenPresenceManager;
    PlacesManager placesManager;
    PermissionsManager permissionsManager;
    HttpManager httpManager;
    LoginService loginService;
    SoundManager soundManager;
    SipService sipService;
    SettingsProvider settingsProvider;

    /**
     * A single stored instance so that handler.removeCallbacks can find and cancel a pending
     * connectivity notification. A fresh lambda on each post could not be removed that way.
     */
    private Runnable notifyConnectionChangedRunnable = () -> notifyConnectionChangedEvent();

    /**
     * Receivers that initialize registered by hand, so that unregisterReceivers can undo them. It
     * stays null until registerReceivers runs.
     */
    private List<BroadcastReceiver> manuallyRegisteredReceivers;

    private ISdkEventsListener eventsListener;

    private Context context;
    /**
     * Bound to the main looper, so the delayed connectivity notification always runs on the UI
     * thread, whatever thread posted it.
     */
    private Handler handler;

    /**
     * The presence mode in force before setEmergencyPresenceMode switched to emergency. null means
     * no presence was known then.
     */
    PresenceMode presenceModeBeforeEmergency;
    /**
     * Last connectivity value scheduled for the listener. It starts at No_Internet, so the first
     * computed value that differs from No_Internet triggers a notification.
     */
    private Connectivity lastConnectivity = Connectivity.No_Internet;

    // region init
    public void initialize(Context context, SettingsModel settingsModel, ISdkEventsListener eventsListener) {
        // context is set only here and is never cleared, not even by stop. After the first call,
        // every later initialize on this instance returns at once and changes nothing.
        if (this.context != null) return;

        handler = new Handler(Looper.getMainLooper());

        // The listener and the settings must be in place before registerAll. A sticky
        // ChangeDeviceLocationModeEvent can be delivered during registration, and a null listener
        // would drop it.
        this.eventsListener = eventsListener;
        settingsProvider.setSettingsModel(settingsModel);
        SdkEventBusProvider.registerAll(this);

        this.context = context;

        // Applies the log level before any service starts, so that service start-up logging
        // already follows the configured level.
        Logger.setLogLevel(settingsModel.getLogLevel().get());

        // initial services
        contactsService.initialize();
        xmppService.initialize();
        voipService.initialize();
        generalService.initialize(settingsModel);
        locationService.initialize(settingsModel);
        mapsService.initialize();
        activityService.initialize();
        bluetoothManager.initialize();
        applicationVersionsService.initialize();
        chatService.initialize();
        pelbeRenPresenceManager.initialize();
        // Bluetooth connect comes after every service's initialize, so services exist before any
        // Bluetooth connectivity events reach the subscribers below.
        bluetoothManager.connect();

        registerReceivers();

        // Runs last, when the Bluetooth manager and the receivers are live, so the headset and
        // Bluetooth checks read the current hardware state.
        setLastAudioSource(settingsModel);
    }

    /**
     * With no saved source, falls back to the default choice. Otherwise it corrects the saved
     * source against the current hardware. A saved EARPIECE with headphones plugged in becomes
     * HEADPHONES. Saved HEADPHONES with none plugged in become EARPIECE. A saved BLUETOOTH with no
     * headset becomes EARPIECE. Any other saved source, such as SPEAKER, is applied unchanged.
     */
    private void setLastAudioSource(SettingsModel settingsModel) {
        if (settingsModel.getLastAudioSource() == null) {
            setDefaultAudioSource(settingsModel);
        } else {
            AudioSource audioSource = settingsModel.getLastAudioSource();
            if (audioSource == AudioSource.EARPIECE && soundManager.getHeadphoneState() == true) {
                audioSource = AudioSource.HEADPHONES;
            } else if (audioSource == AudioSource.HEADPHONES && soundManager.getHeadphoneState() == false) {
                audioSource = AudioSource.EARPIECE;
            } else if (audioSource == AudioSource.BLUETOOTH && bluetoothManager.isBluetoothHeadsetConnected() == false) {
                audioSource = AudioSource.EARPIECE;
            }
            soundManager.setAudioSource(audioSource);
        }
    }

    /**
     * Bluetooth is chosen only when a headset is connected and auto-play on Bluetooth is enabled.
     * Otherwise plugged-in headphones win, and the speaker is the last resort. This calls
     * SoundManager directly, so no Bluetooth SCO start is attempted here.
     */
    private void setDefaultAudioSource(SettingsModel settingsModel) {
        if (bluetoothManager.isBluetoothHeadsetConnected() && settingsModel.isAutoPlayOnBluetooth()) {
            soundManager.setAudioSource(AudioSource.BLUETOOTH);
        } else {
            if (soundManager.getHeadphoneState()) {
                soundManager.setAudioSource(AudioSource.HEADPHONES);
            } else {
                soundManager.setAudioSource(AudioSource.SPEAKER);
            }
        }
    }

    private void registerReceivers() {
        // A fresh list on each call, and initialize only reaches this once. Each receiver object
        // is stored once, even if it was registered for several filters.
        manuallyRegisteredReceivers = new ArrayList<>();
        // Register headphone receiver
        HeadphoneReceiver_ headphoneReceiver = new HeadphoneReceiver_();
        context.registerReceiver(headphoneReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        manuallyRegisteredReceivers.add(headphoneReceiver);

        // Register external buttons receiver
        ExternalButtonsReceiver externalButtonsReceiver = new ExternalButtonsReceiver();
        // The same receiver is registered once per action but listed once. Android's
        // unregisterReceiver removes all filters of a receiver, so a single unregister call undoes
        // every one of these registrations.
        for (String action : ExternalButtonsReceiver.ACTIONS) {
            context.registerReceiver(externalButtonsReceiver, new IntentFilter(action));
        }
        manuallyRegisteredReceivers.add(externalButtonsReceiver);

        // Registers itself through its own registerReceiver, unlike the others. It is still listed
        // so that stop unregisters it through the context.
        ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(context);
        connectivityReceiver.registerReceiver();
        manuallyRegisteredReceivers.add(connectivityReceiver);

        AirplaneModeBroadcastReceiver airplaneModeBroadcastReceiver = new AirplaneModeBroadcastReceiver();
        context.registerReceiver(airplaneModeBroadcastReceiver, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
        manuallyRegisteredReceivers.add(airplaneModeBroadcastReceiver);

        BatteryLevelChangeBroadcastReceiver batteryLevelChangeBroadcastReceiver = new BatteryLevelChangeBroadcastReceiver();
        context.registerReceiver(batteryLevelChangeBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        manuallyRegisteredReceivers.add(batteryLevelChangeBroadcastReceiver);

        PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();
        context.registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        manuallyRegisteredReceivers.add(phoneStateReceiver);
    }

    /**
     * Compares each flag against the stored settings before the new model replaces them, so the
     * order matters: the store must stay last. Turning auto-play on moves audio to Bluetooth only
     * if a headset is connected right now. Turning it off forces the speaker, whatever source was
     * in use.
     */
    public void refreshSettings(SettingsModel newSetting) {
        SettingsModel curSetting = settingsProvider.getSettingsModel();
        if (curSetting.isSoundBoost() != newSetting.isSoundBoost()) {
            soundManager.setSoundBoost(newSetting.isSoundBoost());
        }
        if (curSetting.isAutoPlayOnBluetooth() != newSetting.isAutoPlayOnBluetooth()) {
            if (newSetting.isAutoPlayOnBluetooth()) {
                if (bluetoothManager.isBluetoothHeadsetConnected()) {
                setAudioSource(AudioSource.BLUETOOTH);
            }
            } else {
                setAudioSource(AudioSource.SPEAKER);
            }
        }
        // The log level is applied on every refresh, even when it did not change.
        Logger.setLogLevel(newSetting.getLogLevel().get());
        settingsProvider.setSettingsModel(newSetting);
    }

    /**
     * Clears contacts, call logs and chat data and stops the REST, presence, location, maps and
     * version services. With disconnectXmpp false, xmppService.reset and loginService.logOut are
     * skipped. reset(false) still runs in both cases: it keeps the event buses alive, disconnects
     * XMPP with true and resets the login state.
     */
    public void logout(boolean disconnectXmpp) {
        contactsService.resetData();
        activityService.resetAllCallLog();
        chatService.removeMyData();
        restService.stop();
        pelbeRenPresenceManager.stop();
        locationService.stop();
        mapsService.stop();
        applicationVersionsService.stop();

        if (disconnectXmpp)
        {
            xmppService.reset();
            loginService.logOut();
        }
        reset(false);
    }

    /**
     * Unregisters this object from the buses first, so the events raised by reset no longer reach
     * these handlers. reset(true) then stops all event buses, and the receivers are removed last.
     * context stays set, so this instance cannot be initialized again.
     */
    public void stop() {
        SdkEventBusProvider.unregisterAll(this);
        reset(true);
        unregisterReceivers();
    }
    // endregion init

    // region access to SDK objects
    public ApplicationVersionsService getApplicationVersionsService() {
        return applicationVersionsService;
    }

    public VoipService getVoipService() {
        return voipService;
    }

    public ContactsService getContactsService() {
        return contactsService;
    }

    public ChatService getChatService() {
        return chatService;
    }

    public XmppService getXmppService() {
        return xmppService;
    }

    public ActivityService getActivityService() {
        return activityService;
    }

    public PlacesManager getPlacesManager() {
        return placesManager;
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public PermissionsManager getPermissionsManager() {
        return permissionsManager;
    }

    public LocationService getLocationService() {
        return locationService;
    }

    public MapsService getMapsService() {
        return mapsService;
    }

    public SipService getSipService() {
        return sipService;
    }

    public RestService getRestService() {
        return restService;
    }

    public AndroidConnectivityManager getAndroidConnectivityManager() {
        return generalService.getAndroidConnectivityManager();
    }

    // endregion

    // region XMPP


    public BluetoothManager getBluetoothManager(){
        return bluetoothManager;
    }
    public void setPresenceMode(PresenceMode presenceMode) {
        xmppService.setPresenceMode(presenceMode);
    }

    /**
     * Returns early when emergency is already active. Otherwise a second call would record
     * emergency itself as the previous mode. When no presence is known yet, null is stored and the
     * later return goes to available.
     */
    public void setEmergencyPresenceMode() {
        if (xmppService.getLastPresence() != null && xmppService.getLastPresence().isEmergency())
            return;

        presenceModeBeforeEmergency = xmppService.getLastPresence() != null ? xmppService.getLastPresence().getPresenceMode() : null;

        // The extra true argument is passed only for the emergency mode. Its meaning lives in
        // XmppService.
        xmppService.setPresenceMode(PresenceMode.emergency, true);
    }

    /**
     * Restores the recorded mode, or available when none was recorded. The recorded value is not
     * cleared here, so a repeated call restores the same mode again.
     */
    public void returnToPreviousPresence() {
        if (presenceModeBeforeEmergency != null) {
            xmppService.setPresenceMode(presenceModeBeforeEmergency);
        }
        else {
            xmppService.setPresenceMode(PresenceMode.available);
        }
    }

    public String getCurrentFocusContactId() {
        return voipService.getCurrentFocusContactId();
    }

    // region XMPP event handlers

    public void updateVoipServiceMyUserPresenceChanged(XmppMyUserPresenceChangeEvent event) {
        voipService.updateMyUserPresence(event);
    }

    /**
     * Voice is muted when the last presence is DND or standby, or when a cellular call is off-hook
     * and settings forbid PTT during cellular calls. For example, with presence available, a phone
     * call in progress and isPttDuringCellularCall false, the result is muted. With that setting
     * true, the same situation stays unmuted.
     */
    public void updateVoipServiceEntireVoiceMuted() {
        boolean isEntireVoiceMuted = xmppService.getLastPresence() != null
                && (xmppService.getLastPresence().isDND() || xmppService.getLastPresence().isStandby());

        // mute when cellular on and settings says so
        if (isEntireVoiceMuted || ( isDuringCellular() && !settingsProvider.getSettingsModel().isPttDuringCellularCall())) {
            voipService.setIsEntireVoiceMuted(true);
        } else {
            voipService.setIsEntireVoiceMuted(false);
        }

    }

    public boolean isDuringCellular() {
        // CALL_STATE_OFFHOOK means a call is dialing, active or on hold. A call that is only
        // ringing does not count as cellular here.
        return  telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    public Presence getLastPresence()
    {
        return xmppService.getLastPresence();
    }

    public boolean isInEmergencyCallMode()
    {
        return voipService.isInEmergencyCallMode();
    }

    public void setEnableUsersLocations(Boolean isEnableUsersLocations) {
        xmppService.setEnableUsersLocations(isEnableUsersLocations);
    }

    public void setEnableUsersPresence(Boolean isEnableUsersPresence) {
        xmppService.setEnableUsersPresence(isEnableUsersPresence);
    }

    public void requestPelbeRenPresence(String pelberenSdkContact) {
        xmppService.requestPelbeRenPresence(pelberenSdkContact);
    }

    public void requestLocation(String pelberenSdkContact) {
        xmppService.requestLocation(pelberenSdkContact);
    }

    /**
     * Checks run in a fixed order. Without network the result is No_Internet. A registered SIP
     * session alone gives Connected, even if XMPP is not registered. XMPP registered without SIP
     * gives Connecting_Voice. Anything else gives Connecting.
     */
    public Connectivity getConnectivity() {
        if (!getAndroidConnectivityManager().isConnected())
            return Connectivity.No_Internet;

        boolean isChatConnected = xmppService.isRegistered();
        boolean isVoiceConnected = sipService.getRegisterationState() == RegisterState.Registered;

        if (isVoiceConnected)
            return Connectivity.Connected;

        if (isChatConnected)
            return Connectivity.Connecting_Voice;

        return Connectivity.Connecting;
    }
    // endregion XMPP event handlers


    public void setPelbeRenPresenceApplicationData(String applicationData) throws Exception {
        pelbeRenPresenceManager.setApplicationData(applicationData);
    }

    // endregion XMPP

    // region Maps
    public String reverseGeocode(double latitude, double longitude){
        return locationService.reverseGeocode(latitude, longitude);
    }
    // endregion Maps

    public void exitDndMode() {
        // Only a DND presence is changed. Any other presence, emergency included, is left as it
        // is. getLastPresence is dereferenced without a null check, so a presence must exist
        // before this is called.
        if (!xmppService.getLastPresence().isDND()) return;
        setPresenceMode(PresenceMode.available);
    }

    // region REST

    public boolean assignContact(String phoneNumber) {
        return restService.assignContact(phoneNumber);
    }

    public ServerUser[] searchGlobalContacts(String userProperty) {
        return restService.searchGlobalContacts(userProperty);
    }
    // endregion REST

    // region Audio
    public void refreshAudioSource(AudioSource audioSource, boolean isActive) {
        Logger.debug(LOG_TAG, String.format("refreshAudioSource, audioSource %s isActive %s ", audioSource, isActive));


        // no audio source given: fall back to the default one
        if (audioSource == null)
        {
            if (getBluetoothManager().isBluetoothHeadsetConnected() && settingsProvider.getSettingsModel().isAutoPlayOnBluetooth())
            {
                setAudioSource(AudioSource.BLUETOOTH);
            }
            else if (soundManager.getHeadphoneState())
            {
                setAudioSource(AudioSource.HEADPHONES);
            }
            else
            {
                    setAudioSource(AudioSource.SPEAKER);
            }
        }
        else
        {
            // An active BLUETOOTH needs Bluetooth audio connected, not just a headset; without it
            // the route falls through to SPEAKER. SPEAKER and any other unmatched source also end
            // on the speaker.
            if (isActive)
            {
                if (audioSource == AudioSource.BLUETOOTH && getBluetoothManager().isBluetoothAudioConnected())
                {
                    setAudioSource(AudioSource.BLUETOOTH);
                }
                else if (audioSource == AudioSource.HEADPHONES)
                {
                    setAudioSource(AudioSource.HEADPHONES);
                }
                else if (audioSource == AudioSource.EARPIECE)
                {
                    setAudioSource(AudioSource.EARPIECE);
                }
                else
                {
                    setAudioSource(AudioSource.SPEAKER);
                }
            }
            else
            {
                // the given audio source became inactive.
                // bluetooth is kept when its headset is still connected and auto play is on
                if (audioSource == AudioSource.BLUETOOTH && getBluetoothManager().isBluetoothHeadsetConnected()
                        && settingsProvider.getSettingsModel().isAutoPlayOnBluetooth()) {
                    setAudioSource(AudioSource.BLUETOOTH);
                }
                else if (audioSource == AudioSource.EARPIECE)
                {
                    setAudioSource(AudioSource.EARPIECE);
                }
                else
                {
                    setAudioSource(AudioSource.SPEAKER);
                }
            }
        }

        // The route is read back from SoundManager, so this logs what was actually applied, not
        // what was requested.
        Logger.debug(LOG_TAG, "refreshAudioSource, active audio source is = " + getCurrentlyUsedAudioSource().name());
    }

    public AudioSource getCurrentlyUsedAudioSource() {
        return soundManager.getCurrentlyUsedAudioSource();
    }

    public int getCurrentAudioSourceLevel() {
        return soundManager.getCurrentAudioSourceLevel();
    }

    public boolean getHeadphoneState() {
        return soundManager.getHeadphoneState();
    }

    /**
     * Routes first, then starts Bluetooth SCO only when BLUETOOTH was chosen and voice is live:
     * PTT is active or a speaker is active. Choosing Bluetooth while idle only changes the route.
     */
    public void setAudioSource(AudioSource audioSource) {
        Logger.debug(LOG_TAG, String.format("setAudioSource, audioSource %s", audioSource));
        soundManager.setAudioSource(audioSource);

        if (audioSource == AudioSource.BLUETOOTH && (voipService.isPttActive() || voipService.hasActiveSpeaker())) {
            soundManager.startBluetoothSco();
        }
    }

    /**
     * Treats the source used before the cellular call as active again. A BLUETOOTH source
     * therefore needs Bluetooth audio still connected, or the route falls back to the speaker.
     */
    public void changeAudioSourceOnCellularEnd(AudioSource lastUsedAudioSource) {
        refreshAudioSource(lastUsedAudioSource, true);
    }

    public void changeAudioSourceOnCellularStart() {
        Logger.debug(LOG_TAG, "changeAudioSourceOnCellularStart");
        soundManager.changeAudioSourceOnCellularStart();
    }
    // endregion Audio

    // region private

    // region lifecycle

    private void reset(boolean shouldStopEventsBus) {
        if (shouldStopEventsBus) {
            SdkEventBusProvider.stopAllEventBuses();
        }
        setPresenceMode(PresenceMode.available);
        locationService.stop();
        voipService.unregisterAll();
        xmppService.disconnect(!shouldStopEventsBus);
        httpManager.setAuthorization(null);
        loginService.resetLoginState();
    }

    private void unregisterReceivers() {
        Logger.info(LOG_TAG, "unregisterReceivers()");

        // null when initialize never ran, so stop before initialize does nothing here.
        if (manuallyRegisteredReceivers == null) return;

        for (BroadcastReceiver receiver : manuallyRegisteredReceivers) {
            // Each unregister is wrapped on its own. A receiver that was not registered throws,
            // and the catch lets the loop carry on with the rest.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception ex) {
                // i do not care about unregister receivers which weren't registered
            }
        }

        // Cleared, so a second stop tries nothing.
        manuallyRegisteredReceivers.clear();
    }
    // endregion lifecycle

    // region events handling

    private void onConnectionChangedEvent() {

        // This local shadows the field of the same name. The field is updated further down, after
        // the comparison.
        Connectivity lastConnectivity = getConnectivity();
        pelbeRenPresenceManager.setConnectivity(lastConnectivity);

        Logger.warn("Connectivity", "last: "+ this.lastConnectivity.name());
        Logger.warn("Connectivity", "new: "+ lastConnectivity.name());

        if (this.lastConnectivity == lastConnectivity)
            return;

        int delay = 0;

        if ((lastConnectivity == Connectivity.Connecting_Voice || lastConnectivity == Connectivity.Connecting_Chat)) {
            delay = 2500;
        }
        this.lastConnectivity = lastConnectivity;
        handler.removeCallbacks(notifyConnectionChangedRunnable);
        handler.postDelayed(notifyConnectionChangedRunnable, delay);
    }

    /**
     * Recomputes the value instead of using the stored one, so the listener gets the state at
     * delivery time, not the state at scheduling time.
     */
    private void notifyConnectionChangedEvent() {
        if (eventsListener == null) {
            return;
        }
        Connectivity lastConnectivity = getConnectivity();
        eventsListener.onConnectivityChanged(lastConnectivity);
    }

    /**
     * Audio focus is left alone during a cellular call, so the SDK neither takes nor gives up
     * focus while the phone call holds the audio.
     */
    private void manageAudioFocus(boolean isInCommunication) {
        if (soundManager.isDuringCellularCall()) return;
        if (isInCommunication) {
            soundManager.requestAudioFocus();
        } else {
            soundManager.releaseAudioFocus();
        }
    }

    // prefers bluetooth audio, then headphones, otherwise the earpiece
    private void setAudioSourceEarpieceOrBlueTooth() {
        // Requires connected Bluetooth audio, not just a connected headset, before choosing
        // Bluetooth. SoundManager is called directly, so no SCO start follows.
        AudioSource source = AudioSource.EARPIECE;

        if (bluetoothManager.isBluetoothAudioConnected()) {
            source = AudioSource.BLUETOOTH;
        } else if(soundManager.getHeadphoneState()) {
            source = AudioSource.HEADPHONES;
        }

        soundManager.setAudioSource(source);
    }

    /**
     * Like most handlers below, this one drops the event while no listener is set. Without a
     * threadMode argument, EventBus delivers on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(BatteryLevelChangedEvent event) {
        if (eventsListener == null) {
            return;
        }

        eventsListener.onBatteryLevelChanged(event);
    }

    @Subscribe
    public void onEvent(ContactsAddedEvent event) {
        if (eventsListener == null) {
            return;
        }

        eventsListener.onContactsAdded(event);
    }

    @Subscribe
    public void onEvent(ContactsChangedEvent event) {
        if (eventsListener == null) {
            return;
        }

        eventsListener.onContactsChanged(event);
    }

    @Subscribe
    public void onEvent(ContactsRemovedEvent event) {
        if (eventsListener == null) {
            return;
        }

        eventsListener.onContactsRemoved(event);
    }

    @Subscribe
    public void onEvent(GroupExpirationTimeEndEvent event) {
        if (eventsListener == null) {
            return;
        }

        eventsListener.onGroupExpirationTimeEvent(event);
    }

    @Subscribe
    public void onEvent(ContactsDetailsUpdateEvent event) {
        if (eventsListener == null) {
            return;
        }

        eventsListener.onContactsDetailsUpdate(event);
    }

    /**
     * The account name and priority are saved to settings only when a listener exists, because the
     * guard comes first.
     */
    @Subscribe
    public void onEvent(AccountLoadedEvent event) {
        if (eventsListener == null) {
            return;
        }

        settingsProvider.updateAccountDetails(event.getAccount().getDisplayName(), event.getAccount().getPriority());
        eventsListener.onAccountLoaded(event);
    }

    /**
     * No listener guard: the audio mode and focus follow the communication state even with no
     * listener. The current PTT state goes to SoundManager together with the flag.
     */
    @Subscribe
    public void onEvent(final InCommunicationEvent event) {
        soundManager.setAudioManagerCommunicationMode(event.isInCommunication(), voipService.isPttActive());
        manageAudioFocus(event.isInCommunication());
    }

    @Subscribe
    public void onEvent(ContactTransmissionChangeEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onContactTransmissionChanged(event);
    }

    @Subscribe
    public void onEvent(CallPttStateChangedEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onContactPttStateChanged(event);
    }

    @Subscribe
    public void onEvent(CallRtcpEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onStreamStatistics(event);
    }

    @Subscribe
    public void onEvent(CallLogsChangedEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onCallLogsChanged(event);
    }

    @Subscribe
    public void onEvent(ChatConversationsChangeEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onChatConversationsChanged(event);
    }

    @Subscribe
    public void onEvent(IncomingChatMessagesEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onIncomingChatMessages(event);
    }

    @Subscribe
    public void onEvent(ReceiptReceivedEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onReceiptReceived(event);
    }

    @Subscribe
    public void onEvent(ChatMessageStateChangeEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onChatMessageStateChanged(event);
    }

    @Subscribe
    public void onEvent(ContactPresenceChangedEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onContactPresenceChanged(event);
    }

    @Subscribe
    public void onEvent(GroupMembersPresenceChangedEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onGroupMembersPresenceChange(event);
    }

    @Subscribe
    public void onEvent(PelbeRenPresencesChangedEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onUsersPelbeRenPresencesChanged(event);
    }

    @Subscribe
    public void onEvent(UsersLocationsChangedEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onUsersLocationsChanged(event);
    }

    @Subscribe
    public void onEvent(LocationChangedEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onLocationChanged(event);
    }

    /**
     * With no listener, the connectivity recomputation is skipped too, and lastConnectivity is
     * left unchanged.
     */
    @Subscribe
    public void onEvent(ConnectionChangeEvent event) {
        if (eventsListener == null) {
            return;
        }
        onConnectionChangedEvent();
    }

    /**
     * Delivered on the main thread. Each registration state is reported to statistics before
     * connectivity is recomputed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RegistrationStateChangedEvent event) {
        if (eventsListener == null) {
            return;
        }
        StatisticsReporter.reportRegistration(event.RegisterState);
        onConnectionChangedEvent();
    }

    @Subscribe
    public void onEvent(ActivePttChangedEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onActivePttChanged(event);
    }

    @Subscribe
    public void onEvent(NewApplicationVersionEvent event) {
        if (eventsListener == null) {
            return;
        }

        eventsListener.onNewApplicationVersion(event);
    }

    /**
     * Sticky: on registration, EventBus delivers the most recent posted event of this type, so a
     * mode change posted before initialize still reaches the listener.
     */
    @Subscribe(sticky = true)
    public void onEvent(final ChangeDeviceLocationModeEvent event) {
        if (eventsListener == null) {
            return;
        }

        eventsListener.onDeviceLocationModeChanged(event);
    }

    /**
     * Time of the previous emergency-key press. It starts at 0, so the first press normally takes
     * the single-press path.
     */
    private long emergencyLastPressTime;
    /**
     * Shared with the delayed handler. A second press inside the window sets it, and that stops
     * the pending single-press report.
     */
    private boolean emergencyHasDoubleClicked = false;
    @Subscribe
    public void onEvent(EmergencyKeyPressedEvent event) {

        // Emergency keys are ignored unless a listener exists and the REST service reports SOS as
        // enabled.
        if (eventsListener == null || restService == null || !restService.isEnabledSOS()){
            return;
        }

        String deviceInfo = "";
        deviceInfo += Build.MODEL + "_";
        deviceInfo += Build.BRAND + "_";
        deviceInfo += Build.DEVICE + "_";
        deviceInfo += Build.MANUFACTURER;

        // On this one device model, identified by its concatenated build strings, every press is
        // reported at once with true and the double-press timing is skipped.
        if (TextUtils.equals(deviceInfo, "RG720_Ruggear_RG720_RG720")) {
            eventsListener.onEmergencyEvent(true);
        } else {
            // Example: a press at t=1000 with the last press long ago takes the else branch and
            // schedules a check at t=1700. A second press at t=1500 has 500 <= 700, sets the flag
            // and reports true. At t=1700 the handler sees the flag and reports nothing.
            long now = System.currentTimeMillis();
            if (now - emergencyLastPressTime <= EMERGENCY_DOUBLE_PRESS_INTERVAL) {
                emergencyHasDoubleClicked = true;
                eventsListener.onEmergencyEvent(true);
            } else {
                emergencyHasDoubleClicked = false;
                // The no-argument Handler binds to the looper of the thread that delivers this
                // event, and the single-press check runs on that thread.
                Handler singleEventHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (!emergencyHasDoubleClicked) {
                            eventsListener.onEmergencyEvent(false);
                        }
                    }
                };

                Message message = new Message();
                singleEventHandler.sendMessageDelayed(message, EMERGENCY_DOUBLE_PRESS_INTERVAL);
            }
            // Recorded for both single and double presses. A third press 300 ms after a double
            // press therefore counts as another double press.
            emergencyLastPressTime = now;
        }
    }

    @Subscribe
    public void onEvent(OpenMapEvent event) {
        // Map requests are gated by the same SOS check as the emergency key.
        if (eventsListener == null || restService == null || !restService.isEnabledSOS()){
            return;
        }

        eventsListener.onOpenMapEvent(event);
    }

    @Subscribe
    public void onEvent(ExternalChannelChangedEvent event){
        if (eventsListener == null) return;
        eventsListener.onExternalChannelChangedEvent(event);
    }

    @Subscribe
    public void onEvent(ExternalPttEvent event){
        if (eventsListener == null) return;

        // A press, not a release, leaves DND before the listener hears of it, so an external PTT
        // press always brings the user out of DND.
        if (event.isPressed) {
            exitDndMode();
        }

        eventsListener.onExternalPttEvent(event);
    }

    @Subscribe
    public void onEvent(BluetoothConnectivityChange connectivityChange) {
        // Rerouting runs only if Bluetooth is the current route or auto-play is on. Example: on
        // the speaker with auto-play off, a headset connecting changes nothing. This runs before
        // the listener guard, so audio follows even with no listener.
        if (getCurrentlyUsedAudioSource() == AudioSource.BLUETOOTH || (settingsProvider.getSettingsModel() != null && settingsProvider.getSettingsModel().isAutoPlayOnBluetooth()))
            refreshAudioSource(AudioSource.BLUETOOTH, connectivityChange.isConnected());

        if (eventsListener == null) return;
        eventsListener.onBluetoothConnectivityChanged(connectivityChange);
    }

    @Subscribe
    public void onEvent(HeadsetConnectivityChange connectivityChange) {
        // Always reroutes: a plug makes headphones active, and an unplug falls back to the
        // speaker.
        refreshAudioSource(AudioSource.HEADPHONES, connectivityChange.isConnected());

        if (!connectivityChange.isConnected()){
           // Leaves DND on unplug only when the VoIP service reports true from its own headset
           // disconnect handling.
           if (voipService.disconnectHeadset()) {
               exitDndMode();
           }
        }
        if (eventsListener == null) return;
        eventsListener.onHeadsetConnectivityChanged(connectivityChange);
    }

    @Subscribe
    public void onEvent(CellularCallStateChangedEvent event) {
        if (eventsListener == null) return;
        eventsListener.onCellularCallStateChanged(event);
    }

    @Subscribe
    public void onEvent(XmppConnectEvent event) {
        if (eventsListener == null) {
            return;
        }
        onConnectionChangedEvent();
    }

    @Subscribe
    public void onEvent(ChatMessagesLoadedFromServerEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onChatMessagesLoadedFromServer(event);
    }

    @Subscribe
    public void onEvent(AudioSourceChangeEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onAudioSourceChanged(soundManager.getCurrentlyUsedAudioSource());
    }

    @Subscribe
    public void onEvent(XmppMyUserPresenceChangeEvent event) {
        if (eventsListener == null) {
            return;
        }
        // The listener hears first. The VoIP presence and the mute state are updated only when a
        // listener exists, because the guard covers them too.
        eventsListener.onMyUserPresenceChange(event);
        updateVoipServiceMyUserPresenceChanged(event);
        updateVoipServiceEntireVoiceMuted();
    }

    @Subscribe
    public void onEvent(EmergencyCallStateChangeEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onEmergencyCallStateChange(event);
    }

    @Subscribe
    public void onEvent(XmppConnectionDeactivatedFromServerEvent event) {
        // Acts only on a successful login, so a deactivation that arrives while logged out or
        // logging in is ignored.
        if (loginService.getLoginState() != LoginState.Success){
            return;
        }

        // Clears the local data even with no listener. The false argument skips xmppService.reset
        // and loginService.logOut.
        logout(false);
        if (eventsListener == null) {
            return;
        }
        eventsListener.OnConnectionDeactivatedFromServerEvent(event);
    }

    @Subscribe
    public void onEvent(ExternalSoundControlEvent event) {

        // PLUS forces the speaker, MINUS picks Bluetooth audio, headphones or the earpiece, and
        // TOGGLE switches between the two. Directions outside these three are ignored.
        // SoundManager is called directly, so no SCO start follows, and no listener is needed.
        if (event.getDirection() == ExternalSoundControlEvent.Direction.PLUS) {
            soundManager.setAudioSource(AudioSource.SPEAKER);
        } else if (event.getDirection() == ExternalSoundControlEvent.Direction.MINUS) {
            setAudioSourceEarpieceOrBlueTooth();
        } else if (event.getDirection() == ExternalSoundControlEvent.Direction.TOGGLE) {
            if (soundManager.getCurrentlyUsedAudioSource() == AudioSource.SPEAKER) {
                setAudioSourceEarpieceOrBlueTooth();
            } else {
                soundManager.setAudioSource(AudioSource.SPEAKER);
            }
        }
    }

    @Subscribe
    public void onEvent(SettingsChangedEvent event) {
        // Both models must be present. Only a change of the PTT-during-cellular flag recomputes
        // the mute state, and other setting changes are ignored here.
        if (event.getNewSettingsModel() != null && event.getOldSettingsModel() != null) {
            if (event.getNewSettingsModel().isPttDuringCellularCall() != event.getOldSettingsModel().isPttDuringCellularCall()) {
                updateVoipServiceEntireVoiceMuted();
            }
        }
    }

    @Subscribe
    public void onEvent(XmppOrganizationProfileLoadEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onOrganizationProfileLoad(event.organizationProfile);
    }

    @Subscribe
    public void onEvent(GroupExpirationEvent event) {
        if (eventsListener == null) {
            return;
        }
        eventsListener.onGroupExpirationEvent(event);
    }
    // endregion events handling

    // endregion private
}
