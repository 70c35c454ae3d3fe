// Stand-in for PJSIP's pjsua2 Java binding (not served): an audio port of the conference bridge. No audio flows in the stand-in: it keeps the levels and links it is given.
package org.pjsip.pjsua2;

import java.util.HashSet;
import java.util.Set;

public class AudioMedia extends Media {
    private float rxLevel = 1f;
    private float txLevel = 1f;
    private final Set<AudioMedia> sinks = new HashSet<>();

    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    public synchronized void startTransmit(AudioMedia sink) {
        sinks.add(sink);
    }

    public synchronized void stopTransmit(AudioMedia sink) {
        sinks.remove(sink);
    }

    public synchronized void adjustRxLevel(float level) {
        rxLevel = level;
    }

    public synchronized void adjustTxLevel(float level) {
        txLevel = level;
    }

    /**
     * Signal level (0..255) last sent to the port; 0, since no audio flows.
     */
    public long getTxLevel() {
        return 0;
    }
}
