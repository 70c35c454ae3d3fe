/*
 * Immutable event naming the call that is being reconnected; the call object is its only content.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.sip.Call;

public class CallReconnectingEvent {

    public final Call call;

    public CallReconnectingEvent(Call call){
        this.call = call;
    }
}
