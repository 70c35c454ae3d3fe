/*
 * Lazily builds one shared SDK object bound to the application context and, right after
 * construction, points its inherited fields at the shared instances returned by each manager's and
 * service's own getInstance_ factory. Callers go through getInstance_, since both constructors are
 * private. refreshAudioSource is overridden so that the inherited work runs later on a background
 * executor thread instead of on the caller's thread.
 */
package com.pelberen.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelberen.sdk.common.PermissionsManager_;
import com.pelberen.sdk.common.PlacesManager_;
import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.common.SoundManager_;
import com.pelberen.sdk.http.HttpManager_;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.services.Location.LocationService_;
import com.pelberen.sdk.services.Location.MapsService_;
import com.pelberen.sdk.services.bluetooth.BluetoothManager_;
import com.pelberen.sdk.services.callLogsService.ActivityService_;
import com.pelberen.sdk.services.chatService.ChatService_;
import com.pelberen.sdk.services.contactsService.ContactsService_;
import com.pelberen.sdk.services.generalService.ApplicationVersionsService_;
import com.pelberen.sdk.services.generalService.GeneralService_;
import com.pelberen.sdk.services.generalService.LoginService_;
import com.pelberen.sdk.services.generalService.RestService_;
import com.pelberen.sdk.services.generalService.PelbeRenPresenceService_;
import com.pelberen.sdk.services.sip.SipService_;
import com.pelberen.sdk.services.voipService.VoipService_;
import com.pelberen.sdk.services.xmpp.XmppService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide singleton of PelbeRenSdk whose fields init_ fills from the shared managers and
 * services.
 */
public final class PelbeRenSdk_
        extends PelbeRenSdk {

    private Context context_;

    private Object rootFragment_;

    /**
     * Cached single instance; once it is set, later getInstance_ calls return it and ignore
     * whatever context they are given.
     */
    private static PelbeRenSdk_ instance_;

    private PelbeRenSdk_(Context context) {
        context_ = context;
    }

    private PelbeRenSdk_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PelbeRenSdk_ getInstance_(Context context) {
        if (instance_ == null) {
            // Any notifier currently installed is detached while the singleton is built and put
            // back afterwards, so building it does not hook into a view injection that may be in
            // progress.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's, so the long-lived
            // singleton does not keep an Activity or Service alive.
            instance_ = new PelbeRenSdk_(context.getApplicationContext());
            // instance_ is assigned before init_ runs, so a dependency that calls
            // PelbeRenSdk_.getInstance_ while being created gets this partly filled object instead
            // of starting a second construction.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Each dependency is fetched from its own singleton factory with the stored application
     * context, so all of them share the same instances used elsewhere in the app.
     */
    private void init_() {
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
        settingsProvider = SettingsProvider_.getInstance_(context_);
        loginService = LoginService_.getInstance_(context_);
        sipService = SipService_.getInstance_(context_);
        voipService = VoipService_.getInstance_(context_);
        generalService = GeneralService_.getInstance_(context_);
        locationService = LocationService_.getInstance_(context_);
        mapsService = MapsService_.getInstance_(context_);
        contactsService = ContactsService_.getInstance_(context_);
        chatService = ChatService_.getInstance_(context_);
        xmppService = XmppService_.getInstance_(context_);
        activityService = ActivityService_.getInstance_(context_);
        bluetoothManager = BluetoothManager_.getInstance_(context_);
        soundManager = SoundManager_.getInstance_(context_);
        httpManager = HttpManager_.getInstance_(context_);
        permissionsManager = PermissionsManager_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        applicationVersionsService = ApplicationVersionsService_.getInstance_(context_);
        pelbeRenPresenceManager = PelbeRenPresenceService_.getInstance_(context_);
        placesManager = PlacesManager_.getInstance_(context_);
    }

    @Override
    public void refreshAudioSource(final AudioSource source, final boolean isActive) {
        // The task is scheduled with a 1000 ms delay, so the audio source refresh happens about a
        // second after this method returns, not immediately.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 1000L, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super call is needed because plain super inside the anonymous
                    // Task would refer to Task, not to PelbeRenSdk.
                    PelbeRenSdk_.super.refreshAudioSource(source, isActive);
                } catch (Throwable e) {
                    // Failures are handed to the default uncaught handler so they surface as
                    // crashes instead of disappearing inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }
}
