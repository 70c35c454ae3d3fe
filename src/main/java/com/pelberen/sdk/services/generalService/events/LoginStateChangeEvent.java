/*
 * Immutable event that pairs a LoginState with a LoginReason. Both are public final fields
 * assigned by the constructor.
 */
package com.pelberen.sdk.services.generalService.events;

import com.pelberen.sdk.models.LoginReason;
import com.pelberen.sdk.models.LoginState;

public class LoginStateChangeEvent {
    public final LoginState loginState;
    public final LoginReason loginReason;

    public LoginStateChangeEvent(final LoginState state, final LoginReason reason) {
        this.loginState = state;
        this.loginReason = reason;
    }
}
