/*
 * Declares non-null references to the eight views of the phone-entry layout, plus static factories
 * that inflate or bind that layout. Each inflate overload ends in inflateInternal with
 * R.layout.fragment_otp_login_insert_phone. Each bind overload casts the result of the base bind.
 * The concrete Impl class supplies the views through the protected constructor, which fills the
 * fields once.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.TermsAndPolicyTextView;

/**
 * Binding for layout fragment_otp_login_insert_phone.
 */
public abstract class FragmentOtpLoginInsertPhoneBinding extends ViewDataBinding {
  /**
   * These fields are final and set only in the constructor, so each one keeps the view found at
   * inflation.
   */
  @NonNull
  public final Button buttonNext;

  @NonNull
  public final View dummyFocusedItem;

  @NonNull
  public final EditText editTextCountyZipCode;

  @NonNull
  public final EditText editTextPhoneNumber;

  @NonNull
  public final ImageView spinnerCountry;

  /**
   * The Impl casts slot 8 to this custom class, so the layout must declare that class for the cast
   * to succeed.
   */
  @NonNull
  public final TermsAndPolicyTextView termsAndPolicyTextView;

  @NonNull
  public final TextView textViewCountry;

  @NonNull
  public final TextView textViewOptHeader;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected FragmentOtpLoginInsertPhoneBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonNext, View dummyFocusedItem,
      EditText editTextCountyZipCode, EditText editTextPhoneNumber, ImageView spinnerCountry,
      TermsAndPolicyTextView termsAndPolicyTextView, TextView textViewCountry,
      TextView textViewOptHeader) {
    // The count is supplied by the subclass; the Impl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonNext = buttonNext;
    this.dummyFocusedItem = dummyFocusedItem;
    this.editTextCountyZipCode = editTextCountyZipCode;
    this.editTextPhoneNumber = editTextPhoneNumber;
    this.spinnerCountry = spinnerCountry;
    this.termsAndPolicyTextView = termsAndPolicyTextView;
    this.textViewCountry = textViewCountry;
    this.textViewOptHeader = textViewOptHeader;
  }

  /**
   * Uses the default binding component. With attachToRoot true, the inflated layout is also added
   * to root.
   */
  @NonNull
  public static FragmentOtpLoginInsertPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOtpLoginInsertPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument gives the result this binding type without a cast at the call
    // site.
    return ViewDataBinding.<FragmentOtpLoginInsertPhoneBinding>inflateInternal(inflater, R.layout.fragment_otp_login_insert_phone, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not applied to any
   * container.
   */
  @NonNull
  public static FragmentOtpLoginInsertPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOtpLoginInsertPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the view detached, so the caller must add it to
    // a container.
    return ViewDataBinding.<FragmentOtpLoginInsertPhoneBinding>inflateInternal(inflater, R.layout.fragment_otp_login_insert_phone, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_otp_login_insert_phone layout.
   */
  public static FragmentOtpLoginInsertPhoneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOtpLoginInsertPhoneBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the layout id maps to this binding class.
    return (FragmentOtpLoginInsertPhoneBinding)bind(component, view, R.layout.fragment_otp_login_insert_phone);
  }
}
