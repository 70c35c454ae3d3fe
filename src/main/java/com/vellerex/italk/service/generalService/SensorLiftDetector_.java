/*
 * Lazily creates one process-wide detector bound to the application context. It fills
 * sensorManager and context, then runs afterInject() so the accelerometer is looked up once.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;
import android.hardware.SensorManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SensorLiftDetector_
        extends SensorLiftDetector {

    private static SensorLiftDetector_ instance_;

    private Context context_;

    private Object rootFragment_;

    private SensorLiftDetector_(Context context) {
        context_ = context;
    }

    private SensorLiftDetector_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SensorLiftDetector_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the singleton is built and
            // restored afterwards, keeping its creation separate from any view being set up.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SensorLiftDetector_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        sensorManager = ((SensorManager) context_.getSystemService(Context.SENSOR_SERVICE));
        context = context_;
        afterInject();
    }

}
