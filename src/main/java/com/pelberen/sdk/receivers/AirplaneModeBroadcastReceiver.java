/*
 * Turns an airplane-mode broadcast into a sticky AirplaneModeChangedEvent on the SDK event bus, so
 * subscribers that register later still get the latest state.
 */
package com.pelberen.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.receivers.events.AirplaneModeChangedEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

public class AirplaneModeBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = AirplaneModeBroadcastReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Prefers the intent's "state" extra. When that extra is absent, it reads the
        // airplane-mode setting, where 1 means on and a missing setting defaults to 0, meaning
        // off.
        boolean isInAirplaneMode = intent.hasExtra("state")?intent.getBooleanExtra("state", false):Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

        Logger.debug(TAG, "AirplaneModeBroadcastReceiver onReceive: isInAirplaneMode = " + isInAirplaneMode);
        //post isAirplaneMode Event
        SdkEventBusProvider.get().postSticky(new AirplaneModeChangedEvent(isInAirplaneMode));
    }
}
