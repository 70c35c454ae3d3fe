/*
 * Gives callers typed handles on the dialog_display_mode views: the three display-mode radio
 * buttons and the group that holds them. Callers get an instance from an inflate overload, which
 * builds R.layout.dialog_display_mode, or from bind on a view that is already inflated. Each
 * overload without a component argument passes DataBindingUtil's default component to the overload
 * that takes one. The concrete subclass hands the looked-up views to the protected constructor,
 * and the final fields keep them for the life of the binding.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout dialog_display_mode: one radio button per display mode.
 */
public abstract class DialogDisplayModeBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton radioButtonDarkMode;

  @NonNull
  public final RadioButton radioButtonLightMode;

  @NonNull
  public final RadioButton radioButtonSystemDefault;

  @NonNull
  public final RadioGroup radioGroupDisplayModeState;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogDisplayModeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton radioButtonDarkMode, RadioButton radioButtonLightMode,
      RadioButton radioButtonSystemDefault, RadioGroup radioGroupDisplayModeState) {
    // The subclass passes 0 here as the local field count because the layout observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.radioButtonDarkMode = radioButtonDarkMode;
    this.radioButtonLightMode = radioButtonLightMode;
    this.radioButtonSystemDefault = radioButtonSystemDefault;
    this.radioGroupDisplayModeState = radioGroupDisplayModeState;
  }

  @NonNull
  public static DialogDisplayModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so this call equals the four-argument overload called with that
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDisplayModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root supplies layout parameters for the inflated view, and when attachToRoot is true the
    // inflated view is also added to root.
    return ViewDataBinding.<DialogDisplayModeBinding>inflateInternal(inflater, R.layout.dialog_display_mode, root, attachToRoot, component);
  }

  @NonNull
  public static DialogDisplayModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and attachToRoot false, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDisplayModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the view comes back detached, and the caller must
    // add it to a parent itself.
    return ViewDataBinding.<DialogDisplayModeBinding>inflateInternal(inflater, R.layout.dialog_display_mode, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_display_mode layout.
   */
  public static DialogDisplayModeBinding bind(@NonNull View view) {
    // Delegates with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogDisplayModeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only because the layout id passed here is the one this binding type was built
    // for.
    return (DialogDisplayModeBinding)bind(component, view, R.layout.dialog_display_mode);
  }
}
