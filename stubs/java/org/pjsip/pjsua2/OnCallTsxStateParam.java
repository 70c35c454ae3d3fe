// Stand-in for PJSIP's pjsua2 Java binding (not served): parameter of Call.onCallTsxState.
package org.pjsip.pjsua2;

public class OnCallTsxStateParam {
    private final SipEvent e;

    OnCallTsxStateParam(SipEvent e) {
        this.e = e;
    }

    public SipEvent getE() {
        return e;
    }
}
