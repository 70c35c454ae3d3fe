package com.pelberen.sdk.models;

/**
 * Pairs the parsed login answer with the reason for a failure. The authentication is null when
 * the request failed; the reason is None when a body was parsed.
 */
public class UserAuthenticationResult {
    private final UserAuthentication userAuthentication;
    private final LoginReason loginReason;

    public UserAuthenticationResult(UserAuthentication userAuthentication, LoginReason loginReason) {
        this.userAuthentication = userAuthentication;
        this.loginReason = loginReason;
    }

    public UserAuthentication getUserAuthentication() {
        return userAuthentication;
    }

    public LoginReason getLoginReason() {
        return loginReason;
    }
}
