/*
 * Holds final references to the views of the fragment_preferences layout and offers static
 * factories that either inflate that layout or wrap a view already inflated from it. Each factory
 * without a component argument looks up DataBindingUtil's default component and forwards to the
 * deprecated overload that takes one, which hands the fixed layout id to ViewDataBinding. The
 * abstract class only stores views. A concrete subclass such as FragmentPreferencesBindingImpl
 * finds the views in the inflated tree, passes them to the protected constructor and applies the
 * bindings.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Callers work with this abstract type, while a subclass supplies the views and the binding logic.
 */
public abstract class FragmentPreferencesBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView7secondsWindow;

  @NonNull
  public final ImageView imageViewDefaultGroup;

  @NonNull
  public final ImageView imageViewDefaultHomePage;

  @NonNull
  public final ImageView imageViewFocusMode;

  @NonNull
  public final ImageView imageViewLocation;

  @NonNull
  public final ImageView imageViewSelectDefaultGroup;

  @NonNull
  public final ImageView imageViewSelectFocusMode;

  @NonNull
  public final RelativeLayout relativeLayout7secondsWindow;

  @NonNull
  public final RelativeLayout relativeLayoutDefaultGroup;

  @NonNull
  public final RelativeLayout relativeLayoutDefaultHomePage;

  @NonNull
  public final RelativeLayout relativeLayoutFocusMode;

  @NonNull
  public final RelativeLayout relativeLayoutLocationPart;

  @NonNull
  public final ScrollView scrollView;

  /**
   * The only SwitchCompat field; FragmentPreferencesBindingImpl colors it from a color resource
   * and the theme's primary color.
   */
  @NonNull
  public final SwitchCompat switch7secondsWindow;

  @NonNull
  public final TextView textView7secondsWindow;

  @NonNull
  public final TextView textViewDefaultGroup;

  @NonNull
  public final TextView textViewDefaultGroupValue;

  @NonNull
  public final TextView textViewDefaultHomePage;

  @NonNull
  public final TextView textViewDefaultHomePageValue;

  @NonNull
  public final TextView textViewFocusMode;

  @NonNull
  public final TextView textViewFocusModeValue;

  @NonNull
  public final TextView textViewLocation;

  @NonNull
  public final TextView textViewLocationValue;

  @NonNull
  public final View viewSeparatorLocationPart;

  /**
   * Parameter order must match the subclass call exactly. Runs of same-typed parameters, such as
   * the seven ImageViews in a row, mean that swapping two of them still compiles but wires the
   * wrong view to a field.
   */
  protected FragmentPreferencesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView7secondsWindow, ImageView imageViewDefaultGroup,
      ImageView imageViewDefaultHomePage, ImageView imageViewFocusMode, ImageView imageViewLocation,
      ImageView imageViewSelectDefaultGroup, ImageView imageViewSelectFocusMode,
      RelativeLayout relativeLayout7secondsWindow, RelativeLayout relativeLayoutDefaultGroup,
      RelativeLayout relativeLayoutDefaultHomePage, RelativeLayout relativeLayoutFocusMode,
      RelativeLayout relativeLayoutLocationPart, ScrollView scrollView,
      SwitchCompat switch7secondsWindow, TextView textView7secondsWindow,
      TextView textViewDefaultGroup, TextView textViewDefaultGroupValue,
      TextView textViewDefaultHomePage, TextView textViewDefaultHomePageValue,
      TextView textViewFocusMode, TextView textViewFocusModeValue, TextView textViewLocation,
      TextView textViewLocationValue, View viewSeparatorLocationPart) {
    // _localFieldCount tells ViewDataBinding how many observable fields to track;
    // FragmentPreferencesBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView7secondsWindow = imageView7secondsWindow;
    this.imageViewDefaultGroup = imageViewDefaultGroup;
    this.imageViewDefaultHomePage = imageViewDefaultHomePage;
    this.imageViewFocusMode = imageViewFocusMode;
    this.imageViewLocation = imageViewLocation;
    this.imageViewSelectDefaultGroup = imageViewSelectDefaultGroup;
    this.imageViewSelectFocusMode = imageViewSelectFocusMode;
    this.relativeLayout7secondsWindow = relativeLayout7secondsWindow;
    this.relativeLayoutDefaultGroup = relativeLayoutDefaultGroup;
    this.relativeLayoutDefaultHomePage = relativeLayoutDefaultHomePage;
    this.relativeLayoutFocusMode = relativeLayoutFocusMode;
    this.relativeLayoutLocationPart = relativeLayoutLocationPart;
    this.scrollView = scrollView;
    this.switch7secondsWindow = switch7secondsWindow;
    this.textView7secondsWindow = textView7secondsWindow;
    this.textViewDefaultGroup = textViewDefaultGroup;
    this.textViewDefaultGroupValue = textViewDefaultGroupValue;
    this.textViewDefaultHomePage = textViewDefaultHomePage;
    this.textViewDefaultHomePageValue = textViewDefaultHomePageValue;
    this.textViewFocusMode = textViewFocusMode;
    this.textViewFocusModeValue = textViewFocusModeValue;
    this.textViewLocation = textViewLocation;
    this.textViewLocationValue = textViewLocationValue;
    this.viewSeparatorLocationPart = viewSeparatorLocationPart;
  }

  /**
   * Convenience overload for the usual fragment case of inflating into a parent container.
   */
  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id is fixed here, so every inflate overload produces fragment_preferences. root and
   * attachToRoot keep LayoutInflater's meaning: with attachToRoot true the new view is added to
   * root.
   */
  @Deprecated
  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPreferencesBinding>inflateInternal(inflater, R.layout.fragment_preferences, root, attachToRoot, component);
  }

  /**
   * Overload for when no parent is known yet.
   */
  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the returned binding's root is
    // detached and the caller must add it to a hierarchy.
    return ViewDataBinding.<FragmentPreferencesBinding>inflateInternal(inflater, R.layout.fragment_preferences, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from fragment_preferences instead of inflating a new
   * one.
   */
  public static FragmentPreferencesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPreferencesBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the base type, so the result is cast to this layout's binding.
    return (FragmentPreferencesBinding)bind(component, view, R.layout.fragment_preferences);
  }
}
