// Stand-in for PJSIP's pjsua2 Java binding (not served): parameters of Call.sendRequest (an in-dialog request such as INFO).
package org.pjsip.pjsua2;

public class CallSendRequestParam {
    private String method = "";
    private SipTxOption txOption = new SipTxOption();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public SipTxOption getTxOption() {
        return txOption;
    }

    public void setTxOption(SipTxOption txOption) {
        this.txOption = txOption;
    }
}
