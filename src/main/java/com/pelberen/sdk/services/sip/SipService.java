/*
 * Owns one SIP adapter and forwards call, media, camera and registration requests to it, returning
 * null, false, 0 or a fallback enum value when no adapter exists. After injection it starts a
 * background handler thread, creates and initializes the adapter for the configured SipStack, and
 * subscribes to the GENERAL and SIP event buses. register() pushes the current settings and forces
 * a registration. Settings, connection, airplane-mode and registration events then keep the
 * adapter configured and schedule delayed re-registration on the handler thread. The shared
 * refreshing, isActive and wasActive flags coordinate these steps.
 */
package com.pelberen.sdk.services.sip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.NativeCameraHelper;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.models.ConnectionType;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.MediaChannelState;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallExtensionsMap;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.RegisterReason;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.models.sip.SipStack;
import com.pelberen.sdk.receivers.events.AirplaneModeChangedEvent;
import com.pelberen.sdk.services.events.AccountSettingsChangedEvent;
import com.pelberen.sdk.services.events.SettingsChangedEvent;
import com.pelberen.sdk.services.generalService.AndroidConnectivityManager;
import com.pelberen.sdk.services.generalService.GeneralService;
import com.pelberen.sdk.services.generalService.events.ConnectionChangeEvent;
import com.pelberen.sdk.services.sip.events.RegistrationStateChangedEvent;
import com.pelberen.sdk.services.sip.events.RestartingSipEvent;
import com.pelberen.sdk.services.sip.pj.PjSipAdapter_;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EBean
public class SipService {
    private static final String LOG_TAG = SipService.class.getName();

    @RootContext
    Context context;
    @Bean
    GeneralService generalService;
    @Bean
    NativeCameraHelper nativeCameraHelper;
    @Bean
    AndroidConnectivityManager androidConnectivityManager;
    @Bean
    SettingsProvider settingsProvider;
    @SystemService
    ConnectivityManager connectivityManager;

    private ConnectionType connectionType;
    private ISipAdapter sipAdapter;
    /**
     * Bound to handlerThread's looper, so delayed refreshes run off the main thread. Every delayed
     * refresh is posted here, and unregisterAll, the connection handler and the registration
     * handler all clear it with removeCallbacksAndMessages(null), so at most one scheduled refresh
     * is pending.
     */
    private Handler handler;
    private Runnable refreshRegistrationRunnable;
    /**
     * Set when a refresh starts or an adapter event reports Registering or Authenticating. Cleared
     * by any other reported state, or at once when the adapter says the refresh did not start.
     * While true, refreshRegistration returns early and the connection handler schedules no backup
     * refresh.
     */
    private boolean refreshing = false;
    private HandlerThread handlerThread = null;
    /**
     * isActive is set only in register(), after its null check, and cleared in unregisterAll().
     * The settings, connection and registration handlers do nothing while it is false. wasActive
     * records that airplane mode stopped an active session so it can be restored when airplane
     * mode ends.
     */
    private boolean wasActive, isActive, isInitialized;

