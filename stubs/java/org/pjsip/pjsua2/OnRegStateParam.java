// Stand-in for PJSIP's pjsua2 Java binding (not served): parameter of Account.onRegState: the registrar's answer.
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private final int code;
    private final long expiration;
    private final SipRxData rdata;

    OnRegStateParam(int code, long expiration, SipRxData rdata) {
        this.code = code;
        this.expiration = expiration;
        this.rdata = rdata;
    }

    public int getCode() {
        return code;
    }

    public long getExpiration() {
        return expiration;
    }

    public SipRxData getRdata() {
        return rdata;
    }
}
