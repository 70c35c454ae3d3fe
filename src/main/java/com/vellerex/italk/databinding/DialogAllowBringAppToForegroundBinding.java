/*
 * Exposes the dialog's cancel and open-settings text views as final fields. It builds the binding
 * either by inflating dialog_allow_bring_app_to_foreground or by binding a root that is already
 * inflated. Overloads without a component pass DataBindingUtil's default one, so every path
 * reaches inflateInternal or the base bind with the same layout id.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout dialog_allow_bring_app_to_foreground.
 */
public abstract class DialogAllowBringAppToForegroundBinding extends ViewDataBinding {
  @NonNull
  public final TextView textViewCancel;

  @NonNull
  public final TextView textViewOpenSettings;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogAllowBringAppToForegroundBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView textViewCancel, TextView textViewOpenSettings) {
    // Base setup comes first. Each field is assigned once, taking the view exactly as the subclass
    // cast it from its binding slots.
    super(_bindingComponent, _root, _localFieldCount);
    this.textViewCancel = textViewCancel;
    this.textViewOpenSettings = textViewOpenSettings;
  }

  @NonNull
  public static DialogAllowBringAppToForegroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAllowBringAppToForegroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the layout is added to root. With false, root only supplies layout
    // parameters.
    return ViewDataBinding.<DialogAllowBringAppToForegroundBinding>inflateInternal(inflater, R.layout.dialog_allow_bring_app_to_foreground, root, attachToRoot, component);
  }

  @NonNull
  public static DialogAllowBringAppToForegroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAllowBringAppToForegroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and not attached, so the caller adds the returned root view to its own container.
    return ViewDataBinding.<DialogAllowBringAppToForegroundBinding>inflateInternal(inflater, R.layout.dialog_allow_bring_app_to_foreground, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_allow_bring_app_to_foreground layout.
   */
  public static DialogAllowBringAppToForegroundBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogAllowBringAppToForegroundBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast straight to this type, which gives callers both text view fields.
    return (DialogAllowBringAppToForegroundBinding)bind(component, view, R.layout.dialog_allow_bring_app_to_foreground);
  }
}
