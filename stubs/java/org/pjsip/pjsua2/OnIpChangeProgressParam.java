// Stand-in for PJSIP's pjsua2 Java binding (not served): parameter of Endpoint.onIpChangeProgress (op 6 = completed).
package org.pjsip.pjsua2;

public class OnIpChangeProgressParam {
    private final int op;

    OnIpChangeProgressParam(int op) {
        this.op = op;
    }

    public int getOp() {
        return op;
    }
}
