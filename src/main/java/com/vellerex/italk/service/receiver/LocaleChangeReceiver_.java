/*
 * Dispatches the system locale-changed broadcast to the base class's connectivityChange handler.
 */
package com.vellerex.italk.service.receiver;

import android.content.Context;
import android.content.Intent;

public final class LocaleChangeReceiver_ extends LocaleChangeReceiver {

    /**
     * Same value as Intent.ACTION_LOCALE_CHANGED, which the base class exposes.
     */
    public static final String ACTIONS_CONNECTIVITY_CHANGE = "android.intent.action.LOCALE_CHANGED";

    public LocaleChangeReceiver_() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Any other action, including a null one, is ignored.
        if (ACTIONS_CONNECTIVITY_CHANGE.equals(action)) {
            connectivityChange(intent);
        }
    }

    private void init_(Context context) {
    }
}
