/*
 * Provides one lazily created SipService_ for the whole process, bound to the application context,
 * and fills the inherited dependency fields before the service's afterInject hook runs.
 * getInstance_ builds the instance on its first call and returns that same object on every later
 * call. init_ fetches the connectivity system service and the other helper singletons from the
 * same application context.
 */
package com.pelberen.sdk.services.sip;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelberen.sdk.common.NativeCameraHelper_;
import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.services.generalService.AndroidConnectivityManager_;
import com.pelberen.sdk.services.generalService.GeneralService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SipService_ extends SipService {

    private Context appContext;
    private Object rootFragment;
    /**
     * Set once by getInstance_ and never cleared in this class.
     */
    private static SipService_ instance;

    private SipService_(Context context) {
        appContext = context;
    }

    private SipService_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
    }

    public static SipService_ getInstance_(Context context) {
        if (instance == null) {
            // The view-change notifier is set to null while the instance is built and restored
            // afterwards, so construction does not register with a caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored instead of the caller's context, so the singleton
            // does not keep the caller's context alive.
            instance = new SipService_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier( previousNotifier );
        }
        return instance;
    }

    private void init_() {
        connectivityManager = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        generalService = GeneralService_.getInstance_(appContext);
        androidConnectivityManager = AndroidConnectivityManager_.getInstance_(appContext);
        nativeCameraHelper = NativeCameraHelper_.getInstance_(appContext);
        settingsProvider = SettingsProvider_.getInstance_(appContext);
        context = appContext;
        // afterInject runs last so that every field assigned above is already set when it runs.
        afterInject();
    }

}
