/*
 * Immutable push-to-talk event for a call, holding a status code, direction and acceptance flags,
 * a transaction handle and a character.
 */
package com.pelberen.sdk.services.sip.events;

//event
public class CallPttEvent {
    public final String CallId;
    public final String TransactionHandle;
    public final int StatusCode;
    public final boolean Incoming;
    public final boolean Accepted;
    public final String PttChar;

    /**
     * Parameter order differs from field order: transactionHandle and accepted come last, so
     * callers must follow this signature rather than the field list.
     */
    public CallPttEvent(String callId, int statusCode, boolean incoming, String pttChar, String transactionHandle, boolean accepted) {
        CallId = callId;
        TransactionHandle = transactionHandle;
        StatusCode = statusCode;
        Incoming = incoming;
        PttChar = pttChar;
        Accepted = accepted;
    }

}
