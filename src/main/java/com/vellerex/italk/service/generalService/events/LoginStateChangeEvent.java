/*
 * Pairs a login state with the reason for it in one event object; both fields are final and set
 * only by the constructor.
 */
package com.vellerex.italk.service.generalService.events;

import com.vellerex.italk.service.models.LoginReason;
import com.vellerex.italk.service.models.LoginState;

public class LoginStateChangeEvent {
    public final LoginState loginState;
    public final LoginReason loginReason;

    public LoginStateChangeEvent(LoginState loginState, LoginReason loginReason) {
        this.loginState = loginState;
        this.loginReason = loginReason;
    }
}
