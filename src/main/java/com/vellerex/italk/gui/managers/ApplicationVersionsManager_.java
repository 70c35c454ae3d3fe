/*
 * Supplies one shared ApplicationVersionsManager, created on the first getInstance_ call and
 * reused afterwards. It keeps the application context, so the instance does not hold on to
 * whichever context first asked for it. init_ assigns serviceConnectionManager before the instance
 * is returned, because every inherited method uses that field.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationVersionsManager_ extends ApplicationVersionsManager {
  private Context context_;
  private Object rootFragment_;
  private static ApplicationVersionsManager_ instance_;

  private ApplicationVersionsManager_(Context context) {
    context_ = context;
  }

  private ApplicationVersionsManager_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  public static ApplicationVersionsManager_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new ApplicationVersionsManager_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    serviceConnectionManager = ServiceConnectionManager_.getInstance_(context_);
  }
}
