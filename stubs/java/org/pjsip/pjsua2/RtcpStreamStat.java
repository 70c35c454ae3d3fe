// Stand-in for PJSIP's pjsua2 Java binding (not served): RTP/RTCP counters of one direction of a stream.
package org.pjsip.pjsua2;

public class RtcpStreamStat {
    private final long pkt;
    private long bytes;
    private long discard;
    private long loss;
    private long reorder;
    private long dup;
    private long updateCount;
    private final MathStat lossPeriodUsec = new MathStat();
    private final MathStat jitterUsec = new MathStat();

    RtcpStreamStat(long pkt) {
        this.pkt = pkt;
        // The update count just copies the packet count, unlike pjsua2, which counts updates on
        // its own. The byte, discard, loss, reorder and duplicate counters stay zero.
        this.updateCount = pkt;
    }

    public long getPkt() {
        return pkt;
    }

    public long getBytes() {
        return bytes;
    }

    public long getDiscard() {
        return discard;
    }

    public long getLoss() {
        return loss;
    }

    public long getReorder() {
        return reorder;
    }

    public long getDup() {
        return dup;
    }

    public long getUpdateCount() {
        return updateCount;
    }

    public MathStat getLossPeriodUsec() {
        return lossPeriodUsec;
    }

    public MathStat getJitterUsec() {
        return jitterUsec;
    }
}
