/*
 * Gives typed access to the two buttons, content container and trouble text of a
 * recommended-update dialog. Callers get an instance by inflating the layout through an inflate
 * overload or by attaching to an inflated root with bind. Overloads without a component argument
 * fill in DataBindingUtil's default component and forward to the deprecated ones. The subclass
 * sets the final fields once, through the protected constructor.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout dialog_recommended_update_version.
 */
public abstract class DialogRecommendedUpdateVersionBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonRemindLater;

  @NonNull
  public final Button buttonUpdateVersion;

  @NonNull
  public final RelativeLayout relativeLayoutContent;

  /**
   * The subclass takes this and relativeLayoutContent from views found by id rather than by
   * binding tag.
   */
  @NonNull
  public final TextView textViewHavingTrouble;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogRecommendedUpdateVersionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonRemindLater, Button buttonUpdateVersion,
      RelativeLayout relativeLayoutContent, TextView textViewHavingTrouble) {
    // The base constructor runs before any field is set, so it cannot see these views.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonRemindLater = buttonRemindLater;
    this.buttonUpdateVersion = buttonUpdateVersion;
    this.relativeLayoutContent = relativeLayoutContent;
    this.textViewHavingTrouble = textViewHavingTrouble;
  }

  @NonNull
  public static DialogRecommendedUpdateVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRecommendedUpdateVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal returns the binding for this layout id, typed by the explicit type argument.
    return ViewDataBinding.<DialogRecommendedUpdateVersionBinding>inflateInternal(inflater, R.layout.dialog_recommended_update_version, root, attachToRoot, component);
  }

  @NonNull
  public static DialogRecommendedUpdateVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRecommendedUpdateVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, the layout_ attributes of the root view are dropped and the tree is left
    // unattached.
    return ViewDataBinding.<DialogRecommendedUpdateVersionBinding>inflateInternal(inflater, R.layout.dialog_recommended_update_version, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_recommended_update_version layout.
   */
  public static DialogRecommendedUpdateVersionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogRecommendedUpdateVersionBinding bind(@NonNull View view, @Nullable Object component) {
    // Casting is needed because the base bind is typed only as ViewDataBinding.
    return (DialogRecommendedUpdateVersionBinding)bind(component, view, R.layout.dialog_recommended_update_version);
  }
}
