// Stand-in for PJSIP's pjsua2 Java binding (not served): a duration in seconds and milliseconds.
package org.pjsip.pjsua2;

public class TimeVal {
    private final int sec;
    private final int msec;

    TimeVal(long millis) {
        sec = (int) (millis / 1000);
        msec = (int) (millis % 1000);
    }

    public int getSec() {
        return sec;
    }

    public int getMsec() {
        return msec;
    }
}
