/*
 * Declares the typed binding for the select-contacts layout. It exposes the share button, the back
 * image, the header row and its text, the search panel, the frame that hosts the contacts list,
 * the button strip and two contact text views as final public fields. A subclass supplies these
 * views through the protected constructor. Every inflate and bind factory uses
 * R.layout.fragment_select_contacts_fragment, and the overloads without a component fall back to
 * DataBindingUtil's default component.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.vellerex.italk.gui.views.widgets.SearchViewPanel;

public abstract class FragmentSelectContactsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonShare;

  @NonNull
  public final FrameLayout contactsFragmentPlaceHolder;

  @NonNull
  public final ImageView imageViewBack;

  @NonNull
  public final LinearLayout linearLayoutHeader;

  @NonNull
  public final RelativeLayout relativeLayoutButtons;

  @NonNull
  public final SearchViewPanel searchViewPanel;

  @NonNull
  public final TextView textViewContactsAmount;

  @NonNull
  public final TextView textViewContactsName;

  @NonNull
  public final TextView textViewHeader;

  /**
   * Assigns each field exactly once from views the subclass has already located. _localFieldCount
   * is forwarded unchanged to ViewDataBinding.
   */
  protected FragmentSelectContactsFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonShare, FrameLayout contactsFragmentPlaceHolder,
      ImageView imageViewBack, LinearLayout linearLayoutHeader,
      RelativeLayout relativeLayoutButtons, SearchViewPanel searchViewPanel,
      TextView textViewContactsAmount, TextView textViewContactsName, TextView textViewHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonShare = buttonShare;
    this.contactsFragmentPlaceHolder = contactsFragmentPlaceHolder;
    this.imageViewBack = imageViewBack;
    this.linearLayoutHeader = linearLayoutHeader;
    this.relativeLayoutButtons = relativeLayoutButtons;
    this.searchViewPanel = searchViewPanel;
    this.textViewContactsAmount = textViewContactsAmount;
    this.textViewContactsName = textViewContactsName;
    this.textViewHeader = textViewHeader;
  }

  /**
   * Inflates with no parent and without attaching, then delegates to the two-argument overload.
   */
  @NonNull
  public static FragmentSelectContactsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true, the new tree becomes a child of root. The binding for the inflated
   * layout is returned either way.
   */
  @NonNull
  public static FragmentSelectContactsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Uses an explicit binding component; the non-deprecated overloads pass the default one here.
   */
  @Deprecated
  @NonNull
  public static FragmentSelectContactsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<FragmentSelectContactsFragmentBinding>inflateInternal(inflater, R.layout.fragment_select_contacts_fragment, root, attachToRoot, component);
  }

  /**
   * Equivalent to the four-argument form with root null and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static FragmentSelectContactsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<FragmentSelectContactsFragmentBinding>inflateInternal(inflater, R.layout.fragment_select_contacts_fragment, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from this layout instead of inflating a new one.
   */
  public static FragmentSelectContactsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the result of ViewDataBinding.bind for this layout id to this binding type.
   */
  @Deprecated
  public static FragmentSelectContactsFragmentBinding bind(@NonNull View view,
      Object component) {
    return (FragmentSelectContactsFragmentBinding)bind(component, view, R.layout.fragment_select_contacts_fragment);
  }
}
