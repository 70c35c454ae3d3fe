// Stand-in for PJSIP's pjsua2 Java binding (not served): a SIP message being sent.
package org.pjsip.pjsua2;

public class SipTxData {
    private final String wholeMsg;

    SipTxData(String wholeMsg) {
        this.wholeMsg = wholeMsg;
    }

    public String getWholeMsg() {
        return wholeMsg;
    }
}
