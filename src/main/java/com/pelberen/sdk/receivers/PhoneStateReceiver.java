/*
 * Posts the current cellular call state as a sticky bus event whenever a phone state broadcast
 * arrives, so subscribers that register later still get the latest value. The state is read from
 * TelephonyManager rather than from the intent, whose state string is only logged.
 */
package com.pelberen.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.receivers.events.CellularCallStateChangedEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

public class PhoneStateReceiver extends BroadcastReceiver {
    private final String TAG = PhoneStateReceiver.class.getSimpleName();
    private static TelephonyManager telephonyManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        // Any exception, such as an intent without extras, is logged and no event is posted.
        try {
            String action = intent.getAction();
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            int state = PhoneStateReceiver.getCallState(context);
            Logger.debug(TAG, "onReceive: action = " + action + " state = " + stateStr + " callState = " + state);
            SdkEventBusProvider.get().postSticky(new CellularCallStateChangedEvent(state));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public static int getCallState(final Context context) {
        // The TelephonyManager is cached in a static field on first use. If the service is
        // unavailable, the method returns 0, the idle call state.
        if (PhoneStateReceiver.telephonyManager == null) {
            PhoneStateReceiver.telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (PhoneStateReceiver.telephonyManager == null) {
            return 0;
        }
        return PhoneStateReceiver.telephonyManager.getCallState();
    }
}
