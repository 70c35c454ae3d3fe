/*
 * Supplies the single shared MapManager on the application context with its service connection
 * manager injected, and moves setEnableUsersLocations onto a background task so the caller returns
 * at once.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapManager_
        extends MapManager {

    private Context context_;
    private Object rootFragment_;

    private static MapManager_ instance_;

    private MapManager_(Context context) {
        context_ = context;
    }

    private MapManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static MapManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the notifier during construction and restoring it afterwards keeps the
            // build independent of any notifier the caller had active.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MapManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(context_);
    }

    @Override
    public void setEnableUsersLocations(final Boolean val) {
        // Queued with no delay; the parent method still does the bound-service null check, now on
        // the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MapManager_.super.setEnableUsersLocations(val);
                } catch (Throwable e) {
                    // A failure inside the task is handed to the default uncaught exception
                    // handler, so it is reported like any uncaught failure.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
