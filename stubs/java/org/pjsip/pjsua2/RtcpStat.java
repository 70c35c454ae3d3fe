// Stand-in for PJSIP's pjsua2 Java binding (not served): RTCP statistics of a stream.
package org.pjsip.pjsua2;

public class RtcpStat {
    private final RtcpStreamStat txStat;
    private final RtcpStreamStat rxStat;
    /**
     * The three MathStat values are never filled and report zero, unlike pjsua2, where the library
     * computes them from RTCP traffic.
     */
    private final MathStat rttUsec = new MathStat();
    private final long rtpTxLastTs;
    private final int rtpTxLastSeq;
    private final MathStat rxIpdvUsec = new MathStat();
    private final MathStat rxRawJitterUsec = new MathStat();

    RtcpStat(RtcpStreamStat txStat, RtcpStreamStat rxStat, int rtpTxLastSeq, long rtpTxLastTs) {
        this.txStat = txStat;
        this.rxStat = rxStat;
        this.rtpTxLastSeq = rtpTxLastSeq;
        this.rtpTxLastTs = rtpTxLastTs;
    }

    public RtcpStreamStat getTxStat() {
        return txStat;
    }

    public RtcpStreamStat getRxStat() {
        return rxStat;
    }

    public MathStat getRttUsec() {
        return rttUsec;
    }

    public long getRtpTxLastTs() {
        return rtpTxLastTs;
    }

    public int getRtpTxLastSeq() {
        return rtpTxLastSeq;
    }

    public MathStat getRxIpdvUsec() {
        return rxIpdvUsec;
    }

    public MathStat getRxRawJitterUsec() {
        return rxRawJitterUsec;
    }
}
