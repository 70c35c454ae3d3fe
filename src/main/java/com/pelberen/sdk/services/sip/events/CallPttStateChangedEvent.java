/*
 * Immutable event that reports a contact's new push-to-talk state, with whether the call is an
 * emergency call, its media type and the reason for the change.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.sip.CallStateReason;
import com.pelberen.sdk.models.sip.MediaType;

public class CallPttStateChangedEvent {
    public final PttState State;
    public final boolean isEmergencyCall;
    public final MediaType mediaType;
    public final CallStateReason callStateReason;
    public final String contactId;

    /**
     * contactId is the first parameter, although it is the last field declared.
     */
    public CallPttStateChangedEvent(String contactId, PttState state, boolean isEmergencyCall, MediaType mediaType, CallStateReason callStateReason){
        this.contactId = contactId;
        State = state;
        this.isEmergencyCall = isEmergencyCall;
        this.mediaType = mediaType;
        this.callStateReason = callStateReason;
    }

}
