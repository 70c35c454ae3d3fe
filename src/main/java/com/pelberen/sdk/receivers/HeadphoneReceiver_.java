/*
 * Concrete receiver that runs the base onReceive, which stores the context, and then forwards only
 * headset plug broadcasts to headphonePlug.
 */
package com.pelberen.sdk.receivers;

import android.content.Context;
import android.content.Intent;

public final class HeadphoneReceiver_ extends HeadphoneReceiver {

    public static final String ACTIONS_HEADPHONE_PLUG = "android.intent.action.HEADSET_PLUG";

    public HeadphoneReceiver_() {
    }

    public void onReceive(final Context context, final Intent intent) {
        this.init_(context);
        super.onReceive(context, intent);
        // Because equals is called on the literal, a null action simply fails to match.
        if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction())) {
            this.headphonePlug(intent);
        }
    }

    private void init_(final Context context) {
    }

}
