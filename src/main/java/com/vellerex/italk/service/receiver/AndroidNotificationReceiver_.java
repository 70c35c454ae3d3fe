/*
 * Registers for the two update actions and routes each incoming broadcast to the matching
 * base-class launch method.
 */
package com.vellerex.italk.service.receiver;

import android.content.Context;
import android.content.Intent;

public final class AndroidNotificationReceiver_ extends AndroidNotificationReceiver {

    public static final String ACTIONS_MANDATORY_UPDATE = "intent.iTalk.mandatory_software_update";
    public static final String ACTIONS_RECOMMENDED_UPDATE = "intent.iTalk.recommended_software_update";

    public AndroidNotificationReceiver_() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        // Must run before the dispatch below, because it stores the context that mandatoryUpdate
        // and recommendedUpdate use.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // A broadcast with a null or unknown action matches neither constant and is ignored.
        if (ACTIONS_MANDATORY_UPDATE.equals(action)) {
            mandatoryUpdate();
        } else  if (ACTIONS_RECOMMENDED_UPDATE.equals(action)) {
            recommendedUpdate();
        }
    }

    private void init_(Context context) {
    }
}
