/*
 * Runs as a long-lived Android service that starts the PelbeRenSdk, keeps app-level state around
 * it and relays its callbacks to one registered UI client. The SDK calls back through the
 * ISdkEventsListener methods, while settings, login, background, screen power, lift and volume
 * events arrive on the bus from ServiceEventBusProvider. Most handlers first update settings,
 * notifications or audio state, then forward to the client only if one is registered. With no
 * client, or with the app in the background, incoming transmissions and chat messages become
 * system notifications or open the start activity. Activities bind through LocalBinder, call
 * registerClient and use the getters as a facade over the SDK services. onStartCommand must run
 * first: it registers on the bus, enters foreground mode and calls initialize once per process.
 */
package com.vellerex.italk.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.SplashActivity_;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.managers.SensorProximityManager;
import com.vellerex.italk.gui.models.IncomingPttIndicationType;
import com.vellerex.italk.iTalkApp;
import com.vellerex.italk.service.events.ApplicationMoveToBackground;
import com.vellerex.italk.service.events.ContactsChangedEvent;
import com.vellerex.italk.service.generalService.AndroidNotificationManager;
import com.vellerex.italk.service.generalService.LoginService;
import com.vellerex.italk.service.generalService.SensorLiftDetector;
import com.vellerex.italk.service.generalService.SettingsService;
import com.vellerex.italk.service.generalService.TextToSpeechManager;
import com.vellerex.italk.service.generalService.events.AppSettingsChangedEvent;
import com.vellerex.italk.service.generalService.events.DeviceLiftDetectedEvent;
import com.vellerex.italk.service.generalService.events.LoginStateChangeEvent;
import com.vellerex.italk.service.generalService.events.VersionUpgradeChangedEvent;
import com.vellerex.italk.service.historySearchService.HistorySearchService;
import com.vellerex.italk.service.models.AppSettings;
import com.vellerex.italk.service.models.HistorySearchItem;
import com.vellerex.italk.service.models.LoginState;
import com.vellerex.italk.service.models.NotificationMediaType;
import com.vellerex.italk.service.receiver.VolumeChangedReceiver;
import com.vellerex.italk.service.receiver.VolumeChangedReceiver_;
import com.vellerex.italk.service.receiver.events.DeviceLanguageChangeEvent;
import com.vellerex.italk.service.receiver.events.DeviceVolumeChangeEvent;
import com.vellerex.italk.service.receiver.events.ScreenPowerChangeEvent;
import com.vellerex.italk.service.utils.ResourcesHelper;
import com.vellerex.italk.service.utils.ServiceEventBusProvider;
import com.pelberen.sdk.PelbeRenSdk;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.PlacesManager;
import com.pelberen.sdk.common.SoundManager;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.CommunicationSoundState;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.NotificationsType;
import com.pelberen.sdk.models.OrganizationProfile;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.VersionStatus;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.ServerUser;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.receivers.events.BatteryLevelChangedEvent;
import com.pelberen.sdk.receivers.events.CellularCallStateChangedEvent;
import com.pelberen.sdk.receivers.events.ExternalChannelChangedEvent;
import com.pelberen.sdk.receivers.events.ExternalPttEvent;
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
import com.pelberen.sdk.services.contactsService.events.ContactsDetailsUpdateEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsRemovedEvent;
import com.pelberen.sdk.services.contactsService.events.GroupExpirationEvent;
import com.pelberen.sdk.services.contactsService.events.GroupExpirationTimeEndEvent;
import com.pelberen.sdk.services.contactsService.events.GroupMembersPresenceChangedEvent;
import com.pelberen.sdk.services.contactsService.events.OpenMapEvent;
import com.pelberen.sdk.services.events.BluetoothConnectivityChange;
import com.pelberen.sdk.services.generalService.ApplicationVersionsService;
import com.pelberen.sdk.services.generalService.RestService;
import com.pelberen.sdk.services.generalService.events.AccountLoadedEvent;
import com.pelberen.sdk.services.generalService.events.ChangeDeviceLocationModeEvent;
import com.pelberen.sdk.services.generalService.events.LocationChangedEvent;
import com.pelberen.sdk.services.generalService.events.NewApplicationVersionEvent;
import com.pelberen.sdk.services.sip.SipService;
import com.pelberen.sdk.services.sip.events.CallPttStateChangedEvent;
import com.pelberen.sdk.services.sip.events.CallRtcpEvent;
import com.pelberen.sdk.services.voipService.VoipService;
import com.pelberen.sdk.services.voipService.events.ActivePttChangedEvent;
import com.pelberen.sdk.services.voipService.events.ContactTransmissionChangeEvent;
import com.pelberen.sdk.services.voipService.events.EmergencyCallStateChangeEvent;
import com.pelberen.sdk.services.xmpp.XmppMyUserPresenceChangeEvent;
import com.pelberen.sdk.services.xmpp.events.UsersLocationsChangedEvent;
import com.pelberen.sdk.services.xmpp.events.PelbeRenPresencesChangedEvent;
import com.pelberen.sdk.services.xmpp.events.XmppConnectionDeactivatedFromServerEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Service that owns the SDK instance and acts as its events listener; pelbeRenSdk.initialize
 * receives this object as the listener, so every SDK callback below runs on this instance.
 */
@EService
public class iTalkService extends Service implements PelbeRenSdk.ISdkEventsListener {
    private static final String LOG_TAG = iTalkService.class.getName();


    /**
     * Battery percentage at or below which a low battery alert may be spoken; the alert fires only
     * when the level crosses this value from above.
     */
    private static final int LOW_BATTERY_PERCENT = 15;
    // notifications
    @Bean
    AndroidNotificationManager notificationManager;
    @Bean
    TextToSpeechManager textToSpeechManager;
    /**
     * Same binder for every bind; it returns this service instance, so clients call its public
     * methods directly in the same process.
     */
    private final LocalBinder binder = new LocalBinder();
    /**
     * The single UI callback target. It is null whenever no screen has registered, and nearly
     * every handler checks it before forwarding, so events with no client are either handled here
     * or not passed on.
     */
    private IServiceCallback client = null;
    /**
     * Static, so it is shared by all instances in the process; once set, later onStartCommand
     * calls skip bus registration, foreground start and initialize.
     */
    private static Boolean s_initialized = false;
    /**
     * Set from the sticky ApplicationMoveToBackground event and used to choose between client
     * delivery and OS notifications for chat messages.
     */
    private Boolean isApplicationInBackground = false;
    private CommunicationSoundState communicationSoundState = CommunicationSoundState.UNMUTE;
    /**
     * Last phone call state seen, starting at zero, which equals TelephonyManager.CALL_STATE_IDLE;
     * transitions are detected by comparing each new state with this one.
     */
    private int lastCellularCallState = 0;
    /**
     * Set when an emergency starts while no client is registered, so registerClient can deliver it
     * later.
     */
    private boolean isPendingEmergencyEvent = false;
    /**
     * Lock guarding the check-and-set sequence in delayTheMandatoryUpdate, so two concurrent calls
     * cannot both start a delay.
     */
    private final Object versionsSyncObject = new Object();

