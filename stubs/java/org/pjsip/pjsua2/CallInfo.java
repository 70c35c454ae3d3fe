// Stand-in for PJSIP's pjsua2 Java binding (not served): snapshot of a call's state, parties, media and duration.
package org.pjsip.pjsua2;

/**
 * A call snapshot that only code in this package can build: unlike pjsua2's CallInfo, which has a
 * public no-argument constructor and a setter for each field, this stub lets only the setting be
 * changed.
 */
public class CallInfo {
    private final int state;
    private final boolean remOfferer;
    private final long remVideoCount;
    private CallSetting setting;
    private final int lastStatusCode;
    private final String lastReason;
    private final String remoteUri;
    private final String remoteContact;
    private final TimeVal connectDuration;
    private final CallMediaInfoVector media;

    CallInfo(int state, boolean remOfferer, long remVideoCount, CallSetting setting, int lastStatusCode,
             String lastReason, String remoteUri, String remoteContact, TimeVal connectDuration,
             CallMediaInfoVector media) {
        this.state = state;
        this.remOfferer = remOfferer;
        this.remVideoCount = remVideoCount;
        this.setting = setting;
        this.lastStatusCode = lastStatusCode;
        this.lastReason = lastReason;
        this.remoteUri = remoteUri;
        this.remoteContact = remoteContact;
        this.connectDuration = connectDuration;
        this.media = media;
    }

    /** pjsip_inv_state value. */
    public int getState() {
        return state;
    }

    public boolean getRemOfferer() {
        return remOfferer;
    }

    public long getRemVideoCount() {
        return remVideoCount;
    }

    public CallSetting getSetting() {
        return setting;
    }

    /** Sets this snapshot's field only; the call itself takes its setting from answer(). */
    public void setSetting(CallSetting setting) {
        this.setting = setting;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public TimeVal getConnectDuration() {
        return connectDuration;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
