/*
 * Tracks whether any activity of the app is visible by watching activity resume and pause calls.
 * It posts an ApplicationMoveToBackground event carrying true when the app goes to background and
 * false when it returns. A pause does not report background at once: it schedules a check 500 ms
 * later, and a following resume cancels that check, so moving between activities raises no event.
 * Every created activity is also forced to landscape.
 */
package com.vellerex.italk.service;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.vellerex.italk.service.events.ApplicationMoveToBackground;
import com.vellerex.italk.service.utils.ServiceEventBusProvider;
import com.pelberen.sdk.common.Logger;

public class ApplicationLifecycleHandler
        implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static final String TAG = "ApplicationLifecycleHandler";
    /**
     * Static, so this flag is shared by all instances and read through isIsInForeground; it starts
     * false, so the first resume reports foreground.
     */
    private static boolean isInForeground;
    private boolean isPaused = true;
    private Handler handler = new Handler();
    /**
     * The pending background check, kept so that a later pause or resume can cancel it before it
     * runs.
     */
    private Runnable runnable;

    static boolean isIsInForeground() {
        return isInForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            // A RuntimeException from forcing the orientation is swallowed, so activity creation
            // continues.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isPaused = false;
        boolean wasBackground = !isInForeground;
        isInForeground = true;

        if (runnable != null) handler.removeCallbacks(runnable);
        // Only the background-to-foreground transition is reported; a resume while already in
        // foreground posts nothing.
        if (wasBackground) notifyApplicationVisibilityChanged();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;

        // Report background only if no activity resumes within the delay
        if (runnable != null) handler.removeCallbacks(runnable);
        handler.postDelayed(runnable = () -> {
            // Example: activity A pauses at 0 ms and B resumes at 200 ms; the resume removes this
            // check, so nothing is posted. With no resume, at 500 ms the flag flips to false and a
            // background event goes out.
            if (isInForeground && isPaused) {
                isInForeground = false;
                notifyApplicationVisibilityChanged();
            }
        }, 500);
    }

    private void notifyApplicationVisibilityChanged() {
        Logger.info(TAG, isInForeground ? "Application in foreground" : "Application in background");
        // The event flag is the inverse of isInForeground, so true means the app is now in
        // background.
        ServiceEventBusProvider.get().postSticky(new ApplicationMoveToBackground(!isInForeground));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
