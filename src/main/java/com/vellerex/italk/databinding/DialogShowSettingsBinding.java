/*
 * Exposes the single EditText of the dialog_show_settings layout as a final field. The inflate
 * overloads build the layout through ViewDataBinding.inflateInternal, with or without a parent,
 * using DataBindingUtil's default component unless one is passed. bind attaches to an already
 * inflated root and casts the result.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout dialog_show_settings: the password field of the hidden settings.
 */
public abstract class DialogShowSettingsBinding extends ViewDataBinding {
  /**
   * Declared as EditText, so callers can read and edit its text through getText.
   */
  @NonNull
  public final EditText TextViewPassword;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogShowSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText TextViewPassword) {
    super(_bindingComponent, _root, _localFieldCount);
    this.TextViewPassword = TextViewPassword;
  }

  @NonNull
  public static DialogShowSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot true adds the inflated tree to root before it is returned.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogShowSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogShowSettingsBinding>inflateInternal(inflater, R.layout.dialog_show_settings, root, attachToRoot, component);
  }

  @NonNull
  public static DialogShowSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogShowSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null as parent with no attachment, so root-level layout_ attributes are not applied.
    return ViewDataBinding.<DialogShowSettingsBinding>inflateInternal(inflater, R.layout.dialog_show_settings, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_show_settings layout.
   */
  public static DialogShowSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogShowSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns a plain ViewDataBinding.
    return (DialogShowSettingsBinding)bind(component, view, R.layout.dialog_show_settings);
  }
}
