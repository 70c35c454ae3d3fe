// Stand-in for PJSIP's pjsua2 Java binding (not served): a transaction state change: the transaction, what moved it (a sent or received message) and that message.
package org.pjsip.pjsua2;

public class TsxStateEvent {
    private final SipTransaction tsx;
    private final int type;
    private final TsxStateEventSrc src;

    TsxStateEvent(SipTransaction tsx, int type, TsxStateEventSrc src) {
        this.tsx = tsx;
        this.type = type;
        this.src = src;
    }

    public SipTransaction getTsx() {
        return tsx;
    }

    public int getType() {
        return type;
    }

    public TsxStateEventSrc getSrc() {
        return src;
    }
}
