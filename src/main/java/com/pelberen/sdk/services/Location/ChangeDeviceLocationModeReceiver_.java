/*
 * On each broadcast it runs the parent onReceive first, then calls gpsProviderChange only when the
 * action is android.location.PROVIDERS_CHANGED; other actions post nothing.
 */
package com.pelberen.sdk.services.Location;

import android.content.Context;
import android.content.Intent;

public final class ChangeDeviceLocationModeReceiver_ extends ChangeDeviceLocationModeReceiver {

    public static final String ACTIONS_GPS_PROVIDER_CHANGE = "android.location.PROVIDERS_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
        if (ACTIONS_GPS_PROVIDER_CHANGE.equals(intent.getAction())) {
            gpsProviderChange(context);
        }
    }

    private void init_(Context context) {
    }
}
