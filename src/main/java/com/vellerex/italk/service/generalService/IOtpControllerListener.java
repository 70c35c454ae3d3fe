/*
 * Callbacks through which OTP controllers report the result of a code request, the user token, the
 * access token and each kind of failure.
 */
package com.vellerex.italk.service.generalService;

public interface IOtpControllerListener {
    void onRequestOtpResult(Boolean success);
    void onRequestUserTokenByOtpCodeResult(String userToken);
    void onRequestAccessTokenResult(String accessToken, String refreshToke);
    void onTooManyRetiesException();
    void onOtpSessionTimeout();
    void onUserNotExist();
    void onCriticalError();
    void onInvalidPhoneNumber();
    void onInvalidVerificationCode();
}
