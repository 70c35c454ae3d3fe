// Stand-in for PJSIP's pjsua2 Java binding (not served): a native window handle; on Android it holds a Surface.
package org.pjsip.pjsua2;

public class WindowHandle {
    private Object window;

    public void setWindow(Object window) {
        this.window = window;
    }
}
