// Stand-in for PJSIP's pjsua2 Java binding (not served): the sound device manager: capture and playback ports.
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia captureDevMedia = new AudioMedia();
    private final AudioMedia playbackDevMedia = new AudioMedia();
    private int captureDev = -1;
    private long sndDevMode;

    public void setCaptureDev(int captureDev) {
        this.captureDev = captureDev;
    }

    public AudioMedia getCaptureDevMedia() {
        return captureDevMedia;
    }

    public AudioMedia getPlaybackDevMedia() {
        return playbackDevMedia;
    }

    public void setSndDevMode(long mode) {
        sndDevMode = mode;
    }
}
