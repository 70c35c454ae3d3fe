/*
 * Builds one DisplayAppManager for the whole process on first request. init_ loads the three
 * preference keys from string resources and sets the settings manager and context. It calls
 * afterInject only after that, because the base class reads preferences under those keys.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;
import android.content.res.Resources;

import com.vellerex.italk.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DisplayAppManager_
    extends DisplayAppManager
{

    private static DisplayAppManager_ instance;
    private Context appContext;
    private Object rootFragment;

    private DisplayAppManager_(Context context) {
        appContext = context;
    }

    private DisplayAppManager_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
    }

    public static DisplayAppManager_ getInstance_(Context context) {
        if (instance == null) {
            // The instance is built with no view-change notifier set, and the caller's notifier is
            // put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new DisplayAppManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        Resources resources_ = appContext.getResources();
        key_pref_display_mode = resources_.getString(R.string.key_pref_display_mode);
        key_pref_primary_color = resources_.getString(R.string.key_pref_primary_color);
        key_pref_app_logo_path = resources_.getString(R.string.key_pref_app_logo_path);
        settingsManager = SettingsManager_.getInstance_(appContext);
        context = appContext;
        // This call must come last: before this point context and the keys are null, and the
        // preference reads in afterInject would dereference a null context.
        afterInject();
    }

}
