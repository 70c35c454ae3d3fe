/*
 * Builds the ActivityService on the first request and returns that same object on every later one.
 * Building it first fills the fields the superclass relies on, and only then lets the superclass
 * finish its own setup.
 */
package com.pelberen.sdk.services.callLogsService;

import android.content.Context;

import com.pelberen.sdk.services.chatService.ChatService_;
import com.pelberen.sdk.services.contactsService.ContactsService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Single shared ActivityService bound to the application context. init_ injects the database
 * helper and the contacts and chat services, then runs afterInject.
 */
public final class ActivityService_
    extends ActivityService
{

    private Context context_;
    private Object rootFragment_;
    private static ActivityService_ instance_;

    private ActivityService_(Context context) {
        context_ = context;
    }

    private ActivityService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ActivityService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is cleared while the instance is built and restored afterwards,
            // so construction is not reported to a notifier the caller had active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, so the shared instance does
            // not hold on to one particular activity.
            instance_ = new ActivityService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // rootFragment_ is null here, since only the one-argument constructor is used; the
        // helper's getInstance_ makes a new object, so this service owns its own helper.
        callLogsDbHelper = CallLogsDbHelper_.getInstance_(context_, rootFragment_);
        contactsService = ContactsService_.getInstance_(context_);
        chatService = ChatService_.getInstance_(context_);
        context = context_;
        // Runs last, so every field set above is in place before it does.
        afterInject();
    }

}
