/*
 * Keeps the delete-group dialog's two buttons and two text views as final fields. It returns a
 * binding for dialog_delete_group either by inflating the layout or by binding its root. Overloads
 * without a component fill in DataBindingUtil's default one, so all calls end in inflateInternal
 * or the base bind with one layout id.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout dialog_delete_group.
 */
public abstract class DialogDeleteGroupBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOK;

  @NonNull
  public final TextView textViewMessage;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogDeleteGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonCancel, Button buttonOK, TextView textViewMessage, TextView textViewTitle) {
    // Base setup comes first. The subclass supplies each view already cast from its binding slots,
    // and each field is assigned once here.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonCancel = buttonCancel;
    this.buttonOK = buttonOK;
    this.textViewMessage = textViewMessage;
    this.textViewTitle = textViewTitle;
  }

  @NonNull
  public static DialogDeleteGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDeleteGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the layout is added to root. With false, root only supplies layout
    // parameters.
    return ViewDataBinding.<DialogDeleteGroupBinding>inflateInternal(inflater, R.layout.dialog_delete_group, root, attachToRoot, component);
  }

  @NonNull
  public static DialogDeleteGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDeleteGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and not attached, so the caller adds the returned root view to its container.
    return ViewDataBinding.<DialogDeleteGroupBinding>inflateInternal(inflater, R.layout.dialog_delete_group, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_delete_group layout.
   */
  public static DialogDeleteGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogDeleteGroupBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this abstract type, so callers get the four view fields whichever
    // subclass the layout creates.
    return (DialogDeleteGroupBinding)bind(component, view, R.layout.dialog_delete_group);
  }
}
