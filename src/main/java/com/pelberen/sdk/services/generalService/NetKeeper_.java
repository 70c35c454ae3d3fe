/*
 * Provides one NetKeeper instance per process, tied to the application context. The first
 * getInstance_ call builds it with the view-change notifier cleared and then restored. Later calls
 * return that same object, and init_ has nothing to wire.
 */
package com.pelberen.sdk.services.generalService;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetKeeper_
        extends NetKeeper {

    private Context context_;
    private Object rootFragment_;

 
    private NetKeeper_(Context context) {
        super();
        context_ = context;
    }

    private NetKeeper_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static NetKeeper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NetKeeper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static NetKeeper_ instance_;

    private void init_() {
    }

}
