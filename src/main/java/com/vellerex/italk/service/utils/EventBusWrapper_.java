/*
 * Lazily creates one EventBusWrapper_ bound to the application context. Its init_ sets no
 * EventBus, so posts are disabled and every bus call needs setEventBus first. It is a separate
 * object from the wrapper that ServiceEventBusProvider builds.
 */
package com.vellerex.italk.service.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventBusWrapper_
        extends EventBusWrapper {

    private Context context_;

    private Object rootFragment_;

    private static EventBusWrapper_ instance_;

    private EventBusWrapper_(Context context) {
        context_ = context;
    }

    private EventBusWrapper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static EventBusWrapper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's, so the cached singleton
            // does not hold a shorter-lived context.
            instance_ = new EventBusWrapper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
