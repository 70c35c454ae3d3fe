// Stand-in for PJSIP's pjsua2 Java binding (not served): one part of a multipart body.
package org.pjsip.pjsua2;

public class SipMultipartPart {
    private SipMediaType contentType = new SipMediaType();
    private String body = "";

    public void setContentType(SipMediaType contentType) {
        this.contentType = contentType;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
