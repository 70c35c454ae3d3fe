/*
 * Builds the one process-wide LoginService, fills in its injected beans, and moves each
 * @Background method onto BackgroundExecutor. getInstance_ creates the instance on the first call
 * from the application context, assigns the collaborating singletons in init_, then calls
 * afterInject, so bus registration happens only after every field is set. Each overridden method
 * wraps the parent call in an executor task with the delay given in its annotation.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;

import com.vellerex.italk.service.models.AppSettings;
import com.pelberen.sdk.PelbeRenSdk_;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.services.generalService.ApplicationVersionsService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginService_
    extends LoginService
{

    /**
     * Created on the first getInstance_ call and returned on every later call.
     */
    private static LoginService_ instance_;
    private Context context_;
    private Object rootFragment_;

    private LoginService_(Context context) {
        context_ = context;
    }

    private LoginService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LoginService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the active view-change notifier while the bean is built and restores the
            // previous one afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used instead of the caller's, so no Activity is kept by
            // the singleton.
            instance_ = new LoginService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        settingsService = SettingsService_.getInstance_(context_);
        sdkLoginService = com.pelberen.sdk.services.generalService.LoginService_.getInstance_(context_);
        applicationVersionsService = ApplicationVersionsService_.getInstance_(context_);
        pelbeRenSdk = PelbeRenSdk_.getInstance_(context_);
        // The base class's context is set before afterInject; initialize and the permission checks
        // read it later.
        context = context_;
        // Called last, once every bean field above is assigned.
        afterInject();
    }

    @Override
    public void initialize(final AppSettings appSettingsModel) {
        // Zero delay: the parent's initialize runs on an executor thread rather than the caller's.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginService_.super.initialize(appSettingsModel);
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onConnectivityChange(final Connectivity connectivity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginService_.super.onConnectivityChange(connectivity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void loginWithOtpDelayed() {
        // The 3000 ms delay applies the parent's @Background(delay = 3000).
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000L, "") {


            @Override
            public void execute() {
                try {
                    LoginService_.super.loginWithOtpDelayed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void handleRequestUserTokenByOtpCodeResult(final String userToken) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Storing the token and requesting the access token happen away from the
                    // listener's thread.
                    LoginService_.super.handleRequestUserTokenByOtpCodeResult(userToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
