// Stand-in for PJSIP's pjsua2 Java binding (not served): what an account does on an IP change.
package org.pjsip.pjsua2;

public class AccountIpChangeConfig {
    private boolean shutdownTp = true;
    private boolean hangupCalls;
    private long reinviteFlags;

    public void setShutdownTp(boolean shutdownTp) {
        this.shutdownTp = shutdownTp;
    }

    public void setHangupCalls(boolean hangupCalls) {
        this.hangupCalls = hangupCalls;
    }

    public void setReinviteFlags(long reinviteFlags) {
        this.reinviteFlags = reinviteFlags;
    }
}
