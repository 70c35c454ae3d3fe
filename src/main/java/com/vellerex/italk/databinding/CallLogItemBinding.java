/*
 * Data binding class for the call log item layout. It exposes the header, separators, details area
 * and the mute and remove views as final fields, all set once in the constructor. Static factories
 * either inflate call_log_item or bind to a view that is already inflated. Overloads without a
 * component use DataBindingUtil's default component and forward to the deprecated overloads, which
 * pass the layout resource to ViewDataBinding to create the concrete binding.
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

public abstract class CallLogItemBinding extends ViewDataBinding {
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

  @NonNull
  public final View viewRemoveContact;

  /**
   * Only subclasses call this, passing the views they located. _localFieldCount is the number of
   * observable fields they track.
   */
  protected CallLogItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View ListEndSeparator, View ListSeparator, TextView TextViewHeader,
      RelativeLayout relativeLayoutHeaderPart, ConstraintLayout userDetailsPart,
      View viewMuteContact, View viewRemoveContact) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ListEndSeparator = ListEndSeparator;
    this.ListSeparator = ListSeparator;
    this.TextViewHeader = TextViewHeader;
    this.relativeLayoutHeaderPart = relativeLayoutHeaderPart;
    this.userDetailsPart = userDetailsPart;
    this.viewMuteContact = viewMuteContact;
    this.viewRemoveContact = viewRemoveContact;
  }

  @NonNull
  public static CallLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates under root, attaching only when attachToRoot is true, with the default binding
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CallLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates call_log_item and returns its binding, cast to this type.
    return ViewDataBinding.<CallLogItemBinding>inflateInternal(inflater, R.layout.call_log_item, root, attachToRoot, component);
  }

  @NonNull
  public static CallLogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CallLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, the inflated root stays detached until the caller adds it, for example as
    // a list row.
    return ViewDataBinding.<CallLogItemBinding>inflateInternal(inflater, R.layout.call_log_item, null, false, component);
  }

  public static CallLogItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CallLogItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to a view already inflated from this layout. The cast holds only for views from
    // call_log_item.
    return (CallLogItemBinding)bind(component, view, R.layout.call_log_item);
  }
}
