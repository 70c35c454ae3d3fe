/*
 * Holds typed handles to the views of the fragment_create_add_hok_group layout and the static ways
 * to create its binding: inflate the layout, with or without a parent, or wrap a root that is
 * already inflated. Every overload without a component supplies DataBindingUtil's default one and
 * forwards to a deprecated overload, which passes the fixed layout id to ViewDataBinding. The
 * subclass then maps the views and calls the protected constructor, which stores each of them once
 * in a final field.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout fragment_create_add_hok_group: group details, duration, members list
 * and the create and cancel buttons.
 */
public abstract class FragmentCreateAddHokGroupBinding extends ViewDataBinding {
  /**
   * The subclass sets its text colour, not its background, to the theme primary colour, and does
   * so on every API level.
   */
  @NonNull
  public final Button buttonCancel;

  /**
   * The subclass tints its background with the theme primary colour, only on API 21 and up.
   */
  @NonNull
  public final Button buttonCreate;

  @NonNull
  public final FrameLayout contactsFragmentPlaceHolder;

  @NonNull
  public final EditText editTextGroupDescription;

  @NonNull
  public final EditText editTextGroupName;

  @NonNull
  public final ImageView imageViewAddContacts;

  /**
   * Found by id rather than by binding tag, so the subclass applies nothing to it.
   */
  @NonNull
  public final ImageView imageViewBack;

  /**
   * Along with imageViewRemoveMode and imageViewAddContacts, its image is tinted with the theme
   * primary colour on API 21 and up.
   */
  @NonNull
  public final ImageView imageViewCloseRemoveMode;

  @NonNull
  public final ImageView imageViewRemoveMode;

  @NonNull
  public final Spinner spinnerExpiredTime;

  @NonNull
  public final TextView textViewMembers;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected FragmentCreateAddHokGroupBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonCancel, Button buttonCreate,
      FrameLayout contactsFragmentPlaceHolder, EditText editTextGroupDescription,
      EditText editTextGroupName, ImageView imageViewAddContacts, ImageView imageViewBack,
      ImageView imageViewCloseRemoveMode, ImageView imageViewRemoveMode, Spinner spinnerExpiredTime,
      TextView textViewMembers) {
    // The subclass passes a local field count of 0, because the layout observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonCancel = buttonCancel;
    this.buttonCreate = buttonCreate;
    this.contactsFragmentPlaceHolder = contactsFragmentPlaceHolder;
    this.editTextGroupDescription = editTextGroupDescription;
    this.editTextGroupName = editTextGroupName;
    this.imageViewAddContacts = imageViewAddContacts;
    this.imageViewBack = imageViewBack;
    this.imageViewCloseRemoveMode = imageViewCloseRemoveMode;
    this.imageViewRemoveMode = imageViewRemoveMode;
    this.spinnerExpiredTime = spinnerExpiredTime;
    this.textViewMembers = textViewMembers;
  }

  /**
   * Uses the default binding component. With attachToRoot true, the inflated layout is also added
   * to root.
   */
  @NonNull
  public static FragmentCreateAddHokGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCreateAddHokGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The fixed layout id ties the returned binding to the fields above.
    return ViewDataBinding.<FragmentCreateAddHokGroupBinding>inflateInternal(inflater, R.layout.fragment_create_add_hok_group, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not applied to any
   * container.
   */
  @NonNull
  public static FragmentCreateAddHokGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCreateAddHokGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the caller must add the returned root to a hierarchy.
    return ViewDataBinding.<FragmentCreateAddHokGroupBinding>inflateInternal(inflater, R.layout.fragment_create_add_hok_group, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_create_add_hok_group layout.
   */
  public static FragmentCreateAddHokGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCreateAddHokGroupBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps the given view tree without inflating. The cast expects the binding made for this
    // layout id to subclass this type.
    return (FragmentCreateAddHokGroupBinding)bind(component, view, R.layout.fragment_create_add_hok_group);
  }
}
