/*
 * Declares typed fields for the global_search_load_more layout, a ProgressBar and a TextView, plus
 * static factories for it. Overloads without a component forward to DataBindingUtil's default
 * component. Those that take one call inflateInternal or bind with this layout's id. A concrete
 * subclass provides the two views through the protected constructor.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout global_search_load_more.
 */
public abstract class GlobalSearchLoadMoreBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewHeader;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected GlobalSearchLoadMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, TextView textViewHeader) {
    // The base class uses the local field count to size its tracking of observed fields, and the
    // subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.textViewHeader = textViewHeader;
  }

  @NonNull
  public static GlobalSearchLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component so custom binding adapters are used without the caller naming
    // one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GlobalSearchLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only provides layout params, and the caller adds the view to a
    // parent.
    return ViewDataBinding.<GlobalSearchLoadMoreBinding>inflateInternal(inflater, R.layout.global_search_load_more, root, attachToRoot, component);
  }

  @NonNull
  public static GlobalSearchLoadMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GlobalSearchLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view is detached and has no parent layout params.
    return ViewDataBinding.<GlobalSearchLoadMoreBinding>inflateInternal(inflater, R.layout.global_search_load_more, null, false, component);
  }

  /**
   * The view must be the root of an inflated global_search_load_more layout.
   */
  public static GlobalSearchLoadMoreBinding bind(@NonNull View view) {
    // The view must come from global_search_load_more, since that layout id decides the binding
    // type returned.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GlobalSearchLoadMoreBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the layout id mapping to this binding class.
    return (GlobalSearchLoadMoreBinding)bind(component, view, R.layout.global_search_load_more);
  }
}
