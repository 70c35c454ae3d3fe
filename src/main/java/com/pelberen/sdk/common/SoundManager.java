package com.pelberen.sdk.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.receivers.PhoneStateReceiver;
import com.pelberen.sdk.services.bluetooth.BluetoothManager;
import com.pelberen.sdk.services.events.AudioSourceChangeEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

/**
 * Audio routing, volume, focus, indication tones and vibration. Voice goes on the voice call
 * stream; the chosen AudioSource decides speakerphone and Bluetooth SCO. The fields are injected
 * by SoundManager_, which also delays vibrateAgain and moves changeAudioSourceOnCellularStart to a
 * background thread.
 */
public class SoundManager {
    private static final String LOG_TAG = SoundManager.class.getSimpleName();

    private static final int VOICE_STREAM = AudioManager.STREAM_VOICE_CALL;
    private static final int TONE_VOLUME = 80;
    private static final long LONG_VIBRATE_MS = 500;
    /**
     * Loudness gain, in millibels, added while sound boost is on.
     */
    private static final int SOUND_BOOST_GAIN_MB = 1000;

    AudioManager audioManager;
    Vibrator vibrator;
    SettingsProvider settingsProvider;
    BluetoothManager bluetoothManager;
    Context context;

    private AudioSource currentAudioSource = AudioSource.SPEAKER;
    private long lastVibrateTime;
    private LoudnessEnhancer loudnessEnhancer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            focusChange -> Logger.debug(LOG_TAG, "onAudioFocusChange " + focusChange);

    protected void afterInject() {
        setSoundBoost(settingsProvider.getSettingsModel().isSoundBoost());
    }

    // region routing

    public AudioSource getCurrentlyUsedAudioSource() {
        return currentAudioSource;
    }

