/*
 * Posts a sticky BatteryLevelChangedEvent only when a battery broadcast carries a level that
 * differs from the last level this receiver instance saw.
 */
package com.pelberen.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.pelberen.sdk.receivers.events.BatteryLevelChangedEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

public class BatteryLevelChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Per instance and starting at -1, so the first broadcast with a real level always posts. A
     * broadcast with no level extra also reads -1; if it comes first, it is dropped.
     */
    int previousBatteryLevel = -1;
    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        if (level == previousBatteryLevel) {
            return;
        }
        previousBatteryLevel = level;
        SdkEventBusProvider.get().postSticky(new BatteryLevelChangedEvent(level));
    }
}
