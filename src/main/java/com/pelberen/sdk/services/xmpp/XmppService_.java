/*
 * Creates one XmppService_ for the whole process, bound to the application context, on the first
 * getInstance_ call. Creation fills the inherited dependency fields from each service's
 * getInstance_ method. Unlike the voip service, it calls no post-injection hook after the fields
 * are set.
 */
package com.pelberen.sdk.services.xmpp;

import android.content.Context;

import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.http.HttpManager_;
import com.pelberen.sdk.services.chatService.ChatAttachmentFileHelper_;
import com.pelberen.sdk.services.chatService.ChatService_;
import com.pelberen.sdk.services.contactsService.ContactsService_;
import com.pelberen.sdk.services.generalService.NetKeeper_;
import com.pelberen.sdk.services.generalService.RestService_;
import com.pelberen.sdk.services.generalService.PelbeRenPresenceService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XmppService_ extends XmppService {

    /**
     * Shared instance, set on the first getInstance_ call and returned on every later call.
     */
    private static XmppService_ instance_;
    private Context context_;
    private Object rootFragment_;

    private XmppService_(Context context) {
        context_ = context;
    }

    private XmppService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static XmppService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current OnViewChangedNotifier while the instance is built and restores it
            // afterward, so the caller's notifier is kept.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new XmppService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        contactsService = ContactsService_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        // The one-argument constructor is the only one that getInstance_ uses. As a result,
        // rootFragment_ is still null when it is passed to the attachment helper here.
        chatAttachmentAdapter = ChatAttachmentFileHelper_.getInstance_(context_, rootFragment_);
        netKeeper = NetKeeper_.getInstance_(context_);
        httpManager = HttpManager_.getInstance_(context_);
        settingsProvider = SettingsProvider_.getInstance_(context_);
        chatService = ChatService_.getInstance_(context_);
        pelbeRenPresenceService = PelbeRenPresenceService_.getInstance_(context_);
        context = context_;
    }

}
