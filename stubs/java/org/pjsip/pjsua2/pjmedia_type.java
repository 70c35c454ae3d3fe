// Stand-in for PJSIP's pjsua2 Java binding (not served): media types, PJSIP's values.
package org.pjsip.pjsua2;

public final class pjmedia_type {
    public static final int PJMEDIA_TYPE_NONE = 0;
    public static final int PJMEDIA_TYPE_AUDIO = 1;
    public static final int PJMEDIA_TYPE_VIDEO = 2;
    public static final int PJMEDIA_TYPE_APPLICATION = 3;
    public static final int PJMEDIA_TYPE_UNKNOWN = 4;
}
