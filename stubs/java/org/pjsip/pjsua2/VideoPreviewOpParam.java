// Stand-in for PJSIP's pjsua2 Java binding (not served): parameters of VideoPreview.start.
package org.pjsip.pjsua2;

public class VideoPreviewOpParam {
    private VideoWindowHandle window = new VideoWindowHandle();

    public VideoWindowHandle getWindow() {
        return window;
    }

    public void setWindow(VideoWindowHandle window) {
        this.window = window;
    }
}
