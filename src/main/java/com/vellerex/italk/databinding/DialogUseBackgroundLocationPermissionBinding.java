/*
 * Exposes the OK button, the content RelativeLayout and the content TextView of the
 * dialog_use_background_location_permission layout as final fields. It also builds bindings for
 * that layout. Inflating resolves the layout id through inflateInternal, and the subclass
 * constructor then casts its slots into these fields. bind reuses a root that is already inflated
 * instead of inflating. The overloads that take no component pass DataBindingUtil's default one.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout dialog_use_background_location_permission.
 */
public abstract class DialogUseBackgroundLocationPermissionBinding extends ViewDataBinding {
  /**
   * Filled from slot 1, found by its binding tag. Of the three views, only this one is coloured by
   * the subclass.
   */
  @NonNull
  public final Button buttonOK;

  /**
   * Filled from slot 2, which the subclass finds by view id, not by tag.
   */
  @NonNull
  public final RelativeLayout relativeLayoutContent;

  /**
   * Filled from slot 3 by view id. No binding expression sets its text.
   */
  @NonNull
  public final TextView textViewContent;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogUseBackgroundLocationPermissionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonOK, RelativeLayout relativeLayoutContent,
      TextView textViewContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonOK = buttonOK;
    this.relativeLayoutContent = relativeLayoutContent;
    this.textViewContent = textViewContent;
  }

  @NonNull
  public static DialogUseBackgroundLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component and defers to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUseBackgroundLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Uses the given root and attach flag: when the flag is true, the views are added to root.
    return ViewDataBinding.<DialogUseBackgroundLocationPermissionBinding>inflateInternal(inflater, R.layout.dialog_use_background_location_permission, root, attachToRoot, component);
  }

  @NonNull
  public static DialogUseBackgroundLocationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUseBackgroundLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the root itself.
    return ViewDataBinding.<DialogUseBackgroundLocationPermissionBinding>inflateInternal(inflater, R.layout.dialog_use_background_location_permission, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_use_background_location_permission layout.
   */
  public static DialogUseBackgroundLocationPermissionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogUseBackgroundLocationPermissionBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding tied to this layout id, cast down to this type.
    return (DialogUseBackgroundLocationPermissionBinding)bind(component, view, R.layout.dialog_use_background_location_permission);
  }
}
