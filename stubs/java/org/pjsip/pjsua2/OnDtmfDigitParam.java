// Stand-in for PJSIP's pjsua2 Java binding (not served): parameter of Call.onDtmfDigit (an RTP DTMF digit arrived).
package org.pjsip.pjsua2;

public class OnDtmfDigitParam {
    private final String digit;

    OnDtmfDigitParam(String digit) {
        this.digit = digit;
    }

    public String getDigit() {
        return digit;
    }
}
