/*
 * Holds typed references to the views of the list_row_contact layout and offers the ways to create
 * or attach that binding. The inflate overloads without a component pass DataBindingUtil's default
 * component on to the overloads that take one. Those inflate R.layout.list_row_contact through
 * ViewDataBinding.inflateInternal, while bind does the same lookup for a view that is already
 * inflated. The concrete subclass maps the layout's views and passes them to the protected
 * constructor, which stores them in the final fields.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout list_row_contact. userDetailsPart hosts an included
 * contact_status_indication layout.
 */
public abstract class ListRowContactBinding extends ViewDataBinding {
  @NonNull
  public final View ListEndSeparator;

  @NonNull
  public final View ListSeparator;

  @NonNull
  public final TextView TextViewHeader;

  @NonNull
  public final RelativeLayout relativeLayoutHeaderPart;

  @NonNull
  public final ConstraintLayout userDetailsPart;

  @NonNull
  public final View viewMuteContact;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected ListRowContactBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View ListEndSeparator, View ListSeparator, TextView TextViewHeader,
      RelativeLayout relativeLayoutHeaderPart, ConstraintLayout userDetailsPart,
      View viewMuteContact) {
    // _localFieldCount is the number of observable fields the binding tracks; the concrete
    // subclass passes 0 because the layout observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.ListEndSeparator = ListEndSeparator;
    this.ListSeparator = ListSeparator;
    this.TextViewHeader = TextViewHeader;
    this.relativeLayoutHeaderPart = relativeLayoutHeaderPart;
    this.userDetailsPart = userDetailsPart;
    this.viewMuteContact = viewMuteContact;
  }

  @NonNull
  public static ListRowContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Using the default component makes this overload the same as calling the component overload
    // with DataBindingUtil's global component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the row is added to root; either way root supplies the layout params
    // that the row's XML asks for.
    return ViewDataBinding.<ListRowContactBinding>inflateInternal(inflater, R.layout.list_row_contact, root, attachToRoot, component);
  }

  @NonNull
  public static ListRowContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the layout_ attributes of the row's root are not applied until the row
    // is added to a parent such as a list.
    return ViewDataBinding.<ListRowContactBinding>inflateInternal(inflater, R.layout.list_row_contact, null, false, component);
  }

  /**
   * The view must be the root of an inflated list_row_contact layout.
   */
  public static ListRowContactBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowContactBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class, so the result is the concrete subclass and the cast
    // holds for a view inflated from list_row_contact.
    return (ListRowContactBinding)bind(component, view, R.layout.list_row_contact);
  }
}
