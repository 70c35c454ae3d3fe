/*
 * Pairs a LoginState with the LoginReason that comes with it. Both are fixed at construction and
 * stored without checks, so either may be null.
 */
package com.vellerex.italk.gui.events;

import com.vellerex.italk.service.models.LoginReason;
import com.vellerex.italk.service.models.LoginState;

public class UIOnLoginStateChangeEvent {
    private final LoginState state;
    private final LoginReason reason;

    public UIOnLoginStateChangeEvent(LoginState state, LoginReason reason) {
        this.state = state;
        this.reason = reason;
    }

    public LoginState getState() {
        return state;
    }

    public LoginReason getReason() {
        return reason;
    }
}
