/*
 * Single shared GpsLocationManager that wires its context and moves continuous-update startup onto
 * the UI thread. getInstance_ builds the instance from the application context on the first call
 * only, later context arguments are ignored, and init_ fills the inherited context field and
 * registers with the event bus before any other method runs.
 */
package com.pelberen.sdk.services.Location;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GpsLocationManager_ extends GpsLocationManager {
    private Context context_;
    private Object rootFragment_;

    private static GpsLocationManager_ instance_;

    private GpsLocationManager_(Context context) {
        context_ = context;
    }

    private GpsLocationManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static GpsLocationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GpsLocationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        afterInject();
    }

    @Override
    protected void startLocationUpdates(final boolean alwaysHighAccuracy) {
        // Every startLocationUpdates call, including from start and getHighAccuracyLocation, is
        // posted to the UI thread with no delay, so it may run after the caller returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GpsLocationManager_.super.startLocationUpdates(alwaysHighAccuracy);
            }
        }, 0L);
    }
}
