/*
 * Singleton HttpManager created on the first getInstance_ call with the application context.
 * During creation the current OnViewChangedNotifier is set to null and then restored around the
 * call to init_, which has no body.
 */
package com.pelberen.sdk.http;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HttpManager_ extends HttpManager {
    private Context context;
    private Object rootFragment;

    private static HttpManager_ instance;

    private HttpManager_(Context context) {
        this.context = context;
    }

    private HttpManager_(Context context, Object rootFragment) {
        this.context = context; this.rootFragment = rootFragment;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static HttpManager_ getInstance_(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new HttpManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
    }

}
