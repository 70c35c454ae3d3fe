/*
 * Provides one shared SoundManager built from the application context. init_ injects the audio
 * manager, vibrator, shared settings provider, bluetooth manager and context, then calls
 * afterInject last, so that hook runs with all of them already set. Two methods are rerouted:
 * vibrateAgain runs the parent method on the UI thread after 1700 ms, and
 * changeAudioSourceOnCellularStart runs it on a background thread after 500 ms.
 */
package com.pelberen.sdk.common;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.pelberen.sdk.services.bluetooth.BluetoothManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoundManager_
    extends SoundManager
{

    private Context context_;
    private Object rootFragment_;

    private SoundManager_(Context context) {
        context_ = context;
    }

    private SoundManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SoundManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SoundManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static SoundManager_ instance_;

    private void init_() {
        // The audio service is taken from the application context.
        audioManager = ((AudioManager) context_.getApplicationContext().getSystemService(android.content.Context.AUDIO_SERVICE));
        vibrator = ((Vibrator) context_.getSystemService(Context.VIBRATOR_SERVICE));
        settingsProvider = SettingsProvider_.getInstance_(context_);
        bluetoothManager = BluetoothManager_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    protected void vibrateAgain(final long vibrateOnReceiveTime) {
        // The caller returns at once; the parent method runs on the UI thread 1700 ms later.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SoundManager_.super.vibrateAgain(vibrateOnReceiveTime);
            }

        }, 1700);
    }

    public void changeAudioSourceOnCellularStart() {
        // Queued on the background executor with a 500 ms delay, so the caller does not wait for
        // the audio change.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {
            

            public void execute() {
                try {
                    SoundManager_.super.changeAudioSourceOnCellularStart();
                } catch (Throwable e) {
                    // Any throwable from the parent method goes to the default uncaught-exception
                    // handler, with the executor thread named as its source.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
