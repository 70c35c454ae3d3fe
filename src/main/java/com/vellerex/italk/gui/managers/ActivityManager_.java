/*
 * Supplies one shared ActivityManager, created lazily on the first getInstance_ call and returned
 * again on later calls. It is built from the application context, not the caller's context, and
 * init_ fills serviceConnectionManager before the instance is returned.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityManager_ extends ActivityManager {
  private Context context_;
  private Object rootFragment_;
  private static ActivityManager_ instance_;

  private ActivityManager_(Context context) {
    context_ = context;
  }

  private ActivityManager_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  public static ActivityManager_ getInstance_(Context context) {
    if (instance_ == null) {
      // The static view-change notifier is cleared while the instance is built, and the previous
      // notifier is put back afterwards.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new ActivityManager_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    serviceConnectionManager = ServiceConnectionManager_.getInstance_(context_);
  }
}
