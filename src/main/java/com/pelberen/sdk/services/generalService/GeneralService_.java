/*
 * Supplies one process-wide GeneralService, built on first request from the application context
 * and filled with the shared AndroidConnectivityManager_ and NetKeeper_ instances.
 */
package com.pelberen.sdk.services.generalService;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeneralService_
    extends GeneralService
{

    private Context appContext;
    private Object rootFragment;
    private static GeneralService_ instance_;

    private GeneralService_(Context context) {
        appContext = context;
    }

    private GeneralService_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
    }

    /**
     * Creates the instance lazily on the first call. Later calls ignore their context argument and
     * return the same object. The view-change notifier is set to null while init_ runs and
     * restored afterwards.
     */
    public static GeneralService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GeneralService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        androidConnectivityManager = AndroidConnectivityManager_.getInstance_(appContext);
        netKeeper = NetKeeper_.getInstance_(appContext);
        context = appContext;
    }

}
