package com.vellerex.italk.gui.events;

import org.pjsip.pjsua2.StreamStat;

/**
 * Stream or call statistics of the active media stream. The StreamStat is held as given.
 */
public class UIStreamStatEvent {
    private final StreamStat streamStat;

    public UIStreamStatEvent(StreamStat streamStat) {
        this.streamStat = streamStat;
    }

    public StreamStat getStreamStat() {
        return streamStat;
    }
}
