// Stand-in for PJSIP's pjsua2 Java binding (not served): one fmtp parameter of a codec.
package org.pjsip.pjsua2;

public class CodecFmtp {
    private String name = "";
    private String val = "";

    public void setName(String name) {
        this.name = name;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
