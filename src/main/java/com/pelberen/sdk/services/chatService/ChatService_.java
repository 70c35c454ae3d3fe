/*
 * Keeps one shared chat service per process: getInstance_ builds it on the first call from the
 * application context, wires in the other services' shared instances, then runs afterInject. Two
 * parent methods are overridden so that calling them only queues the parent's work on the
 * AndroidAnnotations background executor and returns at once.
 */
package com.pelberen.sdk.services.chatService;

import android.content.Context;

import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.services.Location.LocationService_;
import com.pelberen.sdk.services.callLogsService.ActivityService_;
import com.pelberen.sdk.services.contactsService.ContactsService_;
import com.pelberen.sdk.services.voipService.VoipService_;
import com.pelberen.sdk.services.xmpp.XmppService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatService_
    extends ChatService
{

    private Context context_;
    private Object rootFragment_;
    /**
     * Returned by every getInstance_ call after the first.
     */
    private static ChatService_ instance_;

    private ChatService_(Context context) {
        context_ = context;
    }

    private ChatService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ChatService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the instance is built and restores the
            // caller's afterwards, so construction sees no notifier instead of the caller's.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps this long-lived instance from holding whatever
            // shorter-lived context the caller passed.
            instance_ = new ChatService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * All dependency fields and the inherited context are assigned before afterInject runs, so
     * afterInject can use any of them.
     */
    private void init_() {
        contactsService = ContactsService_.getInstance_(context_);
        xmppService = XmppService_.getInstance_(context_);
        voipService = VoipService_.getInstance_(context_);
        chatDbAdapter = ChatDbAdapter_.getInstance_(context_, rootFragment_);
        chatAttachmentFileHelper = ChatAttachmentFileHelper_.getInstance_(context_, rootFragment_);
        activityService = ActivityService_.getInstance_(context_);
        settingsProvider = SettingsProvider_.getInstance_(context_);
        locationService = LocationService_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    /**
     * Returns immediately; the parent's send runs later on a background thread with zero delay, so
     * the caller sees no result or exception from it.
     */
    @Override
    protected void sendMessageAttachment(final boolean isGroup, final String participantId, final String chatFileAttach, final String extraMessage, final ChatMessage chatMessage, final String chatConversationId, final String attachedMessageId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ChatService_.super.sendMessageAttachment(isGroup, participantId, chatFileAttach, extraMessage, chatMessage, chatConversationId, attachedMessageId);
                } catch (Throwable e) {
                    // Any Throwable from the parent goes to the default uncaught exception
                    // handler, reported against the worker thread, instead of being lost inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The conversation id and limit are captured as final values and used when the queued task
     * runs.
     */
    @Override
    protected void getRemoteChatMessageFromConversationAtBackground(final String chatConversationId, final int limit) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ChatService_.super.getRemoteChatMessageFromConversationAtBackground(chatConversationId, limit);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
