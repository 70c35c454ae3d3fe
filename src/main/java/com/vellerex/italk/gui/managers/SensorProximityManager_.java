/*
 * Builds the single shared SensorProximityManager on the application context, filling its system
 * services and context directly and then running its post-injection setup.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.PowerManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SensorProximityManager_
        extends SensorProximityManager {

    private Context context_;
    private Object rootFragment_;

    private static SensorProximityManager_ instance_;

    private SensorProximityManager_(Context context) {
        context_ = context;
    }

    private SensorProximityManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SensorProximityManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SensorProximityManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        powerManager = ((PowerManager) context_.getSystemService(Context.POWER_SERVICE));
        sensorManager = ((SensorManager) context_.getSystemService(Context.SENSOR_SERVICE));
        context = context_;
        // Must come after the assignments above, because afterInject reads powerManager and
        // sensorManager; called earlier, the wake lock and sensor would stay null.
        afterInject();
    }

}
