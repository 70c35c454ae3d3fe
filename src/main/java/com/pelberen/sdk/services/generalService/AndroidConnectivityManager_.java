/*
 * Provides one lazily created AndroidConnectivityManager bound to the application context, sets
 * the platform ConnectivityManager and runs afterInject. It also overrides the deferred handler,
 * so each network check is retried one second later on BackgroundExecutor instead of looping on
 * the calling thread.
 */
package com.pelberen.sdk.services.generalService;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelberen.sdk.receivers.events.DeviceConnectivityChangeEvent;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AndroidConnectivityManager_
    extends AndroidConnectivityManager
{

    private Context context_;

    private Object rootFragment_;

    private static AndroidConnectivityManager_ instance_;

    private AndroidConnectivityManager_(Context context) {
        context_ = context;
    }

    private AndroidConnectivityManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The first call fixes the instance, and later calls ignore their context. The view-change
     * notifier is cleared during construction and restored afterwards.
     */
    public static AndroidConnectivityManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AndroidConnectivityManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Must be set before afterInject, which reads it in initialize.
        connectivityManager = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
        afterInject();
    }

    @Override
    protected void handleConnectionChangeEventDelayed(final DeviceConnectivityChangeEvent event) {
        // The 1000 is the delay in milliseconds. Any failure is handed to the default uncaught
        // exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {
            @Override
            public void execute() {
                try {
                    AndroidConnectivityManager_.super.handleConnectionChangeEventDelayed(event);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
