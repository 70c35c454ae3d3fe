// Stand-in for PJSIP's pjsua2 Java binding (not served): STUN use options, PJSIP's values.
package org.pjsip.pjsua2;

public final class pjsua_stun_use {
    public static final int PJSUA_STUN_USE_DEFAULT = 0;
    public static final int PJSUA_STUN_USE_DISABLED = 1;
    public static final int PJSUA_STUN_RETRY_ON_FAILURE = 2;
}
