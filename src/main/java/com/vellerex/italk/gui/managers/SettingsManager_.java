/*
 * Creates and holds the single SettingsManager and wires its dependencies. On first call,
 * getInstance_ builds it with the application context and runs init_ to fill the
 * service-connection and application-data fields. Later calls return that same object.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsManager_
        extends SettingsManager {

    private Context context_;
    private Object rootFragment_;

    private static SettingsManager_ instance_;

    private SettingsManager_(Context context) {
        context_ = context;
    }

    private SettingsManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SettingsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built and restored afterwards,
            // so building it does not tie it to whichever notifier was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SettingsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(context_);
        applicationDataManager = ApplicationDataManager_.getInstance_(context_);
    }

}
