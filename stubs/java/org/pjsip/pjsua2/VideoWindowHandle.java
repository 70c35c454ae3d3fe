// Stand-in for PJSIP's pjsua2 Java binding (not served): the handle of a video window.
package org.pjsip.pjsua2;

public class VideoWindowHandle {
    private final WindowHandle handle = new WindowHandle();

    public WindowHandle getHandle() {
        return handle;
    }
}
