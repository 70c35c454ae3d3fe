/*
 * Provides the process-wide LoginService. It fills the service's dependencies with the shared
 * singletons of the other SDK services and the system TelephonyManager, then registers it on the
 * event bus. Calls to initialize are redirected to a background task.
 */
package com.pelberen.sdk.services.generalService;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.http.HttpManager;
import com.pelberen.sdk.http.HttpManager_;
import com.pelberen.sdk.services.Location.LocationService_;
import com.pelberen.sdk.services.sip.SipService_;
import com.pelberen.sdk.services.xmpp.XmppService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginService_
    extends LoginService
{

    private Context appContext;
    private Object rootFragment;
    private static LoginService_ instance_;

    private LoginService_(Context context) {
        appContext = context;
    }

    private LoginService_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
    }

    /**
     * Built lazily on the first call from the application context. Later calls return the same
     * object whatever context they pass. The view-change notifier is swapped for null during init_
     * and put back after.
     */
    public static LoginService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LoginService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every field is assigned before afterInject, so the object is complete by the time it joins
     * the event bus and starts receiving events.
     */
    private void init_() {
        telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
        settingsProvider = SettingsProvider_.getInstance_(appContext);
        sipService = SipService_.getInstance_(appContext);
        httpManager = HttpManager_.getInstance_(appContext);
        xmppService = XmppService_.getInstance_(appContext);
        restService = RestService_.getInstance_(appContext);
        locationService = LocationService_.getInstance_(appContext);
        applicationVersionsService = ApplicationVersionsService_.getInstance_(appContext);
        context = appContext;
        afterInject();
    }

    /**
     * Returns at once, because the real initialize runs on a background executor. loginType and
     * the HTTP listeners may therefore not be in place yet when this call returns. Any throwable
     * from it goes to the thread's default uncaught-exception handler rather than back to the
     * caller.
     */
    @Override
    public void initialize(final HttpManager.RefreshTokenListener refreshTokenListener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LoginService_.super.initialize(refreshTokenListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
