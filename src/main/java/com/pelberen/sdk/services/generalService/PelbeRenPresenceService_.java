/*
 * Builds a single, process-wide PelbeRenPresenceService using the application context. It fills
 * the inherited fields with system services and other singletons, then runs afterInject once.
 */
package com.pelberen.sdk.services.generalService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.pelberen.sdk.common.PermissionsManager_;
import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.services.Location.LocationService_;
import com.pelberen.sdk.services.bluetooth.BluetoothManager_;
import com.pelberen.sdk.services.xmpp.XmppService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PelbeRenPresenceService_ extends PelbeRenPresenceService {

    private Context context_;

    private Object rootFragment_;

    private static PelbeRenPresenceService_ instance_;

    private PelbeRenPresenceService_(Context context) {
        context_ = context;
    }

    private PelbeRenPresenceService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Creates the instance lazily. Later calls ignore their context and return the same object.
     * The view notifier is cleared during construction and restored afterwards.
     */
    public static PelbeRenPresenceService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PelbeRenPresenceService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every injected field, including context, is assigned before afterInject, because afterInject
     * immediately uses connectivityManager, wifiManager, bluetoothManager, xmppService and
     * context.
     */
    private void init_() {
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
        // The Wi-Fi manager is taken from the application context rather than from context_
        // directly.
        wifiManager = ((WifiManager) context_.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        connectivityManager = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
        locationService = LocationService_.getInstance_(context_);
        bluetoothManager = BluetoothManager_.getInstance_(context_);
        xmppService = XmppService_.getInstance_(context_);
        settingsProvider = SettingsProvider_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        permissionsManager = PermissionsManager_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
