// Stand-in for PJSIP's pjsua2 Java binding (not served): the local camera preview. No camera runs in the stand-in; the preview keeps its window while started.
package org.pjsip.pjsua2;

public class VideoPreview {
    private final int devId;
    private VideoWindow window;

    public VideoPreview(int devId) {
        this.devId = devId;
    }

    public synchronized void start(VideoPreviewOpParam param) {
        window = new VideoWindow(devId);
        window.setWindow(param.getWindow());
    }

    public synchronized void stop() {
        window = null;
    }

    public synchronized VideoWindow getVideoWindow() {
        return window;
    }

    public synchronized void delete() {
        window = null;
    }
}
