// Stand-in for PJSIP's pjsua2 Java binding (not served): media counts and flags of a call.
package org.pjsip.pjsua2;

public class CallSetting {
    private long flag;
    private long audioCount = 1;
    private long videoCount = 1;

    public CallSetting() {
    }

    CallSetting(CallSetting other) {
        flag = other.flag;
        audioCount = other.audioCount;
        videoCount = other.videoCount;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public void setAudioCount(long audioCount) {
        this.audioCount = audioCount;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }
}
