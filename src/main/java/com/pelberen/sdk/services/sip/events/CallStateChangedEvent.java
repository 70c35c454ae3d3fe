/*
 * Immutable event that reports a call's new state together with the reason for the change, read
 * through getters.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.models.sip.CallStateReason;

public class CallStateChangedEvent {
    /**
     * The field has the same name as its type; inside this class a bare Call in an expression
     * means this field, not the class, because Java prefers a variable when a name is ambiguous.
     */
    private final Call Call;
    private final CallState State;
    private final CallStateReason callStateReason;

    public CallStateChangedEvent(Call call, CallState state, CallStateReason callStateReason){
        Call = call;
        State = state;
        this.callStateReason = callStateReason;
    }

    public Call getCall() {
        return Call;
    }

    public CallState getState() {
        return State;
    }

    public CallStateReason getCallStateReason() {
        return callStateReason;
    }
}
