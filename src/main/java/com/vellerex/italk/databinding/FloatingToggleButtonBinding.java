/*
 * Holds the two ImageViews of the floating_toggle_button layout and offers inflate and bind
 * factories for it. Each factory ends in either inflateInternal or the base bind with the
 * floating_toggle_button layout id. The object returned is the subclass, which casts its slots
 * into these fields. Overloads without a component fill in DataBindingUtil's default.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout floating_toggle_button: the main image and the close image shown while
 * the button is checked.
 */
public abstract class FloatingToggleButtonBinding extends ViewDataBinding {
  /**
   * Taken from slot 2 of the mapped views, even though it is the first image argument.
   */
  @NonNull
  public final ImageView closeImageView;

  /**
   * Taken from slot 1; the argument order does not follow slot numbers.
   */
  @NonNull
  public final ImageView mainImageView;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected FloatingToggleButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeImageView, ImageView mainImageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeImageView = closeImageView;
    this.mainImageView = mainImageView;
  }

  @NonNull
  public static FloatingToggleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FloatingToggleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated root is added to the given parent.
    return ViewDataBinding.<FloatingToggleButtonBinding>inflateInternal(inflater, R.layout.floating_toggle_button, root, attachToRoot, component);
  }

  @NonNull
  public static FloatingToggleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FloatingToggleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so no parent is involved.
    return ViewDataBinding.<FloatingToggleButtonBinding>inflateInternal(inflater, R.layout.floating_toggle_button, null, false, component);
  }

  /**
   * The view must be the root of an inflated floating_toggle_button layout.
   */
  public static FloatingToggleButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FloatingToggleButtonBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses the same layout id as inflate, so bind and inflate give the same binding type.
    return (FloatingToggleButtonBinding)bind(component, view, R.layout.floating_toggle_button);
  }
}
