// Stand-in for PJSIP's pjsua2 Java binding (not served): call media states, PJSIP's values.
package org.pjsip.pjsua2;

public final class pjsua_call_media_status {
    public static final int PJSUA_CALL_MEDIA_NONE = 0;
    public static final int PJSUA_CALL_MEDIA_ACTIVE = 1;
    public static final int PJSUA_CALL_MEDIA_LOCAL_HOLD = 2;
    public static final int PJSUA_CALL_MEDIA_REMOTE_HOLD = 3;
    public static final int PJSUA_CALL_MEDIA_ERROR = 4;
}
