/*
 * Turns a pjsua2 StreamStat into a multi-line text report. printStats writes the RTCP section
 * first, using the two printStat overloads for min/max/mean/last summaries and per-direction
 * counters. It then writes the jitter buffer section. Any part that is null gets a placeholder
 * line instead.
 */
package com.pelberen.sdk.utils;

import org.pjsip.pjsua2.MathStat;
import org.pjsip.pjsua2.RtcpStreamStat;
import org.pjsip.pjsua2.StreamStat;

public class StreamStatsUtil {

    /**
     * Every appended line ends with a newline, so the whole report can be logged as one block; a
     * null argument gives a fixed message instead.
     */
    public static String printStats(StreamStat streamStat) {

        if (streamStat == null)
            return "StreamStats is null";

        StringBuilder RTCPStats = new StringBuilder("");

        if (streamStat.getRtcp() != null) {
            RTCPStats.append("RTCP Stats:\n");
            RTCPStats.append("\t RtpTxLastSeq: " + streamStat.getRtcp().getRtpTxLastSeq() + "\n");
            RTCPStats.append("\t RtpTxLastTs: " + streamStat.getRtcp().getRtpTxLastTs() + "\n");

            // The Usec values are divided by 1000 inside printStat, so Rtt, RxIpdv and RxRawJitter
            // print in milliseconds; for example, 25000 µs prints as 25.
            printStat(RTCPStats, "\tRtt", streamStat.getRtcp().getRttUsec());
            printStat(RTCPStats, "\tRxIpdv", streamStat.getRtcp().getRxIpdvUsec());
            printStat(RTCPStats, "\tRxRawJitter", streamStat.getRtcp().getRxRawJitterUsec());

            printStat(RTCPStats,"\tRxStat", streamStat.getRtcp().getRxStat());
            printStat(RTCPStats,"\tTxStat", streamStat.getRtcp().getTxStat());
        }
        else {
            RTCPStats.append("RTCP Stats: are Null\n");
        }

        if (streamStat.getJbuf() != null) {
            RTCPStats.append("RTCP JBUF:\n");
            RTCPStats.append("\t Burst: " + streamStat.getJbuf().getBurst() + "\n");
            RTCPStats.append("\t AvgBurst: " + streamStat.getJbuf().getAvgBurst() + "\n");
            RTCPStats.append("\t MinDelayMsec: " + streamStat.getJbuf().getMinDelayMsec() + "\n");
            RTCPStats.append("\t MaxDelayMsec: " + streamStat.getJbuf().getMaxDelayMsec() + "\n");
            RTCPStats.append("\t DevDelayMsec: " + streamStat.getJbuf().getDevDelayMsec() + "\n");
            RTCPStats.append("\t AvgDelayMsec: " + streamStat.getJbuf().getAvgDelayMsec() + "\n");
            RTCPStats.append("\t MinPrefetch: " + streamStat.getJbuf().getMinPrefetch() + "\n");
            RTCPStats.append("\t MaxPrefetch: " + streamStat.getJbuf().getMaxPrefetch() + "\n");
            RTCPStats.append("\t FrameSize: " + streamStat.getJbuf().getFrameSize() + "\n");
            RTCPStats.append("\t Discard: " + streamStat.getJbuf().getDiscard() + "\n");
            RTCPStats.append("\t Empty: " + streamStat.getJbuf().getEmpty() + "\n");
            RTCPStats.append("\t Lost: " + streamStat.getJbuf().getLost() + "\n");
            RTCPStats.append("\t Size: " + streamStat.getJbuf().getSize() + "\n");
        }
        else {
            RTCPStats.append("RTCP JBUF: is Null\n");
        }

        return RTCPStats.toString();
    }


    /**
     * Divides every value except the sample count N by 1000, which treats the statistic as
     * microseconds, as it is for each caller here. The name prefix keeps lines from different
     * statistics apart.
     */
    public static void printStat(StringBuilder builder, String name, MathStat mathStat) {
        builder.append(name + "-Min:" + mathStat.getMin() / 1000 + "\n");
        builder.append(name + "-Max:" + mathStat.getMax() / 1000 + "\n");
        builder.append(name + "-Mean:" + mathStat.getMean() / 1000 + "\n");
        builder.append(name + "-Last:" + mathStat.getLast() / 1000 + "\n");
        builder.append(name + "-N:" + mathStat.getN() + "\n");
    }

    /**
     * Prints the direction's counters unscaled, then passes jitter and loss period to the MathStat
     * overload with a longer prefix such as "\tRxStat-Jitter".
     */
    public static void printStat(StringBuilder builder, String name, RtcpStreamStat stat) {
        builder.append(name + "-Loss:" + stat.getLoss() + "\n");
        builder.append(name + "-Discard:" + stat.getDiscard() + "\n");
        builder.append(name + "-Dup:" + stat.getDup() + "\n");
        builder.append(name + "-Reorder:" + stat.getReorder() + "\n");
        builder.append(name + "-UpdateCount:" + stat.getUpdateCount() + "\n");
        builder.append(name + "-Bytes:" + stat.getBytes() + "\n");

        printStat(builder, name + "-Jitter", stat.getJitterUsec());
        printStat(builder, name + "-LossPeriod", stat.getLossPeriodUsec());
    }

}
