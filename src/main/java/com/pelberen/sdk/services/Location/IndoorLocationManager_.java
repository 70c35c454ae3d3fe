/*
 * A singleton subclass of IndoorLocationManager that wires in its Android and service dependencies
 * and moves hotspot loading off the caller's thread. The first getInstance_ call builds the
 * instance on the application context and runs init_, so wifiManager, restService and context are
 * set before any caller can use it. requestHotspots is overridden, so calls from start() and from
 * the sync listener both run the parent lookup as a BackgroundExecutor task.
 */
package com.pelberen.sdk.services.Location;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.pelberen.sdk.services.generalService.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndoorLocationManager_
    extends IndoorLocationManager
{

    private Context context_;
    private Object rootFragment_;
    private static IndoorLocationManager_ instance_;

    private IndoorLocationManager_(Context context) {
        context_ = context;
    }

    private IndoorLocationManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static IndoorLocationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set to null while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new IndoorLocationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // "wifi" is the system service name for WifiManager, the same value as
        // Context.WIFI_SERVICE.
        wifiManager = ((WifiManager) context_.getApplicationContext().getSystemService("wifi"));
        restService = RestService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Runs the hotspot request on a BackgroundExecutor thread.
     */
    @Override
    protected void requestHotspots() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    IndoorLocationManager_.super.requestHotspots();
                } catch (Throwable e) {
                    // Any throwable from the lookup goes to the default uncaught-exception handler
                    // instead of ending silently inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
