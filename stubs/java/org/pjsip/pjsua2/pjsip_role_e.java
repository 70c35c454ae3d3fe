// Stand-in for PJSIP's pjsua2 Java binding (not served): transaction roles, PJSIP's values.
package org.pjsip.pjsua2;

public final class pjsip_role_e {
    public static final int PJSIP_ROLE_UAC = 0;
    public static final int PJSIP_ROLE_UAS = 1;
}