    @AfterInject
    void afterInject() {
        // The connectivity manager obtained from GeneralService may be null, in which case
        // connectionType stays null.
        if (generalService.getAndroidConnectivityManager() != null)
            connectionType = generalService.getAndroidConnectivityManager().getConnectionType();
        // The thread must be started before getLooper() so that a looper exists when the Handler
        // is built.
        handlerThread = new HandlerThread("SipService-RefreshRegistrationThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // If creation or init fails, the method returns before registering on the event buses, so
        // this instance then receives none of the events handled below. createAdapter stores the
        // adapter before calling init, so the field can still be non-null after a failed init.
        if (sipAdapter == null) {
            if (!createAdapter(settingsProvider.getSettingsModel().getSipStack())) {
                Logger.error(LOG_TAG, "initialize() failed to create adapter for " + settingsProvider.getSettingsModel().getSipStack());
                return;
            }
        }
        SdkEventBusProvider.register(this, EventBusType.GENERAL, EventBusType.SIP);
    }

    public synchronized void register() {
        if (sipAdapter == null)
            return;

        // isActive is set before configuring, so the event handlers start reacting once this
        // synchronized method releases the lock. setConfig runs before the forced refresh so
        // registration uses the current SettingsModel and AccountSettings.
        isActive = true;
        sipAdapter.setConfig(settingsProvider.getSettingsModel(), settingsProvider.getAccountSettings());
        refreshRegistration(true);
    }

    public synchronized boolean unregisterAll() {
        isActive = false;
        // Pending delayed refreshes are cancelled before unregistering, so a queued backup or
        // BadGateway retry cannot re-register after the service has gone inactive.
        handler.removeCallbacksAndMessages(null);
        if (sipAdapter == null) return false;
        return sipAdapter.unregister();
    }

    public Call call(String number, MediaType requestedMediaType, boolean isConference) {
        if (sipAdapter == null)
            return null;

        return sipAdapter.call(number, requestedMediaType, isConference);
    }

    public Call call(String number, MediaType requestedMediaType, boolean isConference, CallExtensionsMap callExtensions, CallExtensionsMap fromExtensions) {
        if (sipAdapter == null)
            return null;

        return sipAdapter.call(number, requestedMediaType, isConference, callExtensions, fromExtensions);
    }

    public boolean endCall(String id) {
        // Delegates with no extension headers.
        return endCall(id, null);
    }

    public boolean endCall(String id, CallExtensionsMap callExtensions) {
        if (sipAdapter == null)
            return false;

        // With no connection reported, it returns false without reaching the adapter.
        if (!androidConnectivityManager.isConnected()) {
            Logger.warn(LOG_TAG, "endCall(), no internet connection,cannot end call " + id);
            return false;
        }

        return sipAdapter.endCall(id, callExtensions);
    }

    public boolean answerCall(String id) {
        if (sipAdapter == null)
            return false;
        // Answers without sending video and with no extension headers.
        return answerCall(id, false, null);
    }

    public boolean answerCall(String id, boolean sendVideo, CallExtensionsMap callExtensions) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.answerCall(id, sendVideo, callExtensions);
    }

