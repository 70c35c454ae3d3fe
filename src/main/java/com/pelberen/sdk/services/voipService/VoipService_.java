/*
 * Creates one VoipService_ for the whole process, bound to the application context, on the first
 * getInstance_ call. Creation fills the dependency fields inherited from VoipService by calling
 * each service's own getInstance_, and calls afterInject only after all of them are set.
 * endCallOnMainThread is overridden so that the inherited call-ending logic is handed to
 * UiThreadExecutor instead of running directly on the caller's thread.
 */
package com.pelberen.sdk.services.voipService;

import android.content.Context;
import android.view.WindowManager;

import com.pelberen.sdk.common.NativeCameraHelper_;
import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.common.SoundManager_;
import com.pelberen.sdk.services.callLogsService.ActivityService_;
import com.pelberen.sdk.services.contactsService.ContactsService_;
import com.pelberen.sdk.services.generalService.AndroidConnectivityManager_;
import com.pelberen.sdk.services.sip.SipService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VoipService_
        extends VoipService
{
    /**
     * Shared instance, filled on the first getInstance_ call and returned unchanged on every later
     * call.
     */
    private static VoipService_ instance_;
    private Context context_;
    private Object rootFragment_;

    private VoipService_(Context context) {
        context_ = context;
    }

    private VoipService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VoipService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the active OnViewChangedNotifier while the instance is built and restores the
            // previous one afterward, so the caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, because an activity context held by this
            // static instance would outlive its activity.
            instance_ = new VoipService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        windowManager = ((WindowManager) context_.getSystemService(Context.WINDOW_SERVICE));

        androidConnectivityManager = AndroidConnectivityManager_.getInstance_(context_);
        sipService = SipService_.getInstance_(context_);
        contactsService = ContactsService_.getInstance_(context_);
        soundManager = SoundManager_.getInstance_(context_);
        nativeCameraHelper = NativeCameraHelper_.getInstance_(context_);
        activityService = ActivityService_.getInstance_(context_);
        settingsProvider = SettingsProvider_.getInstance_(context_);
        // The inherited context field is assigned after the services above, just before
        // afterInject runs.
        context = context_;

        // Runs last so that afterInject can rely on every field assigned above.
        afterInject();
    }


    @Override
    public void endCallOnMainThread(final CallHandler call) {


        Runnable runnable = new Runnable() {


            @Override
            public void run() {

                VoipService_.super.endCallOnMainThread(call);
            }
        }
                ;

        // The task is posted with an empty id and zero delay, so the super call for this call
        // object runs on the main thread.
        UiThreadExecutor.runTask("", runnable, 0L);
    }




}
