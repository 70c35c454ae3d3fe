/*
 * On a locale change, connectivityChange posts a sticky DeviceLanguageChangeEvent on the shared
 * service bus, so subscribers that register later still receive the most recent one; onReceive
 * here does nothing by itself.
 */
package com.vellerex.italk.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerex.italk.service.receiver.events.DeviceLanguageChangeEvent;
import com.vellerex.italk.service.utils.ServiceEventBusProvider;

public class LocaleChangeReceiver extends BroadcastReceiver {

    public final String INTENT_ACTION_LOCALE_CHANGE = Intent.ACTION_LOCALE_CHANGED;

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    void connectivityChange(Intent intent) {
        // The post is dropped silently if the wrapper has been stopped.
        ServiceEventBusProvider.get().postSticky(new DeviceLanguageChangeEvent());
    }
}
