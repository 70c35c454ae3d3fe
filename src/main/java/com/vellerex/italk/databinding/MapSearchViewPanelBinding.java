/*
 * Abstract binding for map_search_view_panel that exposes the search panel's views as final
 * fields: the search button container, text field, back and cancel icons, and the surrounding
 * layouts. Instances come from the static inflate overloads, which inflate
 * R.layout.map_search_view_panel through ViewDataBinding.inflateInternal, or from bind, which
 * wraps an existing root of that layout. The overloads without a component argument use
 * DataBindingUtil.getDefaultComponent().
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Behaviour such as the search button tint lives in MapSearchViewPanelBindingImpl.
 */
@SuppressWarnings("unchecked")
public abstract class MapSearchViewPanelBinding extends ViewDataBinding {

  /**
   * A RelativeLayout rather than a Button; the subclass tints its background with the primary
   * color.
   */
  public final RelativeLayout buttonSearch;

  public final EditText editTextSearch;

  public final ImageView imageViewBackButton;

  public final ImageView imageViewCancelSearch;

  public final ImageView imageViewSearch;

  /**
   * This is the layout's root view, which the subclass fills from bindings[0].
   */
  public final RelativeLayout relativeLayoutRegisterPart;

  public final RelativeLayout relativeLayoutSearchActions;

  public final TextView textViewButtonSearch;

  /**
   * The views arrive by position, so the order must match the super call in
   * MapSearchViewPanelBindingImpl. A mismatch between the two ImageView or two RelativeLayout
   * parameters would still compile.
   */
  protected MapSearchViewPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout buttonSearch, EditText editTextSearch, ImageView imageViewBackButton,
      ImageView imageViewCancelSearch, ImageView imageViewSearch,
      RelativeLayout relativeLayoutRegisterPart, RelativeLayout relativeLayoutSearchActions,
      TextView textViewButtonSearch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonSearch = buttonSearch;
    this.editTextSearch = editTextSearch;
    this.imageViewBackButton = imageViewBackButton;
    this.imageViewCancelSearch = imageViewCancelSearch;
    this.imageViewSearch = imageViewSearch;
    this.relativeLayoutRegisterPart = relativeLayoutRegisterPart;
    this.relativeLayoutSearchActions = relativeLayoutSearchActions;
    this.textViewButtonSearch = textViewButtonSearch;
  }

  /**
   * Inflates under root, which supplies the layout params, and attaches the view only when
   * attachToRoot is true.
   */
  @NonNull
  public static MapSearchViewPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapSearchViewPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MapSearchViewPanelBinding>inflateInternal(inflater, R.layout.map_search_view_panel, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent (root null, attachToRoot false).
   */
  @NonNull
  public static MapSearchViewPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapSearchViewPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MapSearchViewPanelBinding>inflateInternal(inflater, R.layout.map_search_view_panel, null, false, component);
  }

  /**
   * The view must be the root of map_search_view_panel, because the lookup is keyed by that layout
   * id.
   */
  public static MapSearchViewPanelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapSearchViewPanelBinding bind(@NonNull View view, @Nullable Object component) {
    return (MapSearchViewPanelBinding)bind(component, view, R.layout.map_search_view_panel);
  }
}
