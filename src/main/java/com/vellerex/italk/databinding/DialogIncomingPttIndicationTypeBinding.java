/*
 * Gives callers typed handles on the dialog_incoming_ptt_indication_type views: three radio
 * buttons, the group holding them, and two hint text views. Callers get an instance from an
 * inflate overload, which builds R.layout.dialog_incoming_ptt_indication_type, or from bind on an
 * existing root. Each overload without a component argument forwards DataBindingUtil's default
 * component to the overload that takes one. The concrete subclass passes the six views to the
 * protected constructor, and the final fields fix them for the life of the binding.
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
 * Binding for layout dialog_incoming_ptt_indication_type: one radio button per indication
 * type and the two hints shown when a type is not available.
 */
public abstract class DialogIncomingPttIndicationTypeBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton radioButtonDoNothing;

  @NonNull
  public final RadioButton radioButtonLightUpScreen;

  @NonNull
  public final RadioButton radioButtonOpenApp;

  @NonNull
  public final RadioGroup radioGroupIncomingPttIndicationType;

  @NonNull
  public final TextView textViewEnableNotification;

  @NonNull
  public final TextView textViewEnableOpenApp;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogIncomingPttIndicationTypeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton radioButtonDoNothing, RadioButton radioButtonLightUpScreen,
      RadioButton radioButtonOpenApp, RadioGroup radioGroupIncomingPttIndicationType,
      TextView textViewEnableNotification, TextView textViewEnableOpenApp) {
    // The subclass passes 0 as the local field count because this layout observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.radioButtonDoNothing = radioButtonDoNothing;
    this.radioButtonLightUpScreen = radioButtonLightUpScreen;
    this.radioButtonOpenApp = radioButtonOpenApp;
    this.radioGroupIncomingPttIndicationType = radioGroupIncomingPttIndicationType;
    this.textViewEnableNotification = textViewEnableNotification;
    this.textViewEnableOpenApp = textViewEnableOpenApp;
  }

  @NonNull
  public static DialogIncomingPttIndicationTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so this equals calling the four-argument overload with that
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogIncomingPttIndicationTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is also added to root. Otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<DialogIncomingPttIndicationTypeBinding>inflateInternal(inflater, R.layout.dialog_incoming_ptt_indication_type, root, attachToRoot, component);
  }

  @NonNull
  public static DialogIncomingPttIndicationTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and attachToRoot false, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogIncomingPttIndicationTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is used, so the caller must attach the returned root view before it can be shown.
    return ViewDataBinding.<DialogIncomingPttIndicationTypeBinding>inflateInternal(inflater, R.layout.dialog_incoming_ptt_indication_type, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_incoming_ptt_indication_type layout.
   */
  public static DialogIncomingPttIndicationTypeBinding bind(@NonNull View view) {
    // Delegates with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogIncomingPttIndicationTypeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid because the layout id passed here maps to this binding type.
    return (DialogIncomingPttIndicationTypeBinding)bind(component, view, R.layout.dialog_incoming_ptt_indication_type);
  }
}
