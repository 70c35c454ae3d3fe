/*
 * Immutable event that pairs a call id with a DTMF string for that call.
 */
package com.pelberen.sdk.services.sip.events;

//event
public class CallDtmfEvent {
    public final String CallId;
    public final String Dtmf;

    public CallDtmfEvent(String callId, String dtmf) {
        CallId = callId;
        Dtmf = dtmf;
    }

}
