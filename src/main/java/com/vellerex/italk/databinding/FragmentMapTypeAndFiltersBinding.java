/*
 * Exposes the views of the fragment_map_type_and_filters layout as final fields: the map-type
 * radio group and its two buttons, the camera and user filter switches, their icons, and the
 * containers around them. It also supplies the static inflate and bind factories. The overloads
 * without a component argument pass DataBindingUtil's default component to their deprecated twins,
 * and those call the base class with this layout's resource id. A concrete subclass finds the ten
 * views and hands them to the protected constructor in field order.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public abstract class FragmentMapTypeAndFiltersBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageViewCamera;

  @NonNull
  public final ImageView imageViewUsers;

  @NonNull
  public final RelativeLayout mapFiltersContainer;

  @NonNull
  public final RadioButton radioButtonMap;

  @NonNull
  public final RadioButton radioButtonSatellite;

  @NonNull
  public final RadioGroup radioGroupMapTypeOptions;

  @NonNull
  public final RelativeLayout relativeLayoutCamerasPart;

  @NonNull
  public final RelativeLayout relativeLayoutUsersPart;

  @NonNull
  public final SwitchCompat switchFilterCameras;

  @NonNull
  public final SwitchCompat switchFilterUsers;

  /**
   * The ten view arguments are assigned one-to-one to the fields in the order listed, and the
   * local field count goes unchanged to ViewDataBinding.
   */
  protected FragmentMapTypeAndFiltersBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imageViewCamera, ImageView imageViewUsers,
      RelativeLayout mapFiltersContainer, RadioButton radioButtonMap,
      RadioButton radioButtonSatellite, RadioGroup radioGroupMapTypeOptions,
      RelativeLayout relativeLayoutCamerasPart, RelativeLayout relativeLayoutUsersPart,
      SwitchCompat switchFilterCameras, SwitchCompat switchFilterUsers) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewCamera = imageViewCamera;
    this.imageViewUsers = imageViewUsers;
    this.mapFiltersContainer = mapFiltersContainer;
    this.radioButtonMap = radioButtonMap;
    this.radioButtonSatellite = radioButtonSatellite;
    this.radioGroupMapTypeOptions = radioGroupMapTypeOptions;
    this.relativeLayoutCamerasPart = relativeLayoutCamerasPart;
    this.relativeLayoutUsersPart = relativeLayoutUsersPart;
    this.switchFilterCameras = switchFilterCameras;
    this.switchFilterUsers = switchFilterUsers;
  }

  @NonNull
  public static FragmentMapTypeAndFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMapTypeAndFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates into root when attachToRoot is true. Otherwise root only provides layout parameters
    // for the new hierarchy.
    return ViewDataBinding.<FragmentMapTypeAndFiltersBinding>inflateInternal(inflater, R.layout.fragment_map_type_and_filters, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMapTypeAndFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMapTypeAndFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller must attach getRoot() of the result to a view group
    // itself.
    return ViewDataBinding.<FragmentMapTypeAndFiltersBinding>inflateInternal(inflater, R.layout.fragment_map_type_and_filters, null, false, component);
  }

  public static FragmentMapTypeAndFiltersBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMapTypeAndFiltersBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Wraps a view tree that is already inflated; the cast fits only when the tree came from
    // fragment_map_type_and_filters.
    return (FragmentMapTypeAndFiltersBinding)bind(component, view, R.layout.fragment_map_type_and_filters);
  }
}
