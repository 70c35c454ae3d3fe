// Stand-in for PJSIP's pjsua2 Java binding (not served): statistics of one media stream of a call.
package org.pjsip.pjsua2;

public class StreamStat {
    private final RtcpStat rtcp;
    private final JbufState jbuf = new JbufState();

    StreamStat(RtcpStat rtcp) {
        this.rtcp = rtcp;
    }

    public RtcpStat getRtcp() {
        return rtcp;
    }

    public JbufState getJbuf() {
        return jbuf;
    }
}
