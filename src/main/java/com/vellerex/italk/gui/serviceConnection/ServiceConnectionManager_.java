/*
 * Supplies one process-wide ServiceConnectionManager. The first getInstance_ call builds it with
 * the application context, copies that context into the inherited field and runs afterInject,
 * which starts and binds the service. Later calls return the same object and ignore the context
 * they pass.
 */
package com.vellerex.italk.gui.serviceConnection;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceConnectionManager_
        extends ServiceConnectionManager {
    private static ServiceConnectionManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private ServiceConnectionManager_(Context context) {
        context_ = context;
    }

    private ServiceConnectionManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ServiceConnectionManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ServiceConnectionManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        afterInject();
    }

}
