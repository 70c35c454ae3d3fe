/*
 * Turns a location-provider change into a ChangeDeviceLocationModeEvent. onReceive does nothing in
 * this class; a subclass decides when to call gpsProviderChange, which asks LocationManager
 * whether the GPS and network providers are enabled and posts both flags on the SDK event bus, the
 * event type GpsLocationManager subscribes to.
 */
package com.pelberen.sdk.services.Location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.pelberen.sdk.services.generalService.events.ChangeDeviceLocationModeEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

public class ChangeDeviceLocationModeReceiver extends BroadcastReceiver {

    public final String INTENT_ACTION_PROVIDERS_CHANGED = "android.location.PROVIDERS_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    protected void gpsProviderChange(Context context) {
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        SdkEventBusProvider.get().post(new ChangeDeviceLocationModeEvent(isGpsEnabled, isNetworkEnabled));

    }
}
