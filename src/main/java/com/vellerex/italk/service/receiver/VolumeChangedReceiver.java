/*
 * volumeChanged copies the stream type and the new and previous volume from a volume-change
 * broadcast into a DeviceVolumeChangeEvent and posts it on the shared service bus. A null intent
 * or an intent without extras produces no event.
 */
package com.vellerex.italk.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellerex.italk.service.receiver.events.DeviceVolumeChangeEvent;
import com.vellerex.italk.service.utils.ServiceEventBusProvider;
import com.pelberen.sdk.common.SoundManager;

public class VolumeChangedReceiver extends BroadcastReceiver {

    public static final String ACTION = "android.media.VOLUME_CHANGED_ACTION";

    SoundManager soundManager;

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    void volumeChanged(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // Bundle.getInt returns 0 for a missing key, so a broadcast carrying only the stream type
        // yields volume 0 and prevVolume 0.
        int streamType = extras.getInt("android.media.EXTRA_VOLUME_STREAM_TYPE");

        int currentVolume = extras.getInt("android.media.EXTRA_VOLUME_STREAM_VALUE");
        int prevVolume = extras.getInt("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE");

        // Posted non-sticky, so only subscribers already registered at this moment receive it.
        ServiceEventBusProvider.get().post(new DeviceVolumeChangeEvent(streamType, currentVolume, prevVolume));
    }
}
