/*
 * Lazily builds one shared manager on the application context; init_() sets context before calling
 * afterInject(), because the TextToSpeech engine is created from that context.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TextToSpeechManager_
        extends TextToSpeechManager {

    private static TextToSpeechManager_ instance_;

    private Context context_;

    private Object rootFragment_;

    private TextToSpeechManager_(Context context) {
        context_ = context;
    }

    private TextToSpeechManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static TextToSpeechManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared for construction and restored afterwards.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TextToSpeechManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    /**
     * Runs only on first creation, so the speech engine is built a single time per process.
     */
    private void init_() {
        context = context_;
        afterInject();
    }

}
