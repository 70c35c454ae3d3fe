/*
 * Abstract binding for the map_fragment_layout resource that exposes the map screen's header, mode
 * panels, buttons and labels as final view fields. The fields are filled once, positionally, by
 * the subclass constructor. Callers get an instance in one of two ways: the static inflate
 * overloads inflate the layout, and bind wraps a view that already holds it. Every path ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind keyed by R.layout.map_fragment_layout.
 * The overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.FloatingToggleButton;

/**
 * Holds only the view references and factory methods; view lookup and the background tinting live
 * in MapFragmentLayoutBindingImpl.
 */
@SuppressWarnings("unchecked")
public abstract class MapFragmentLayoutBinding extends ViewDataBinding {

  /**
   * Keeps the capitalized name of its view id R.id.TopHeader; the subclass fills it from slot 5 of
   * the bindings array.
   */
  public final RelativeLayout TopHeader;

  /**
   * A FrameLayout rather than a Button, so click handling has to be attached to the container
   * itself.
   */
  public final FrameLayout centerMapButton;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  public final View dummyFocusedItemInMap;

  public final ImageView imageViewCloseGroupMode;

  public final ImageView imageViewSearch;

  public final LinearLayout linearLayoutDroppedLocation;

  public final RelativeLayout mapFiltersRelativeLayout;

  public final RelativeLayout mapFragmentControlsContainer;

  public final RelativeLayout relativeLayoutGroupMode;

  public final RelativeLayout relativeLayoutLocationPickingMode;

  public final RelativeLayout relativeLayoutMapPlaceholder;

  public final RelativeLayout relativeLayoutNoGPS;

  public final RelativeLayout relativeLayoutPolygonMode;

  public final FrameLayout satelliteButton;

  public final TextView textViewGroupModeLabel;

  public final TextView textViewLocation;

  public final TextView textViewLocationActions;

  /**
   * Custom widget from the app's widgets package; the subclass fills it from slot 18.
   */
  public final FloatingToggleButton toggleButtonLocationPickingMode;

  public final FloatingToggleButton toggleButtonPolygonMode;

  /**
   * Stores each view exactly as received. The views arrive by position, so this parameter order
   * must match the argument order in MapFragmentLayoutBindingImpl's super call; swapping two views
   * of the same type would compile but bind the wrong views. _localFieldCount is forwarded to
   * ViewDataBinding, and the subclass passes 0.
   */
  protected MapFragmentLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout TopHeader, FrameLayout centerMapButton, View dummyFocusedItemInMap,
      ImageView imageViewCloseGroupMode, ImageView imageViewSearch,
      LinearLayout linearLayoutDroppedLocation, RelativeLayout mapFiltersRelativeLayout,
      RelativeLayout mapFragmentControlsContainer, RelativeLayout relativeLayoutGroupMode,
      RelativeLayout relativeLayoutLocationPickingMode, RelativeLayout relativeLayoutMapPlaceholder,
      RelativeLayout relativeLayoutNoGPS, RelativeLayout relativeLayoutPolygonMode,
      FrameLayout satelliteButton, TextView textViewGroupModeLabel, TextView textViewLocation,
      TextView textViewLocationActions, FloatingToggleButton toggleButtonLocationPickingMode,
      FloatingToggleButton toggleButtonPolygonMode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.TopHeader = TopHeader;
    this.centerMapButton = centerMapButton;
    this.dummyFocusedItemInMap = dummyFocusedItemInMap;
    this.imageViewCloseGroupMode = imageViewCloseGroupMode;
    this.imageViewSearch = imageViewSearch;
    this.linearLayoutDroppedLocation = linearLayoutDroppedLocation;
    this.mapFiltersRelativeLayout = mapFiltersRelativeLayout;
    this.mapFragmentControlsContainer = mapFragmentControlsContainer;
    this.relativeLayoutGroupMode = relativeLayoutGroupMode;
    this.relativeLayoutLocationPickingMode = relativeLayoutLocationPickingMode;
    this.relativeLayoutMapPlaceholder = relativeLayoutMapPlaceholder;
    this.relativeLayoutNoGPS = relativeLayoutNoGPS;
    this.relativeLayoutPolygonMode = relativeLayoutPolygonMode;
    this.satelliteButton = satelliteButton;
    this.textViewGroupModeLabel = textViewGroupModeLabel;
    this.textViewLocation = textViewLocation;
    this.textViewLocationActions = textViewLocationActions;
    this.toggleButtonLocationPickingMode = toggleButtonLocationPickingMode;
    this.toggleButtonPolygonMode = toggleButtonPolygonMode;
  }

  /**
   * Use this overload when the parent is known, so that the inflated root takes layout params from
   * root; with attachToRoot true it is also added to root.
   */
  @NonNull
  public static MapFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MapFragmentLayoutBinding>inflateInternal(inflater, R.layout.map_fragment_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent (root null, attachToRoot false), so the returned root has no parent
   * layout params until it is added to a container.
   */
  @NonNull
  public static MapFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MapFragmentLayoutBinding>inflateInternal(inflater, R.layout.map_fragment_layout, null, false, component);
  }

  /**
   * The view must be the root of an inflated map_fragment_layout, because the lookup is keyed by
   * R.layout.map_fragment_layout.
   */
  public static MapFragmentLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapFragmentLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (MapFragmentLayoutBinding)bind(component, view, R.layout.map_fragment_layout);
  }
}
