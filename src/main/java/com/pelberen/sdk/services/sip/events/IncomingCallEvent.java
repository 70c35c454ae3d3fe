/*
 * Immutable event announcing an incoming call, with the call object available through a getter
 * only.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.sip.Call;

//event
public class IncomingCallEvent {
    private final Call Call;

    public IncomingCallEvent(Call call){
        Call = call;
    }

    public Call getCall() {
        return Call;
    }

}
