/*
 * Callbacks a host activity must implement so login fragments can report verification ids,
 * login-state changes and failures, and ask it to dismiss dialogs or close the fragment.
 */
package com.vellerex.italk.gui.fragments.login;

import com.vellerex.italk.service.models.LoginReason;
import com.vellerex.italk.service.models.LoginState;

public interface LoginListener {
    void confirmPhoneNumber(String fullPhoneNumber, String defaultCountry);
    void handleLoginState(LoginState state, LoginReason reason);
    void dismissConnectingDialog();
    void showFailedDialog(String message);
    void showOtpLoginInsertPhoneNumberFragment();
    void verifyCode( String code);
    void closeFragment();
    void setVerificationId(String verificationId);
}
