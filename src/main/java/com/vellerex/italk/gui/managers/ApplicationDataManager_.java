/*
 * Supplies one shared ApplicationDataManager, created lazily from the application context on the
 * first getInstance_ call and returned unchanged afterwards. The superclass constructor registers
 * the object on the EventBus, so that registration happens before init_ assigns
 * serviceConnectionManager.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationDataManager_ extends ApplicationDataManager {
  private Context context_;
  private Object rootFragment_;
  private static ApplicationDataManager_ instance_;

  private ApplicationDataManager_(Context context) {
    context_ = context;
  }

  private ApplicationDataManager_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  public static ApplicationDataManager_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new ApplicationDataManager_(context.getApplicationContext());
      // init_ runs before previousNotifier is restored and before the instance is returned.
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    serviceConnectionManager = ServiceConnectionManager_.getInstance_(context_);
  }
}