    /**
     * Routes voice to the given source: the speakerphone for SPEAKER, otherwise off it; leaving
     * Bluetooth stops SCO (SCO itself is started by startBluetoothSco). An AudioSourceChangeEvent
     * is posted when the source changes.
     */
    @SuppressWarnings("deprecation")
    public void setAudioSource(AudioSource audioSource) {
        AudioSource previous = currentAudioSource;
        currentAudioSource = audioSource;
        Logger.debug(LOG_TAG, "setAudioSource " + previous + " -> " + audioSource);

        if (audioSource != AudioSource.BLUETOOTH) {
            stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(audioSource == AudioSource.SPEAKER);

        if (previous != audioSource) {
            SdkEventBusProvider.get().post(new AudioSourceChangeEvent());
        }
    }

    @SuppressWarnings("deprecation")
    public void startBluetoothSco() {
        Logger.debug(LOG_TAG, "startBluetoothSco");
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    @SuppressWarnings("deprecation")
    private void stopBluetoothSco() {
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * True while wired headphones or a wired headset are plugged in.
     */
    @SuppressWarnings("deprecation")
    public boolean getHeadphoneState() {
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Entering communication switches the audio mode to in-communication and, on Bluetooth,
     * starts SCO. Leaving it returns to the normal mode, unless our own PTT is still active.
     */
    public void setAudioManagerCommunicationMode(boolean isInCommunication, boolean isPttActive) {
        Logger.debug(LOG_TAG, "setAudioManagerCommunicationMode isInCommunication " + isInCommunication + " isPttActive " + isPttActive);
        if (isInCommunication) {
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            audioManager.setSpeakerphoneOn(currentAudioSource == AudioSource.SPEAKER);
            if (currentAudioSource == AudioSource.BLUETOOTH) {
                startBluetoothSco();
            }
        } else {
            if (isPttActive) {
                return;
            }
            stopBluetoothSco();
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * A ringing cellular call takes the speaker away (the app calls this only while on the
     * speaker): voice moves to Bluetooth when its audio is connected, else to wired headphones
     * when plugged, else to the earpiece.
     */
    public void changeAudioSourceOnCellularStart() {
        if (bluetoothManager.isBluetoothAudioConnected()) {
            setAudioSource(AudioSource.BLUETOOTH);
        } else if (getHeadphoneState()) {
            setAudioSource(AudioSource.HEADPHONES);
        } else {
            setAudioSource(AudioSource.EARPIECE);
        }
    }

    public boolean isDuringCellularCall() {
        return PhoneStateReceiver.getCallState(context) != TelephonyManager.CALL_STATE_IDLE;
    }

    // endregion routing

    // region volume and focus

    public int getMaxVoiceVolume() {
        return audioManager.getStreamMaxVolume(VOICE_STREAM);
    }

    /**
     * Before Android 9 the platform does not report the minimum, so 0 is given.
     */
    public int getMinVoiceVolume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return audioManager.getStreamMinVolume(VOICE_STREAM);
        }
        return 0;
    }

    /**
     * The last known level kept in the settings for the current route (the service compares a
     * system volume change with it before storing the new level for that route).
     */
    public int getCurrentAudioSourceLevel() {
        SettingsModel settings = settingsProvider.getSettingsModel();
        switch (currentAudioSource) {
            case BLUETOOTH:
                return settings.getBluetoothLevel();
            case EARPIECE:
                return settings.getEarpieceLevel();
            case HEADPHONES:
                return settings.getHeadphonesLevel();
            default:
                return settings.getSpeakerLevel();
        }
    }

    public void setVolume(int volumeLevel) {
        audioManager.setStreamVolume(VOICE_STREAM, volumeLevel, 0);
    }

    /**
     * Sound boost raises the loudness of all output by SOUND_BOOST_GAIN_MB while on. Devices
     * without the effect play unboosted.
     */
    public void setSoundBoost(boolean isSoundBoost) {
        try {
            if (isSoundBoost) {
                if (loudnessEnhancer == null) {
                    loudnessEnhancer = new LoudnessEnhancer(0);
                }
                loudnessEnhancer.setTargetGain(SOUND_BOOST_GAIN_MB);
                loudnessEnhancer.setEnabled(true);
            } else if (loudnessEnhancer != null) {
                loudnessEnhancer.setEnabled(false);
                loudnessEnhancer.release();
                loudnessEnhancer = null;
            }
        } catch (RuntimeException e) {
            Logger.warn(LOG_TAG, "setSoundBoost - loudness effect unavailable", e);
            loudnessEnhancer = null;
        }
    }

    /**
     * Mutes or unmutes the music stream, so media players go quiet while disabled.
     */
    @SuppressWarnings("deprecation")
    public void muteMusicApplications(boolean disableMusic) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    disableMusic ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, disableMusic);
        }
    }

    @SuppressWarnings("deprecation")
    public void requestAudioFocus() {
        audioManager.requestAudioFocus(audioFocusChangeListener, VOICE_STREAM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @SuppressWarnings("deprecation")
    public void releaseAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    // endregion volume and focus

    // region indications

    public void playOpenPttSound() {
        playTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public void playClosePttSound() {
        playTone(ToneGenerator.TONE_PROP_ACK, 200);
    }

    public void playPendingPttSound() {
        playTone(ToneGenerator.TONE_PROP_PROMPT, 200);
    }

    public void playIncomingPtt() {
        playTone(ToneGenerator.TONE_PROP_BEEP2, 200);
    }

    public void playErrorSound() {
        playTone(ToneGenerator.TONE_PROP_NACK, 400);
    }

    public void playBusyPttSound() {
        playTone(ToneGenerator.TONE_SUP_BUSY, 600);
    }

    public void playInterruptionSound() {
        playTone(ToneGenerator.TONE_SUP_INTERCEPT_ABBREV, 600);
    }

    public void playEmergencyModeSound() {
        playTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 2000);
    }

    /**
     * Plays the device's default notification sound once.
     */
    public void doSoundNotification(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Vibrates now and once more shortly after, unless another long vibration starts meanwhile.
     */
    public void longVibrate() {
        lastVibrateTime = System.currentTimeMillis();
        vibrate();
        vibrateAgain(lastVibrateTime);
    }

    /**
     * The second vibration of longVibrate; skipped when a newer longVibrate replaced the one that
     * scheduled it.
     */
    protected void vibrateAgain(long vibrateOnReceiveTime) {
        if (vibrateOnReceiveTime != lastVibrateTime) {
            return;
        }
        vibrate();
    }

    @SuppressWarnings("deprecation")
    private void vibrate() {
        vibrator.vibrate(LONG_VIBRATE_MS);
    }

    /**
     * Each tone gets its own generator on the voice stream, released once the tone has played.
     */
    private void playTone(int toneType, int durationMs) {
        try {
            final ToneGenerator toneGenerator = new ToneGenerator(VOICE_STREAM, TONE_VOLUME);
            toneGenerator.startTone(toneType, durationMs);
            mainHandler.postDelayed(toneGenerator::release, durationMs + 100);
        } catch (RuntimeException e) {
            Logger.warn(LOG_TAG, "playTone - tone generator unavailable", e);
        }
    }

    // endregion indications
}
