/*
 * Data binding class for the contact quick actions bar layout. It exposes the bar container, the
 * back, delete, mute and pin images, and the checked-items count text as final fields, all set
 * once in the constructor. Static factories either inflate contact_quick_actions_bar or bind to a
 * view that is already inflated. Overloads without a component use DataBindingUtil's default
 * component and forward to the deprecated overloads, which pass the layout resource to
 * ViewDataBinding to build the concrete binding.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public abstract class ContactQuickActionsBarBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout chatMessageActionBar;

  @NonNull
  public final ImageView imageViewBack;

  @NonNull
  public final ImageView imageViewDelete;

  @NonNull
  public final ImageView imageViewMute;

  @NonNull
  public final ImageView imageViewPin;

  @NonNull
  public final TextView textViewCheckedItemsCount;

  /**
   * Only subclasses call this, with the views they located in the inflated bar. _localFieldCount
   * is the number of observable fields they track.
   */
  protected ContactQuickActionsBarBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout chatMessageActionBar, ImageView imageViewBack,
      ImageView imageViewDelete, ImageView imageViewMute, ImageView imageViewPin,
      TextView textViewCheckedItemsCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chatMessageActionBar = chatMessageActionBar;
    this.imageViewBack = imageViewBack;
    this.imageViewDelete = imageViewDelete;
    this.imageViewMute = imageViewMute;
    this.imageViewPin = imageViewPin;
    this.textViewCheckedItemsCount = textViewCheckedItemsCount;
  }

  @NonNull
  public static ContactQuickActionsBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates under root, attaching only when attachToRoot is true, with the default binding
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactQuickActionsBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates contact_quick_actions_bar and returns its binding, cast to this
    // type.
    return ViewDataBinding.<ContactQuickActionsBarBinding>inflateInternal(inflater, R.layout.contact_quick_actions_bar, root, attachToRoot, component);
  }

  @NonNull
  public static ContactQuickActionsBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactQuickActionsBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attachment, the returned bar is detached and must be added by the
    // caller.
    return ViewDataBinding.<ContactQuickActionsBarBinding>inflateInternal(inflater, R.layout.contact_quick_actions_bar, null, false, component);
  }

  public static ContactQuickActionsBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContactQuickActionsBarBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to a view already inflated from this layout. The cast holds only for views from
    // contact_quick_actions_bar.
    return (ContactQuickActionsBarBinding)bind(component, view, R.layout.contact_quick_actions_bar);
  }
}
