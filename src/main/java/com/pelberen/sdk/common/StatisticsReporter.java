/*
 * Static hooks for reporting screen views, registration, push-to-talk, calls, chat and speaker
 * mode; every method body is empty, so calls have no effect and their arguments are ignored.
 */
package com.pelberen.sdk.common;

import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.RegisterState;

public class StatisticsReporter {
    
    public static void reportScreenView(String screenName) {
    }

    public static void reportRegistration(RegisterState registerState) {
    }

    public static void reportPtt(Call call, PttState pttState) {
    }

    public static void reportCall(Call call) {
    }
    
   public static void reportChat(boolean hasLinkBubble, ChatConversationMessageState chatConversationMessageState) {
    }

    public static void reportSpekaer(boolean speakerMode) {
    }
}
