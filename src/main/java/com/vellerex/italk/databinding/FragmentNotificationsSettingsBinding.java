/*
 * Gives typed access to the views of the fragment_notifications_settings layout as final fields.
 * These are the chat, incoming-PTT and PTT/PTV notification rows with their icons and value texts,
 * the battery and network-voice switches with their labels, and a separator. Static inflate
 * overloads create a new hierarchy from that layout, and bind wraps one that already exists. The
 * overloads without a component argument forward DataBindingUtil's default component. A concrete
 * subclass finds the seventeen views and passes them to the protected constructor, which stores
 * each in its field.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public abstract class FragmentNotificationsSettingsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayoutChatNotification;

  @NonNull
  public final ConstraintLayout constraintLayoutIncomingPttIndication;

  @NonNull
  public final ConstraintLayout constraintLayoutPttPtvNotification;

  @NonNull
  public final ImageView imageViewChatNotification;

  @NonNull
  public final ImageView imageViewIncomingPttNotification;

  @NonNull
  public final ImageView imageViewPttPtvNotification;

  @NonNull
  public final SwitchCompat switchBatteryIndication;

  @NonNull
  public final SwitchCompat switchNetworkVoiceIndication;

  @NonNull
  public final TextView textViewBatteryIndication;

  @NonNull
  public final TextView textViewChatNotification;

  @NonNull
  public final TextView textViewChatValue;

  @NonNull
  public final TextView textViewIncomingPttIndicationValue;

  @NonNull
  public final TextView textViewIncomingPttNotification;

  @NonNull
  public final TextView textViewPttPtvNotification;

  @NonNull
  public final TextView textViewPttPtvValue;

  @NonNull
  public final TextView textViewVoiceIndication;

  @NonNull
  public final View viewSeparator;

  /**
   * The seventeen view arguments map one-to-one to the fields in declaration order, so a subclass
   * that swaps two same-typed arguments, such as two text views, compiles but binds the wrong
   * view. The local field count goes unchanged to ViewDataBinding.
   */
  protected FragmentNotificationsSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout constraintLayoutChatNotification,
      ConstraintLayout constraintLayoutIncomingPttIndication,
      ConstraintLayout constraintLayoutPttPtvNotification, ImageView imageViewChatNotification,
      ImageView imageViewIncomingPttNotification, ImageView imageViewPttPtvNotification,
      SwitchCompat switchBatteryIndication, SwitchCompat switchNetworkVoiceIndication,
      TextView textViewBatteryIndication, TextView textViewChatNotification,
      TextView textViewChatValue, TextView textViewIncomingPttIndicationValue,
      TextView textViewIncomingPttNotification, TextView textViewPttPtvNotification,
      TextView textViewPttPtvValue, TextView textViewVoiceIndication, View viewSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayoutChatNotification = constraintLayoutChatNotification;
    this.constraintLayoutIncomingPttIndication = constraintLayoutIncomingPttIndication;
    this.constraintLayoutPttPtvNotification = constraintLayoutPttPtvNotification;
    this.imageViewChatNotification = imageViewChatNotification;
    this.imageViewIncomingPttNotification = imageViewIncomingPttNotification;
    this.imageViewPttPtvNotification = imageViewPttPtvNotification;
    this.switchBatteryIndication = switchBatteryIndication;
    this.switchNetworkVoiceIndication = switchNetworkVoiceIndication;
    this.textViewBatteryIndication = textViewBatteryIndication;
    this.textViewChatNotification = textViewChatNotification;
    this.textViewChatValue = textViewChatValue;
    this.textViewIncomingPttIndicationValue = textViewIncomingPttIndicationValue;
    this.textViewIncomingPttNotification = textViewIncomingPttNotification;
    this.textViewPttPtvNotification = textViewPttPtvNotification;
    this.textViewPttPtvValue = textViewPttPtvValue;
    this.textViewVoiceIndication = textViewVoiceIndication;
    this.viewSeparator = viewSeparator;
  }

  @NonNull
  public static FragmentNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so this call matches the four-argument overload with
    // DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new layout is added to root. With false, root only supplies
    // layout parameters.
    return ViewDataBinding.<FragmentNotificationsSettingsBinding>inflateInternal(inflater, R.layout.fragment_notifications_settings, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false give a detached hierarchy, and the caller must attach getRoot() of
    // the result itself.
    return ViewDataBinding.<FragmentNotificationsSettingsBinding>inflateInternal(inflater, R.layout.fragment_notifications_settings, null, false, component);
  }

  public static FragmentNotificationsSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNotificationsSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast fits only when the view was inflated from fragment_notifications_settings.
    return (FragmentNotificationsSettingsBinding)bind(component, view, R.layout.fragment_notifications_settings);
  }
}
