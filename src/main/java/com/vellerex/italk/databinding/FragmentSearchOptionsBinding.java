/*
 * Declares the typed binding for the search-options layout. It exposes the placeholder, the two
 * radio buttons and their group as final public fields that are set once by a subclass. The
 * inflate and bind factories all route through ViewDataBinding with
 * R.layout.fragment_search_options, and the overloads without a component use DataBindingUtil's
 * default component.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public abstract class FragmentSearchOptionsBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout placeholderSearchOptions;

  @NonNull
  public final RadioButton radioButtonCategory;

  @NonNull
  public final RadioButton radioButtonHistory;

  @NonNull
  public final RadioGroup radioGroupSearchOptions;

  /**
   * Assigns the fields once from views the subclass has already located, and passes
   * _localFieldCount up unchanged.
   */
  protected FragmentSearchOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout placeholderSearchOptions, RadioButton radioButtonCategory,
      RadioButton radioButtonHistory, RadioGroup radioGroupSearchOptions) {
    super(_bindingComponent, _root, _localFieldCount);
    this.placeholderSearchOptions = placeholderSearchOptions;
    this.radioButtonCategory = radioButtonCategory;
    this.radioButtonHistory = radioButtonHistory;
    this.radioGroupSearchOptions = radioGroupSearchOptions;
  }

  /**
   * Inflates with no parent, which is the same as passing root null and attachToRoot false.
   */
  @NonNull
  public static FragmentSearchOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true, the inflated tree is added to root. The binding is returned in both
   * cases.
   */
  @NonNull
  public static FragmentSearchOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the three-argument form, but with an explicit binding component.
   */
  @Deprecated
  @NonNull
  public static FragmentSearchOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<FragmentSearchOptionsBinding>inflateInternal(inflater, R.layout.fragment_search_options, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentSearchOptionsBinding inflate(@NonNull LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<FragmentSearchOptionsBinding>inflateInternal(inflater, R.layout.fragment_search_options, null, false, component);
  }

  /**
   * Binds a view that was already inflated from fragment_search_options instead of inflating a new
   * one.
   */
  public static FragmentSearchOptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the result of ViewDataBinding.bind for this layout id to this type.
   */
  @Deprecated
  public static FragmentSearchOptionsBinding bind(@NonNull View view,
      Object component) {
    return (FragmentSearchOptionsBinding)bind(component, view, R.layout.fragment_search_options);
  }
}
