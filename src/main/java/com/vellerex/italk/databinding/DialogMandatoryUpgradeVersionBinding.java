/*
 * Exposes the six views of the dialog_mandatory_upgrade_version layout as final fields, which a
 * concrete subclass fills in field-name order from the slots its mapBindings call returns. Static
 * inflate builds a new view tree and bind wraps one already inflated. The overloads without a
 * component pass DataBindingUtil's default component to the deprecated overloads, and those hand
 * R.layout.dialog_mandatory_upgrade_version to ViewDataBinding. Compared with the
 * after-five-minutes dialog binding, this one adds the give-me-five-minutes button and the
 * update-explain text.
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
 * Binding for layout dialog_mandatory_upgrade_version.
 */
public abstract class DialogMandatoryUpgradeVersionBinding extends ViewDataBinding {
  /**
   * Slot 3; the subclass clears its tag and sets its text colour from the theme, giving it no
   * tint.
   */
  @NonNull
  public final Button buttonGiveMeFiveMinutes;

  /**
   * Slot 1; its background tint is set in the subclass's binding pass.
   */
  @NonNull
  public final Button buttonUpdateVersion;

  @NonNull
  public final RelativeLayout relativeLayoutContent;

  /**
   * Slot 6, found only by id and left unstyled by the binding pass.
   */
  @NonNull
  public final TextView textViewHavingTrouble;

  /**
   * Slot 5, also found only by id.
   */
  @NonNull
  public final TextView textViewUpdateExplain;

  @NonNull
  public final TextView textViewWhyGetIt;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogMandatoryUpgradeVersionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonGiveMeFiveMinutes, Button buttonUpdateVersion,
      RelativeLayout relativeLayoutContent, TextView textViewHavingTrouble,
      TextView textViewUpdateExplain, TextView textViewWhyGetIt) {
    super(_bindingComponent, _root, _localFieldCount);
    // Final fields are assigned once here, so the subclass's tag clearing must come after this
    // super call.
    this.buttonGiveMeFiveMinutes = buttonGiveMeFiveMinutes;
    this.buttonUpdateVersion = buttonUpdateVersion;
    this.relativeLayoutContent = relativeLayoutContent;
    this.textViewHavingTrouble = textViewHavingTrouble;
    this.textViewUpdateExplain = textViewUpdateExplain;
    this.textViewWhyGetIt = textViewWhyGetIt;
  }

  /**
   * Uses the default binding component. With attachToRoot true, the inflated layout is also added
   * to root.
   */
  @NonNull
  public static DialogMandatoryUpgradeVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogMandatoryUpgradeVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogMandatoryUpgradeVersionBinding>inflateInternal(inflater, R.layout.dialog_mandatory_upgrade_version, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not applied to any
   * container.
   */
  @NonNull
  public static DialogMandatoryUpgradeVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogMandatoryUpgradeVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the tree detached for the caller to place.
    return ViewDataBinding.<DialogMandatoryUpgradeVersionBinding>inflateInternal(inflater, R.layout.dialog_mandatory_upgrade_version, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_mandatory_upgrade_version layout.
   */
  public static DialogMandatoryUpgradeVersionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogMandatoryUpgradeVersionBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an existing view tree; the cast relies on the view having been inflated from this
    // layout, as the one-argument bind requires.
    return (DialogMandatoryUpgradeVersionBinding)bind(component, view, R.layout.dialog_mandatory_upgrade_version);
  }
}
