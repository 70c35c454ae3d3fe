// Stand-in for PJSIP's pjsua2 Java binding (not served): QoS (DSCP) parameters of a transport.
package org.pjsip.pjsua2;

public class pj_qos_params {
    private short flags;
    private short dscp_val;

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public void setDscp_val(short dscp_val) {
        this.dscp_val = dscp_val;
    }
}
