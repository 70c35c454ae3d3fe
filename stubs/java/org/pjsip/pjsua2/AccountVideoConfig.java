// Stand-in for PJSIP's pjsua2 Java binding (not served): video settings of an account.
package org.pjsip.pjsua2;

/**
 * Only the capture device is used, as a call's reported video device; the rest is ignored.
 */
public class AccountVideoConfig {
    private int defaultCaptureDevice = -1;
    private boolean autoShowIncoming;
    private long startKeyframeCount;
    private long startKeyframeInterval;
    private int rateControlMethod;

    public int getDefaultCaptureDevice() {
        return defaultCaptureDevice;
    }

    public void setDefaultCaptureDevice(int defaultCaptureDevice) {
        this.defaultCaptureDevice = defaultCaptureDevice;
    }

    public void setAutoShowIncoming(boolean autoShowIncoming) {
        this.autoShowIncoming = autoShowIncoming;
    }

    public void setStartKeyframeCount(long startKeyframeCount) {
        this.startKeyframeCount = startKeyframeCount;
    }

    public void setStartKeyframeInterval(long startKeyframeInterval) {
        this.startKeyframeInterval = startKeyframeInterval;
    }

    public void setRateControlMethod(int rateControlMethod) {
        this.rateControlMethod = rateControlMethod;
    }
}
