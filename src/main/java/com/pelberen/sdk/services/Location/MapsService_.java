/*
 * A singleton subclass of MapsService that supplies RestService and moves map loading off the
 * caller's thread. The first getInstance_ call builds the instance on the application context and
 * runs init_ before returning it; later calls reuse that instance. requestIndoorMaps is
 * overridden, so calls from start() and from every sync run the parent download and parsing as a
 * BackgroundExecutor task, and the table is swapped in when that task finishes.
 */
package com.pelberen.sdk.services.Location;

import android.content.Context;

import com.pelberen.sdk.services.generalService.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapsService_
    extends MapsService
{

    private Context context_;
    private Object rootFragment_;
    private static MapsService_ instance_;

    private MapsService_(Context context) {
        context_ = context;
    }

    private MapsService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static MapsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set to null while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MapsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        restService = RestService_.getInstance_(context_);
    }

    /**
     * Runs the indoor maps request on a BackgroundExecutor thread.
     */
    @Override
    protected void requestIndoorMaps() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MapsService_.super.requestIndoorMaps();
                } catch (Throwable e) {
                    // Any throwable from loading goes to the default uncaught-exception handler
                    // instead of ending silently inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
