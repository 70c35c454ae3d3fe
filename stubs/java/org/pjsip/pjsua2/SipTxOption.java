// Stand-in for PJSIP's pjsua2 Java binding (not served): headers and body added to an outgoing request or response.
package org.pjsip.pjsua2;

/**
 * Unlike pjsua2's class, the multipart content type and parts have setters but no getters here, so
 * they cannot be read back.
 */
public class SipTxOption {
    private SipHeaderVector headers = new SipHeaderVector();
    private String contentType = "";
    private String msgBody = "";
    private SipMediaType multipartContentType = new SipMediaType();
    private SipMultipartPartVector multipartParts = new SipMultipartPartVector();

    public SipHeaderVector getHeaders() {
        return headers;
    }

    public void setHeaders(SipHeaderVector headers) {
        this.headers = headers;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public void setMultipartContentType(SipMediaType multipartContentType) {
        this.multipartContentType = multipartContentType;
    }

    public void setMultipartParts(SipMultipartPartVector multipartParts) {
        this.multipartParts = multipartParts;
    }
}
