/*
 * Provides one shared SettingsProvider, created lazily on the first getInstance_ call. init_
 * injects nothing, so the instance starts with the default models built by the parent constructor.
 */
package com.pelberen.sdk.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsProvider_
    extends SettingsProvider
{

    private Context context_;
    private Object rootFragment_;

    private SettingsProvider_(Context context) {
        context_ = context;
    }

    private SettingsProvider_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SettingsProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Later calls return this first instance whatever context they pass.
            instance_ = new SettingsProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static SettingsProvider_ instance_;

    private void init_() {
    }

}
