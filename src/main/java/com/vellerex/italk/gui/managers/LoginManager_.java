/*
 * Provides one shared LoginManager instance bound to the application context, filling its
 * inherited service connection and application data managers with their own shared instances
 * before handing it out.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginManager_
        extends LoginManager {

    private Context context_;
    private Object rootFragment_;

    private static LoginManager_ instance_;

    private LoginManager_(Context context) {
        context_ = context;
    }

    private LoginManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LoginManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the instance is built and restored
            // afterwards, so building the shared instance is not tied to whatever notifier the
            // caller had active.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LoginManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(context_);
        applicationDataManager = ApplicationDataManager_.getInstance_(context_);
    }

}
