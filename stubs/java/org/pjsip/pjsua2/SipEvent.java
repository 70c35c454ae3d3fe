// Stand-in for PJSIP's pjsua2 Java binding (not served): a SIP event (pjsip_event_id_e type and body).
package org.pjsip.pjsua2;

public class SipEvent {
    private final int type;
    private final SipEventBody body;

    SipEvent(int type, SipEventBody body) {
        this.type = type;
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public SipEventBody getBody() {
        return body;
    }
}
