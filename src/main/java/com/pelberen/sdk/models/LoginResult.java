/*
 * Immutable pair of a LoginState and a LoginReason fixed at construction; the constructor stores
 * both unchecked, so either may be null.
 */
package com.pelberen.sdk.models;

public class LoginResult {

    private LoginState loginState;
    private LoginReason loginReason;

    public LoginResult(LoginState loginState, LoginReason loginReason){
        this.loginState = loginState;
        this.loginReason = loginReason;
    }

    //region public methods

    public LoginState getLoginState() {
        return loginState;
    }

    public LoginReason getLoginReason() {
        return loginReason;
    }

}
