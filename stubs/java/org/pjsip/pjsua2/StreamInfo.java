// Stand-in for PJSIP's pjsua2 Java binding (not served): type and direction of one media stream.
package org.pjsip.pjsua2;

public class StreamInfo {
    private final int type;
    private final int dir;

    StreamInfo(int type, int dir) {
        this.type = type;
        this.dir = dir;
    }

    public int getType() {
        return type;
    }

    public int getDir() {
        return dir;
    }
}
