/*
 * Immutable event announcing an incoming video call, with the call in a public final field.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.sip.Call;

//event
public class IncomingVideoCallEvent {

    public final Call Call;

    public IncomingVideoCallEvent(Call call){
        Call = call;
    }

}
