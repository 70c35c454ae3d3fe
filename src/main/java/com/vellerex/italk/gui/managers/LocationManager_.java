/*
 * Returns one LocationManager per process, created on the first call from the application context
 * and given the shared service-connection manager. The base constructor has already registered the
 * instance for events before that field is set.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationManager_
    extends LocationManager
{

    private static LocationManager_ instance;
    private Context appContext;
    private Object rootFragment;

    private LocationManager_(Context context) {
        appContext = context;
    }

    private LocationManager_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
    }

    public static LocationManager_ getInstance_(Context context) {
        if (instance == null) {
            // Construction happens with no view-change notifier set, and the caller's notifier is
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new LocationManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(appContext);
    }

}
