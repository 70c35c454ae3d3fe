/*
 * Holds typed references to the seven views of the code-verification layout, with static factories
 * to inflate or bind it. The inflate overloads that take a component pass
 * R.layout.fragment_otp_login_verify_code to inflateInternal, and the shorter ones forward to them
 * with the default component. The Impl subclass fills the fields once, through the protected
 * constructor.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.TermsAndPolicyTextView;

/**
 * Binding for layout fragment_otp_login_verify_code.
 */
public abstract class FragmentOtpLoginVerifyCodeBinding extends ViewDataBinding {
  /**
   * The Impl tints this button's background from the theme primary colour, and only on API 21 and
   * above.
   */
  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final EditText editTextPassword;

  /**
   * The Impl fills this field from an id-only slot, and no binding expression touches it.
   */
  @NonNull
  public final TextView phoneNumberText;

  @NonNull
  public final TermsAndPolicyTextView termsAndPolicyTextView;

  @NonNull
  public final TextView textViewResendSMS;

  @NonNull
  public final TextView textViewWrongNumber;

  @NonNull
  public final TextView verifyPhoneNumberLabel;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected FragmentOtpLoginVerifyCodeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonLogin, EditText editTextPassword, TextView phoneNumberText,
      TermsAndPolicyTextView termsAndPolicyTextView, TextView textViewResendSMS,
      TextView textViewWrongNumber, TextView verifyPhoneNumberLabel) {
    // The Impl passes 0 here because the layout has no observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonLogin = buttonLogin;
    this.editTextPassword = editTextPassword;
    this.phoneNumberText = phoneNumberText;
    this.termsAndPolicyTextView = termsAndPolicyTextView;
    this.textViewResendSMS = textViewResendSMS;
    this.textViewWrongNumber = textViewWrongNumber;
    this.verifyPhoneNumberLabel = verifyPhoneNumberLabel;
  }

  /**
   * Uses the default binding component. With attachToRoot true, the inflated layout is also added
   * to root.
   */
  @NonNull
  public static FragmentOtpLoginVerifyCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOtpLoginVerifyCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing true for attachToRoot adds the inflated tree to root as well as returning the
    // binding.
    return ViewDataBinding.<FragmentOtpLoginVerifyCodeBinding>inflateInternal(inflater, R.layout.fragment_otp_login_verify_code, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not applied to any
   * container.
   */
  @NonNull
  public static FragmentOtpLoginVerifyCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOtpLoginVerifyCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root element's layout_ attributes are not applied, so the caller sets
    // sizing when adding the view.
    return ViewDataBinding.<FragmentOtpLoginVerifyCodeBinding>inflateInternal(inflater, R.layout.fragment_otp_login_verify_code, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_otp_login_verify_code layout.
   */
  public static FragmentOtpLoginVerifyCodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOtpLoginVerifyCodeBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base ViewDataBinding result, which relies on the view belonging to this layout.
    return (FragmentOtpLoginVerifyCodeBinding)bind(component, view, R.layout.fragment_otp_login_verify_code);
  }
}