    public boolean rejectCall(String id, CallExtensionsMap callExtensions, boolean sendBusy) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.rejectCall(id, callExtensions, sendBusy);
    }

    public boolean callExists(String id) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.callExist(id);
    }

    public boolean startReceiver(String id, MediaType mediaType) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.startReceiver(id, mediaType);
    }

    public boolean stopReceiver(String id, MediaType mediaType) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.stopReceiver(id, mediaType);
    }

    public boolean startTransmitter(String id, MediaType mediaType) {
        if (sipAdapter == null)
            return false;
        Logger.debug(LOG_TAG, "dtmf : startTransmitter for call " + id);
        return sipAdapter.startTransmitter(id, mediaType);
    }

    public boolean connectRemoteSurface(String id, SurfaceHolder remoteSurface) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.connectRemoteSurface(id, remoteSurface);
    }

    public boolean disconnectRemoteSurface(String id) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.disconnectRemoteSurface(id);
    }

    public boolean connectPreviewTextureView(String id, TextureView previewSurface, int orientationOffset) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.connectPreviewTextureView(id, previewSurface, orientationOffset);
    }

    public boolean disconnectPreviewSurface(String id) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.disconnectPreviewSurface(id);
    }

    public void setLocalVideoOrientation(final boolean defaultFacing) {
        if (sipAdapter == null)
            return;

        sipAdapter.setLocalVideoOrientation(defaultFacing);
    }

    public boolean stopTransmitter(String id, MediaType mediaType) {
        if (sipAdapter == null)
            return false;
        Logger.debug(LOG_TAG, "dtmf : stopTransmitter for call " + id);
        return sipAdapter.stopTransmitter(id, mediaType);
    }

    public boolean sendDTMF(String id, String dtmf) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.sendDTMF(id, dtmf);
    }

    public String sendInfoDTMF(String id, String dtmf) {
        if (sipAdapter == null)
            return null;
        return sipAdapter.sendInfoDTMF(id, dtmf);
    }

    public String sendInfoMsg(String id, String msg, String excluded) {
        if (sipAdapter == null)
            return null;
        return sipAdapter.sendInfoMsg(id, msg, excluded);
    }

    public boolean switchCamera(String id, boolean isFrontCamera, int orientationoffset) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.switchCamera(id, isFrontCamera, orientationoffset);
    }

    public long getRxAudioLevel(String id) {
        if (sipAdapter == null)
            return 0;
        return sipAdapter.getRxAudioLevel(id);
    }

    public boolean setSpeaker(String id, boolean speaker) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.setSpeaker(id, speaker);
    }

    public boolean muteCall(String id, boolean mute) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.muteCall(id, mute);
    }

    public boolean muteMicForCall(String id, boolean mute) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.muteMicForCall(id, mute);
    }

    public MediaChannelState getAudioRxChannelState(String id) {
        if (sipAdapter == null)
            return MediaChannelState.Unknown;
        return sipAdapter.getAudioRxChannelState(id);
    }

    public MediaType getMediaType(String id) {
        if (sipAdapter == null)
            return MediaType.None;

        return sipAdapter.getMediaType(id);
    }

    public boolean refreshCameraDevices() {
        if (sipAdapter == null)
            return false;
        return sipAdapter.refreshCameras();
    }

    /**
     * Reports NotRegistered when there is no adapter.
     */
    public RegisterState getRegisterationState() {
        if (sipAdapter == null)
            return RegisterState.NotRegistered;
        return sipAdapter.getRegisterState();
    }

    public boolean setDefaultCamera(boolean useDefaultCamera) {
        if (sipAdapter == null)
            return false;
        return sipAdapter.setDefaultCamera(useDefaultCamera);
    }

    public void setMicrophoneLevel(float micLevel) {
        if (sipAdapter == null)
            return;
        sipAdapter.setMicrophoneLevel(micLevel);
    }

    public long getLastPacketCount(String id) {
        if (sipAdapter == null)
            return 0;
        return sipAdapter.getLastPacketCount(id);
    }

    /**
     * Only SipStack.PjSip is handled; any other value returns false without creating an adapter.
     * For PjSip the result is init's return value. For example, init returning false makes
     * afterInject log the failure and skip event-bus registration, while the adapter field stays
     * set.
     */
    private boolean createAdapter(SipStack sipStack) {
        Logger.info(LOG_TAG, "===== Creating " + sipStack.name() + "Sip Adapter =====");

        if (sipStack == SipStack.PjSip) {
            ISipAdapter sipAdapter = PjSipAdapter_.getInstance_(context);
            this.sipAdapter = sipAdapter;
            boolean initialized = sipAdapter.init(context);
            if (initialized)
                Logger.info(LOG_TAG, "===== " + sipStack.name() + "Sip Adapter Was created successfully =====");
            else
                Logger.info(LOG_TAG, "===== Failed to create " + sipStack.name() + "Sip Adapter =====");

            return initialized;
        }
        return false;
    }

    /**
     * The null check sits outside the lock, and the refreshing flag inside it rejects overlapping
     * refreshes. A RestartingSipEvent is posted on the SIP bus first, and the native camera is
     * paused around the adapter refresh and resumed afterwards. After a successful start,
     * refreshing stays true until a RegistrationStateChangedEvent with another state clears it.
     */
    protected void refreshRegistration(final boolean initial) {
        if (sipAdapter == null)
            return;
        synchronized (this) {
            if (refreshing) {
                Logger.info(LOG_TAG, "Already refreshing registration");
                return;
            }

            refreshing = true;
            Logger.info(LOG_TAG, "Calling refresh registration");
            SdkEventBusProvider.get(EventBusType.SIP).post(new RestartingSipEvent());
            nativeCameraHelper.pause();
            boolean refreshed = sipAdapter.refreshRegistration(initial);
            nativeCameraHelper.resume(context);

            if (!refreshed)
                refreshing = false;
        }
    }

    /**
     * Greenrobot delivers this on the main thread, and priority 10 places it ahead of
     * lower-priority subscribers in the same thread mode. Only while active, it reapplies the
     * configuration, pairing the event's new SettingsModel with the current account settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public synchronized void onEvent(final SettingsChangedEvent event) {
        if (sipAdapter == null || !isActive)
            return;

        sipAdapter.setConfig(event.getNewSettingsModel(), settingsProvider.getAccountSettings());
    }

    /**
     * Mirrors the settings handler: it pairs the event's new AccountSettings with the current
     * SettingsModel, only while active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public synchronized void onEvent(final AccountSettingsChangedEvent event) {
        if (sipAdapter == null || !isActive)
            return;

        sipAdapter.setConfig(settingsProvider.getSettingsModel(), event.getNewAccountSettings());
    }

    /**
     * isActive can only be true after register() found a non-null adapter, and nothing shown
     * resets it to null, so the adapter is used here without a null check. The handler acts only
     * when the connectivity manager reports an actual change.
     */
    @Subscribe
    public synchronized void onEvent(final ConnectionChangeEvent event) {
        if (!isActive)
            return;

        Logger.debug(LOG_TAG, String.format("ConnectionChangeEvent:  is connected %s, is changed %s, is refreshing %s, register state %s",
                event.getConnectionData().isConnected(),
                androidConnectivityManager.getIsConnectionChanged(), refreshing, sipAdapter.getRegisterState()));
        if (androidConnectivityManager.getIsConnectionChanged()) {
            if (!event.getConnectionData().isConnected()) {
                Logger.debug(LOG_TAG, "ConnectionChangeEvent: lost connection");
                sipAdapter.notifyNoConnection();
                // The Terminated event is posted asynchronously and comes back to the registration
                // handler below, which clears refreshing because Terminated is neither Registering
                // nor Authenticating. A later reconnect can therefore schedule a refresh.
                SdkEventBusProvider.get(EventBusType.SIP).postAsync(new RegistrationStateChangedEvent(RegisterState.Terminated, sipAdapter.getAccountUri(), RegisterReason.None));
            } else {
                if (!refreshing && sipAdapter.getRegisterState() != RegisterState.Registered) {
                    Logger.debug(LOG_TAG, "ConnectionChangeEvent: connection is back, scheduling backup registration refresh in 10 sec");
                    // The runnable rechecks the register state when it fires, so a registration
                    // that completes during the 10000 ms delay makes it do nothing.
                    refreshRegistrationRunnable = () -> {
                        if (sipAdapter.getRegisterState() != RegisterState.Registered)
                            refreshRegistration(true);
                    };
                    // Clearing before posting keeps one backup pending. For example, two
                    // reconnects 3000 ms apart leave a single refresh 10000 ms after the second.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(refreshRegistrationRunnable, 10000);
                } else {
                    Logger.debug(LOG_TAG, "ConnectionChangeEvent: connection back, but not calling refresh register, already refreshing registration");
                }
            }
        } else
            Logger.debug(LOG_TAG, "ConnectionChangeEvent: connection not changed");
    }

    /**
     * Not synchronized itself; register() and unregisterAll() take the lock. wasActive is cleared
     * when airplane mode ends, so only the session that airplane mode interrupted is re-registered.
     */
    @Subscribe
    public void onEvent(final AirplaneModeChangedEvent event) {
        if (!event.isInAirplaneMode) {
            if (wasActive) {
                wasActive = false;
                register();
            }
        } else {
            if (isActive) {
                wasActive = true;
                // unregisterAll clears isActive and pending refreshes, so connection, settings and
                // registration events are ignored for as long as airplane mode lasts.
                unregisterAll();
            }
        }
    }

    /**
     * Tracks whether a registration is in progress from states reported on the SIP bus, including
     * the Terminated event this class posts itself. Events are ignored while inactive or without
     * an adapter.
     */
    @Subscribe
    public synchronized void onEvent(final RegistrationStateChangedEvent event) {
        if (!isActive || event == null || sipAdapter == null)
            return;

        if (event.RegisterState == RegisterState.Registering || event.RegisterState == RegisterState.Authenticating) {
            refreshing = true;
        } else {
            refreshing = false;
            // Once registered, drop any pending backup refresh
            if (event.RegisterState == RegisterState.Registered)
                handler.removeCallbacksAndMessages(null);
        }

        // With a BadGateway reason and a device network available, it replaces any pending work
        // with a non-forced refresh 500 ms later on the handler thread. For a Failed/BadGateway
        // event, refreshing was just cleared above, so that retry proceeds unless a Registering or
        // Authenticating event sets the flag again first.
        if (event.RegisterReason == RegisterReason.BadGateway) {
            if (androidConnectivityManager.isDeviceNetworkAvailable()) {
                Logger.info(LOG_TAG, "RegistrationStateChangedEvent: BadGateway, calling refresh registration");
                handler.removeCallbacksAndMessages(null);
                refreshRegistrationRunnable = () -> refreshRegistration(false);
                handler.postDelayed(refreshRegistrationRunnable, 500);
            }
        }
    }
}
