/*
 * Declares typed fields for the fragment_legal_aspects_settings layout: a RelativeLayout, an
 * ImageView and a RecyclerView. It also provides the static entry points that inflate or bind that
 * layout. Overloads without a component forward to the default component from DataBindingUtil, and
 * the component-taking ones call inflateInternal or bind with this layout's id. A concrete
 * subclass supplies the three views through the protected constructor, which stores them in public
 * final fields.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;

/**
 * Binding for layout fragment_legal_aspects_settings: the list of legal documents and the
 * device info row.
 */
public abstract class FragmentLegalAspectsSettingsBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout deviceInfoPart;

  @NonNull
  public final ImageView imageViewDeviceInfo;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected FragmentLegalAspectsSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout deviceInfoPart, ImageView imageViewDeviceInfo,
      RecyclerView recyclerView) {
    // The local field count tells the base class how many observed fields to track for change
    // callbacks.
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceInfoPart = deviceInfoPart;
    this.imageViewDeviceInfo = imageViewDeviceInfo;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FragmentLegalAspectsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component so any custom binding adapters still apply.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLegalAspectsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params, and the caller adds the
    // returned root view to a parent itself.
    return ViewDataBinding.<FragmentLegalAspectsSettingsBinding>inflateInternal(inflater, R.layout.fragment_legal_aspects_settings, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLegalAspectsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the overload that inflates with no parent, leaving the view detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLegalAspectsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the inflated root gets no parent-derived layout params and is not
    // attached anywhere.
    return ViewDataBinding.<FragmentLegalAspectsSettingsBinding>inflateInternal(inflater, R.layout.fragment_legal_aspects_settings, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_legal_aspects_settings layout.
   */
  public static FragmentLegalAspectsSettingsBinding bind(@NonNull View view) {
    // Fails on a view not inflated from this layout, since the layout id used to build the binding
    // would not match.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLegalAspectsSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class to construct, which is what makes this cast hold.
    return (FragmentLegalAspectsSettingsBinding)bind(component, view, R.layout.fragment_legal_aspects_settings);
  }
}
