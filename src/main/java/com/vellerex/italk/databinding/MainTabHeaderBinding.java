/*
 * Holds a typed reference to the icon of the main_tab_header layout and offers the ways to create
 * or attach that binding. As with the other layout bindings, the overloads without a component
 * pass DataBindingUtil's default component to the overloads that take one. Those call
 * inflateInternal or bind with R.layout.main_tab_header.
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
 * Binding for layout main_tab_header.
 */
public abstract class MainTabHeaderBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageViewIcon;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected MainTabHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageViewIcon) {
    // The concrete subclass passes 0 for _localFieldCount, because the layout observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewIcon = imageViewIcon;
  }

  @NonNull
  public static MainTabHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the component overload called with DataBindingUtil's global component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainTabHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the header is added to root; root also supplies its layout params.
    return ViewDataBinding.<MainTabHeaderBinding>inflateInternal(inflater, R.layout.main_tab_header, root, attachToRoot, component);
  }

  @NonNull
  public static MainTabHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainTabHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the header root's layout_ attributes wait until it is added to a container
    // such as a tab.
    return ViewDataBinding.<MainTabHeaderBinding>inflateInternal(inflater, R.layout.main_tab_header, null, false, component);
  }

  /**
   * The view must be the root of an inflated main_tab_header layout.
   */
  public static MainTabHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainTabHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds for a view whose binding was registered for main_tab_header.
    return (MainTabHeaderBinding)bind(component, view, R.layout.main_tab_header);
  }
}
