/*
 * Gives callers typed handles on the update button, back arrow and content container of
 * dialog_download_update_steps. Callers get an instance from an inflate overload, which builds
 * R.layout.dialog_download_update_steps, or from bind on an existing root. Each overload without a
 * component argument forwards DataBindingUtil's default component to the one that takes a
 * component. A subclass passes the three views to the protected constructor, and the final fields
 * fix them for the life of the binding.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout dialog_download_update_steps.
 */
public abstract class DialogDownloadUpdateStepsBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonUpdateVersion;

  @NonNull
  public final ImageView imageViewArrowBack;

  @NonNull
  public final RelativeLayout relativeLayoutContent;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected DialogDownloadUpdateStepsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonUpdateVersion, ImageView imageViewArrowBack,
      RelativeLayout relativeLayoutContent) {
    // The local field count goes straight to ViewDataBinding, which uses it to size its listener
    // storage for observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonUpdateVersion = buttonUpdateVersion;
    this.imageViewArrowBack = imageViewArrowBack;
    this.relativeLayoutContent = relativeLayoutContent;
  }

  @NonNull
  public static DialogDownloadUpdateStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so this is the four-argument overload with that component filled
    // in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDownloadUpdateStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root. Otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<DialogDownloadUpdateStepsBinding>inflateInternal(inflater, R.layout.dialog_download_update_steps, root, attachToRoot, component);
  }

  @NonNull
  public static DialogDownloadUpdateStepsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and attachToRoot false, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDownloadUpdateStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the caller must attach the returned root view itself.
    return ViewDataBinding.<DialogDownloadUpdateStepsBinding>inflateInternal(inflater, R.layout.dialog_download_update_steps, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_download_update_steps layout.
   */
  public static DialogDownloadUpdateStepsBinding bind(@NonNull View view) {
    // Delegates with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogDownloadUpdateStepsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the layout id matching this binding type.
    return (DialogDownloadUpdateStepsBinding)bind(component, view, R.layout.dialog_download_update_steps);
  }
}
