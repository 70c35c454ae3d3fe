/*
 * Owns one text-to-speech engine, created after injection. It sets the engine's language to US
 * English once the engine reports ready, and speaks strings on request.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.Locale;

@EBean(scope = EBean.Scope.Singleton)
public class TextToSpeechManager implements TextToSpeech.OnInitListener {

    @RootContext
    Context context;
    private TextToSpeech textToSpeech;
    private final static String LOG_TAG = TextToSpeechManager.class.getSimpleName();

    @AfterInject
    public void afterInject(){
        textToSpeech = new TextToSpeech(context,this);
    }

    /**
     * Called back by the engine after construction; a failed start or an unsupported language is
     * only logged, and speak() stays callable.
     */
    @Override
    public void onInit(int status) {
        int result;
        if (status == TextToSpeech.SUCCESS) {
            result = textToSpeech.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e(LOG_TAG, "textToSpeech Language is not supported");
            }
        } else {
            Log.e(LOG_TAG,"textToSpeech initialize Failed");
        }
    }

    public void speak(String textToSpeak) {
        // QUEUE_FLUSH drops whatever is being spoken or queued, so the newest text replaces the
        // old.
        int queueMode = TextToSpeech.QUEUE_FLUSH;
        textToSpeech.speak(textToSpeak, queueMode, null);
    }
}
