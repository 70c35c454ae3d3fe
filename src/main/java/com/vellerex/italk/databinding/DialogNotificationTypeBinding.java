/*
 * Exposes the header, a radio group and four radio buttons of a notification-type dialog as final
 * fields, so callers can work with them without looking views up. Every inflate and bind overload
 * ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout id. The
 * overloads without a component argument pass DataBindingUtil's default component to the
 * deprecated ones. The protected constructor only stores the views the subclass hands it.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout dialog_notification_type: one radio button per notification type.
 */
public abstract class DialogNotificationTypeBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton radioButtonAllNotification;

  @NonNull
  public final RadioButton radioButtonInAppNotification;

  @NonNull
  public final RadioButton radioButtonNoNotification;

  @NonNull
  public final RadioButton radioButtonOsNotification;

  /**
   * The subclass fills this and textViewHeader from views found by id, so neither gets
   * binding-driven styling.
   */
  @NonNull
  public final RadioGroup radioGroupNotificationType;

  @NonNull
  public final TextView textViewHeader;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogNotificationTypeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton radioButtonAllNotification,
      RadioButton radioButtonInAppNotification, RadioButton radioButtonNoNotification,
      RadioButton radioButtonOsNotification, RadioGroup radioGroupNotificationType,
      TextView textViewHeader) {
    // The base class is built first; the fields are assigned only after it returns and stay fixed
    // afterwards.
    super(_bindingComponent, _root, _localFieldCount);
    this.radioButtonAllNotification = radioButtonAllNotification;
    this.radioButtonInAppNotification = radioButtonInAppNotification;
    this.radioButtonNoNotification = radioButtonNoNotification;
    this.radioButtonOsNotification = radioButtonOsNotification;
    this.radioGroupNotificationType = radioGroupNotificationType;
    this.textViewHeader = textViewHeader;
  }

  @NonNull
  public static DialogNotificationTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a parent with attachToRoot false lets the root's layout_ attributes apply without
    // adding the tree.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogNotificationTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogNotificationTypeBinding>inflateInternal(inflater, R.layout.dialog_notification_type, root, attachToRoot, component);
  }

  @NonNull
  public static DialogNotificationTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogNotificationTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment; the caller adds the root to a container itself.
    return ViewDataBinding.<DialogNotificationTypeBinding>inflateInternal(inflater, R.layout.dialog_notification_type, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_notification_type layout.
   */
  public static DialogNotificationTypeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogNotificationTypeBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast from the base bind, which chooses the binding class by layout id.
    return (DialogNotificationTypeBinding)bind(component, view, R.layout.dialog_notification_type);
  }
}
