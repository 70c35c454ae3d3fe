// Stand-in for PJSIP's pjsua2 Java binding (not served): QoS parameter flags, PJSIP's values.
package org.pjsip.pjsua2;

public final class pj_qos_flag {
    public static final int PJ_QOS_PARAM_HAS_DSCP = 1;
    public static final int PJ_QOS_PARAM_HAS_SO_PRIO = 2;
    public static final int PJ_QOS_PARAM_HAS_WMM = 4;
}
