// Stand-in for PJSIP's pjsua2 Java binding (not served): the message that changed a transaction's state.
package org.pjsip.pjsua2;

public class TsxStateEventSrc {
    private final SipRxData rdata;
    private final SipTxData tdata;

    TsxStateEventSrc(SipRxData rdata, SipTxData tdata) {
        this.rdata = rdata;
        this.tdata = tdata;
    }

    public SipRxData getRdata() {
        return rdata;
    }

    public SipTxData getTdata() {
        return tdata;
    }
}
