package com.vellerex.italk;

import android.app.Application;
import android.content.Context;

import com.vellerex.italk.gui.managers.DisplayAppManager_;
import com.vellerex.italk.service.ApplicationLifecycleHandler;
import com.pelberen.sdk.common.Logger;

/**
 * The application. It keeps the application context for code that has none of its own, and
 * registers the lifecycle handler that posts the foreground and background events.
 */
public class iTalkApp extends Application {

    private static final String TAG = "iTalkApp";

    private static Context context;
    /**
     * The signed-in user that a crash is reported for. Empty until an account is loaded.
     */
    private static String crashReportingUserId = "";
    private static boolean isCrashReportingInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        ApplicationLifecycleHandler applicationLifecycleHandler = new ApplicationLifecycleHandler();
        registerActivityLifecycleCallbacks(applicationLifecycleHandler);
        registerComponentCallbacks(applicationLifecycleHandler);
        // Created before sign-in, so that the organisation profile of the first sign-in is kept.
        DisplayAppManager_.getInstance_(this);
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * There is no crash service: an uncaught exception is written to the log with the user id,
     * then handed to the handler that was installed before. Later calls only replace the user id.
     */
    public static void initCrashReporting(String userId) {
        crashReportingUserId = userId;

        if (isCrashReportingInitialized) {
            return;
        }
        isCrashReportingInitialized = true;

        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Logger.error(TAG, "Uncaught exception in thread " + thread.getName() + " for user " + crashReportingUserId, throwable);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        });
    }
}
