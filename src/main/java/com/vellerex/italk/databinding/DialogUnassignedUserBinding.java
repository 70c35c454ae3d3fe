/*
 * Gives typed access to the one TextView of the dialog_unassigned_user layout and provides static
 * ways to get a binding for it. The inflate overloads end in inflateInternal with that layout id,
 * while bind wraps a root that is already inflated. The overloads that take no component pass
 * DataBindingUtil's default one.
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
 * Binding for layout dialog_unassigned_user.
 */
public abstract class DialogUnassignedUserBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor, from binding slot 1 of the subclass.
   */
  @NonNull
  public final TextView textViewClose;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogUnassignedUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textViewClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textViewClose = textViewClose;
  }

  @NonNull
  public static DialogUnassignedUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and defers to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUnassignedUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot is passed on: when it is true, the inflated views are added to root; otherwise
    // root only supplies layout parameters.
    return ViewDataBinding.<DialogUnassignedUserBinding>inflateInternal(inflater, R.layout.dialog_unassigned_user, root, attachToRoot, component);
  }

  @NonNull
  public static DialogUnassignedUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUnassignedUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false attach, so the result stays detached and gets no parent layout
    // parameters.
    return ViewDataBinding.<DialogUnassignedUserBinding>inflateInternal(inflater, R.layout.dialog_unassigned_user, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_unassigned_user layout.
   */
  public static DialogUnassignedUserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogUnassignedUserBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the base bind returning the binding made for this layout id.
    return (DialogUnassignedUserBinding)bind(component, view, R.layout.dialog_unassigned_user);
  }
}
