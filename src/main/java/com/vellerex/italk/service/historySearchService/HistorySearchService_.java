/*
 * Singleton of the history service; init_ injects the helper singleton and the application context
 * and then runs afterInject, so the returned instance already has an open database and a loaded
 * list.
 */
package com.vellerex.italk.service.historySearchService;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistorySearchService_
    extends HistorySearchService
{

    private Context context_;
    private Object rootFragment_;
    private static HistorySearchService_ instance_;

    private HistorySearchService_(Context context) {
        context_ = context;
    }

    private HistorySearchService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static HistorySearchService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HistorySearchService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Must be set before afterInject, which calls getWritableDatabase on this helper.
        historySearchDbHelper = HistorySearchDbHelper_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
