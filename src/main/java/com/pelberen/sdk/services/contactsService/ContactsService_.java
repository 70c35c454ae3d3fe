/*
 * Keeps a single ContactsService_ per process, created on first request from the application
 * context and then given its collaborators through init_.
 */
package com.pelberen.sdk.services.contactsService;

import android.content.Context;

import com.pelberen.sdk.common.PermissionsManager_;
import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.services.generalService.RestService_;
import com.pelberen.sdk.services.xmpp.XmppService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsService_
  extends ContactsService
{

  private Context context_;
  private Object rootFragment_;
  private static ContactsService_ instance_;

  private ContactsService_(Context context) {
    context_ = context;
  }

  private ContactsService_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  public static ContactsService_ getInstance_(Context context) {
    if (instance_ == null) {
      // The current view-change notifier is cleared while the instance is built and initialized,
      // then put back, so the caller's notifier is unchanged afterwards.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new ContactsService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    // These inherited fields are filled in before afterInject runs; rootFragment_ is still null on
    // the getInstance_ path, so the database helper gets no fragment.
    contactsDbHelper = ContactsDbHelper_.getInstance_(context_, rootFragment_);
    permissionsManager = PermissionsManager_.getInstance_(context_);
    restService = RestService_.getInstance_(context_);
    xmppService = XmppService_.getInstance_(context_);
    settingsProvider = SettingsProvider_.getInstance_(context_);
    context = context_;
    afterInject();
  }

}