    /**
     * True while a granted delay of a mandatory update is running; it also makes
     * getUserCanDelayMandatoryUpdate return false.
     */
    private boolean userDelayedMandatoryUpdate = false;
    private String currentUserId = "";
    /**
     * Starts at 100 so the first battery reading at or below the threshold counts as a crossing
     * and is announced.
     */
    private float lastBatteryLevel = 100;
    @Bean
    PelbeRenSdk pelbeRenSdk;
    /**
     * Audio source in use when an incoming cellular call started ringing, kept only if it was the
     * speaker, so it can be restored when the call ends; null means nothing to restore.
     */
    private AudioSource audioSourceBeforeCellularStart = null;
    @Bean
    SoundManager soundManager;

    @Bean
    LoginService loginService;

    @Bean
    SettingsService settingsService;

    @Bean
    HistorySearchService historySearchService;
    @Bean
    SensorProximityManager sensorProximityManager;
    @Bean
    SensorLiftDetector screenLiftDetector;
    /**
     * Both receivers are created and registered in initialize; onDestroy unregisters them only
     * when this one is non-null.
     */
    private VolumeChangedReceiver volumeChangedReceiver;
    private android.content.BroadcastReceiver screenPowerReceiver;

    /**
     * Length of a mandatory update delay; with 5 the runnable is posted
     * TimeUnit.MINUTES.toMillis(5) = 300000 ms later.
     */
    private int delayMandatoryUpdateMinutes = 5;
    @SystemService
    TelephonyManager telephonyManager;

    /**
     * Created at field initialization with no looper argument, so it posts to the looper of the
     * thread that constructs the service.
     */
    Handler delayMandatoryUpdateHandler = new Handler();
    /**
     * Runs when a granted delay ends: it withdraws the right to delay again, clears the delayed
     * flag and then re-announces OUT_DATED with isUserDelayedMandatoryUpdate true; the flag is
     * cleared before the call, so getUserCanDelayMandatoryUpdate inside it reflects the stored
     * setting.
     */
    Runnable delayMandatoryUpdateRunnable = () -> {
        settingsService.setUserCanDelayMandatoryUpdate(false);
        userDelayedMandatoryUpdate = false;
        handleApplicationVersionEvent(VersionStatus.OUT_DATED, true);
    };


