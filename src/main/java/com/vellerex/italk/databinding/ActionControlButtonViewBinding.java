/*
 * Data binding class for the action control button layout. It holds the layout's views as final
 * fields, set once in the constructor, and offers static factories that either inflate the layout
 * or attach to a view that is already inflated. Factories without a component argument fetch
 * DataBindingUtil's default component and forward to their deprecated overloads. Those overloads
 * hand the layout resource to ViewDataBinding, which creates the concrete binding.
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

public abstract class ActionControlButtonViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView HorizontalControlButtonImage;

  @NonNull
  public final ImageView MenuIconImage;

  @NonNull
  public final RelativeLayout relativeLayoutBadgeCounter;

  @NonNull
  public final TextView textViewBadgeCounter;

  @NonNull
  public final ImageView viewActiveCircle;

  @NonNull
  public final ImageView viewActiveCircleBorder;

  @NonNull
  public final View viewIndicator;

  /**
   * Only subclasses call this, passing the views found in the inflated hierarchy. _localFieldCount
   * is how many observable fields the subclass tracks.
   */
  protected ActionControlButtonViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView HorizontalControlButtonImage, ImageView MenuIconImage,
      RelativeLayout relativeLayoutBadgeCounter, TextView textViewBadgeCounter,
      ImageView viewActiveCircle, ImageView viewActiveCircleBorder, View viewIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.HorizontalControlButtonImage = HorizontalControlButtonImage;
    this.MenuIconImage = MenuIconImage;
    this.relativeLayoutBadgeCounter = relativeLayoutBadgeCounter;
    this.textViewBadgeCounter = textViewBadgeCounter;
    this.viewActiveCircle = viewActiveCircle;
    this.viewActiveCircleBorder = viewActiveCircleBorder;
    this.viewIndicator = viewIndicator;
  }

  @NonNull
  public static ActionControlButtonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates under root, attaching only when attachToRoot is true, with the default binding
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionControlButtonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates action_control_button_view and returns the binding for that layout,
    // cast to this type.
    return ViewDataBinding.<ActionControlButtonViewBinding>inflateInternal(inflater, R.layout.action_control_button_view, root, attachToRoot, component);
  }

  @NonNull
  public static ActionControlButtonViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionControlButtonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attachment is off, so the returned root view has no parent and the
    // caller must add it to a hierarchy.
    return ViewDataBinding.<ActionControlButtonViewBinding>inflateInternal(inflater, R.layout.action_control_button_view, null, false, component);
  }

  public static ActionControlButtonViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActionControlButtonViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to a view already inflated from this layout. The cast holds only when the view came
    // from action_control_button_view.
    return (ActionControlButtonViewBinding)bind(component, view, R.layout.action_control_button_view);
  }
}
