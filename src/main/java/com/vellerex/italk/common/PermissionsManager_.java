/*
 * Holds the single PermissionsManager instance. getInstance_ builds it once on the application
 * context, and init_ fills the injected context and manager beans before the instance is returned.
 */
package com.vellerex.italk.common;

import android.content.Context;

import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PermissionsManager_
    extends PermissionsManager
{

    private Context context_;
    private Object rootFragment_;
    private static PermissionsManager_ instance_;

    private PermissionsManager_(Context context) {
        context_ = context;
    }

    private PermissionsManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PermissionsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current OnViewChangedNotifier is swapped out during construction and put back
            // afterwards, so the caller's notifier stays unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps the shared instance from holding an Activity.
            instance_ = new PermissionsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(context_);
        settingsManager = SettingsManager_.getInstance_(context_);
        context = context_;
    }

}
