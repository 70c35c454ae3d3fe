/*
 * Supplies one lazily created ApplicationVersionsService bound to the application context, setting
 * the REST client, settings provider and context before afterInject. It overrides
 * getApplicationNewVersionData to hand each request to BackgroundExecutor with no delay. Timer
 * ticks and other callers therefore return at once, and the network call runs off their thread.
 */
package com.pelberen.sdk.services.generalService;

import android.content.Context;

import com.pelberen.sdk.common.SettingsProvider_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationVersionsService_
    extends ApplicationVersionsService
{

    private Context context_;

    private Object rootFragment_;

    private static ApplicationVersionsService_ instance_;

    private ApplicationVersionsService_(Context context) {
        context_ = context;
    }

    private ApplicationVersionsService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call builds the instance; later contexts are ignored.
     */
    public static ApplicationVersionsService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ApplicationVersionsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        xdmService = RestService_.getInstance_(context_);
        settingsProvider = SettingsProvider_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    @Override
    public void getApplicationNewVersionData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Runs the base version, which still serializes overlapping requests on its
                    // lock. Any failure goes to the default uncaught exception handler.
                    ApplicationVersionsService_.super.getApplicationNewVersionData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
