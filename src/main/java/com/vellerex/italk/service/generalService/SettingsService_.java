/*
 * Lazily builds a single SettingsService bound to the application context and returns that same
 * instance on every later call, whatever context is passed.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsService_
        extends SettingsService {

    private static SettingsService_ instance_;

    private Context context_;

    private Object rootFragment_;

    private SettingsService_(Context context) {
        context_ = context;
    }

    private SettingsService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SettingsService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Taking the application context rather than the caller's keeps the shared instance
            // from holding an activity's context.
            instance_ = new SettingsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
