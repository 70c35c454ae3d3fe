// Stand-in for PJSIP's pjsua2 Java binding (not served): a video format (size, frame rate, bit rate).
package org.pjsip.pjsua2;

public class MediaFormatVideo {
    private long width;
    private long height;
    private int fpsNum;
    private int fpsDenum = 1;
    private long maxBps;

    /**
     * This constructor is package-private, unlike pjsua2's public no-argument constructor.
     */
    MediaFormatVideo(long width, long height, int fpsNum, long maxBps) {
        this.width = width;
        this.height = height;
        this.fpsNum = fpsNum;
        this.maxBps = maxBps;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public void setFpsNum(int fpsNum) {
        this.fpsNum = fpsNum;
    }

    public void setFpsDenum(int fpsDenum) {
        this.fpsDenum = fpsDenum;
    }

    public void setMaxBps(long maxBps) {
        this.maxBps = maxBps;
    }
}
