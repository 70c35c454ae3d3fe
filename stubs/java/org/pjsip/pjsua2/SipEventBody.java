// Stand-in for PJSIP's pjsua2 Java binding (not served): the body of a SIP event; the part that matches the event type is set.
package org.pjsip.pjsua2;

public class SipEventBody {
    private final TsxStateEvent tsxState;
    private final TxMsgEvent txMsg;
    private final RxMsgEvent rxMsg;

    SipEventBody(TsxStateEvent tsxState, TxMsgEvent txMsg, RxMsgEvent rxMsg) {
        this.tsxState = tsxState;
        this.txMsg = txMsg;
        this.rxMsg = rxMsg;
    }

    public TsxStateEvent getTsxState() {
        return tsxState;
    }

    public TxMsgEvent getTxMsg() {
        return txMsg;
    }

    public RxMsgEvent getRxMsg() {
        return rxMsg;
    }
}
