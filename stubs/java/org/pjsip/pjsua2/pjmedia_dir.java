// Stand-in for PJSIP's pjsua2 Java binding (not served): media directions, PJSIP's values.
package org.pjsip.pjsua2;

public final class pjmedia_dir {
    public static final int PJMEDIA_DIR_NONE = 0;
    public static final int PJMEDIA_DIR_ENCODING = 1;
    public static final int PJMEDIA_DIR_DECODING = 2;
    public static final int PJMEDIA_DIR_ENCODING_DECODING = 3;
}
