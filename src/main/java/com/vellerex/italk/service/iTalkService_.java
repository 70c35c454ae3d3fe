/*
 * Extends iTalkService to supply its collaborators and to move selected calls onto other threads.
 * onCreate first fills the telephony manager and the singleton services through init_, then runs
 * the inherited onCreate, so those fields are already set when it starts. initialize is deferred
 * to the UI thread after 100 ms, while setPresenceMode and resetOnBackground run the inherited
 * logic on a background executor and return at once. The nested builder creates intents aimed at
 * this class and is obtained through intent(context).
 */
package com.vellerex.italk.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.vellerex.italk.gui.managers.SensorProximityManager_;
import com.vellerex.italk.service.generalService.AndroidNotificationManager_;
import com.vellerex.italk.service.generalService.LoginService_;
import com.vellerex.italk.service.generalService.SensorLiftDetector_;
import com.vellerex.italk.service.generalService.SettingsService_;
import com.vellerex.italk.service.generalService.TextToSpeechManager_;
import com.vellerex.italk.service.historySearchService.HistorySearchService_;
import com.pelberen.sdk.PelbeRenSdk_;
import com.pelberen.sdk.common.SoundManager_;
import com.pelberen.sdk.models.presence.PresenceMode;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class iTalkService_
        extends iTalkService {


    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_(){
        telephonyManager =
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // Each collaborator comes from its getInstance_ with this service as the context.
        pelbeRenSdk = PelbeRenSdk_.getInstance_(this);
        settingsService = SettingsService_.getInstance_(this);
        notificationManager = AndroidNotificationManager_.getInstance_(this);
        soundManager = SoundManager_.getInstance_(this);
        loginService = LoginService_.getInstance_(this);
        historySearchService = HistorySearchService_.getInstance_(this);
        textToSpeechManager = TextToSpeechManager_.getInstance_(this);
        screenLiftDetector = SensorLiftDetector_.getInstance_(this);
        sensorProximityManager = SensorProximityManager_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // Must come before super.onCreate; reversed, the inherited onCreate would run before these
        // fields are assigned.
        init_();
        super.onCreate();
    }

    @Override
    protected void initialize() {
        // The inherited initialize runs later on the main thread, not within this call, so callers
        // cannot assume it has finished when this returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                iTalkService_ .super.initialize();
            }
        }, 100L);
    }

    @Override
    public void setPresenceMode(final PresenceMode presenceMode) {
        // The caller returns before the presence mode is applied; the parameter is final so the
        // task can capture it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    iTalkService_.super.setPresenceMode(presenceMode);
                } catch (Throwable e) {
                    // A failure inside the background task cannot reach the caller, so it is
                    // handed to the thread's default uncaught-exception handler instead.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void resetOnBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    iTalkService_.super.resetOnBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }


    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // Binds the intent to this class rather than to iTalkService, so a started service
            // gets the wiring above.
            super(context, iTalkService_.class);
        }

    }

}
