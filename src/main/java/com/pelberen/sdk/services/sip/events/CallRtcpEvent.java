/*
 * Event carrying a call id and, optionally, pjsua2 stream statistics for that call.
 */
package com.pelberen.sdk.services.sip.events;

import org.pjsip.pjsua2.StreamStat;

public class CallRtcpEvent {

    private String callId;
    private StreamStat streamStat;

    /**
     * With this constructor getStreamStat returns null, so consumers must handle an event that has
     * no statistics.
     */
    public CallRtcpEvent(String callId){
        this.callId = callId;
    }

    public CallRtcpEvent(String callId, StreamStat streamStat){
        this.callId = callId;
        this.streamStat = streamStat;
    }

    public String getCallId() {
        return callId;
    }

    public StreamStat getStreamStat() {
        return streamStat;
    }
}
