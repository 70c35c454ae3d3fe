/*
 * Reports wired headset plug and unplug as a connectivity event on the SDK bus. onReceive here
 * only keeps the context; headphonePlug is called by the subclass for the headset plug action.
 */
package com.pelberen.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelberen.sdk.receivers.events.HeadsetConnectivityChange;
import com.pelberen.sdk.utils.SdkEventBusProvider;

public class HeadphoneReceiver extends BroadcastReceiver {

    public final String INTENT_ACTION_HEADPHONE_PLUG = "android.intent.action.HEADSET_PLUG";
    private static final String LOG_TAG = HeadphoneReceiver.class.getName();

    Context context;

    public HeadphoneReceiver() {

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.context = context;
    }

    void headphonePlug(final Intent intent) {
        // State 0 posts disconnected and 1 posts connected; a missing extra or any other value
        // posts nothing.
        if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0) {
                SdkEventBusProvider.get().post(new HeadsetConnectivityChange(false));
            } else if (intent.getIntExtra("state", 0) == 1) {
                SdkEventBusProvider.get().post(new HeadsetConnectivityChange(true));
            }
        }
    }

}
