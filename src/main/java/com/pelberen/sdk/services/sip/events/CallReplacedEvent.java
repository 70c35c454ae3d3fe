/*
 * Immutable event that pairs a previous call with the new call replacing it; both references are
 * set once and never change.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.sip.Call;

//event
public class CallReplacedEvent {
    public final Call PreviousCall;
    public final Call NewCall;

    public CallReplacedEvent(Call previousCall, Call newCall){
        PreviousCall = previousCall;
        NewCall = newCall;
    }
}
