/*
 * Supplies one process-wide BluetoothManager built with the application context. getInstance_
 * creates it on the first call, injects the SoundManager and the context through init_, and
 * returns the same instance afterwards, ignoring later context arguments. The library's
 * view-change notifier is set to null while the instance is built and restored afterwards.
 */
package com.pelberen.sdk.services.bluetooth;

import android.content.Context;

import com.pelberen.sdk.common.SoundManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothManager_
    extends BluetoothManager
{

    private Context context_;
    private static BluetoothManager_ instance_;
    private Object rootFragment_;

    private BluetoothManager_(Context context) {
        context_ = context;
    }

    private BluetoothManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static BluetoothManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BluetoothManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        soundManager = SoundManager_.getInstance_(context_ );
        context = context_;
    }

}
