/*
 * Declares the bottom notification layout's views as public final fields, plus static methods that
 * inflate or bind that layout. The overloads that take no component argument delegate with
 * DataBindingUtil's default component. Every inflate path ends in inflateInternal with
 * R.layout.view_bottom_notification, and bind hands the same layout id to the parent's bind.
 * ViewBottomNotificationBindingImpl supplies the views through the protected constructor.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public abstract class ViewBottomNotificationBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout buttonsPart;

  @NonNull
  public final RelativeLayout linearLayoutTwoLinesNotification;

  @NonNull
  public final ImageView notificationIndicator;

  @NonNull
  public final ImageView notificationIndicatorBg;

  @NonNull
  public final FrameLayout notificationIndicatorsPart;

  @NonNull
  public final ProgressBar progressBarConnectionBanner;

  @NonNull
  public final RelativeLayout relativeLayoutPttTo;

  @NonNull
  public final TextView textViewCancelButton;

  @NonNull
  public final TextView textViewFirstLine;

  @NonNull
  public final TextView textViewSecondLine;

  @NonNull
  public final TextView textViewSingleLineNotification;

  @NonNull
  public final TextView textViewTempMute;

  /**
   * Stores each view exactly as given, so a subclass must pass the views in this parameter order;
   * _localFieldCount goes to the parent unchanged.
   */
  protected ViewBottomNotificationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout buttonsPart, RelativeLayout linearLayoutTwoLinesNotification,
      ImageView notificationIndicator, ImageView notificationIndicatorBg,
      FrameLayout notificationIndicatorsPart, ProgressBar progressBarConnectionBanner,
      RelativeLayout relativeLayoutPttTo, TextView textViewCancelButton, TextView textViewFirstLine,
      TextView textViewSecondLine, TextView textViewSingleLineNotification,
      TextView textViewTempMute) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonsPart = buttonsPart;
    this.linearLayoutTwoLinesNotification = linearLayoutTwoLinesNotification;
    this.notificationIndicator = notificationIndicator;
    this.notificationIndicatorBg = notificationIndicatorBg;
    this.notificationIndicatorsPart = notificationIndicatorsPart;
    this.progressBarConnectionBanner = progressBarConnectionBanner;
    this.relativeLayoutPttTo = relativeLayoutPttTo;
    this.textViewCancelButton = textViewCancelButton;
    this.textViewFirstLine = textViewFirstLine;
    this.textViewSecondLine = textViewSecondLine;
    this.textViewSingleLineNotification = textViewSingleLineNotification;
    this.textViewTempMute = textViewTempMute;
  }

  /**
   * Inflates into the given parent with the default component, attaching only when attachToRoot is
   * true.
   */
  @NonNull
  public static ViewBottomNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewBottomNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells inflateInternal which layout to inflate and which binding to create for
    // it.
    return ViewDataBinding.<ViewBottomNotificationBinding>inflateInternal(inflater, R.layout.view_bottom_notification, root, attachToRoot, component);
  }

  /**
   * Uses no parent and does not attach, so the caller must add the returned root view itself.
   */
  @NonNull
  public static ViewBottomNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewBottomNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, LayoutInflater does not resolve the root's layout_ attributes against
    // any container.
    return ViewDataBinding.<ViewBottomNotificationBinding>inflateInternal(inflater, R.layout.view_bottom_notification, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from view_bottom_notification, using the default
   * component.
   */
  public static ViewBottomNotificationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewBottomNotificationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding that the parent's bind returns for this layout id is of this
    // class.
    return (ViewBottomNotificationBinding)bind(component, view, R.layout.view_bottom_notification);
  }
}
