/*
 * Starts or stops netKeeper according to SIP registration and the current connection. initialize
 * stores the settings and registers for both events. Both subscriptions are sticky, so the last
 * posted registration state and settings change arrive right after registering.
 */
package com.pelberen.sdk.services.generalService;

import android.content.Context;

import com.pelberen.sdk.models.ConnectionData;
import com.pelberen.sdk.models.ConnectionType;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.services.events.SettingsChangedEvent;
import com.pelberen.sdk.services.sip.events.RegistrationStateChangedEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralService
{
    Context context;

    NetKeeper netKeeper;

    AndroidConnectivityManager androidConnectivityManager;

    SettingsModel settingsModel;

    public void initialize(final SettingsModel settingsModel)
    {
        this.settingsModel = settingsModel;
        SdkEventBusProvider.registerAll(this);
    }

    public AndroidConnectivityManager getAndroidConnectivityManager()
    {
        return this.androidConnectivityManager;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RegistrationStateChangedEvent event)
    {
        if (netKeeper == null) return;

        // Any state other than Registered stops netKeeper. Only a registered, non-4G mobile
        // connection starts it, using the settings' NetKeeper setting.
        if(event.RegisterState != RegisterState.Registered)
        {
            netKeeper.stop();
            return;
        }

        // This is the data last applied by AndroidConnectivityManager, which stays the
        // disconnected initial value until an event arrives.
        ConnectionData connection = androidConnectivityManager.getConnectionData();
    	
		if(connection == null || connection.getConnectionType() != ConnectionType.Mobile)
			return;

        if(connection.getNetworkType() == NetworkType.MOBILE_NETWORK_TYPE_4G)
            return;

        if(netKeeper != null){
            netKeeper.start(this.settingsModel.getNetKeeperSetting());
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(SettingsChangedEvent event)
    {
        // Replaces the settings given to initialize and starts netKeeper with the new values under
        // the same mobile, non-4G condition, without looking at registration state.
        this.settingsModel = event.getNewSettingsModel();

        ConnectionData connection = androidConnectivityManager.getConnectionData();
    	
		if(connection == null || connection.getConnectionType() != ConnectionType.Mobile)
			return;

        if(connection.getNetworkType() == NetworkType.MOBILE_NETWORK_TYPE_4G)
            return;

        if(netKeeper != null){
            netKeeper.start(this.settingsModel.getNetKeeperSetting());
        }
    }

}
