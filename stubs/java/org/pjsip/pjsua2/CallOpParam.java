// Stand-in for PJSIP's pjsua2 Java binding (not served): parameters of makeCall, answer and hangup.
package org.pjsip.pjsua2;

public class CallOpParam {
    private CallSetting opt = new CallSetting();
    private int statusCode;
    private SipTxOption txOption = new SipTxOption();

    public CallOpParam() {
    }

    /**
     * Flag ignored here; pjsua2 fills opt with defaults when it is true.
     */
    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public CallSetting getOpt() {
        return opt;
    }

    public void setOpt(CallSetting opt) {
        this.opt = opt;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public SipTxOption getTxOption() {
        return txOption;
    }

    public void setTxOption(SipTxOption txOption) {
        this.txOption = txOption;
    }
}
