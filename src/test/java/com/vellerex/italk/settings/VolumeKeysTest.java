package com.vellerex.italk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.pelberen.sdk.PelbeRenSdk_;
import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.models.AudioSource;
import com.vellerex.italk.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S6: a hardware volume key stores the new level for the current output (the speaker, Bluetooth). */
@RunWith(RobolectricTestRunner.class)
public class VolumeKeysTest {

    @Test
    public void volumeKeyStoresTheSpeakerLevel() {
        AppRun run = Screens.signedIn();
        int before = SettingsProvider_.getInstance_(run.app).getSettingsModel().getSpeakerLevel();
        int level = before == 2 ? 3 : 2;
        pressVolumeKey(run, level);

        assertTrue(Screens.until(run, 3000,
                () -> SettingsProvider_.getInstance_(run.app).getSettingsModel().getSpeakerLevel() == level));
        // Kept where the start-up read looks for it, so the device default doesn't replace it.
        assertEquals(level, run.service().getSettingsService().getSpeakerLevel());

        // The same on a Bluetooth headset, chosen as the output.
        PelbeRenSdk_.getInstance_(run.app).setAudioSource(AudioSource.BLUETOOTH);
        int bluetooth = SettingsProvider_.getInstance_(run.app).getSettingsModel().getBluetoothLevel() == 4 ? 3 : 4;
        pressVolumeKey(run, bluetooth);
        assertTrue(Screens.until(run, 3000,
                () -> SettingsProvider_.getInstance_(run.app).getSettingsModel().getBluetoothLevel() == bluetooth));
    }

    /** What Android does on a volume key during a call: the voice stream changes and it says so. */
    private static void pressVolumeKey(AppRun run, int level) {
        AudioManager audio = (AudioManager) run.app.getSystemService(Context.AUDIO_SERVICE);
        int previous = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, level, 0);
        run.app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_VOICE_CALL)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", level)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", previous));
        run.settle(300);
    }
}
