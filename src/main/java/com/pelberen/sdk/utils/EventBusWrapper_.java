/*
 * Holds a single process-wide EventBusWrapper, created lazily from the application context. While
 * the instance is built, getInstance_ replaces the current OnViewChangedNotifier with null and
 * then restores the previous one; init_ does nothing.
 */
package com.pelberen.sdk.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventBusWrapper_
        extends EventBusWrapper {
    private static EventBusWrapper_ instance_;
    private Context context_;
    private Object rootFragment_;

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
            // The application context is stored, not the given one, so the long-lived instance
            // doesn't hold on to an activity.
            instance_ = new EventBusWrapper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }

}
