/*
 * Creates one LanguageManager per process on first request and hands it the settings manager and
 * application context. It then runs afterInject, which needs both set before it reads the settings
 * and registers for events.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LanguageManager_
    extends LanguageManager
{

    private static LanguageManager_ instance;
    private Context appContext;
    private Object rootFragment;

    private LanguageManager_(Context context) {
        appContext = context;
    }

    private LanguageManager_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
    }

    public static LanguageManager_ getInstance_(Context context) {
        if (instance == null) {
            // No view-change notifier is active during construction, and the previous one is
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new LanguageManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        settingsManager = SettingsManager_.getInstance_(appContext);
        context = appContext;
        afterInject();
    }

}
