/*
 * Provides one shared PlacesManager, created on the first getInstance_ call from the application
 * context. init_ injects the shared HttpManager that getPlaces uses to fetch data. The view-change
 * notifier is set to null during construction and restored afterward.
 */
package com.pelberen.sdk.common;

import android.content.Context;

import com.pelberen.sdk.http.HttpManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlacesManager_
    extends PlacesManager
{

    private Context context_;
    private Object rootFragment_;

    private PlacesManager_(Context context) {
        context_ = context;
    }

    private PlacesManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PlacesManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PlacesManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static PlacesManager_ instance_;

    private void init_() {
        httpManager = HttpManager_.getInstance_(context_);
    }

}
