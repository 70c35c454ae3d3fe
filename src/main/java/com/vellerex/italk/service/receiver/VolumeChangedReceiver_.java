/*
 * Fetches the shared SoundManager on every broadcast, then routes volume-change broadcasts to the
 * base class's volumeChanged.
 */
package com.vellerex.italk.service.receiver;

import android.content.Context;
import android.content.Intent;

import com.pelberen.sdk.common.SoundManager_;

public final class VolumeChangedReceiver_ extends VolumeChangedReceiver {

    public static final String ACTIONS_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";

    private void init_(Context context) {
        soundManager = SoundManager_.getInstance_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so soundManager is filled before any handler code runs.
        init_(context);
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTIONS_VOLUME_CHANGED.equals(action)) {
            volumeChanged(context, intent);
        }
    }
}