    /**
     * Binder for in-process clients; getService hands back the outer service object itself.
     */
    public class LocalBinder extends Binder {
        public iTalkService getService() {
            return iTalkService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Tears down in reverse of start-up: user notifications are cleared, receivers unregistered,
     * bus registration removed, then the SDK is stopped before the platform's own cleanup.
     */
    @Override
    public void onDestroy() {
        notificationManager.cleanUserNotifications();
        // Only the instance that ran initialize registered the receivers.
        if (volumeChangedReceiver != null) {
            unregisterReceiver(volumeChangedReceiver);
            unregisterReceiver(screenPowerReceiver);
        }
        // Unregistering from the bus stops the @Subscribe handlers below from being called on this
        // destroyed instance.
        ServiceEventBusProvider.get().unregister(this);
        pelbeRenSdk.stop();
        super.onDestroy();
    }


    /**
     * Start entry point; the first call in a process does all set-up and later calls only return
     * the restart policy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (!s_initialized) {
            s_initialized = true;

            // Bus registration happens before initialize, so sticky events already posted, such as
            // ApplicationMoveToBackground or DeviceLanguageChangeEvent, reach this instance as
            // soon as it registers.
            ServiceEventBusProvider.get().register(this);

            // On Android 8 and later the received intent is passed to startForegroundService; a
            // null intent, which the system can deliver on a sticky restart, is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (intent != null) {
                    this.startForegroundService(intent);
                } else {
                    Logger.error(LOG_TAG, "onStartCommand: got null intent, cannot call startForegroundService");
                }
            }

            // Workaround to prevent issues with debugging application
            if (!Debug.isDebuggerConnected()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Foreground notification id is 1 on every branch; Android 11 and later
                    // declare both location and microphone service types, Android 10 declares
                    // location only, and older versions pass no type.
                    startForeground(1, notificationManager.getForegroundServiceNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                } else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(1, notificationManager.getForegroundServiceNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                } else {
                    startForeground(1, notificationManager.getForegroundServiceNotification(this));
                }
            }

            // Runs after foreground start, so settings, SDK and receivers are set up while the
            // service is already in the foreground.
            initialize();
        }

        // START_STICKY asks the system to recreate the service after it is killed; with a debugger
        // attached it returns START_NOT_STICKY so the system does not restart it.
        if (Debug.isDebuggerConnected()) {
            return START_NOT_STICKY;
        } else {
            return START_STICKY;
        }
    }

    /**
     * When the task is swiped away, the client is told to stop and dropped, and offering calls are
     * rejected; with no client registered the method returns before any of that, so calls are not
     * rejected.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (client == null) {
            return;
        }

        client.onClientStopRunning();
        client = null;

        pelbeRenSdk.getVoipService().rejectOfferingCalls();
    }

    public void exitDndMode() {
        pelbeRenSdk.exitDndMode();
    }

    /**
     * Exit path for the app: resetOnBackground stops the service event bus entirely, unlike logout
     * which only clears its events.
     */
    public void exit() {
        resetOnBackground();
    }

    /**
     * Clears local user state in this order: bus events, stored user settings, login state, search
     * history, then the active PTT notification with logged-in false. The SDK logout runs only
     * when stopSdkService is true, and true is what it then receives.
     */
    public void logout(boolean stopSdkService) {
        reset(false);
        settingsService.clearUserSettings();
        loginService.resetLoginState();
        historySearchService.cleanHistorySearch();
        notificationManager.updateActivePtt(getApplicationContext(), null, false);

        if (stopSdkService) {
            pelbeRenSdk.logout(stopSdkService);
        }
    }

    public AppSettings getSettings() {
        return settingsService.getAppSettings();
    }

    public void refreshSettings() {
        settingsService.refreshSettings();
    }

    public void locationPermissionGranted() {
        pelbeRenSdk.getLocationService().locationPermissionGranted();
    }

    /**
     * Switches own presence to emergency first; the emergency contact lookup afterwards needs a
     * loaded account with an emergency contact, and returns when the contact is not in the
     * contacts service.
     */
    public void initiateEmergency() {
        setPresenceMode(PresenceMode.emergency);

        if (getXdmService().getAccount() != null && getXdmService().getAccount().getEmergencyContact() != null) {
            Contact contact = pelbeRenSdk.getContactsService().getContact(getXdmService().getAccount().getEmergencyContact().getId());

            if (contact == null) {
                return;
            }

            boolean isEmergencyContactGroup = contact instanceof Group;
        }
    }

    public String getCurrentFocusContactId() {
        return pelbeRenSdk.getCurrentFocusContactId();
    }

    /**
     * Both branches store the new callback, replacing any earlier one. A pending emergency is
     * delivered only when no client was registered before, and the flag is cleared right after the
     * callback inside a lock on this service.
     */
    public void registerClient(IServiceCallback iServiceCallback) {
        if (client != null) {
            client = iServiceCallback;
        } else {
            client = iServiceCallback;

            if (isPendingEmergencyEvent) {
                synchronized (this) {
                    iServiceCallback.onEmergencyEvent();
                    isPendingEmergencyEvent = false;
                }
            }


        }
    }

    /**
     * Only the currently registered callback can unregister itself; a stale callback from an older
     * screen leaves the newer one in place.
     */
    public void unregisterClient(IServiceCallback iServiceCallback) {
        if (client == iServiceCallback) {
            client = null;
        }
    }

    public VoipService getVoipService() {
        return pelbeRenSdk.getVoipService();
    }

    public ApplicationVersionsService getApplicationVersionsService() {
        return pelbeRenSdk.getApplicationVersionsService();
    }

    public ContactsService getContactsService() {
        return pelbeRenSdk.getContactsService();
    }

    public SettingsService getSettingsService() {
        return settingsService;
    }

    public ChatService getChatService() {
        return pelbeRenSdk.getChatService();
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public ActivityService getActivityService() {
        return pelbeRenSdk.getActivityService();
    }

    public LocationService getLocationService() {
        return pelbeRenSdk.getLocationService();
    }

    public MapsService getMapsService() {
        return pelbeRenSdk.getMapsService();
    }
    public SipService getSipService() {
        return pelbeRenSdk.getSipService();

    }

    /**
     * Returns the SDK's RestService, which also supplies the account used by initiateEmergency.
     */
    public RestService getXdmService() {
        return pelbeRenSdk.getRestService();
    }

    public BluetoothManager getBluetoothManager() {
        return pelbeRenSdk.getBluetoothManager();
    }
    public PlacesManager getPlacesManager() {
        return pelbeRenSdk.getPlacesManager();
    }

    public ServerUser[] searchGlobalContacts(String terms) {
        return pelbeRenSdk.searchGlobalContacts(terms);
    }

    public boolean assignContact(String contactId) {
        return pelbeRenSdk.assignContact(contactId);
    }

    public List<User> getUsers() {
        return pelbeRenSdk.getContactsService().getUsers();
    }

    public List<Group> getGroups() {
        return pelbeRenSdk.getContactsService().getGroups();
    }

    public List<Camera> getCameras() {
        return pelbeRenSdk.getContactsService().getCameras();
    }

    public int getMaxVoiceVolume() {
        return soundManager.getMaxVoiceVolume();
    }

    public int getMinVoiceVolume() {
        return soundManager.getMinVoiceVolume();
    }

    public Contact getContact(String contactId) {
        return pelbeRenSdk.getContactsService().getContact(contactId);
    }

    public void setVolumeLevel(int volumeLevel) {
        if (getCurrentAudioSourceLevel() == volumeLevel) {
            soundManager.setVolume(volumeLevel);
        }
    }

    /**
     * Grants a delay only when all hold: the version is OUT_DATED, no delay is running and
     * getUserCanDelayMandatoryUpdate is true. The setting is switched off at once, so only one
     * delay is granted until it is enabled again.
     */
    public void delayTheMandatoryUpdate() {
        synchronized (versionsSyncObject) {
            // Check if this app version is outdated
            if (getApplicationVersionsService().getVersionStatus() == VersionStatus.OUT_DATED) {
                if (!userDelayedMandatoryUpdate) {
                    // Check MandatoryOptionalUpdateDelay flag is enabled
                    if (getUserCanDelayMandatoryUpdate()) {
                        userDelayedMandatoryUpdate = true;
                        settingsService.setUserCanDelayMandatoryUpdate(false);

                        // After the delay the runnable above re-sends the OUT_DATED notification;
                        // with 5 minutes that is 300000 ms.
                        delayMandatoryUpdateHandler.postDelayed(delayMandatoryUpdateRunnable, TimeUnit.MINUTES.toMillis(delayMandatoryUpdateMinutes));
                    }
                }
            }
        }
    }

    public boolean getUserDelayedMandatoryUpdate() {
        return userDelayedMandatoryUpdate;
    }

    /**
     * True only when the stored setting allows it, the login succeeded and no delay is already
     * running; for example, during a running delay it returns false even if the setting were still
     * true.
     */
    public boolean getUserCanDelayMandatoryUpdate() {
        return settingsService.getUserCanDelayMandatoryUpdate()
                && loginService.getLoginState() == LoginState.LoginSuccess
                && !userDelayedMandatoryUpdate;
    }

    public void setPresenceMode(PresenceMode presenceMode) {
        pelbeRenSdk.setPresenceMode(presenceMode);
    }

    public Presence getLastPresence() {
        return pelbeRenSdk.getLastPresence();
    }

    public Connectivity getConnectivity() {
        return pelbeRenSdk.getConnectivity();
    }

    public LoginState getLoginState() {
        return loginService.getLoginState();
    }

    public void setEnableUsersLocations(Boolean enableUsersLocations) {
        pelbeRenSdk.setEnableUsersLocations(enableUsersLocations);
    }

    public void requestPelbeRenPresence(String contactId) {
        pelbeRenSdk.requestPelbeRenPresence(contactId);
    }

    public boolean isInEmergencyCallMode() {
        return  pelbeRenSdk.isInEmergencyCallMode();
    }

    public void requestLocation(String contactId) {
        pelbeRenSdk.requestLocation(contactId);
    }

    public String reverseGeocode(double latitude, double longitude) {
        return pelbeRenSdk.reverseGeocode(latitude, longitude);
    }

    public ArrayList<HistorySearchItem> getHistorySearchArrayList() {
        return historySearchService.getHistorySearchArrayList();
    }

    public void addOrUpdateSearchItem(HistorySearchItem historySearchItem) {
        historySearchService.addOrUpdateSearchItem(historySearchItem);
    }

    public AudioSource getCurrentlyUsedAudioSource() {
        return pelbeRenSdk.getCurrentlyUsedAudioSource();
    }

    public boolean getHeadphoneState() {
        return pelbeRenSdk.getHeadphoneState();
    }

    public boolean isBluetoothAudioConnected() { return pelbeRenSdk.getBluetoothManager().isBluetoothAudioConnected(); }

    public void setAudioSource(AudioSource audioSource) {
        pelbeRenSdk.setAudioSource(audioSource);
    }

    public int getCurrentAudioSourceLevel() {
        return pelbeRenSdk.getCurrentAudioSourceLevel();
    }

    public void setEnableUsersPresence(Boolean enableUsersPresence) {
        pelbeRenSdk.setEnableUsersPresence(enableUsersPresence);
    }

    /**
     * Checks the API level first, so below Android 10 the SDK cellular state is not queried and
     * the result is false.
     */
    public boolean isPttButtonDisableDuringCellularCall() {
        // return true on Android 10 or later if cellular call is active ,false otherwise
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isDuringCellularCall();
    }

    public boolean isDuringCellularCall(){
        return pelbeRenSdk.isDuringCellular();
    }

    /**
     * With a client registered, the GPS and network provider states are forwarded. With none,
     * turning GPS off opens the start activity through RunApp, while turning it on does nothing.
     */
    @Override
    public void onDeviceLocationModeChanged(ChangeDeviceLocationModeEvent changeDeviceLocationModeEvent) {
        if (client == null) {
            if (!changeDeviceLocationModeEvent.isGpsEnabled()) {
                // App is killed
                RunApp();
            }
            return;
        }

        client.onChangeDeviceLocationModeEvent(changeDeviceLocationModeEvent.isGpsEnabled(), changeDeviceLocationModeEvent.isNetworkEnabled());
    }

    @Override
    public void onExternalChannelChangedEvent(ExternalChannelChangedEvent externalChannelChangedEvent) {}

    @Override
    public void onOpenMapEvent(OpenMapEvent openMapEvent) { }

    @Override
    public void onExternalPttEvent(ExternalPttEvent externalPttEvent) {
        if (client == null) {
            return;
        }

        client.onExternalPttEvent(externalPttEvent.isPressed);
    }

    /**
     * Users and groups go in one client call and cameras in a second, both from the same event.
     */
    @Override
    public void onContactsAdded(ContactsAddedEvent contactsAddedEvent) {
        if (client == null) {
            return;
        }

        client.onContactsAddedEvent(contactsAddedEvent.NewUsers, contactsAddedEvent.NewGroups);
        client.onCamerasAddedEvent(contactsAddedEvent.NewCameras);
    }

    /**
     * The focus mode check runs before the client check, so a stale focus contact id is cleared
     * even when no screen is registered.
     */
    @Override
    public void onContactsChanged(com.pelberen.sdk.services.contactsService.events.ContactsChangedEvent contactsChangedEvent) {
        // Clear the focus mode contact if it no longer exists
        if (!TextUtils.isEmpty(settingsService.getAppSettings().getFocusModeContactId())
                && pelbeRenSdk.getContactsService().getContact(settingsService.getAppSettings().getFocusModeContactId()) == null) {
            settingsService.setFocusModeContactId("");
        }

        if (client == null) {
            return;
        }

        client.onContactsChanged(contactsChangedEvent.Users, contactsChangedEvent.Groups);
        client.onCamerasChanged(contactsChangedEvent.Cameras);
    }

    /**
     * Same focus mode check as for changed contacts; it runs for every removal event, whichever
     * contacts were removed.
     */
    @Override
    public void onContactsRemoved(ContactsRemovedEvent contactsRemovedEvent) {
        // Clear the focus mode contact if it was removed
        if (!TextUtils.isEmpty(settingsService.getAppSettings().getFocusModeContactId())
                && pelbeRenSdk.getContactsService().getContact(settingsService.getAppSettings().getFocusModeContactId()) == null) {
            settingsService.setFocusModeContactId("");
        }

        if (client == null) {
            return;
        }

        client.onContactsRemovedEvent(contactsRemovedEvent.RemovedUsers, contactsRemovedEvent.RemovedGroups);
        client.onCamerasRemovedEvent(contactsRemovedEvent.removedCameras);
    }

    @Override
    public void onGroupExpirationTimeEvent(GroupExpirationTimeEndEvent groupExpirationTimeEndEvent) {
        if (client == null) {
            return;
        }

        client.onGroupExpirationTimeEndEvent(groupExpirationTimeEndEvent.Group);
    }

    /**
     * When the updated keys include the current reply contact, a fresh ActivePttChangedEvent is
     * posted on the service bus with the contact as now held by the contacts service; an empty
     * reply id skips this.
     */
    @Override
    public void onContactsDetailsUpdate(ContactsDetailsUpdateEvent contactsDetailsUpdateEvent) {
        // Refresh the active PTT if the reply contact details changed
        String replyContactId = pelbeRenSdk.getVoipService().getReplyContactId();
        if (!TextUtils.isEmpty(replyContactId) && contactsDetailsUpdateEvent.updateContactKeys.contains(replyContactId)) {
            ServiceEventBusProvider.get().post(new ActivePttChangedEvent(pelbeRenSdk.getContactsService().getContact(replyContactId)));
        }

        if (client == null) {
            return;
        }

        client.onContactsDetailsUpdateEvent(contactsDetailsUpdateEvent.updateContactKeys);
    }

    /**
     * An event without an account is ignored entirely, including crash reporting and client
     * forwarding.
     */
    @Override
    public void onAccountLoaded(AccountLoadedEvent accountLoadedEvent) {
        if (accountLoadedEvent.getAccount() == null) {
            return;
        }

        String userId = accountLoadedEvent.getAccount().getUserId();
        // Crash reports are tagged with the loaded user id before any reset or forwarding.
        iTalkApp.initCrashReporting(userId);

        // reset voip, call log and chat data if logout between users
        if (!TextUtils.isEmpty(currentUserId) && !TextUtils.isEmpty(userId) && !TextUtils.equals(currentUserId, userId)) {
            pelbeRenSdk.getVoipService().unregisterAll();

            getActivityService().resetAllCallLog();
            getChatService().resetAllChatConversation();
        }

        if (client == null) {
            return;
        }

        client.onAccountLoadedEvent(accountLoadedEvent.getAccount());
    }

    /**
     * Foreground with a client: every change goes to the client. Otherwise only incoming
     * transmissions are handled here, by notification or opening the app; outgoing ones are not
     * passed on.
     */
    @Override
    public void onContactTransmissionChanged(ContactTransmissionChangeEvent contactTransmissionChangeEvent) {

        if (client != null && ApplicationLifecycleHandler.isIsInForeground()) {
            client.onContactTransmissionChange(contactTransmissionChangeEvent.getContactId(),
                    contactTransmissionChangeEvent.getActiveContactId(),
                    contactTransmissionChangeEvent.getActiveContactDisplayName(),
                    contactTransmissionChangeEvent.isIncoming(),
                    contactTransmissionChangeEvent.getTransmissionType(),
                    contactTransmissionChangeEvent.isFirstActivityInSession(),
                    contactTransmissionChangeEvent.isCurrentSessionMuted());
        } else if (contactTransmissionChangeEvent.isIncoming()) {
            handleContactTransmissionChangeEvent(
                    contactTransmissionChangeEvent.getContactId(),
                    contactTransmissionChangeEvent.getActiveContactId(),
                    contactTransmissionChangeEvent.getActiveContactDisplayName(),
                    contactTransmissionChangeEvent.getTransmissionType(),
                    contactTransmissionChangeEvent.isFirstActivityInSession());
        }
    }

    @Override
    public void onCallLogsChanged(CallLogsChangedEvent callLogsChangedEvent) {
        if (client == null) {
            return;
        }

        client.onCallLogsChangeEvent();
    }

    /**
     * Statistics reach the client only when the app settings enable RTP statistics; the null
     * checks make missing settings count as disabled.
     */
    @Override
    public void onStreamStatistics(CallRtcpEvent callRtcpEvent){
        if (client == null) {
            return;
        }

        if(settingsService != null && settingsService.getAppSettings() != null && settingsService.getAppSettings().isEnableRtpStatistics()){
            client.onStreamStatistics(callRtcpEvent.getStreamStat());
        }
    }


    @Override
    public void onChatConversationsChanged(ChatConversationsChangeEvent chatConversationsChangeEvent) {
        if (client == null) {
            return;
        }

        client.onChatConversationsChangeEvent(chatConversationsChangeEvent.getChatConversationsList());
    }

    @Override
    public void onChatMessagesLoadedFromServer(ChatMessagesLoadedFromServerEvent chatMessagesLoadedFromServerEvent) {
        if (client == null) {
            return;
        }

        client.onChatMessagesLoadedFromServer(chatMessagesLoadedFromServerEvent.getChatConversationId(), chatMessagesLoadedFromServerEvent.getChatMessages());
    }

    /**
     * Since && binds tighter than ||, the first branch is taken when a client exists and the app
     * is in the foreground, or whenever own presence is DND or standby, or OS chat notifications
     * are disabled. In that branch messages go to the client only if one exists, otherwise nothing
     * is delivered. The else branch, a background app with notifications enabled and normal
     * presence, posts an OS chat notification.
     */
    @Override
    public void onIncomingChatMessages(IncomingChatMessagesEvent event) {
        if (client != null && !isApplicationInBackground
                || pelbeRenSdk.getLastPresence().isDND()
                || pelbeRenSdk.getLastPresence().isStandby()
                || !isEnableOSChatMessages()) {
            // App is in foreground
            // App is in background and microphone is in DND
            if (client != null) {
                client.onIncomingChatMessageEvent(event.getChatMessages());
            }
        } else {
            notificationManager.sendChatNotification(event.getChatMessages(), this);
        }
    }

    /**
     * Only the start of an emergency is acted on; its end returns at once.
     */
    @Override
    public void onEmergencyEvent(boolean isInEmergency){
        if (!isInEmergency) {
            return;
        }
        if (client == null) {
            // Kept until registerClient delivers it to the next screen that registers.
            isPendingEmergencyEvent = true;
            return;
        }
        client.onEmergencyEvent();
    }

    @Override
    public void onEmergencyCallStateChange(EmergencyCallStateChangeEvent emergencyCallStateChangeEvent) {}

    @Override
    public void onReceiptReceived(ReceiptReceivedEvent event) {
        if (client == null) {
            return;
        }

        client.onReceiptReceivedEvent(event.receiptMessageStanzaId);
    }

    @Override
    public void onChatMessageStateChanged(ChatMessageStateChangeEvent event) {
        if (client == null) {
            return;
        }

        client.onChatMessageStateChangeEvent(event.ConversationId, event.ChatMessageState,
                event.ChatMessageId);
    }

    /**
     * The emergency sound plays once per presence entry in emergency, so three users in emergency
     * in one event play it three times; this runs even with no client.
     */
    @Override
    public void onContactPresenceChanged(ContactPresenceChangedEvent event) {
        for (UserPresenceUpdateModel userPresenceUpdateModel : event.presenceMap.values()) {
            if (userPresenceUpdateModel.Presence.isEmergency()) {
                soundManager.playEmergencyModeSound();
            }
        }

        if (client == null) {
            return;
        }

        client.onContactPresenceChanged(event.presenceMap);
    }


    @Override
    public void onUsersPelbeRenPresencesChanged(PelbeRenPresencesChangedEvent event) {
        if (client == null) {
            return;
        }

        client.onUsersPelbeRenPresencesChanged(event.presenceUpdates);
    }

    @Override
    public void onUsersLocationsChanged(UsersLocationsChangedEvent event) {
        if (client == null) {
            return;
        }

        client.onUsersLocationsChangedEvent(event.locationUpdates);
    }

    /**
     * The location is stored before the client check, so the last own location is saved even with
     * no screen registered.
     */
    @Override
    public void onLocationChanged(LocationChangedEvent locationChangedEvent) {
        // A null location is stored as an empty string. Otherwise latitude and longitude get seven
        // decimals each, separated by a space, e.g. "32.1234567 34.7654321", with a dot in any
        // locale.
        String selfCenterLocation = locationChangedEvent.Location != null
                ? String.format(Locale.US, "%.7f %.7f", locationChangedEvent.Location.getLatitude(), locationChangedEvent.Location.getLongitude())
                : "";

        settingsService.setLastSelfCenterLocation(selfCenterLocation);


        if (client == null) {
            return;
        }

        client.onLocationChangedEvent(locationChangedEvent.Location);
    }

    @Override
    public void onGroupMembersPresenceChange(GroupMembersPresenceChangedEvent event) {
        if (client == null) {
            return;
        }

        client.onGroupMembersPresenceChangeEvent(event.groupMemberPresenceUpdates);
    }

    /**
     * The ongoing notification is refreshed first, with the contact and whether login succeeded,
     * then the client is told.
     */
    @Override
    public void onActivePttChanged(ActivePttChangedEvent activePttChangedEvent) {
        notificationManager.updateActivePtt(this, activePttChangedEvent.contact, getLoginService().getLoginState() == LoginState.LoginSuccess);

        if (client == null) {
            return;
        }

        client.onActivePttChangedEvent(activePttChangedEvent.contact);
    }

    /**
     * When OUT_DATED arrives after a successful login, the event is dropped if the user may not
     * delay or a delay is running. In every other case, including outdated before login, the
     * delayed flag is cleared and the status is announced.
     */
    @Override
    public void onNewApplicationVersion(NewApplicationVersionEvent newApplicationVersionEvent) {
        // If the app is outdated and not still in login screen
        if (newApplicationVersionEvent.versionStatus == VersionStatus.OUT_DATED && loginService.getLoginState() == LoginState.LoginSuccess) {
            // If the user can't delay the mandatory update or already delayed the update (following a notification)
            if (!getUserCanDelayMandatoryUpdate() || userDelayedMandatoryUpdate) {
                return;
            }
        }

        // Clearing here means a new version event ends the delayed state, though a runnable
        // already posted is not removed.
        userDelayedMandatoryUpdate = false;

        handleApplicationVersionEvent(newApplicationVersionEvent.versionStatus, false);

    }

    @Override
    public void onBluetoothConnectivityChanged(BluetoothConnectivityChange bluetoothConnectivityChange) {
        Logger.debug(LOG_TAG, "BluetoothConnectivityChange, isConnected = " + bluetoothConnectivityChange.isConnected());

        if (client != null) {
            client.onBluetoothPlugEvent(bluetoothConnectivityChange.isConnected());
        }
    }

    @Override
    public void onHeadsetConnectivityChanged(HeadsetConnectivityChange headsetConnectivityChange) {
        Logger.debug(LOG_TAG, "HeadsetConnectivityChange, isConnected = " + headsetConnectivityChange.isConnected());

        if (client != null) {
            client.onHeadphonePlugEvent(headsetConnectivityChange.isConnected());
        }
    }

    @Override
    public void onAudioSourceChanged(AudioSource audioSource) {
        settingsService.setLastAudioSource(audioSource);

        if (client == null) {
            return;
        }

        client.onAudioSourceChanged(audioSource);
    }

    /**
     * The login service sees every connectivity change; the spoken indication and client
     * forwarding happen only with a registered client.
     */
    @Override
    public void onConnectivityChanged(Connectivity connection) {
        loginService.onConnectivityChange(connection);

        if (client == null) {
            return;
        }

        if (settingsService.getIsVoiceConnectivityIndicationEnabled()) {
            setVoiceConnectivityIndication(connection);
        }

        client.onConnectivityChangedEvent(connection);
    }

    /**
     * Tracks phone call transitions to move audio off the speaker while a call rings and restore
     * it after. Example: IDLE to RINGING with speaker and no Bluetooth audio stores SPEAKER and
     * switches; a later move to IDLE restores SPEAKER and clears the stored value. An outgoing
     * call goes IDLE to OFFHOOK, so no switch is made.
     */
    @Override
    public void onCellularCallStateChanged(CellularCallStateChangedEvent event) {
        // Restoring happens on any move into IDLE from another state, but only if a source was
        // saved at ringing.
        if (event.getCellularCallState() == TelephonyManager.CALL_STATE_IDLE && lastCellularCallState != TelephonyManager.CALL_STATE_IDLE) {
            // Cellular call ended
            if (audioSourceBeforeCellularStart != null) {
                pelbeRenSdk.changeAudioSourceOnCellularEnd(audioSourceBeforeCellularStart);
                audioSourceBeforeCellularStart = null;
            }
        } else if (event.getCellularCallState() == TelephonyManager.CALL_STATE_RINGING && lastCellularCallState == TelephonyManager.CALL_STATE_IDLE) {
            // Cellular call - ringing (for OUT calls this state is skipped, will go right to "off-hook")
            if (!getBluetoothManager().isBluetoothAudioConnected()) {
                if (pelbeRenSdk.getCurrentlyUsedAudioSource() == AudioSource.SPEAKER) {
                    audioSourceBeforeCellularStart = pelbeRenSdk.getCurrentlyUsedAudioSource();
                    pelbeRenSdk.changeAudioSourceOnCellularStart();
                }
            }
        } else if (event.getCellularCallState() == TelephonyManager.CALL_STATE_OFFHOOK && lastCellularCallState != TelephonyManager.CALL_STATE_OFFHOOK) {
            getBluetoothManager().isBluetoothAudioConnected();
        }
        // The state is recorded before the SDK mute update, so later events compare against this
        // one.
        lastCellularCallState = event.getCellularCallState();
        // The SDK recomputes whether all voice must be muted on every cellular state change, even
        // when no transition above matched.
        pelbeRenSdk.updateVoipServiceEntireVoiceMuted();
        if (client != null) {
            client.onCellularCallStateChange(event.getCellularCallState());
        }
    }

    @Override
    public void onContactPttStateChanged(CallPttStateChangedEvent callPttStateChangedEvent) {

        if (client == null) {
            return;
        }

        client.onContactPttStateChanged(callPttStateChangedEvent.contactId, callPttStateChangedEvent.State, callPttStateChangedEvent.callStateReason);
    }

    @Override
    public void onMyUserPresenceChange(XmppMyUserPresenceChangeEvent xmppMyUserPresenceChangeEvent) {
        if (xmppMyUserPresenceChangeEvent.presence.isDND()) {
            notificationManager.removeMissedCallNotifications();
        }

        if (client == null) {
            return;
        }

        client.onMyUserPresenceChangeEvent(xmppMyUserPresenceChangeEvent.presence, xmppMyUserPresenceChangeEvent.previousPresence);
    }

    /**
     * A server deactivation logs out with false, so the SDK logout call is skipped, resets the
     * login service, and opens the splash screen showing the deactivation dialog.
     */
    @Override
    public void OnConnectionDeactivatedFromServerEvent(XmppConnectionDeactivatedFromServerEvent event) {
        logout(false);
        loginService.OnConnectionDeactivatedFromServerEvent();
        // NEW_TASK is needed to start an activity from a service; CLEAR_TASK and NO_HISTORY leave
        // the splash as the only screen and keep it out of the back stack.
        SplashActivity_.intent(this).showDeactivatedFromServerDialog(true).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();

        if (client == null) {
            return;
        }

        client.OnConnectionDeactivatedFromServerEvent();
    }

    /**
     * Speaks only on a downward crossing of 15 percent: 16 to 15 speaks, 15 to 14 does not, and 14
     * to 20 then back to 12 speaks again.
     */
    @Override
    public void onBatteryLevelChanged(BatteryLevelChangedEvent batteryLevelChangedEvent) {
        // The format string is applied with Locale.US, so the level is written with the same
        // digits in every device locale.
        if (settingsService.getIsVoiceLowBatteryIndicationEnabled() && batteryLevelChangedEvent.level <= LOW_BATTERY_PERCENT && lastBatteryLevel > LOW_BATTERY_PERCENT) {
            String lowBatteryText = String.format(Locale.US, getString(R.string.low_battery_alert), batteryLevelChangedEvent.level);
            textToSpeechManager.speak(lowBatteryText);
        }
        // The last level updates even when voice alerts are disabled, so enabling them below 15
        // percent announces nothing until the battery rises above 15 and falls again.
        lastBatteryLevel = batteryLevelChangedEvent.level;
    }

    @Override
    public void onOrganizationProfileLoad(OrganizationProfile organizationProfileChangeEvent) {
        if (client == null) {
            return;
        }

        client.onOrganizationProfileLoad(organizationProfileChangeEvent);
    }

    @Override
    public void onGroupExpirationEvent(GroupExpirationEvent groupExpirationEvent) {
        if (client == null) {
            return;
        }

        client.onGroupExpirationEvent(groupExpirationEvent.group, groupExpirationEvent.ExpirationInMinutes);
    }

    /**
     * Settings come first because the settings they return configure the log level, the SDK and
     * the login service. The listener passes new settings to the SDK and posts sticky change
     * events, which are delivered at once to any subscriber registering later.
     */
    protected void initialize() {
        AppSettings oldSettings = settingsService.initialize(new SettingsService.SettingsChangedListener() {
            @Override
            public void onSettingsChange(AppSettings newSettings, AppSettings oldSettings) {
                pelbeRenSdk.refreshSettings(newSettings);
                ServiceEventBusProvider.get().postSticky(new AppSettingsChangedEvent(oldSettings, newSettings));
            }

            @Override
            public void onVersionUpgrade(int oldVersion, int newVersion) {
                ServiceEventBusProvider.get().postSticky(new VersionUpgradeChangedEvent(oldVersion, newVersion));
            }

        });
        // The log level is applied before the SDK starts, so SDK start-up logging already follows
        // the stored level.
        Logger.setLogLevel(oldSettings.getLogLevel().get());

        // The context, the loaded settings and this service as event listener are handed to the
        // SDK, which then drives the callbacks above.
        pelbeRenSdk.initialize(this, oldSettings, this);

        loginService.initialize(oldSettings);

        // The volume receiver listens for the platform's volume change broadcast, presumably
        // leading to the DeviceVolumeChangeEvent handled below.
        volumeChangedReceiver = new VolumeChangedReceiver_();
        registerReceiver(volumeChangedReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));

        // Screen on / off starts and stops lift to talk (onEvent(ScreenPowerChangeEvent)).
        IntentFilter screenPowerFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenPowerFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenPowerReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen on posts true and screen off posts false; the filter admits only these
                // two actions.
                ServiceEventBusProvider.get().post(new ScreenPowerChangeEvent(Intent.ACTION_SCREEN_ON.equals(intent.getAction())));
            }
        };
        registerReceiver(screenPowerReceiver, screenPowerFilter);

