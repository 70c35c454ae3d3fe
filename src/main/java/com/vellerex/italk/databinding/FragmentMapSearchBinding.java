/*
 * Gives typed access to the views of the fragment_map_search layout, plus the static factories
 * that create a binding for it. Callers either inflate the layout through an inflate overload or
 * attach to a view tree that is already inflated with bind. Each overload without a component
 * argument forwards DataBindingUtil's default component to its deprecated twin. A concrete
 * subclass locates the views and passes them to the protected constructor, which stores them in
 * final fields that never change afterwards.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.MapSearchViewPanel;

public abstract class FragmentMapSearchBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout contactLocationsListFragmentHolder;

  @NonNull
  public final FrameLayout frameLayoutSearchContent;

  @NonNull
  public final FrameLayout mapSearchOptionsFragmentHolder;

  @NonNull
  public final MapSearchViewPanel mapSearchViewPanel;

  @NonNull
  public final RelativeLayout searchContacts;

  @NonNull
  public final RelativeLayout searchLocations;

  @NonNull
  public final LinearLayout searchOptionsContent;

  /**
   * The local field count tells the base class how many observable fields the subclass tracks. The
   * view arguments follow the field order, so a subclass must pass each view in the matching
   * position or the fields will hold the wrong views.
   */
  protected FragmentMapSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout contactLocationsListFragmentHolder, FrameLayout frameLayoutSearchContent,
      FrameLayout mapSearchOptionsFragmentHolder, MapSearchViewPanel mapSearchViewPanel,
      RelativeLayout searchContacts, RelativeLayout searchLocations,
      LinearLayout searchOptionsContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contactLocationsListFragmentHolder = contactLocationsListFragmentHolder;
    this.frameLayoutSearchContent = frameLayoutSearchContent;
    this.mapSearchOptionsFragmentHolder = mapSearchOptionsFragmentHolder;
    this.mapSearchViewPanel = mapSearchViewPanel;
    this.searchContacts = searchContacts;
    this.searchLocations = searchLocations;
    this.searchOptionsContent = searchOptionsContent;
  }

  @NonNull
  public static FragmentMapSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMapSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root. With false, root only supplies
    // layout parameters and the caller adds the view later.
    return ViewDataBinding.<FragmentMapSearchBinding>inflateInternal(inflater, R.layout.fragment_map_search, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMapSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMapSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false give a detached hierarchy, so the caller must add getRoot() of the
    // result to a parent itself.
    return ViewDataBinding.<FragmentMapSearchBinding>inflateInternal(inflater, R.layout.fragment_map_search, null, false, component);
  }

  public static FragmentMapSearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMapSearchBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast to this type fits only when the view was inflated from fragment_map_search.
    return (FragmentMapSearchBinding)bind(component, view, R.layout.fragment_map_search);
  }
}
