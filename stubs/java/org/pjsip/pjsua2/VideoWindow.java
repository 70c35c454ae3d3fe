// Stand-in for PJSIP's pjsua2 Java binding (not served): a video render window. No video is rendered in the stand-in; the window keeps its surface and visibility.
package org.pjsip.pjsua2;

public class VideoWindow {
    private final int winId;
    private VideoWindowHandle window;
    private boolean shown;
    private boolean deleted;

    public VideoWindow(int winId) {
        this.winId = winId;
    }

    public synchronized void Show(boolean show) {
        check();
        shown = show;
    }

    public synchronized void setWindow(VideoWindowHandle window) {
        check();
        this.window = window;
    }

    public synchronized void delete() {
        deleted = true;
    }

    private void check() {
        if (deleted || winId < 0) {
            throw new RuntimeException("Invalid video window " + winId);
        }
    }
}
