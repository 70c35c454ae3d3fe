/*
 * Provides one shared NativeCameraHelper, created lazily from the application context, and runs
 * every connectNativeCamera call on the UI thread. On the first getInstance_ call the view-change
 * notifier is swapped to null, and init_ copies the stored context into the parent's field before
 * the notifier is restored. The connect override posts the parent method with no delay, so callers
 * may return before the camera opens.
 */
package com.pelberen.sdk.common;

import android.content.Context;
import android.view.TextureView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NativeCameraHelper_
    extends NativeCameraHelper
{

    private Context context_;
    private Object rootFragment_;

    private NativeCameraHelper_(Context context) {
        context_ = context;
    }

    private NativeCameraHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static NativeCameraHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Stores the application context rather than the one passed in; later calls return
            // this instance whatever context they pass.
            instance_ = new NativeCameraHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static NativeCameraHelper_ instance_;

    private void init_() {
        context = context_;
    }

    protected void connectNativeCamera(final Context appContext, final TextureView textureView, final boolean isCameraFacingFront) {
        // The parent's isStopped and isCameraUseDisabled checks run when this task executes, not
        // when it is posted.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                NativeCameraHelper_.super.connectNativeCamera(appContext, textureView, isCameraFacingFront);
            }

        }, 0);
    }

}