        // Runs last, after settings are loaded, since it reads and writes the stored speaker
        // level.
        setDefaultSpeakerAndMicrophoneLevels();
    }

    /**
     * With stopBus true the whole service bus is stopped, used on exit. With false only its events
     * are cleared, used on logout so the service keeps receiving later events.
     */
    private void reset(boolean stopBus) {

        if (stopBus) {
            ServiceEventBusProvider.get().stopEventBus();
        } else {
            ServiceEventBusProvider.get().clearEvents();
        }
    }

    protected void resetOnBackground() {
        reset(true);
    }

    private void muteMusicApplications(boolean disableMusic) {
        if (soundManager == null) {
            return;
        }
        soundManager.muteMusicApplications(disableMusic);
    }

    /**
     * Opens the start activity in a new task, but only when no client screen is registered.
     */
    private void RunApp() {
        if (client != null) {
            return;
        }

        StartActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    /**
     * A stored speaker level of -1 marks levels as never set, so defaults are applied only once.
     * They are looked up in a raw JSON resource under deviceList by a key built from device
     * properties.
     */
    private void setDefaultSpeakerAndMicrophoneLevels() {
        if (settingsService != null && settingsService.getSpeakerLevel() == -1) {
            try {
                String rawString = ResourcesHelper.getRawFile(R.raw.default_speaker_microphone_levels);
                JSONObject jObjectLevels = new JSONObject(rawString);
                JSONObject jObjectModel = jObjectLevels.optJSONObject("deviceList");
                StringBuilder fullModelDetails = new StringBuilder();
                // The key joins model, brand, device and manufacturer with underscores, e.g.
                // M_B_D_F for model M, brand B, device D and manufacturer F.
                fullModelDetails.append(Build.MODEL + "_");
                fullModelDetails.append(Build.BRAND + "_");
                fullModelDetails.append(Build.DEVICE + "_");
                fullModelDetails.append(Build.MANUFACTURER);
                jObjectModel = jObjectModel.optJSONObject(fullModelDetails.toString());
                // An unknown device leaves the levels unset, so the lookup is repeated on each
                // later initialize.
                if (jObjectModel == null) {
                    Logger.error(LOG_TAG, "setDefaultSpeakerAndMicrophoneLevel() could not find device: " + fullModelDetails.toString());
                    return;
                }
                // Missing fields default to speaker level 1 and microphone level 1.0; a
                // non-numeric value throws and is caught below, leaving nothing saved.
                int defaultSpeakerLevel = Integer.parseInt(jObjectModel.optString("speakerLevel", "1"));
                float defaultMicrophoneLevel = Float.parseFloat(jObjectModel.optString("microphoneLevel", "1.0"));
                this.settingsService.setSpeakerLevel(defaultSpeakerLevel);
                this.settingsService.setMicrophoneLevel(defaultMicrophoneLevel);
                // Settings are refreshed after both levels are saved, so listeners see the new
                // levels together.
                this.settingsService.refreshSettings();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The update notification is always sent; the client gets the status, whether a delay is
     * possible now and whether the call follows an expired delay.
     */
    private void handleApplicationVersionEvent(VersionStatus status, boolean isUserDelayedMandatoryUpdate) {
        notificationManager.sendUpdateSoftwareNotification(this, status);

        if (client == null) {
            return;
        }

        boolean isMandatoryVersionCanBeDelayed = getUserCanDelayMandatoryUpdate();
        client.onNewApplicationVersionEvent(status, isMandatoryVersionCanBeDelayed, isUserDelayedMandatoryUpdate);
    }

    /**
     * Below Android 10 the overlay permission is not checked and the result is true.
     */
    private boolean canDrawOverlaysGranted() {
        boolean canDrawOverlays = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only for Build version 10 or bigger
            if (!Settings.canDrawOverlays(this)) {
                canDrawOverlays = false;
            }
        }
        return canDrawOverlays;
    }

    /**
     * Reads the keyguard state; true means the screen is locked or input is restricted by the lock
     * screen.
     */
    private boolean theScreenIsLock() {
        Context context = getBaseContext();
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            return true;
        } else
            return false;
    }

    /**
     * Decides how an incoming transmission is shown while the app is not in the foreground. Later
     * activity in a session leads at most to a missed communication notification; only the first
     * activity can open the app or raise a transmission notification.
     */
    private void handleContactTransmissionChangeEvent(String contactId, String activeContactId, String activeContactDisplayName, TransmissionType transmissionType, boolean isFirstActivityInSession) {
        Contact contact = pelbeRenSdk.getContactsService().getContact(contactId);

        if (contact == null) {
            return;
        }

        // For later activity, only a User contact with TransmissionType.None and an empty display
        // name produces a missed notification; everything else returns.
        if (!isFirstActivityInSession) {
            if ((contact instanceof User) && transmissionType == TransmissionType.None) {
                if (TextUtils.isEmpty(activeContactDisplayName)) {
                    NotificationMediaType notificationMediaType = NotificationMediaType.getNotificationMediaTypeByTransmissionType(transmissionType);
                    notificationManager.sendMissedCommunicationNotification(contactId, notificationMediaType, getApplicationContext(), activeContactDisplayName);
                }
            }

            return;
        }

        // No indication for own contact, or when own presence is DND or standby.
        if (pelbeRenSdk.getContactsService().getIsMyContact(contact) ||
                pelbeRenSdk.getLastPresence().isDND() ||
                pelbeRenSdk.getLastPresence().isStandby()) {
            return;
        }

        // Only ptt or ptv transmissions are indicated
        if (transmissionType != TransmissionType.Video && transmissionType != TransmissionType.Audio) {
            return;
        }

        // Opening the app needs the open_app indication setting plus overlay permission, and an
        // unlocked screen.
        boolean isScreenLocked = theScreenIsLock();
        boolean openApp = settingsService.getAppSettings().getIncomingPttIndicationType() == IncomingPttIndicationType.open_app
                && canDrawOverlaysGranted();
        isOSPttPtvNotificationsEnabled();

        // Wakes the screen and opens the start activity; in this branch no notification is posted.
        if (openApp && !isScreenLocked) {
            // Open the app over the unlocked screen
            sensorProximityManager.wakeUpScreen("iTalkApp::voiceNotificationWakeUp");
            StartActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        } else if (isOSPttPtvNotificationsEnabled()) {
            // The busy and interrupt flags are derived from the transmission type and passed to
            // the notification.
            final boolean canPtvPttInterrupt = TransmissionType.isInterrupted(transmissionType);
            final boolean canPtvPttBusy = TransmissionType.isBusy(transmissionType);

            String colorHex = "";
            Contact activeContact;
            // For a group, the notification colour comes from the active member, the speaker; a
            // user, or an active id not found, keeps the empty colour string.
            if ((contact instanceof Group) && (activeContact = pelbeRenSdk.getContactsService().getContact(activeContactId)) != null) {
                colorHex = activeContact.getColor();
            }

            // The overlay flag is set for light_up_screen, or for open_app with overlay
            // permission, which then reaches here because the screen is locked.
            boolean activeOverlay = settingsService.getAppSettings().getIncomingPttIndicationType() == IncomingPttIndicationType.light_up_screen
                    || openApp;

            notificationManager.sendContactTransmissionChangeNotification(this, contact, activeContactId, activeContactDisplayName, colorHex, NotificationMediaType.getNotificationMediaTypeByTransmissionType(transmissionType), canPtvPttBusy, canPtvPttInterrupt, activeOverlay);
        }
    }

    /**
     * True when the stored PTT or PTV notification type is one of the SDK's OS-enabled
     * notification types.
     */
    private boolean isOSPttPtvNotificationsEnabled() {
        return NotificationsType.ENABLED_OS_NOTIFICATIONS_TYPES.contains(settingsService.getPttPtvNotificationsType());
    }

    private boolean isEnableOSChatMessages() {
        return NotificationsType.ENABLED_OS_NOTIFICATIONS_TYPES.contains(settingsService.getChatsNotificationsType());
    }

    /**
     * Only No_Internet and Connected are spoken, using the enum name as text; other states are
     * silent.
     */
    private void setVoiceConnectivityIndication(Connectivity connectivity) {
        if (connectivity == Connectivity.No_Internet || connectivity == Connectivity.Connected) {
            textToSpeechManager.speak(connectivity.toString());
        }
    }

    /////////// Events ///////////////

    @Subscribe
    public void onEvent(AppSettingsChangedEvent appSettingsChangedEvent) {
        // With no client the event is ignored, so the log level change from settings is applied
        // here only while a screen is registered.
        if (this.client == null) {
            return;
        }

        Logger.setLogLevel(appSettingsChangedEvent.NewSettingsModel.getLogLevel().get());
        client.onSettingsChangeEvent(appSettingsChangedEvent.OldSettingsModel, appSettingsChangedEvent.NewSettingsModel);
    }

    @Subscribe
    public void onEvent(LoginStateChangeEvent loginStateChangeEvent) {
        if (client == null) {
            return;
        }

        client.onLoginStateChangeEvent(loginStateChangeEvent.loginState, loginStateChangeEvent.loginReason);
    }

    /**
     * Sticky delivery gives this handler the last posted move right after bus registration;
     * BACKGROUND mode runs it off the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ApplicationMoveToBackground event) {
        // The flag is stored before the SDK is updated, and both the voip service and the
        // permissions manager receive the same value.
        this.isApplicationInBackground = event.onBackground;
        pelbeRenSdk.updateVoipServiceEntireVoiceMuted();
        pelbeRenSdk.getVoipService().setIsApplicationInBackground(this.isApplicationInBackground);
        pelbeRenSdk.getPermissionsManager().setIsApplicationInBackground(this.isApplicationInBackground);

        // Presence updates for other users are enabled only in the foreground; moving to the
        // foreground also clears user notifications.
        setEnableUsersPresence(!isApplicationInBackground);
        if (!isApplicationInBackground) {
            notificationManager.cleanUserNotifications();
        }

        if (client == null) {
            return;
        }

        client.onApplicationMoveToBackground(event.onBackground);
    }

    @Subscribe
    public void onEvent(ContactsChangedEvent contactsChangedEvent) {
        if (client == null) {
            return;
        }

        client.onContactsChanged(contactsChangedEvent.Users, contactsChangedEvent.Groups);
        client.onCamerasChanged(contactsChangedEvent.Cameras);
    }

    /**
     * Sticky, so a language change posted before registration still reaches the client once one
     * exists.
     */
    @Subscribe(sticky = true)
    public void onEvent(DeviceLanguageChangeEvent deviceLanguageChangeEvent) {
        if (client == null) {
            return;
        }

        client.onDeviceLanguageChangeEvent();
    }

    /**
     * Lift to talk runs only while the screen is off. Screen on always stops the detector; screen
     * off starts it only when a reply contact exists and connectivity is Connected or
     * Connecting_Chat, and stops it otherwise.
     */
    @Subscribe
    public void onEvent(ScreenPowerChangeEvent screenPowerChangeEvent) {
        if (screenPowerChangeEvent.isScreenOn()) {
            screenLiftDetector.stop();
        } else {
            if (TextUtils.isEmpty(getVoipService().getReplyContactId())) {
                screenLiftDetector.stop();
                return;
            }
            if (pelbeRenSdk.getConnectivity() != Connectivity.Connected && pelbeRenSdk.getConnectivity() != Connectivity.Connecting_Chat) {
                screenLiftDetector.stop();
                return;
            }

            screenLiftDetector.start();
        }
    }

    /**
     * A detected lift opens a pre-PTT session with the current reply contact.
     */
    @Subscribe
    public void onEvent(DeviceLiftDetectedEvent deviceLiftDetectedEvent) {
        pelbeRenSdk.getVoipService().openPrePttSession(getVoipService().getReplyContactId());
    }

    /**
     * Only the voice call stream is handled. When the new volume differs from the SDK's current
     * source level, it is saved as the default for the source in use; e.g. volume 5 on EARPIECE
     * stores an earpiece level of 5.
     */
    @Subscribe
    public void onEvent(DeviceVolumeChangeEvent deviceVolumeChangeEvent) {
        if (deviceVolumeChangeEvent.streamType == AudioManager.STREAM_VOICE_CALL) {
            if (getCurrentAudioSourceLevel() != deviceVolumeChangeEvent.volume) {
                // Update last known volume default for each audio source
                switch (pelbeRenSdk.getCurrentlyUsedAudioSource()) {

                    case SPEAKER:
                        settingsService.setSpeakerLevel(deviceVolumeChangeEvent.volume);
                        break;
                    case EARPIECE:
                        settingsService.setEarpieceLevel(deviceVolumeChangeEvent.volume);
                        break;
                    case BLUETOOTH:
                        settingsService.setBluetoothLevel(deviceVolumeChangeEvent.volume);
                        break;
                    case HEADPHONES:
                        settingsService.setHeadphonesLevel(deviceVolumeChangeEvent.volume);
                        break;

                }
            }
            // The client hears every voice call stream change, including ones equal to the current
            // level that were not stored.
            if (client != null) {
                client.onDeviceVolumeStreamVoiceChange(deviceVolumeChangeEvent.volume);
            }
        }
    }

}
