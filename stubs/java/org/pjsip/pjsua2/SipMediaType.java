// Stand-in for PJSIP's pjsua2 Java binding (not served): a MIME type.
package org.pjsip.pjsua2;

public class SipMediaType {
    private String type = "";

    public void setType(String type) {
        this.type = type;
    }
}
