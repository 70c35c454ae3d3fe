/*
 * Gives final typed references to six views of the fragment_add_contacts layout, among them the
 * SearchViewPanel widget and the FrameLayout placeholder, and creates bindings for that layout.
 * The inflate overloads inflate the layout through inflateInternal, while the bind overloads wrap
 * an existing root. Each variant without a component supplies DataBindingUtil's default.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.SearchViewPanel;

/**
 * Binding for layout fragment_add_contacts: header, search panel and the placeholder of the
 * contacts list.
 */
public abstract class FragmentAddContactsBinding extends ViewDataBinding {
  /**
   * From slot 1, found by binding tag. This is the one field the subclass tints.
   */
  @NonNull
  public final Button buttonAdd;

  /**
   * From slot 6, found by view id.
   */
  @NonNull
  public final FrameLayout fragmentPlaceHolder;

  /**
   * From slot 3, found by view id.
   */
  @NonNull
  public final ImageView imageViewBack;

  /**
   * From slot 2, found by view id.
   */
  @NonNull
  public final LinearLayout linearLayoutHeader;

  /**
   * From slot 5, cast to SearchViewPanel. The view with this id must be that widget, or the cast
   * fails when the binding is constructed.
   */
  @NonNull
  public final SearchViewPanel searchViewPanel;

  /**
   * From slot 4, found by view id.
   */
  @NonNull
  public final TextView textViewHeader;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected FragmentAddContactsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonAdd, FrameLayout fragmentPlaceHolder, ImageView imageViewBack,
      LinearLayout linearLayoutHeader, SearchViewPanel searchViewPanel, TextView textViewHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonAdd = buttonAdd;
    this.fragmentPlaceHolder = fragmentPlaceHolder;
    this.imageViewBack = imageViewBack;
    this.linearLayoutHeader = linearLayoutHeader;
    this.searchViewPanel = searchViewPanel;
    this.textViewHeader = textViewHeader;
  }

  @NonNull
  public static FragmentAddContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and forwards.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAddContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated views are added to root; otherwise root only
    // supplies layout parameters.
    return ViewDataBinding.<FragmentAddContactsBinding>inflateInternal(inflater, R.layout.fragment_add_contacts, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAddContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAddContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false attach, so the result comes back detached.
    return ViewDataBinding.<FragmentAddContactsBinding>inflateInternal(inflater, R.layout.fragment_add_contacts, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_add_contacts layout.
   */
  public static FragmentAddContactsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAddContactsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the base bind returning the binding for this layout id.
    return (FragmentAddContactsBinding)bind(component, view, R.layout.fragment_add_contacts);
  }
}
