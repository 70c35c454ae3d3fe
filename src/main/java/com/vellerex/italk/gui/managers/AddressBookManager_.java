/*
 * Supplies one shared AddressBookManager, built lazily from the application context on the first
 * getInstance_ call and reused afterwards. init_ must run before the instance is handed out,
 * because the inherited methods use serviceConnectionManager without a null check. It also fills
 * applicationDataManager and context.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressBookManager_ extends AddressBookManager {
  private Context context_;
  private Object rootFragment_;
  private static AddressBookManager_ instance_;

  private AddressBookManager_(Context context) {
    context_ = context;
  }

  private AddressBookManager_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  public static AddressBookManager_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new AddressBookManager_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    serviceConnectionManager = ServiceConnectionManager_.getInstance_(context_);
    applicationDataManager = ApplicationDataManager_.getInstance_(context_);
    // context receives the application context, not the context passed to getInstance_.
    context = context_;
  }
}
