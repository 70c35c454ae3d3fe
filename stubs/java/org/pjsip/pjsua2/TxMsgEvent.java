// Stand-in for PJSIP's pjsua2 Java binding (not served): a message sent outside a transaction event.
package org.pjsip.pjsua2;

public class TxMsgEvent {
    private final SipTxData tdata;

    TxMsgEvent(SipTxData tdata) {
        this.tdata = tdata;
    }

    public SipTxData getTdata() {
        return tdata;
    }
}
