/*
 * Supplies one HistorySearchManager per process. It is created on the first call from the
 * application context and given the shared service-connection manager. Later calls return that
 * same instance, whatever context they pass.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistorySearchManager_
    extends HistorySearchManager
{

    private static HistorySearchManager_ instance;
    private Context appContext;
    private Object rootFragment;

    private HistorySearchManager_(Context context) {
        appContext = context;
    }

    private HistorySearchManager_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
    }

    public static HistorySearchManager_ getInstance_(Context context) {
        if (instance == null) {
            // Construction runs with no view-change notifier set, and the caller's notifier is
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new HistorySearchManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        // Only the service connection is set; this class has no afterInject step.
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(appContext);
    }

}
