// Stand-in for PJSIP's pjsua2 Java binding (not served): a message received outside a transaction event.
package org.pjsip.pjsua2;

public class RxMsgEvent {
    private final SipRxData rdata;

    RxMsgEvent(SipRxData rdata) {
        this.rdata = rdata;
    }

    public SipRxData getRdata() {
        return rdata;
    }
}
