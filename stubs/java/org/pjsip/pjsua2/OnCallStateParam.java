// Stand-in for PJSIP's pjsua2 Java binding (not served): parameter of Call.onCallState.
package org.pjsip.pjsua2;

public class OnCallStateParam {
    private final SipEvent e;

    OnCallStateParam(SipEvent e) {
        this.e = e;
    }

    public SipEvent getE() {
        return e;
    }
}
