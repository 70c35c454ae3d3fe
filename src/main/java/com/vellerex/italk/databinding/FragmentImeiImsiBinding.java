/*
 * Declares typed view fields for the fragment_imei_imsi layout and the static ways to obtain a
 * binding for it. Each overload without a component forwards to its twin using DataBindingUtil's
 * default component. The twins call inflateInternal or bind with the fragment_imei_imsi layout id.
 * A concrete subclass fills the three fields through the protected constructor.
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
 * Binding for layout fragment_imei_imsi.
 */
public abstract class FragmentImeiImsiBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonNext;

  @NonNull
  public final TextView imeiTextView;

  @NonNull
  public final TextView imsiTextView;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected FragmentImeiImsiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonNext, TextView imeiTextView, TextView imsiTextView) {
    // _localFieldCount is the number of observed fields the base class tracks, and the subclass
    // for this layout passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonNext = buttonNext;
    this.imeiTextView = imeiTextView;
    this.imsiTextView = imsiTextView;
  }

  @NonNull
  public static FragmentImeiImsiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing the default component keeps custom binding adapters available without the caller
    // supplying one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentImeiImsiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params, and the caller must add the
    // returned binding's root view itself.
    return ViewDataBinding.<FragmentImeiImsiBinding>inflateInternal(inflater, R.layout.fragment_imei_imsi, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentImeiImsiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentImeiImsiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the view is inflated unattached and with no parent layout params.
    return ViewDataBinding.<FragmentImeiImsiBinding>inflateInternal(inflater, R.layout.fragment_imei_imsi, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_imei_imsi layout.
   */
  public static FragmentImeiImsiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentImeiImsiBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks which binding class is built, so the cast holds only for a view inflated
    // from fragment_imei_imsi.
    return (FragmentImeiImsiBinding)bind(component, view, R.layout.fragment_imei_imsi);
  }
}
