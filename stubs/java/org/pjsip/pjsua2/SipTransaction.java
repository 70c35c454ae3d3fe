// Stand-in for PJSIP's pjsua2 Java binding (not served): a SIP transaction as seen in a transaction event.
package org.pjsip.pjsua2;

public class SipTransaction {
    private final int role;
    private final String method;
    private int statusCode;
    /** The call and the request of the transaction, for Call.sendTsxResponse. */
    final int callId;
    final String request;

    SipTransaction(int role, String method, int statusCode, int callId, String request) {
        this.role = role;
        this.method = method;
        this.statusCode = statusCode;
        this.callId = callId;
        this.request = request;
    }

    public int getRole() {
        return role;
    }

    public String getMethod() {
        return method;
    }

    public int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
