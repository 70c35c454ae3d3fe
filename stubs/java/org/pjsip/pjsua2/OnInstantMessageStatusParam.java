// Stand-in for PJSIP's pjsua2 Java binding (not served): parameter of the instant message status callback. The stand-in sends no instant messages, so it is never delivered.
package org.pjsip.pjsua2;

public class OnInstantMessageStatusParam {
    private final String toUri = "";
    private final String msgBody = "";
    private final String reason = "";

    public String getToUri() {
        return toUri;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getReason() {
        return reason;
    }
}
