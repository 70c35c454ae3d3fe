/*
 * Immutable event that carries a message for a call as raw strings: the call id, a transaction
 * handle, the content type and the body, with no parsing or checks.
 */
package com.pelberen.sdk.services.sip.events;

//event
public class CallInfoEvent {
    public final String CallId;
    public final String TransactionHandle;
    public final String ContentType;
    public final String Body;

    public CallInfoEvent(String callId, String transactionHandle, String contentType, String body) {
        CallId = callId;
        TransactionHandle = transactionHandle;
        ContentType = contentType;
        Body = body;
    }

}
