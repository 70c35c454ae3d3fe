/*
 * Contract for a phone OTP login. A controller is given settings and a listener, requests a code
 * for a number, exchanges the code for a user token, then exchanges that for an access token.
 */
package com.vellerex.italk.service.generalService;

import com.pelberen.sdk.models.OtpSettings;

public abstract class BaseOtpController {

    public abstract void initialize(OtpSettings otpSettings);
    public abstract void setListener(IOtpControllerListener onRequestListener);
    public abstract void requestOtp(String phoneNumber);
    public abstract void requestUserTokenByOtpCode(String otpCode, String phoneNumber);
    public abstract String getUserToken();
    public abstract void requestAccessToken(String userToken);

}
